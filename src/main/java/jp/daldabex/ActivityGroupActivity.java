/*
 * Hosts a native game loop: it loads two native libraries, builds one full-screen FrameLayout,
 * adds seven fragments without a container, and hands itself to native code through
 * SetActivityJavaObject. Lifecycle, touch and key events are forwarded to the native methods
 * declared at the end. SoundFragment is paused and resumed alongside them, and MainFragment's GL
 * view is resumed directly and paused after 40 ms. On API 19 and later the navigation bar is kept
 * in immersive mode and hidden again after delays following resume and volume-key releases. The
 * first instance is kept in the static m_Instance, and setup only runs while that field is null.
 */
package jp.daldabex;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dena.googleplay.services.game.helper.GamesClientHelper;
import com.google.android.gms.common.ConnectionResult;
import com.helpshift.HelpshiftBridge;

import jp.daldabex.localized.LocalizedFragment;
import jp.daldabex.network.HTTPConnectFragment;
import jp.daldabex.purchase.PurchaseFragment;
import jp.daldabex.sound.SoundFragment;

public class ActivityGroupActivity extends Activity implements GamesClientHelper.GamesClientHelperListener {
	/**
	 * Loading c++_shared first makes the shared C++ runtime present when LibTest loads, and both
	 * load before any native method below can be called.
	 */
	static
	{
	System.loadLibrary("c++_shared");
	System.loadLibrary("LibTest");
	}

	/**
	 * Set by the first onCreate and cleared by onDestroy and appFinish; the delayed runnable
	 * posted in onResume dereferences it.
	 */
	static public ActivityGroupActivity m_Instance = null;
	static public FrameLayout m_Layout = null;
	/**
	 * Set true by the first onCreate and by every onResume, and false by onPause.
	 */
	static public boolean isForground = false;


	protected Handler m_NaviTimeHandler = null;
	protected int m_NHHideTime;
	protected int m_NHTouchX;
	protected int m_NHTouchY;
	protected int m_THCreateCnt = 0;
	protected int m_DmWidth = 0;
	protected int m_DmHeight = 0;
	protected boolean	m_NavigationHide = false;
	protected int m_AutoNaviHideTime = 3000;
	/**
	 * While true, the next back-key press is not reported to native code; the key's ACTION_UP
	 * clears it.
	 */
	public boolean	m_BackKeySkip = false;
	protected static View m_SubView = null;



	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFormat(PixelFormat.TRANSPARENT);

    // If m_Instance is still set when onCreate runs again, this activity gets no layout, fragments
    // or native hand-off.
    if(m_Instance == null)
	{
        isForground=true;
		m_NavigationHide = false;


		DebugLog.LogInit(this);

		m_Instance = this;

		//Helpshift
		HelpshiftBridge.initWithDelegates(this);

        //Layoutの生成
		m_Layout = new FrameLayout(this);
		addContentView(m_Layout, new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// インスタンスを取得
		FragmentManager fragmentManager = getFragmentManager(); 

		// トランザクションを開始
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// 端末のサイズを取得
        WindowManager wm = this.getWindowManager();
        Display disp = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        disp.getMetrics(outMetrics);
		m_DmWidth = outMetrics.widthPixels;
		m_DmHeight = outMetrics.heightPixels;

		// 一旦すべて隠す
		NavigationInvisible();


		// Each fragment is added by tag with no container view, and all seven are queued in one
		// transaction.
		transaction.add(new PurchaseFragment(), "LT_PurchaseFragment");
		transaction.add(new MainFragment(), "LT_MainFragment");
		transaction.add(new SubViewFragment(), "LT_SubViewFragment");
		transaction.add(new HTTPConnectFragment(), "LT_HTTPConnectFragment");
		transaction.add(new SoundFragment(), "LT_SoundFragment");
		transaction.add(new PostFragment(), "LT_PostFragment");
		transaction.add(new LocalizedFragment(), "LT_LocalizedFragment");

		// コミット 
		transaction.commit();


		// commit is asynchronous, so the fragments may not yet be attached when native code
		// receives this activity.
		SetActivityJavaObject();

	}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		m_Instance = null;
        // Killing the process right after destroy means any destroy, including one for a
        // configuration change, ends the whole app instead of recreating the activity.
        android.os.Process.killProcess(android.os.Process.myPid());
	}


	  public boolean onTouchEvent(MotionEvent event) 
	  { 
	  	// Masking strips the pointer-index bits so that ACTION_POINTER_DOWN and ACTION_POINTER_UP
	  	// compare as plain action codes.
	  	int action = event.getAction() & MotionEvent.ACTION_MASK;
	  	int MaxPoint = event.getPointerCount();
	  	int aType = 0;

  		// aType is 3 for the last finger up or a cancel, 2 for the first finger down, 1 for moves
  		// and extra fingers down, and 0 for an extra finger lifted.
  		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL)
  		{
	  		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
	  			aType = 3;
  		}
  		else
		{
  			aType = 1;
  			if(action == MotionEvent.ACTION_DOWN)	aType = 2;
		}

		// Every pointer is reported on each event, but only the one at getActionIndex gets aType
		// and the rest get 1; for example, with two fingers down and the second lifting
		// (POINTER_UP at index 1), pointer 0 is sent as 1 and pointer 1 as 0.
		for(int i = 0 ; i < MaxPoint;	i++)
		{
			if(event.getActionIndex() == i)	setTouch(event.getPointerId(i) , aType, (int)event.getX(i), (int)event.getY(i));
	  		else							setTouch(event.getPointerId(i) , 1, (int)event.getX(i), (int)event.getY(i));

		}
		return super.onTouchEvent(event);
	  } 
	  
	  @Override
	  protected void onResume()
	  {
	DebugLog.v("Resume" , "onResume");
	   	super.onResume();
		if(MainFragment.m_Instance != null)
		{
			// The GL view is not resumed on model LGL21, which matches the skip in onPause.
			if(!Build.MODEL.equalsIgnoreCase("LGL21")) {
				MainFragment.m_Instance.mGLSurfaceView.onResume();
			}
		}
		
		SoundFragment.resume();
				
		// nativeが処理する復帰時の処理
		OnResume();
        isForground = true;


		// On API 19 and later the bar is fully hidden 3 s after resume; if onPause had set
		// layout-hide mode, that flag is applied again at 2 s first.
		if (Build.VERSION.SDK_INT >= 19) 
		{
			runOnUiThread(new Runnable(){
			  public void run(){

				// Created inside runOnUiThread, so the Handler binds to the main thread's looper.
				Handler handler	= new Handler();
				if(m_NavigationHide)
				{
					handler.postDelayed(new Runnable(){
					  public void run(){
						m_Instance.getWindow().getDecorView().setSystemUiVisibility(
																						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
																						);
					  }
					}, 2000);
					m_NavigationHide = false;
				}

				handler	= new Handler();
				handler.postDelayed(new Runnable(){
				  public void run(){
						NavigationInvisible();
				  	}
				}, 3000);
			  }
			});
		}
	  }

	  @Override
	  protected void onPause() 
	  {
		DebugLog.v("Pause" , "onPause");
        super.onPause();
			
		SoundFragment.pause();

		// nativeが処理する一時停止時の処理
		OnSuspend();
        isForground=false;

		
		// While paused only the layout flag is kept, and m_NavigationHide tells onResume to
		// re-apply it.
		if (Build.VERSION.SDK_INT >= 19)
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			m_NavigationHide = true;

		}

		// OnSuspend and SoundFragment.pause run at once, while the GL view pause is posted 40 ms
		// later on the main thread.
		runOnUiThread(new Runnable(){
			public void run(){

				Handler handler	= new Handler();
				handler.postDelayed(new Runnable(){
					public void run(){
						if(MainFragment.m_Instance != null)
						{
							if(!Build.MODEL.equalsIgnoreCase("LGL21")) {
								MainFragment.m_Instance.mGLSurfaceView.onPause();
							}
						}
					}
				},40);

			}
		});

    }
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		if (Build.VERSION.SDK_INT >= 19)
		{
			// After either volume key is released, the navigation bar is hidden again 3 s later.
			if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP))	
			{
				runOnUiThread(new Runnable(){
				  public void run(){
					Handler handler	= new Handler();
					handler.postDelayed(new Runnable(){
					  public void run(){
						NavigationInvisible();
					  }
					}, 3000);
				  }
				});
			}
		}
		// The back key is always consumed and never passed to super, so the activity is not
		// finished by it; down sends PushBackKey(0), and up sends SetMainTouchOn and then
		// PushBackKey(1).
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
    		String msg = "";
    		switch(event.getAction())
    		{
    		    case KeyEvent.ACTION_DOWN:
    		        msg = "Key Down";
    		        if(!m_BackKeySkip)		PushBackKey(0);
    		        break;
    		    case KeyEvent.ACTION_UP:
    		        msg = "Key Up";
					// With the skip flag set, the down event sends nothing and the up event only
					// clears the flag, so exactly one press is swallowed.
					if(!m_BackKeySkip)
					{
						SetMainTouchOn();
						PushBackKey(1);
					}
					else
	        			m_BackKeySkip = false;

    		        break;
    			default:
    		}
			DebugLog.v("KeyEvent", msg + ": KeyCode="+event.getKeyCode());
			return true;
		}
        return super.dispatchKeyEvent(event);
    }
	
	/**
	 * killProcess follows finish at once, so onDestroy may not run; m_Instance is therefore
	 * cleared here as well.
	 */
	public void appFinish()
	{
		m_Instance = null;
		finish();
        android.os.Process.killProcess(android.os.Process.myPid());
	}


	public void NavigationInvisible()
	{
		if (Build.VERSION.SDK_INT >= 19)
		{
					// Immersive sticky mode hides both bars; a swipe shows them only for a short
					// time. m_THCreateCnt is reset only when this mode is applied.
					getWindow().getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_FULLSCREEN
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

             m_THCreateCnt = 0;
		}
	}

	/**
	 * Safe to call off the UI thread: it moves to the UI thread and hides the bar after 10 ms.
	 */
	public void SetNavigationInvisible()
	{
				runOnUiThread(new Runnable(){
					public void run() {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								NavigationInvisible();
							}
						}, 10);
					}
				});
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// request codes 10001, 10003 and 10004 are only passed on to super
		if (requestCode != 10001 && requestCode != 10003 && requestCode != 10004)
		{
			// A cancel maps to the cancel state and anything else to OK; when the tweet launch
			// mode is singleTask or above, a cancel is also treated as OK.
			if(requestCode == PostFragment.TWEET_RESULT_CODE)
			{
				if(resultCode == Activity.RESULT_CANCELED)
					PostFragment.m_nTweetState = PostFragment.TWEET_STETE_CANCEL;
				else
					PostFragment.m_nTweetState = PostFragment.TWEET_STETE_OK;
				if(PostFragment.m_nTweetLunchMode >= ActivityInfo.LAUNCH_SINGLE_TASK && resultCode == Activity.RESULT_CANCELED)
					PostFragment.m_nTweetState = PostFragment.TWEET_STETE_OK;

			}
			else if(PurchaseFragment.m_Instance != null)
				PurchaseFragment.m_Instance.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Permission results are ignored.
		return;
	}

	@Override
	protected void onStart() {
		super.onStart();

		if(isGooglePlayServicesConnected) {
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		// The connection is recorded in the static flag and, if MainFragment exists, passed to it
		// as GooglePS_Connect_State = 1.
		isGooglePlayServicesConnected = true;

		if(MainFragment.m_Instance != null)
			MainFragment.m_Instance.PutSystemIntData("GooglePS_Connect_State" , 1);
	}

	@Override
	public void onError(ConnectionResult result) {
		DebugLog.e("Google Play Service","onError: ErrorCode" + result.getErrorCode());
	}


	/**
	 * These Google Play entry points take no action; the two status queries return 0 and
	 * ChackGoogleServiceSignIn returns true.
	 */
	public void ConnectGooglePlayService()
	{
	}
	public void DisconnectGooglePlayService()
	{
	}
	public int isConnectedGooglePlayService()
	{
		return 0;
	}
	public int isConnectingGooglePlayService()
	{
		return 0;
	}

	// Google_PS
	public void OpenAchievementUI()
	{
		return;
	}

	public void UnlockAchievement(String _id){
		return;
	}
	public void IncrementAchievement(String _id){
		return;
	}
	public void OpenAllLeaderBoardsUI(){
		return;
	}
	public void OpenLeaderBoardUI(String _id){
		return;
	}
	public void SubmitScore(String _id,int score)
	{
		return;
	}
	/**
	 * Holds an id and a count for a Runnable subclass; the one-argument constructor sets the count
	 * to 0.
	 */
	protected abstract class MyGPSRunable implements Runnable
	{
		protected String id;
		protected int num;

		public MyGPSRunable(String _id,int _num)
		{
			id = _id;
			num = _num;
		}
		public MyGPSRunable(String _id)
		{
			id = _id;
			num = 0;
		}

		@Override
		public abstract void run();
	}

	public boolean ChackGoogleServiceSignIn()
	{
		return true;
	}

    private static boolean isGooglePlayServicesConnected = false;
    private static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3333;

    private GamesClientHelper helper;


	/**
	 * Bound to the libraries loaded in the static block; SetActivityJavaObject is called once in
	 * the first onCreate, and the others are called from the touch, key and lifecycle handlers.
	 */
	private native void SetActivityJavaObject();
	private native void setTouch(int _id,int _type,int _x,int _y);
	private native void PushBackKey(int _type);
	private native void OnSuspend();
	private native void OnResume();
	private native void SetMainTouchOn();

	
}
