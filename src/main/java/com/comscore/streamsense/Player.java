package com.comscore.streamsense;

/**
 * This interface can be used to encapsulate a media player provided by a third
 * party, and integrate it with the {@code StreamSense} automation. The
 * automation will associate this video player to your instance of
 * {@link StreamSense}.
 */
public interface Player {

	/**
	 * Requests {@code StreamSense} to synchronously retrieve the identifier of
	 * the video player's implementation.
	 * 
	 * @return updated {@code ns_st_mp} value (streaming media player identifier)
	 */
	public String playerType();

	/**
	 * Requests {@code StreamSense} to synchronously retrieve the identifier of
	 * the video player's version.
	 * 
	 * @return updated {@code ns_st_pv} value (streaming media player version)
	 */
	public String playerVersion();

	/**
	 * Requests {@code StreamSense} to synchronously retrieve the dimensions of
	 * the player in the request implementation, that is to say the width and the
	 * height of the player measured in pixels at the time of the request.
	 * <ul>
	 * <li>the first value (before character '{@code x}') is used for the width,
	 * and it is mapped to the tag {@code ns_st_ws},</li>
	 * <li>the second value (after character '{@code x}') is used for the height,
	 * and it is mapped to the tag {@code ns_st_hs}.</li>
	 * </ul>
	 * 
	 * @return updated value of both "{@code ns_st_ws}" and "{@code ns_st_hs}"
	 *         values (width and height of streaming video player)
	 */
	public String dimensions();

	/**
	 * Requests {@code StreamSense} to synchronously retrieve the volume of the
	 * player in the request implementation at the time of the request.
	 * 
	 * @return updated value of both "{@code ns_st_vo}" value and "{@code ns_st_vl}"
	 *         (streaming media player volume)
	 */
	public String volume();

	/**
	 * Requests {@code StreamSense} to synchronously retrieve the buffering time
	 * (in millisecond) by the player in the request implementation at the time
	 * of the request.
	 * 
	 * @return buffering time of the streaming media player
	 */
	public String bufferingTime();

	/**
	 * Requests {@code StreamSense} to synchronously retrieve the position in
	 * milliseconds of the playback in the request implementation at the time of
	 * the request.
	 * 
	 * @return updated {@code ns_st_cp} value (streaming media playback position)
	 */
	public String position();

	/**
	 * Requests {@code StreamSense} to synchronously retrieve the duration of the
	 * content played. This duration is returned in the request implementation at
	 * the time of the request.
	 * 
	 * @return updated {@code ns_st_cl} value (streaming media clip length)
	 */
	public String duration();

	/**
	 * Requests {@code StreamSense} to synchronously retrieve the URL of the
	 * content played. This URL of the content is returned in the request
	 * implementation at the time of the request.
	 * 
	 * @return updated value of both "{@code ns_st_ci}" and "{@code c5}" values
	 *         (content identifier)
	 */
	public String contentURL();

}
