package jp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsWithSevenFragmentsRegisteredWithTheEngine() {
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
}
