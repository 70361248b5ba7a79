/*
 * Stand-in for the MAST ad SDK's ad view (an ad service, not rebuilt here); see MASTAdViewCore.
 */
package com.MASTAdView;

import android.content.Context;

public class MASTAdView extends MASTAdViewCore {

    public MASTAdView(Context context, int site, int zone) {
        super(context, site, zone);
    }
}
