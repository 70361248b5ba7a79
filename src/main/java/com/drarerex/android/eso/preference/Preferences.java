/*
 * Keeps two SharedPreferences files behind one readValue/writeValue pair chosen by file name and
 * key: one holds the app config as a JSON string plus a cookie-consent flag, the other an alarm
 * time and an on/off state. writeESOConfig writes the config whole, and readESOConfig parses it
 * back on every read. The feed-url keys are not stored on their own; readESOConfigFeedUrl looks
 * them up in that parsed config. A file or key that matches no branch reads as null and writes
 * nothing.
 */
package com.drarerex.android.eso.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarerex.android.eso.data.ESOConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Preferences {

	public static final String PREF_ESO_CONFIG = "ESOConfig";
	
	public static final String KEY_ESO_CONFIG = "eso_config";
	public static final String KEY_ACCEPT_COOKIE = "accept_cookie";
	public static final String KEY_FRAGMENTS_FEED_URL = "fragments_feed_url";
	public static final String KEY_VIDEOS_FEED_URL = "videos_feed_url";
	public static final String KEY_NEWS_FEED_URL = "news_feed_url";
	public static final String KEY_HENKS_NEWS_FEED_URL = "henks_news_feed_url";
	public static final String KEY_LISTEN_BACK_FEED_URL = "listen_back_feed_url";
	
	public static final String PREF_ALARM = "Alarm";
	
	public static final String KEY_ALARM_TIME = "alarm_time";
	public static final String KEY_ALARM_STATE = "alarm_state";
	
	private static final String K_NAME = "name";
	private static final String K_STREAM = "stream";
	private static final String K_WEBCAM = "webcam";
	private static final String K_PAGES = "pages";
	private static final String K_PAGE_URLS = "page_urls";
	private static final String K_TWITTER_ACCOUNT = "twitter_account";
	private static final String K_TWITTER_HASHTAGS = "twitter_hashtags";
	
	/**
	 * Page titles matched against the config's "pages" array; the position of the match selects
	 * the URL in "page_urls".
	 */
	private static final String K_FRAGMENTS = "Fragmenten";
	private static final String K_VIDEOS = "Video's";
	private static final String K_NEWS = "Nieuws";
	private static final String K_HENKS_NEWS = "Henks nieuws";
	private static final String K_LISTEN_BACK = "Show terugluisteren";
	
	/**
	 * The boxed type depends on the key: ESOConfig for the config, String or null for feed urls,
	 * Boolean for the cookie and alarm flags, and Long for the alarm time.
	 */
	public static Object readValue(Context context, String preference, String key) {
		Object value = null;
		
		if(PREF_ESO_CONFIG.equals(preference)) {
			SharedPreferences prefs = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
			if(KEY_ESO_CONFIG.equals(key)) {
				// The stored string is parsed afresh on each call, so every caller gets a new
				// ESOConfig and changing it alters nothing stored until it is written back.
				value = readESOConfig(prefs.getString(KEY_ESO_CONFIG, null));
			}
			else if(KEY_FRAGMENTS_FEED_URL.equals(key)) {
				value = readESOConfigFeedUrl(prefs.getString(KEY_ESO_CONFIG, null), K_FRAGMENTS);
			}
			else if(KEY_VIDEOS_FEED_URL.equals(key)) {
				value = readESOConfigFeedUrl(prefs.getString(KEY_ESO_CONFIG, null), K_VIDEOS);
			}
			else if(KEY_NEWS_FEED_URL.equals(key)) {
				value = readESOConfigFeedUrl(prefs.getString(KEY_ESO_CONFIG, null), K_NEWS);
			}
			else if(KEY_HENKS_NEWS_FEED_URL.equals(key)) {
				value = readESOConfigFeedUrl(prefs.getString(KEY_ESO_CONFIG, null), K_HENKS_NEWS);
			}
			else if(KEY_LISTEN_BACK_FEED_URL.equals(key)) {
				value = readESOConfigFeedUrl(prefs.getString(KEY_ESO_CONFIG, null), K_LISTEN_BACK);
			}
			else if(KEY_ACCEPT_COOKIE.equals(key)) {
				value = prefs.getBoolean(KEY_ACCEPT_COOKIE, false);
			}
		}
		else if(PREF_ALARM.equals(preference)) {
			SharedPreferences prefs = context.getSharedPreferences(preference, Context.MODE_PRIVATE);
			if(KEY_ALARM_TIME.equals(key)) {
				// An alarm time that was never stored reads as the current moment.
				value = prefs.getLong(KEY_ALARM_TIME, System.currentTimeMillis());
			}
			else if(KEY_ALARM_STATE.equals(key)) {
				value = prefs.getBoolean(KEY_ALARM_STATE, false);
			}
		}
		
		return value;
	}
	
	/**
	 * Only the config, cookie flag, alarm time and alarm state are written; the feed-url keys are
	 * derived and ignored here, and commit runs even when no key matched.
	 */
	public static void writeValue(Context context, String preference, String key, Object value) {
		if(PREF_ESO_CONFIG.equals(preference)) {
			SharedPreferences.Editor editor = context.getSharedPreferences(preference, Context.MODE_PRIVATE).edit();
			if(KEY_ESO_CONFIG.equals(key)) {
				try {
					// A null value, or one that is not an ESOConfig, throws inside this try, so
					// the error is logged and nothing is stored for the config key.
					String json = writeESOConfig((ESOConfig) value);
					editor.putString(KEY_ESO_CONFIG, json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(KEY_ACCEPT_COOKIE.equals(key)) {
				// Going through String.valueOf accepts a Boolean or a string; only text equal to
				// "true", ignoring case, stores true, and null stores false.
				editor.putBoolean(KEY_ACCEPT_COOKIE, Boolean.valueOf(String.valueOf(value)));
			}
			editor.commit();
		}
		else if(PREF_ALARM.equals(preference)) {
			SharedPreferences.Editor editor = context.getSharedPreferences(preference, Context.MODE_PRIVATE).edit();
			if(KEY_ALARM_TIME.equals(key)) {
				long ts = System.currentTimeMillis();
				try {
					// A value that is not a whole number, or is null, leaves ts at the current
					// time instead of failing.
					ts = Long.parseLong(value.toString());
				} catch (Exception e) {}
				editor.putLong(KEY_ALARM_TIME, ts);
			}
			else if(Preferences.KEY_ALARM_STATE.equals(key)) {
				editor.putBoolean(KEY_ALARM_STATE, Boolean.parseBoolean(value.toString()));
			}
			editor.commit();
		}
	}
	
	/**
	 * Never returns null: a JSONException or NullPointerException during parsing is logged, and
	 * the config comes back with only the fields set before the failure. Missing strings read as
	 * empty through optString, and missing arrays become empty lists.
	 */
	private static ESOConfig readESOConfig(String rawJson) {
		ESOConfig cfg = new ESOConfig();
		
		try {
			JSONObject obj = new JSONObject(rawJson);
			cfg.setName(obj.optString(K_NAME));
			cfg.setStream(obj.optString(K_STREAM));
			cfg.setWebcam(obj.optString(K_WEBCAM));
			JSONArray pages = obj.optJSONArray(K_PAGES);
			List<String> pagesArray = new ArrayList<String>();
			for(int i = 0; pages != null && i < pages.length(); i++) {
				pagesArray.add(pages.optString(i));
			}
			cfg.setPages(pagesArray);
			JSONArray pageUrls = obj.optJSONArray(K_PAGE_URLS);
			List<String> pageUrlsArray = new ArrayList<String>();
			for(int i = 0; pageUrls != null && i < pageUrls.length(); i++) {
				pageUrlsArray.add(pageUrls.optString(i));
			}
			cfg.setPageUrls(pageUrlsArray);
			cfg.setTwitterAccount(obj.optString(K_TWITTER_ACCOUNT));
			JSONArray twitterHashtags = obj.optJSONArray(K_TWITTER_HASHTAGS);
			List<String> twitterHashtagsArray = new ArrayList<String>();
			for(int i = 0; twitterHashtags != null && i < twitterHashtags.length(); i++) {
				twitterHashtagsArray.add(twitterHashtags.optString(i));
			}
			cfg.setTwitterHashtags(twitterHashtagsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return cfg;
	}
	
	/**
	 * Returns the page_urls entry at the position of the first page title equal to key. For
	 * example, pages ["Nieuws", "Video's"] with page_urls [a, b] and K_VIDEOS give b. A title that
	 * is not present gives null.
	 */
	private static String readESOConfigFeedUrl(String rawJson, String key) {
		ESOConfig cfg = readESOConfig(rawJson);
		String feedUrl = null;
		
		if(cfg != null && cfg.getPages() != null) {
			int index = -1;
			for(int i = 0; i < cfg.getPages().size(); i++) {
				String page = cfg.getPages().get(i);
				if(page.equals(key)) {
					index = i;
					break;
				}
			}
			if(index >= 0) {
				feedUrl = cfg.getPageUrls().get(index);
			}
		}
		
		return feedUrl;
	}
	
	/**
	 * Each field is put in its own try, so a failure on one still leaves the others in the JSON.
	 * Null lists are written as empty arrays.
	 */
	private static String writeESOConfig(ESOConfig cfg) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(K_NAME, cfg.getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			obj.put(K_STREAM, cfg.getStream());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			obj.put(K_WEBCAM, cfg.getWebcam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			JSONArray pages = new JSONArray();
			for(int i = 0; cfg.getPages() != null && i < cfg.getPages().size(); i++) {
				pages.put(i, cfg.getPages().get(i));
			}
			obj.put(K_PAGES, pages);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			JSONArray pageUrls = new JSONArray();
			for(int i = 0; cfg.getPageUrls() != null && i < cfg.getPageUrls().size(); i++) {
				pageUrls.put(i, cfg.getPageUrls().get(i));
			}
			obj.put(K_PAGE_URLS, pageUrls);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			obj.put(K_TWITTER_ACCOUNT, cfg.getTwitterAccount());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			JSONArray twitterHashtags = new JSONArray();
			for(int i = 0; cfg.getTwitterHashtags() != null && i < cfg.getTwitterHashtags().size(); i++) {
				twitterHashtags.put(i, cfg.getTwitterHashtags().get(i));
			}
			obj.put(K_TWITTER_HASHTAGS, twitterHashtags);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj.toString();
	}
	
}
