package com.drarerex.android.eso.config;

/**
 * App-wide constants. The proxy and PDF viewer URLs end in a query key ("get=", "url="), so the
 * target URL is appended directly. Each default analytics key points at its production constant;
 * switching a default to the development constant changes every use of it.
 */
public class AppConfig {

	/** Config URL. */
	public static final String CONFIG_URL = "http://www.radio.example/app/config.xml";

	/** ESO proxy URL. */
	public static final String ESO_PROXY_URL = "http://scripts.radio.example/proxy/proxy.php?get=";

	/** Google PDF viewer URL. */
	public static final String GOOGLE_PDF_VIEWER_URL = "http://docs.google.com/gview?embedded=true&url=";

	/** Cookie policy URL. */
	public static final String COOKIE_POLICY_URL = "http://cookies.radio.example/policy.pdf";

    /** Google Analytics production API key. */
    public static final String GOOGLE_ANALYTICS_PRODUCTION_API_KEY = "YOUR_GA_PRODUCTION_TRACKING_ID";

    /** Google Analytics development API key. */
    public static final String GOOGLE_ANALYTICS_DEVELOPMENT_API_KEY = "YOUR_GA_DEVELOPMENT_TRACKING_ID";

    /** Google Analytics default API key. */
    public static final String GOOGLE_ANALYTICS_API_KEY = GOOGLE_ANALYTICS_PRODUCTION_API_KEY;

    /** Flurry production API key. */
    public static final String FLURRY_PRODUCTION_API_KEY = "YOUR_FLURRY_PRODUCTION_API_KEY";

    /** Flurry development API key. */
    public static final String FLURRY_DEVELOPMENT_API_KEY = "YOUR_FLURRY_DEVELOPMENT_API_KEY";

    /** Flurry default API key. */
    public static final String FLURRY_API_KEY = FLURRY_PRODUCTION_API_KEY;

	/** Root directory's name. */
	public static final String ROOT_DIR = "com.drarerex.android.eso";

	/** Feeds directory's name. */
	public static final String FEEDS_DIR = "feeds";

	/** Images directory's name. */
	public static final String IMAGES_DIR = "images";

	/** Temporary directory's name. */
	public static final String TMP_DIR = "tmp";

	/** Ad unit ID for fullscreen ads. */
	public static final int AD_FULLSCREEN_UNIT_ID = 94;

	/** Ad unit ID for banners. */
	public static final int AD_BANNER_UNIT_ID = 291;
}
