/*
 * Stand-in for the Google Play games helper (no Google Play games service here): only the
 * listener type the activity implements.
 */
package com.dena.googleplay.services.game.helper;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GamesClientHelper {
	public interface GamesClientHelperListener {
		void onConnected(Bundle connectionHint);

		void onError(ConnectionResult result);
	}
}
