/*
 * Names the events and event parameter keys sent to Flurry, plus one shared value string; each
 * event name equals its constant's name and matches the event strings in GAConfig.
 */
package com.drarerex.android.eso.config;

public class FlurryConfig {

    /**
     * A fixed value string, the same literal as GAConfig.VALUE_EMPTY.
     */
    public static final String VALUE_EMPTY = "empty";

    /** Events. */
    public static final String EVENT_APP_STARTED = "APP_STARTED";
    public static final String EVENT_APP_GO_TO_BACKGROUND = "APP_GO_TO_BACKGROUND";
    public static final String EVENT_APP_GO_TO_FOREGROUND = "APP_GO_TO_FOREGROUND";
    public static final String EVENT_MENU_VIEWED = "MENU_VIEWED";
    public static final String EVENT_MAIN_VIEWED = "MAIN_VIEWED";
    public static final String EVENT_NEWS_LIST_VIEWED = "NEWS_LIST_VIEWED";
    public static final String EVENT_NEWS_DETAIL_VIEWED = "NEWS_DETAIL_VIEWED";
    /**
     * Play and pause events come in pairs for each media kind: radio, webcam, news audio and news
     * video.
     */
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

    /** Event parameters. */
    public static final String PARAM_NEWS_TYPE = "news_type";
    /**
     * These keys use the same strings as the matching extras in IntentConfig, e.g. news_url.
     */
    public static final String PARAM_NEWS_URL = "news_url";
    public static final String PARAM_STREAM_URL = "stream_url";
}
