package jp.daldabex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.daldabex.localized.LocalizedFragment;
import jp.daldabex.network.HTTPConnectFragment;
import jp.daldabex.purchase.PurchaseFragment;
import jp.daldabex.sound.SoundFragment;

/**
 * Starts the app as the launcher does: SplashActivity, then the ActivityGroupActivity it starts.
 * The real app resets its process-wide statics by killing its process; this clears them first.
 */
public final class Game {
	/** Drives the lifecycle of the activity that start() launched. */
	public static ActivityController<ActivityGroupActivity> controller;

	private Game() {
	}

	public static ActivityGroupActivity start() {
		ActivityGroupActivity.m_Instance = null;
		ActivityGroupActivity.m_Layout = null;
		MainFragment.m_Instance = null;
		MainFragment.mGpuName = null;
		PurchaseFragment.m_Instance = null;
		HTTPConnectFragment.m_Instance = null;
		HTTPConnectFragment.Authoriz = null;
		ReflectionHelpers.setStaticField(SubViewFragment.class, "m_Instance", null);
		SubViewFragment.fps_view = null;
		ReflectionHelpers.setStaticField(SoundFragment.class, "m_Instance", null);
		ReflectionHelpers.setStaticField(LocalizedFragment.class, "m_Instance", null);
		PostFragment.m_nTweetState = PostFragment.TWEET_STETE_WAIT;
		PostFragment.m_nTweetLunchMode = 0;

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		controller = Robolectric.buildActivity(ActivityGroupActivity.class, next).setup();
		idle();
		return controller.get();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
