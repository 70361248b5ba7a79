/*
 * Stand-in for the MAST ad SDK's ad view (an ad service, not rebuilt here; no ad server exists).
 * A plain view that, on each update, reports a download whose response is empty, and repeats that
 * every update interval while it is attached.
 */
package com.MASTAdView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.HashMap;

public class MASTAdViewCore extends FrameLayout {

    public interface MASTOnAdDownload {
        public void begin(MASTAdView sender);
        public void end(MASTAdView sender);
        public void error(MASTAdView sender, String error);
    }

    public interface MASTOnAdClickListener {
        public void click(MASTAdView sender, String url);
    }

    public interface MASTOnThirdPartyRequest {
        public void event(MASTAdView sender, HashMap<String, String> properties);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    private int mUpdateTime;
    private String mLastResponse;
    private MASTOnAdDownload mOnAdDownload;

    public MASTAdViewCore(Context context, int site, int zone) {
        super(context);
    }

    /**
     * Requests an ad. Without an ad server the response is empty; the next request follows after
     * the update time, in seconds, when one is set.
     */
    public void update() {
        mHandler.removeCallbacks(mUpdateRunnable);
        if (mOnAdDownload != null) {
            mOnAdDownload.begin((MASTAdView) this);
        }
        mLastResponse = "";
        if (mOnAdDownload != null) {
            mOnAdDownload.end((MASTAdView) this);
        }
        if (mUpdateTime > 0) {
            mHandler.postDelayed(mUpdateRunnable, mUpdateTime * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mUpdateRunnable);
    }

    /** Shows this view as an interstitial, in a dialog of its own. */
    public void show() {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(this);
        dialog.show();
        update();
    }

    public void openUrlInExternalBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // The request settings and the click and third-party listeners would only matter to an ad
    // server, so they are accepted and not kept.

    public String GetLastResponse() {
        return mLastResponse;
    }

    public void setDeviceId(String deviceId) {
    }

    public void setUpdateTime(int updateTime) {
        mUpdateTime = updateTime;
    }

    public void setMaxSizeX(int maxSizeX) {
    }

    public void setMaxSizeY(int maxSizeY) {
    }

    public void setLogLevel(int logLevel) {
    }

    public void setIsShowPhoneStatusBar(boolean showPhoneStatusBar) {
    }

    public void setInternalBrowser(boolean internalBrowser) {
    }

    public void setOnAdDownload(MASTOnAdDownload onAdDownload) {
        mOnAdDownload = onAdDownload;
    }

    public void setOnAdClickListener(MASTOnAdClickListener onAdClickListener) {
    }

    public void setOnThirdPartyRequest(MASTOnThirdPartyRequest onThirdPartyRequest) {
    }
}
