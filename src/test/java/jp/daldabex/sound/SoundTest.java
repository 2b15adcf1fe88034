/*
 * Checks audio and video playback in SoundFragment and SoundManager through Robolectric's media
 * shadows, where every source reports 5000 ms and every player a 1600x900 video. The tests reach
 * into the manager's player pool by reflection to inspect the MediaPlayer, SurfaceView or
 * VideoView behind slot 0. They drive preparation, completion, surface and lifecycle events by
 * idling the looper, calling shadow listeners or moving the activity controller. fromEngine()
 * makes calls from a second thread, and the effects of those calls are checked after Game.idle().
 */
package jp.daldabex.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jp.daldabex.ActivityGroupActivity;
import jp.daldabex.Engine;
import jp.daldabex.Game;
import jp.daldabex.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	private ActivityGroupActivity activity;
	private SoundFragment sound;
	private Point screen = new Point();

	@Before
	public void start() {
		// Every data source is known to the fake player: 5 s long, a 1600x900 video.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Set before Game.start(), so every MediaPlayer created from here on, including those
		// built inside the fragment, reports a 1600x900 video.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 1600);
			ReflectionHelpers.setField(shadow, "videoHeight", 900);
		});
		activity = Game.start();
		sound = (SoundFragment) activity.getFragmentManager().findFragmentByTag("LT_SoundFragment");
		// The real display size, from which the video layout checks compute their expected
		// rectangles.
		activity.getWindowManager().getDefaultDisplay().getSize(screen);
		Engine.mark();
	}

	/**
	 * Writes 16 zero bytes under the given name in LocalDocuments_Path; the content does not
	 * matter because the media info comes from the provider in start().
	 */
	private static String file(String name) throws Exception {
		File file = new File(MainFragment.LocalDocuments_Path, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[16]);
		}
		return file.getPath();
	}

	/** Makes the calls on another thread, as the engine does, and waits for them. */
	private static void fromEngine(Runnable calls) throws Exception {
		// An exception on the other thread would otherwise end only that thread; the handler keeps
		// it so that after join() it is rethrown here as a test failure.
		Throwable[] failed = new Throwable[1];
		Thread engine = new Thread(calls);
		engine.setUncaughtExceptionHandler((thread, e) -> failed[0] = e);
		engine.start();
		engine.join();
		if (failed[0] != null) {
			throw new AssertionError(failed[0]);
		}
	}

	private MediaPlayerManager player() {
		// Reads private fields: the manager's pool of players, whose slot 0 is cast to
		// MediaPlayerManager, so these helpers fit only the fragment's own manager.
		SoundManager manager = ReflectionHelpers.getField(sound, "m_SndManager");
		SoundObjectBase[] pool = ReflectionHelpers.getField(manager, "m_SoundPlayer");
		return (MediaPlayerManager) pool[0];
	}

	private MediaPlayer mediaPlayer() {
		return ReflectionHelpers.getField(player(), "mp");
	}

	@Test
	public void soundPlaysPausesSeeksAndSetsItsVolume() throws Exception {
		// Slot -1 asks for any free slot and returns the one used, here 0.
		assertEquals(0, sound.LoadFile(-1, file("bgm.ogg"), false));
		// Until the player is prepared, length and position both read -1.
		assertEquals(-1, sound.GetLength(0));
		assertEquals(-1, sound.GetPosition(0));
		Game.idle();
		// A sound starts once it is prepared.
		assertEquals(5000, sound.GetLength(0));
		assertTrue(sound.isPlay(0) && mediaPlayer().isPlaying());

		sound.Pause(0);
		assertFalse(sound.isPlay(0) || mediaPlayer().isPlaying());
		// Seek takes seconds as a float, so 2.5 s becomes 2500 ms.
		sound.Seek(0, 2.5f);
		Game.idle();
		assertEquals(2500, sound.GetPosition(0));
		sound.Resume(0);
		assertTrue(mediaPlayer().isPlaying());
		assertEquals(2500, sound.GetPosition(0));
		sound.Pause(0);
		// Play restarts from 0 even after a seek and a pause.
		sound.Play(0, true);
		Game.idle();
		assertEquals(0, sound.GetPosition(0));
		assertTrue(mediaPlayer().isPlaying() && mediaPlayer().isLooping());
		// Idling 6000 ms runs past the 5000 ms end, and the looping player is still playing.
		ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
		assertTrue(mediaPlayer().isPlaying());

		// The player gets master x base volume; values past 1 it ignores.
		sound.SetMasterVolume(0.5f);
		// A master volume of 0.5 times a base of 0.8 gives a left volume of 0.4.
		sound.SetVolume(0, 0.8f);
		assertEquals(0.4f, shadowOf(mediaPlayer()).getLeftVolume(), 1e-6);
		sound.SetMasterVolume(2f);
		sound.SetVolume(0, 0.8f);
		assertEquals(0.4f, shadowOf(mediaPlayer()).getLeftVolume(), 1e-6);
		// The getters return the values as set, 0.8 and 2, even though the player kept 0.4.
		assertEquals(0.8f, sound.GetVolume(0), 1e-6);
		assertEquals(2f, sound.GetMasterVolume(), 1e-6);

		// As on a device, a call that the player's state does not allow throws.
		shadowOf(mediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		// From here on, Stop, Play and Release may make only calls that the MediaPlayer state
		// allows, or the shadow throws.
		sound.Stop(0);
		assertFalse(sound.isPlay(0) || mediaPlayer().isPlaying());
		// A stopped sound plays again.
		sound.Play(0, false);
		Game.idle();
		assertTrue(mediaPlayer().isPlaying() && !mediaPlayer().isLooping());
		// Release frees the slot, so a load with -1 gets slot 0 again.
		sound.Release(0);
		assertEquals(0, sound.LoadFile(-1, file("bgm.ogg"), false));
	}

	@Test
	public void aLoadedSoundPlaysUnlessPausedFirstAndTakesTheLoopOfPlay() throws Exception {
		sound.LoadFile(0, file("bgm.ogg"), false);
		// A Pause before preparation is remembered, so once prepared the sound stays paused.
		sound.Pause(0);
		Game.idle();
		assertFalse(sound.isPlay(0) || mediaPlayer().isPlaying());

		// Play before the player is made, or while it already plays, sets the loop.
		String bgm = file("bgm.ogg");
		fromEngine(() -> {
			sound.LoadFile(0, bgm, false);
			sound.Play(0, true);
		});
		Game.idle();
		// The loop flag from the early Play was kept.
		assertTrue(mediaPlayer().isPlaying() && mediaPlayer().isLooping());
		// Play on a sound that is already playing changes only its looping, here to false.
		sound.Play(0, false);
		assertFalse(mediaPlayer().isLooping());

		// Released all at once, the pool still takes a load.
		sound.Release(-1);
		assertEquals(0, sound.LoadFile(-1, file("bgm.ogg"), false));
	}

	@Test
	public void loadsFallBackToAssetsAndTakeUrls() throws Exception {
		// No such file: "_se.ogg" is read as the asset "se.ogg".
		sound.LoadFile(0, "_se.ogg", false);
		Game.idle();
		assertEquals(5000, sound.GetLength(0));
		// With neither the file nor the asset present, nothing is prepared and the length stays
		// -1.
		sound.LoadFile(0, "_none.ogg", false);
		Game.idle();
		assertEquals(-1, sound.GetLength(0));
		// Nothing was loaded, so there is nothing to play.
		sound.Play(0, false);
		assertFalse(sound.isPlay(0));

		// A URL is given to the player as its source URI, and it plays once prepared, like a file.
		sound.LoadFile_URL(0, "http://127.0.0.1/bgm.ogg", false);
		Game.idle();
		assertEquals(Uri.parse("http://127.0.0.1/bgm.ogg"), shadowOf(mediaPlayer()).getSourceUri());
		assertTrue(sound.isPlay(0));
	}

	@Test
	public void freeSlotsAndIdsPastThePool() throws Exception {
		assertEquals(0, sound.LoadFile(-1, file("a.ogg"), false));
		// The pool holds one player: none is free now, and id 1 is past its end.
		assertEquals(-1, sound.LoadFile(-1, file("b.ogg"), false));
		assertEquals(-1, sound.LoadFile(1, file("b.ogg"), false));
		// Calls for an id past the pool do nothing and throw nothing; the getters return 0 volume
		// and not playing.
		sound.Play(1, false);
		sound.Seek(1, 1f);
		sound.SetVolume(1, 0.5f);
		assertEquals(0f, sound.GetVolume(1), 0);
		assertFalse(sound.isPlay(1));
	}

	@Test
	public void activityPauseAndResumeTouchOnlyThePlayingSounds() throws Exception {
		sound.LoadFile(0, file("bgm.ogg"), false);
		Game.idle();
		// Pausing the activity pauses the playing sound, and resuming it starts the sound again.
		Game.controller.pause();
		assertFalse(sound.isPlay(0) || mediaPlayer().isPlaying());
		Game.controller.resume();
		assertTrue(sound.isPlay(0) && mediaPlayer().isPlaying());

		// A sound the game paused is not restarted when the activity resumes.
		sound.Pause(0);
		Game.controller.pause();
		Game.controller.resume();
		assertFalse(sound.isPlay(0));
	}

	@Test
	public void videoIsPlacedByItsResizeTypeAndEndsForTheEngine() throws Exception {
		// A video load also adds a SurfaceView to the layout; Game.createSurface gives it a
		// surface, after which the video plays.
		sound.LoadFile(0, file("movie.mp4"), true);
		Game.idle();
		SurfaceView view = ReflectionHelpers.getField(player(), "surfaceView");
		assertNotNull(view.getParent());
		ShadowSurfaceView.FakeSurfaceHolder holder = Game.createSurface(view);
		assertTrue(mediaPlayer().isPlaying());

		// 1600x900 on the screen: fit the width and centre vertically, or fit the height.
		int fitHeight = (int) (900 * ((float) screen.x / 1600));
		int top = (int) (0.5f * (screen.y - fitHeight));
		Rect fitWidth = new Rect(0, top, screen.x, top + fitHeight);
		assertEquals(fitWidth, Game.bounds(view));
		sound.SetAutoResizeType(0, SoundObjectBase.Movie_Resize_Type.FitHeight.ordinal());
		holder.emitSurfaceChanged(0, screen.x, screen.y);
		// The scale is screen.y/900; on a 1080x1920 screen the width is 3413 and left is (int)(0.5
		// x -2333) = -1166, so the video spills past both sides.
		int width = (int) (1600 * ((float) screen.y / 900));
		int left = (int) (0.5f * (screen.x - width));
		assertEquals(new Rect(left, 0, left + width, screen.y), Game.bounds(view));
		sound.SetAutoResizeType(0, SoundObjectBase.Movie_Resize_Type.FitWidth.ordinal());
		sound.SetEnableAutoResize(0, false);
		// With auto resize off, a surface change leaves the layout as it was.
		holder.emitSurfaceChanged(0, screen.x, screen.y);
		assertEquals(left, view.getLeft());
		// The arguments are x, y, width and height, so (10, 20, 300, 200) gives the rect from
		// 10,20 to 310,220.
		sound.SetVideoLayout(0, 10, 20, 300, 200);
		assertEquals(new Rect(10, 20, 310, 220), Game.bounds(view));

		// Idling past the 5000 ms length completes the video: the engine is told once, and the
		// view is hidden and shrunk to the rect from -1,-1 to 0,0.
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList("PlayMovieEnd"), Engine.lines());
		assertEquals(new Rect(-1, -1, 0, 0), Game.bounds(view));
		assertEquals(View.INVISIBLE, view.getVisibility());
		// Its surface resized, the ended video stays stopped.
		holder.emitSurfaceChanged(0, 1, 1);
		assertFalse(sound.isPlay(0) || mediaPlayer().isPlaying());

		// A tap ends it too.
		Engine.mark();
		sound.LoadFile(0, file("movie.mp4"), true);
		Game.idle();
		view = ReflectionHelpers.getField(player(), "surfaceView");
		Game.createSurface(view);
		// A tap on the view ends the video just as completion does, with one PlayMovieEnd.
		view.performClick();
		Game.idle();
		assertEquals(Arrays.asList("PlayMovieEnd"), Engine.lines());
		assertFalse(mediaPlayer().isPlaying());

		// The ended video's view leaves the content at the next load; released from the engine's
		// thread, a playing video's view is hidden and leaves too.
		View ended = view;
		// Loading again detaches the ended view and makes a new SurfaceView, so the field is read
		// again below.
		sound.LoadFile(0, file("movie.mp4"), true);
		Game.idle();
		assertNull(ended.getParent());
		view = ReflectionHelpers.getField(player(), "surfaceView");
		Game.createSurface(view);
		// The release made from another thread is seen only after Game.idle().
		fromEngine(() -> sound.Release(0));
		Game.idle();
		assertEquals(View.INVISIBLE, view.getVisibility());
		assertNull(view.getParent());
	}

	@Test
	public void videoViewPlayerPlaysAVideo() throws Exception {
		// A second manager built here, separate from the fragment's, whose slot 0 holds a player
		// with a VideoView.
		SoundManager manager = new SoundManager();
		manager.Create(activity, 1, false, sound);
		// Stopped before its view is made, it just does not start.
		String movie = file("movie.mp4");
		fromEngine(() -> {
			manager.LoadFile(-1, movie, true);
			manager.Play(0, false);
			manager.Stop(0);
		});
		Game.idle();
		SoundObjectBase[] pool = ReflectionHelpers.getField(manager, "m_SoundPlayer");
		VideoView view = ReflectionHelpers.getField(pool[0], "videoView");
		ShadowVideoView shadow = shadowOf(view);
		// After idling, the VideoView exists with the loaded file's path.
		assertEquals(MainFragment.LocalDocuments_Path + "/movie.mp4", shadow.getVideoPath());

		manager.Play(0, false);
		// A new MediaPlayer gets 1600x900 from the create listener in start(), so firing the
		// prepared callback with it gives the video its width and fit-width height.
		MediaPlayer prepared = new MediaPlayer();
		shadow.getOnPreparedListener().onPrepared(prepared);
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertEquals(1600, manager.GetVideoWidth(0));
		int fitHeight = (int) (900 * ((float) screen.x / 1600));
		assertEquals(fitHeight, view.getBottom() - view.getTop());

		manager.Pause(0);
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		manager.Resume(0);
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		manager.Seek(0, 1.5f);
		// A seek of 1.5 s reads back as 1500 ms.
		assertEquals(1500, manager.GetPosition(0));
		manager.SetVideoLayout(0, 10, 20, 300, 200);
		assertEquals(new Rect(10, 20, 310, 220), Game.bounds(view));
		manager.Stop(0);
		assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
		assertFalse(manager.isPlay(0));

		// A looping video starts again at its end; released, its view stops and leaves.
		manager.Play(0, true);
		// 4.9 s is near the 5 s end; firing completion by hand on a looping video seeks to 0 and
		// starts it again.
		manager.Seek(0, 4.9f);
		shadow.getOnCompletionListener().onCompletion(prepared);
		assertEquals(0, manager.GetPosition(0));
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		// Release stops the view and, after idling, removes it from its parent.
		manager.Release(0);
		Game.idle();
		assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
		assertNull(view.getParent());
	}
}
