/*
 * Four callbacks a record player screen implements; cameraOnlinePlay is the one that carries the
 * camera handle and the record URL to start playback from.
 */
package com.camera.view;

/**
 * What a TF-card record player shows: the status text, its hiding once the record plays, and the
 * play position reported by the camera.
 */
public interface ICameraPlayTfVideoView {
    void cameraOnLineStatusShow(String statusString);

    void hideOnlineStatusView();

    void cameraOnlinePlay(long camHandler, String url);

    void playPos(int pos);
}
