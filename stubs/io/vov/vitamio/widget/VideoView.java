/*
 * Stand-in for Vitamio's VideoView: hands playback on to Android's VideoView. The quality and
 * layout settings only apply to Vitamio's own decoder and are kept as given.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

    private int mVideoQuality;
    private int mVideoLayout;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoQuality(int quality) {
        mVideoQuality = quality;
    }

    public void setVideoLayout(int layout, float aspectRatio) {
        mVideoLayout = layout;
        requestLayout();
    }
}
