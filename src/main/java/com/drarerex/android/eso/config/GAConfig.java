/*
 * Collects the strings for Google Analytics tracking: page paths, event categories and event
 * names. Every path starts with GA_PREFIX, and the paths containing %s are templates for
 * String.format, filled with one argument for an entry and two for play or pause.
 */
package com.drarerex.android.eso.config;

public class GAConfig {

    /**
     * Same literal as FlurryConfig.VALUE_EMPTY.
     */
    public static final String VALUE_EMPTY = "empty";

    /** Prefix for all entry names. */
	public static final String GA_PREFIX = "/android/eso";

	/** Entries. */
	public static final String GA_MAIN = GA_PREFIX;
	/**
	 * GA_MAIN is the bare prefix, so the main page path is "/android/eso"; the others append a
	 * segment, e.g. "/android/eso/menu".
	 */
	public static final String GA_MENU = GA_PREFIX + "/menu";
	public static final String GA_NEWS = GA_PREFIX + "/nieuws";
	public static final String GA_RADIO_PLAY = GA_PREFIX + "/radio/play";
	public static final String GA_RADIO_PAUSE = GA_PREFIX + "/radio/pause";
	public static final String GA_WEBCAM_PLAY = GA_PREFIX + "/webcam/play";
	public static final String GA_WEBCAM_PAUSE = GA_PREFIX + "/webcam/pause";
	public static final String GA_LISTEN_BACK = GA_PREFIX + "/show_terugluisteren";
	/**
	 * One argument fills the entry segment, e.g. formatting with "x" yields
	 * "/android/eso/show_terugluisteren/x".
	 */
	public static final String GA_LISTEN_BACK_ENTRY = GA_LISTEN_BACK + "/%s";
	/**
	 * Takes two arguments in order, the first for the entry segment and the second for the segment
	 * after play: "a" and "b" give "/android/eso/show_terugluisteren/a/play/b".
	 */
	public static final String GA_LISTEN_BACK_PLAY = GA_LISTEN_BACK + "/%s/play/%s";
	public static final String GA_LISTEN_BACK_PAUSE = GA_LISTEN_BACK + "/%s/pause/%s";
	public static final String GA_VIDEOS = GA_PREFIX + "/videos";
	public static final String GA_VIDEOS_ENTRY = GA_VIDEOS + "/%s";
	public static final String GA_VIDEOS_PLAY = GA_VIDEOS + "/%s/play/%s";
	public static final String GA_VIDEOS_PAUSE = GA_VIDEOS + "/%s/pause/%s";
	/**
	 * Built from GA_NEWS, so its paths lie under "/android/eso/nieuws/".
	 */
	public static final String GA_NEWS_ENTRY = GA_NEWS + "/%s";
	public static final String GA_HENKS_NEWS = GA_PREFIX + "/henks_nieuws";
	public static final String GA_HENKS_NEWS_ENTRY = GA_HENKS_NEWS + "/%s";
	/**
	 * Henks news follows the same entry, play and pause pattern as listen back, videos and
	 * fragments.
	 */
	public static final String GA_HENKS_NEWS_PLAY = GA_HENKS_NEWS + "/%s/play/%s";
	public static final String GA_HENKS_NEWS_PAUSE = GA_HENKS_NEWS + "/%s/pause/%s";
	public static final String GA_FRAGMENTS = GA_PREFIX + "/fragmenten";
	public static final String GA_FRAGMENTS_ENTRY = GA_FRAGMENTS + "/%s";
	public static final String GA_FRAGMENTS_PLAY = GA_FRAGMENTS + "/%s/play/%s";
	public static final String GA_FRAGMENTS_PAUSE = GA_FRAGMENTS + "/%s/pause/%s";

	/** Categories. */
    public static final String CAT_APP = "APP";
    /**
     * Categories are plain words rather than paths and carry no prefix.
     */
    public static final String CAT_MAIN = "MAIN";
    public static final String CAT_MENU = "MENU";
    public static final String CAT_NEWS = "NEWS";
    public static final String CAT_AD = "AD";

    /** Events. */
    public static final String EVENT_APP_STARTED = "APP_STARTED";
    /**
     * Event names equal their constant names and match FlurryConfig's events one for one, nineteen
     * in each.
     */
    public static final String EVENT_APP_GO_TO_BACKGROUND = "APP_GO_TO_BACKGROUND";
    public static final String EVENT_APP_GO_TO_FOREGROUND = "APP_GO_TO_FOREGROUND";
    public static final String EVENT_MENU_VIEWED = "MENU_VIEWED";
    public static final String EVENT_MAIN_VIEWED = "MAIN_VIEWED";
    public static final String EVENT_NEWS_LIST_VIEWED = "NEWS_LIST_VIEWED";
    public static final String EVENT_NEWS_DETAIL_VIEWED = "NEWS_DETAIL_VIEWED";
    public static final String EVENT_RADIO_PLAYED = "RADIO_PLAYED";
    public static final String EVENT_RADIO_PAUSED = "RADIO_PAUSED";
    public static final String EVENT_WEBCAM_PLAYED = "WEBCAM_PLAYED";
    public static final String EVENT_WEBCAM_PAUSED = "WEBCAM_PAUSED";
    public static final String EVENT_NEWS_AUDIO_PLAYED = "NEWS_AUDIO_PLAYED";
    public static final String EVENT_NEWS_AUDIO_PAUSED = "NEWS_AUDIO_PAUSED";
    public static final String EVENT_NEWS_VIDEO_PLAYED = "NEWS_VIDEO_PLAYED";
    public static final String EVENT_NEWS_VIDEO_PAUSED = "NEWS_VIDEO_PAUSED";
    public static final String EVENT_NEWS_SHARED = "NEWS_SHARED";
    public static final String EVENT_AD_CLICKED = "AD_CLICKED";
    public static final String EVENT_AD_VIEWED = "AD_VIEWED";
    public static final String EVENT_AD_CLOSED = "AD_CLOSED";
}
