package jp.daldabex;

import android.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and prints what it shows: the attached fragments, the GL
 * surface and the lines that reached the engine. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		// Marking before start keeps the startup calls in the printed log.
		Engine.mark();
		ActivityGroupActivity activity = Game.start();

		System.out.println("Activity: " + activity.getClass().getName() + ", resumed, "
				+ (activity.getWindow().getDecorView().isShown() ? "visible" : "not visible"));
		// The tags under which the activity adds its fragments.
		for (String tag : new String[] {"LT_PurchaseFragment", "LT_MainFragment", "LT_SubViewFragment",
				"LT_HTTPConnectFragment", "LT_SoundFragment", "LT_PostFragment", "LT_LocalizedFragment"}) {
			Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
			System.out.println("Fragment " + tag + ": " + (fragment != null && fragment.isAdded()
					? fragment.getClass().getName() + " attached" : "missing"));
		}
		View surface = MainFragment.m_Instance.mGLSurfaceView;
		// The surface must be a direct child of the shared layout to be drawn.
		System.out.println("GL surface in the layout: " + (surface.getParent() == ActivityGroupActivity.m_Layout));
		System.out.println("Engine log:");
		for (String line : Engine.lines()) {
			System.out.println("  " + line);
		}
	}
}
