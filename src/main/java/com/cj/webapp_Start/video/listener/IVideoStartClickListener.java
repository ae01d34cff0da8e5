package com.cj.webapp_Start.video.listener;

/** A tap on the player's start button, with the play state the tap led to. */
public interface IVideoStartClickListener {
    void onVideoStartClick(int state);
}
