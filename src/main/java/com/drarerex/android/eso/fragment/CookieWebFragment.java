/*
 * Shows the cookie policy document in a JavaScript-enabled WebView. The URL arrives through
 * setCookiePolicyUrl, which loads it directly if the view already exists. On each resume the URL
 * is loaded again, percent-encoded as a query parameter of an embedded document viewer address.
 */
package com.drarerex.android.eso.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarerex.android.eso.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled")
public class CookieWebFragment extends Fragment {

	private WebView mWebView;
	private String mCookiePolicyUrl;
	/**
	 * Returning the default false keeps link clicks inside this WebView instead of handing them to
	 * another app.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			return super.shouldOverrideUrlLoading(webView, url);
		}
	};
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cookie_web, null);
		mWebView = (WebView) view.findViewById(R.id.web_view);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(mCookiePolicyUrl) && mWebView != null) {
			try {
				// URLEncoder escapes characters such as ampersands so the policy URL stays a
				// single parameter. UTF-8 is always supported, so the catch is not expected to
				// run.
				mWebView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(mCookiePolicyUrl, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if (mWebView != null) {
			// Loading empty HTML drops the shown document when the fragment leaves its activity.
			mWebView.loadData("", "text/html", "utf-8");
		}
	}
	
	/**
	 * Before the view exists, the URL is only stored and is first loaded in onResume.
	 */
	public void setCookiePolicyUrl(String cookiePolicyUrl) {
		mCookiePolicyUrl = cookiePolicyUrl;
		if (!TextUtils.isEmpty(mCookiePolicyUrl) && mWebView != null) {
			mWebView.loadUrl(mCookiePolicyUrl);
		}
	}
}
