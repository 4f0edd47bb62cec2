package com.belnolix.radioding.Services;

import com.belnolix.radioding.Utility.M3U_Parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Resolves a .m3u playlist to the stream it names: the playlist is downloaded to a temporary file
 * that M3U_Parser reads.
 */
public class Parser {

    /**
     * Returns a stream URL that the playlist at url names (M3U_Parser's set keeps no order), or url
     * itself when none can be read.
     */
    public static String parse(String url) {
        File file = null;
        try {
            file = File.createTempFile("playlist", ".m3u");
            InputStream in = new URL(url).openStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            for (String stream : new M3U_Parser().parseFile(file)) {
                return stream.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                file.delete();
            }
        }
        return url;
    }
}
