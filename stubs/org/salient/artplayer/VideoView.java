/*
 * Replacement for ArtPlayer's VideoView (org.salient.artplayer, not served by any registry),
 * written from this app's calls: setUp(url), setControlPanel(panel), start(). It shows the video
 * on a TextureView and plays the url through the MediaPlayer that MediaPlayerManager holds.
 */
package org.salient.artplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import org.salient.artplayer.ui.ControlPanel;

public class VideoView extends FrameLayout {
    private String url;
    private ControlPanel controlPanel;
    private TextureView textureView;
    private Surface surface;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url) {
        this.url = url;
    }

    String getUrl() {
        return url;
    }

    /** Puts the panel over the video; a tap on it pauses or resumes playback. */
    public void setControlPanel(ControlPanel panel) {
        if (controlPanel != null) removeView(controlPanel);
        controlPanel = panel;
        if (panel != null) {
            panel.setVideoView(this);
            addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Plays the url set with setUp; nothing happens without one. */
    public void start() {
        if (url == null) return;
        if (textureView == null) addTextureView();
        MediaPlayerManager.instance().play(this);
    }

    /** Pauses or resumes this view's video. */
    public void togglePlay() {
        MediaPlayerManager.instance().togglePlay(this);
    }

    Surface getSurface() {
        return surface;
    }

    private void addTextureView() {
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                MediaPlayerManager.instance().onSurfaceReady(VideoView.this);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                MediaPlayerManager.instance().onSurfaceGone(VideoView.this);
                if (surface != null) surface.release();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Takes the TextureView away; start() adds a new one. */
    void removeTextureView() {
        if (textureView != null) removeView(textureView);
        textureView = null;
    }
}
