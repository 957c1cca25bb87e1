package com.torbedor.iReader.View.box.listener;

/** A view that shades itself for night mode; skip: switch at once, without the fade. */
public interface NightAnimationInterface {
    void startNightAnim(boolean skip);
}
