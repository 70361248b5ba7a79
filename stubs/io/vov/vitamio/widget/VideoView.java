/*
 * Stand-in for Vitamio's VideoView: hands playback on to Android's VideoView. The quality and
 * layout settings only apply to Vitamio's own decoder, so they are accepted and not kept.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoQuality(int quality) {
    }

    public void setVideoLayout(int layout, float aspectRatio) {
        requestLayout();
    }
}
