package jp.daldabex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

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
		// Statics outlive a test in the same JVM. The fragments set up only while their m_Instance
		// is null, so every one is cleared before launching.
		ActivityGroupActivity.m_Instance = null;
		ActivityGroupActivity.m_Layout = null;
		MainFragment.m_Instance = null;
		MainFragment.mGpuName = null;
		PurchaseFragment.m_Instance = null;
		HTTPConnectFragment.m_Instance = null;
		HTTPConnectFragment.Authoriz = null;
		// These fields are not assignable from here, so reflection sets them.
		ReflectionHelpers.setStaticField(SubViewFragment.class, "m_Instance", null);
		SubViewFragment.fps_view = null;
		ReflectionHelpers.setStaticField(SoundFragment.class, "m_Instance", null);
		ReflectionHelpers.setStaticField(LocalizedFragment.class, "m_Instance", null);
		PostFragment.m_nTweetState = PostFragment.TWEET_STETE_WAIT;
		PostFragment.m_nTweetLunchMode = 0;

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The activity is built from the intent SplashActivity actually started, so it sees the
		// same extras and flags.
		Intent next = shadowOf(splash).getNextStartedActivity();
		controller = Robolectric.buildActivity(ActivityGroupActivity.class, next).setup();
		// Lets work posted during setup finish before callers inspect the activity.
		idle();
		return controller.get();
	}

	/** A view's place in its parent. */
	public static Rect bounds(View view) {
		return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	/** The system has made the view's surface: its holder's callbacks hear surfaceCreated. */
	public static ShadowSurfaceView.FakeSurfaceHolder createSurface(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Only callbacks already registered on the holder hear the event.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return holder;
	}

	/** The messages logged under the tag: what a stand-in service was asked. */
	public static List<String> logged(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
