/*
 * Replacement for ArtPlayer's ControlPanel (not served by any registry), written from this app's
 * calls: a transparent layer over a VideoView (the app subclasses it) on which a tap pauses or
 * resumes the video.
 */
package org.salient.artplayer.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.salient.artplayer.VideoView;

public class ControlPanel extends FrameLayout {
    private VideoView videoView;

    public ControlPanel(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) videoView.togglePlay();
            }
        });
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }
}
