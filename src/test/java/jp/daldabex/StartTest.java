/*
 * Checks what Game.start brings up: the activity instance, seven tagged fragments added, the GL
 * surface view inside the shared layout, and the exact order of engine calls. It also checks that
 * an executable su found on the PATH makes the activity finish.
 */
package jp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import jp.daldabex.localized.LocalizedFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsWithSevenFragmentsRegisteredWithTheEngine() {
		// Marked before start so Engine.lines lists just the calls start causes, in order,
		// SetActivityJavaObject among them twice.
		Engine.mark();
		ActivityGroupActivity activity = Game.start();

		assertSame(activity, ActivityGroupActivity.m_Instance);
		for (String tag : new String[] {"LT_PurchaseFragment", "LT_MainFragment", "LT_SubViewFragment",
				"LT_HTTPConnectFragment", "LT_SoundFragment", "LT_PostFragment", "LT_LocalizedFragment"}) {
			Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
			assertTrue(tag, fragment != null && fragment.isAdded());
		}
		assertSame(ActivityGroupActivity.m_Layout, MainFragment.m_Instance.mGLSurfaceView.getParent());
		assertEquals(Arrays.asList("SetPostJavaObject", "SetActivityJavaObject", "SetViewActivityJavaObject",
				"SetNetworkJavaObject", "SetSoundActivityJavaObject", "SetActivityJavaObject", "IsUUIDCreated",
				"OnResume"), Engine.lines());
	}

	@Test
	public void aRootedDeviceEndsTheApp() throws Exception {
		// The tests' device has no su on its PATH; this one is rooted.
		Path su = Paths.get(System.getenv("PATH"), "su");
		// The script is made executable and deleted in the finally, so no later test starts on a
		// rooted device.
		Files.createDirectories(su.getParent());
		Files.write(su, "#!/bin/sh\n".getBytes());
		assertTrue(su.toFile().setExecutable(true));
		try {
			ActivityGroupActivity activity = Game.start();
			assertTrue(activity.isFinishing());
			// The localized fragment's instance stays null.
			assertNull(LocalizedFragment.getInstance());
		} finally {
			Files.delete(su);
		}
	}
}
