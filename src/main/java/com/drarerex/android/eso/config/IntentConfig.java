package com.drarerex.android.eso.config;

/**
 * Intent actions, extras and request codes. Actions carry the app's package prefix. The request
 * codes 1, 2 and 3 are distinct, and pending intents that share a code and an equal intent are
 * treated as the same one.
 */
public class IntentConfig {

	/** Prefix for all intent actions. */
	public static final String ACTION_PREFIX = "com.drarerex.android.eso.intent.action";

	/** Show app. */
	public static final String ACTION_SHOW_APP = ACTION_PREFIX + ".SHOW_APP";

	/** Play radio stream. */
	public static final String ACTION_PLAY_RADIO = ACTION_PREFIX + ".PLAY_RADIO";

	/** Play video. */
	public static final String ACTION_PLAY_VIDEO = ACTION_PREFIX + ".PLAY_VIDEO";

    /** Intent extras. */
    public static final String EXTRA_ESO_CONFIG = "eso_config";
    public static final String EXTRA_NEWS_ITEMS = "news_items";
    public static final String EXTRA_STREAM_TITLE = "stream_title";

	public static final String EXTRA_MESSENGER = "messenger";

	/**
	 * These keys are the same strings as the FlurryConfig parameters.
	 */
	public static final String EXTRA_NEWS_TYPE = "news_type";
	public static final String EXTRA_NEWS_URL = "news_url";

	public static final String EXTRA_STREAM_URL = "stream_url";

	/** Request code for setting alarm. */
	public static final int REQUEST_SET_ALARM = 0x01;

	/** Request code for showing app. */
	public static final int REQUEST_SHOW_APP = 0x02;

	/** Request code for playing video. */
	public static final int REQUEST_PLAY_VIDEO = 0x03;
}
