/*
 * Stand-in for ExoPlayer r1's buffer allocator (see ExoPlayer).
 */
package com.google.android.exoplayer.upstream;

public interface Allocator {
    int getIndividualAllocationLength();
}
