package com.youth.banner.listener;

/**
 * Stand-in for the image banner library, which no registry here serves: the tap listener.
 */
public interface OnBannerListener {

    /** Called with the position (from 0) of the tapped image. */
    void OnBannerClick(int position);
}
