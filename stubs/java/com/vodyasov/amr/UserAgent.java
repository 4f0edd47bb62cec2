/*
 * Part of the small working replacement for com.vodyasov.amr (see AudiostreamMetadataManager): the
 * User-Agent header that the metadata request sends.
 */
package com.vodyasov.amr;

public enum UserAgent {
    WINDOWS_MEDIA_PLAYER("Windows-Media-Player/12.0");

    final String value;

    UserAgent(String value) {
        this.value = value;
    }
}
