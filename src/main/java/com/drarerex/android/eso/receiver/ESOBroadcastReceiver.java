/*
 * Answers the play-radio broadcast by asking the player service for its state. If the reply says
 * it is neither loading nor playing, it sends a play request carrying the stream URL from the
 * stored config. A one-off listener registered with the application receives the reply and removes
 * itself after handling it. The state request is sent right away and again when the service
 * connects.
 */
package com.drarerex.android.eso.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.drarerex.android.eso.ESOApplication;
import com.drarerex.android.eso.data.ESOConfig;
import com.drarerex.android.eso.preference.Preferences;
import com.drarerex.android.eso.service.ESOService;

public class ESOBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if("com.drarerex.android.eso.intent.action.PLAY_RADIO".equals(action)) {
			final Context applicationContext = context.getApplicationContext();
			// Wait for the service's state reply, then start the stream unless the player is already active
			((ESOApplication) applicationContext).registerServiceListener(new ESOApplication.ESOServiceListener() {
				@Override
				public void onServiceMessageReceived(Message msg) {
					// Only the player-state reply is acted on; any other message passes by and
					// leaves the listener registered.
					switch(msg.what) {
						case ESOService.OUT_MSG_RETURN_PLAYER_STATE:
							int state = msg.arg1;
							if(state != ESOService.STATE_LOADING_TO_PLAY && state != ESOService.STATE_PLAYING) {
								String streamUrl = null;
								if(applicationContext != null) {
									// For this key readValue builds a new ESOConfig on each call
									// and never returns null.
									ESOConfig config = (ESOConfig) Preferences.readValue(applicationContext, Preferences.PREF_ESO_CONFIG, Preferences.KEY_ESO_CONFIG);
									if(config != null) {
										streamUrl = config.getStream();
									}
								}
								Bundle data = new Bundle();
								data.putString("stream_url", streamUrl);
								Message msgPlayStream = Message.obtain(null, ESOService.IN_MSG_REQUEST_PLAY_STREAM);
								msgPlayStream.setData(data);
								((ESOApplication) applicationContext).sendMessageToService(msgPlayStream);
							}
							((ESOApplication) applicationContext).unregisterServiceListener(this);
							break;
					}
				}
				
				@Override
				public void onServiceDisconnected() {
				}
				
				@Override
				public void onServiceConnected() {
					// In a process that the alarm has just started, the request below was dropped
					// before the service was connected, so it is sent again now.
					((ESOApplication) applicationContext).sendMessageToService(Message.obtain(null, ESOService.IN_MSG_GET_PLAYER_STATE));
				}
			});
			((ESOApplication) applicationContext).sendMessageToService(Message.obtain(null, ESOService.IN_MSG_GET_PLAYER_STATE));
		}
	}

}
