package jp.daldabex;

import android.app.Activity;
import android.app.Fragment;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the GL surface that the native engine draws into, the asset reader it reads through, and
 * the folders and device names that the other fragments and the config chooser read.
 */
public class MainFragment extends Fragment {

	/**
	 * Set by the first instance to reach onActivityCreated. Later instances leave every static
	 * below untouched.
	 */
	static public MainFragment m_Instance = null;

	// Push sender id handed to the GCM base service
	public static final String SENDER_ID = "000000000000";

	// ドキュメントパス(アプリのファイルフォルダ)
	public static String LocalDocuments_Path = null;
	// データパス(アプリの外部ファイルフォルダ)
	public static String LocalData_Path = null;

	public static String mModelName = Build.MODEL;
	/**
	 * Null until GLRenderer.onSurfaceCreated has read the GL renderer's name.
	 */
	public static String mGpuName = null;

	public GLSurfaceView mGLSurfaceView = null;
	public AssetLoader mAssetLoader = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Headless: the GL surface goes into the activity's shared layout instead of a view of
		// this fragment.
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only the first instance sets up. A fragment re-added after recreation finds m_Instance
		// set and keeps the existing surface and loader.
		if (m_Instance == null) {
			Activity activity = getActivity();
			m_Instance = this;

			// The fragments added after this one read the folders in their own onActivityCreated.
			LocalDocuments_Path = activity.getFilesDir().getPath();
			LocalData_Path = activity.getExternalFilesDir(null).getPath();

			mAssetLoader = new AssetLoader();
			mAssetLoader.Init(activity);

			mGLSurfaceView = new GLSurfaceView(activity);
			// GLSurfaceView accepts the client version and the config chooser only before
			// setRenderer.
			mGLSurfaceView.setEGLContextClientVersion(2);
			mGLSurfaceView.setEGLConfigChooser(new MainChooser());
			mGLSurfaceView.setRenderer(new GLRenderer(activity));
			// ActivityGroupActivity.m_Layout must already exist here. The surface fills it.
			ActivityGroupActivity.m_Layout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public native void PutSystemIntData(String _Key, int _Value);
}
