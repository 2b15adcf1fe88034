/*
 * Checks how ActivityGroupActivity passes events on. Touches and back-key presses reach the engine
 * as logged lines, and pause and resume reach both the engine and the GL surface. After a
 * recreate, the new activity's fragments take over, and activity results go either to the tweet
 * state or to the purchase fragment. Each test launches the app with Game.start() and calls
 * Engine.mark() before it acts, so Engine.lines() holds only what that action produced. Recording
 * subclasses are put in the public static fields so the calls made on the surface and the purchase
 * fragment can be seen.
 */
package jp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.daldabex.localized.LocalizedFragment;
import jp.daldabex.network.HTTPConnectFragment;
import jp.daldabex.purchase.PurchaseFragment;
import jp.daldabex.sound.SoundFragment;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

	/**
	 * Builds an event with one pointer per x, all at y 7, with ids starting at 5 so the logged ids
	 * differ from pointer indices. For example, event(ACTION_MOVE, 12, 40) gives pointer 5 at
	 * (12,7) and pointer 6 at (40,7).
	 */
	private static MotionEvent event(int action, int... xs) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i + 5;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 7;
		}
		return MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineWithTheirType() {
		ActivityGroupActivity activity = Game.start();
		Engine.mark();
		activity.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10));
		activity.onTouchEvent(event(MotionEvent.ACTION_MOVE, 11));
		// The pointer index travels in the action's upper bits: index 1 shifted by
		// ACTION_POINTER_INDEX_SHIFT is OR-ed into ACTION_POINTER_DOWN.
		activity.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 12, 40));
		activity.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 13, 41));
		activity.onTouchEvent(event(MotionEvent.ACTION_UP, 14));
		activity.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 15));

		// Each line reads id, type, x, y. Down gives type 2, move gives 1, and up and cancel give
		// 3. Pointer down gives both pointers type 1, while pointer up gives 0 to the pointer at
		// index 1 and 1 to the other.
		assertEquals(Arrays.asList("setTouch 5 2 10 7", "setTouch 5 1 11 7",
				"setTouch 5 1 12 7", "setTouch 6 1 40 7",
				"setTouch 5 1 13 7", "setTouch 6 0 41 7",
				"setTouch 5 3 14 7", "setTouch 5 3 15 7"), Engine.lines());
	}

	@Test
	public void backKeyGoesToTheEngineUnlessOnePressIsSkipped() {
		ActivityGroupActivity activity = Game.start();
		Engine.mark();
		// dispatchKeyEvent returns true for both the down and the up, and the full press yields
		// these three lines in this order.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(Arrays.asList("PushBackKey 0", "SetMainTouchOn", "PushBackKey 1"), Engine.lines());

		// With the flag set, one whole press sends nothing and clears the flag, so the next down
		// goes through again.
		activity.m_BackKeySkip = true;
		Engine.mark();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(new ArrayList<String>(), Engine.lines());
		assertFalse(activity.m_BackKeySkip);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("PushBackKey 0"), Engine.lines());
	}

	/** Records the pause and resume calls that the activity makes on the GL surface. */
	static class RecordingSurface extends GLSurfaceView {
		final List<String> calls = new ArrayList<String>();

		RecordingSurface(Context context) {
			super(context);
		}

		@Override
		public void onPause() {
			calls.add("pause");
		}

		@Override
		public void onResume() {
			calls.add("resume");
		}
	}

	@Test
	public void pauseAndResumeReachTheEngineAndTheSurface() {
		ActivityGroupActivity first = Game.start();
		ActivityController<ActivityGroupActivity> controller = Game.controller;
		RecordingSurface surface = new RecordingSurface(first);
		// Replacing the field makes the activity's pause and resume calls land on this recorder.
		MainFragment.m_Instance.mGLSurfaceView = surface;
		View decor = first.getWindow().getDecorView();
		Engine.mark();

		controller.pause();
		assertEquals(Arrays.asList("OnSuspend"), Engine.lines());
		// While paused, only the layout-hide-navigation flag stays on the decor view.
		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, decor.getSystemUiVisibility());
		assertFalse(ActivityGroupActivity.isForground);
		// The surface pause arrives 40 ms after the activity pauses: nothing has arrived after 39
		// ms, and it arrives with one more.
		ShadowLooper.idleMainLooper(39, TimeUnit.MILLISECONDS);
		assertEquals(new ArrayList<String>(), surface.calls);
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList("pause"), surface.calls);

		Engine.mark();
		controller.resume();
		assertEquals(Arrays.asList("OnResume"), Engine.lines());
		// Resume reaches the surface at once, not after a delay.
		assertEquals(Arrays.asList("pause", "resume"), surface.calls);
		assertTrue(ActivityGroupActivity.isForground);
		// Within three seconds of looper time, the full set of immersive flags is back on the
		// decor view.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		int hidden = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		assertEquals(hidden, decor.getSystemUiVisibility());
	}

	/** Records the results that reach it. */
	public static class RecordingPurchase extends PurchaseFragment {
		final List<Integer> codes = new ArrayList<Integer>();

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			codes.add(requestCode);
		}
	}

	@Test
	public void aRecreatedActivitysFragmentsTakeOver() {
		Game.start();
		// recreate() destroys the activity and builds a new one. The restored fragments' static
		// instances must then refer to the new activity, so an instance still tied to the first
		// activity fails these checks.
		Game.controller.recreate();
		ActivityGroupActivity again = Game.controller.get();
		assertSame(again, LocalizedFragment.getInstance().getActivity());
		assertSame(again, HTTPConnectFragment.m_Instance.getActivity());
		assertSame(again, ReflectionHelpers.<SoundFragment>getStaticField(SoundFragment.class, "m_Instance").getActivity());
		// The added fragments beside the restored ones never initialized; they end quietly.
		Game.controller.pause().stop().destroy();
	}

	@Test
	public void activityResultsGoToTheTweetStateOrThePurchaseFragment() {
		ActivityGroupActivity activity = Game.start();
		RecordingPurchase purchase = new RecordingPurchase();
		// Once the static instance is replaced, results the activity does not handle itself go to
		// the recorder.
		PurchaseFragment.m_Instance = purchase;

		// Results for request code 3331 set the tweet state from their result code.
		activity.onActivityResult(3331, Activity.RESULT_CANCELED, null);
		assertEquals(PostFragment.TWEET_STETE_CANCEL, PostFragment.m_nTweetState);
		activity.onActivityResult(3331, Activity.RESULT_OK, null);
		assertEquals(PostFragment.TWEET_STETE_OK, PostFragment.m_nTweetState);
		// A share activity of launch mode 2 or more answers cancelled even when the tweet went out.
		PostFragment.m_nTweetLunchMode = 2;
		activity.onActivityResult(3331, Activity.RESULT_CANCELED, null);
		PostFragment.m_nTweetLunchMode = 0;
		assertEquals(PostFragment.TWEET_STETE_OK, PostFragment.m_nTweetState);

		// Codes 10001, 10003 and 10004 are taken by the activity itself, so only 42 reaches the
		// fragment.
		for (int code : new int[] {10001, 10003, 10004, 42}) {
			activity.onActivityResult(code, Activity.RESULT_OK, null);
		}
		assertEquals(Arrays.asList(42), purchase.codes);
	}
}
