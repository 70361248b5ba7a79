/*
 * Activity that inflates the main_advanced layout, puts a 320x300 MASTAdView banner into the
 * frameAdContent LinearLayout and wires a button that builds and shows an interstitial ad. Both
 * ads are created with the same two numeric IDs. The banner registers a third-party request
 * listener and a download listener, all with empty bodies, so their events are received but
 * ignored.
 */
package drarerex.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.MASTAdView.MASTAdLog;
import com.MASTAdView.MASTAdView;
import com.MASTAdView.MASTAdViewCore;

import java.util.HashMap;

public class MainAdvanced extends Activity {

    /**
     * Holds the Activity so the anonymous click listener can pass it to the MASTAdView
     * constructor, where this would mean the listener.
     */
    private Context context;
    private LinearLayout linearLayout;

    byte[] buffer = new byte[2048 * 1024];
    Handler handler = new Handler();

    MASTAdView adserverView;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        MASTAdLog.setDefaultLogLevel(3);
        setContentView(R.layout.main_advanced);

        // Must run after setContentView, because findViewById searches only the inflated content
        // view.
        linearLayout = (LinearLayout) findViewById(R.id.frameAdContent);

        MASTAdLog.setDefaultLogLevel(3);

        // 插屏
        final Button btnInterstitial = (Button) findViewById(R.id.interstitialAd);
        btnInterstitial
                .setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new interstitial view is built on every click and is never added to
                        // linearLayout; show() is the only display call made on it.
                        MASTAdView interstitialView = new MASTAdView(context, 8061, 20249);

                        interstitialView.setLogLevel(3);
                        interstitialView.setIsShowPhoneStatusBar(true);
                        interstitialView.setLayoutParams(new ViewGroup.LayoutParams(320, 50));
                        interstitialView.show();
                    }
                });

        // Kept in a field rather than a local, unlike the interstitial, and added to linearLayout
        // at the end of onCreate.
        adserverView = new MASTAdView(this, 8061,20249);

        // 设置第三方回调
        adserverView.setOnThirdPartyRequest(new MASTAdViewCore.MASTOnThirdPartyRequest() {
            @Override
            public void event(MASTAdView adView, HashMap<String, String> properties) {

            }
        });

        // 内置浏览器显示
        adserverView.setInternalBrowser(true);
        adserverView.setId(1);

        ViewGroup.LayoutParams layoutParamsAdServerView = new ViewGroup.LayoutParams(320, 300);
        adserverView.setLayoutParams(layoutParamsAdServerView);
        adserverView.update();

        adserverView.setOnAdDownload(new MASTAdViewCore.MASTOnAdDownload() {
            @Override
            public void begin(MASTAdView view) {

            }

            @Override
            public void error(MASTAdView view, String str) {

            }

            @Override
            public void end(MASTAdView view) {

            }

        });

        linearLayout.addView(adserverView);
    }
}
