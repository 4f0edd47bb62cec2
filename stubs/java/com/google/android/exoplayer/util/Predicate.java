/*
 * Stand-in for ExoPlayer r1's Predicate interface (see ExoPlayer).
 */
package com.google.android.exoplayer.util;

public interface Predicate<T> {
    boolean evaluate(T input);
}
