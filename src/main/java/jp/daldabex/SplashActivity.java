package jp.daldabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher, and the activity that notifications open: it starts the game's activity and ends.
 */
public class SplashActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, ActivityGroupActivity.class));
		// Finishing here keeps this activity out of the back stack, so Back from the game does not
		// return to it.
		finish();
	}
}
