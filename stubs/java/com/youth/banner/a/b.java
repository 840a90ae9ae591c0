package com.youth.banner.a;

/**
 * Stand-in for the image banner library, which no registry here serves: the tap listener.
 */
public interface b {

    /** Called with the position (from 0) of the tapped image. */
    void a(int position);
}
