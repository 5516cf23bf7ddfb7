/*
 * Replacement for ArtPlayer's MediaPlayerManager (not served by any registry), written from this
 * app's calls: one MediaPlayer for the whole app, playing the VideoView that started last;
 * releasePlayerAndView stops and frees it and takes its picture off that view.
 */
package org.salient.artplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class MediaPlayerManager {
    private static MediaPlayerManager instance;

    private MediaPlayer player;
    private VideoView currentView;

    public static synchronized MediaPlayerManager instance() {
        if (instance == null) instance = new MediaPlayerManager();
        return instance;
    }

    void play(VideoView view) {
        releasePlayer();
        currentView = view;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                releasePlayer();
                return true;
            }
        });
        try {
            player.setDataSource(view.getContext(), Uri.parse(view.getUrl()));
            if (view.getSurface() != null) player.setSurface(view.getSurface());
            player.prepareAsync();
        } catch (Exception e) { // bad url or unreadable source: nothing plays
            releasePlayer();
        }
    }

    void onSurfaceReady(VideoView view) {
        if (view == currentView && player != null) player.setSurface(view.getSurface());
    }

    void onSurfaceGone(VideoView view) {
        if (view == currentView && player != null) player.setSurface(null);
    }

    /** Pauses a playing video, or resumes a paused one. */
    void togglePlay(VideoView view) {
        if (view != currentView || player == null) return;
        try {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        } catch (IllegalStateException e) { // still preparing
        }
    }

    public void releasePlayerAndView(Context context) {
        releasePlayer();
        if (currentView != null) currentView.removeTextureView();
        currentView = null;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
