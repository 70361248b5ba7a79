/*
 * Shows the cookie prompt, an HTML string resource rendered by Html.fromHtml, in an
 * AutoLinkTextView. The host activity is handed to that view as its link listener when it
 * implements AutoLinkTextView.AutoLinkTextListener.
 */
package com.drarerex.android.eso.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarerex.android.eso.R;
import com.drarerex.android.eso.view.AutoLinkTextView;

public class CookiePromptFragment extends Fragment {

	private AutoLinkTextView mTextCookiePrompt;
	private AutoLinkTextView.AutoLinkTextListener mNewsTextListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement the interface, the field stays null and onCreateView
		// passes null on.
		if (activity instanceof AutoLinkTextView.AutoLinkTextListener) {
			mNewsTextListener = (AutoLinkTextView.AutoLinkTextListener) activity;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cookie_prompt, null);
		mTextCookiePrompt = (AutoLinkTextView) view.findViewById(R.id.text_cookie_prompt);
		mTextCookiePrompt.setText(Html.fromHtml(getString(R.string.cookie_prompt)));
		mTextCookiePrompt.setNewsTextListener(mNewsTextListener);
		return view;
	}
}
