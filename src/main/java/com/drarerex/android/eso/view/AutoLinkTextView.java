package com.drarerex.android.eso.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text view whose links are handed to an {@link AutoLinkTextListener} instead of being opened in
 * a browser. Without a listener a tapped link does nothing.
 */
public class AutoLinkTextView extends TextView {

	public interface AutoLinkTextListener {
		public void onLinkClicked(String url);
	}

	private AutoLinkTextListener mNewsTextListener;

	public AutoLinkTextView(Context context) {
		super(context);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public AutoLinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text instanceof Spanned) {
			// Each URL span is replaced by one that reports its URL to the listener.
			SpannableString spannable = new SpannableString(text);
			for (final URLSpan urlSpan : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
				int start = spannable.getSpanStart(urlSpan);
				int end = spannable.getSpanEnd(urlSpan);
				int flags = spannable.getSpanFlags(urlSpan);
				spannable.removeSpan(urlSpan);
				spannable.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if (mNewsTextListener != null) {
							mNewsTextListener.onLinkClicked(urlSpan.getURL());
						}
					}
				}, start, end, flags);
			}
			text = spannable;
		}
		super.setText(text, type);
	}

	public void setNewsTextListener(AutoLinkTextListener listener) {
		mNewsTextListener = listener;
	}
}
