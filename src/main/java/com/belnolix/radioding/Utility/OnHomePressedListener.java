/*
 * Callback contract for a home press and a home long press.
 */
package com.belnolix.radioding.Utility;

public interface OnHomePressedListener {
    void onHomePressed();
    void onHomeLongPressed();
}
