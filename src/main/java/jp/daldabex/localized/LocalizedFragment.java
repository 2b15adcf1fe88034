/*
 * Bridges native game code to Android platform services: Helpshift support, AppsFlyer and Firebase
 * Analytics tracking, Google and Facebook sign-in, Facebook sharing, the storage permission,
 * time-zone queries, toasts, the screen-on flag and the launcher icon. Native code reaches the
 * live fragment through the static instance, calls the public methods, and gets answers back
 * through the native Set* callbacks. AppsFlyer values and Firebase parameters build up in shared
 * fields across calls until a send or clear empties them. onActivityCreated must run first, since
 * it sets context and the Google client; SDK setup waits until the native side reports a UUID, or
 * until InitializeSdks is called.
 */
package jp.daldabex.localized;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helpshift.HelpshiftBridge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.daldabex.ActivityGroupActivity;
import jp.daldabex.MyApplication;

import tw.wonderplanet.valkyrieanatomia.R;

/**
 * Headless fragment attached to the game activity; it starts sign-in, sharing and permission
 * requests itself so their results come back through its onActivityResult and
 * onRequestPermissionsResult.
 */
public class LocalizedFragment extends Fragment {

	/**
	 * Set by the first fragment to finish onActivityCreated while this is null, and cleared in
	 * onDestroy, so a later fragment can take over after an activity is recreated.
	 */
	static LocalizedFragment m_Instance = null;
	Context context;
	private Activity mMainActivity;
	
	private GoogleSignInClient mGSI_Client;
	private CallbackManager facebookCallback;
	private ShareDialog dialog;
	
	private FirebaseAnalytics mAnalytics = null;
	/**
	 * Pending AppsFlyer event values; cleared after each send or on reset, and a repeated key
	 * overwrites its earlier value.
	 */
	private Map<String, Object> valuemap = new HashMap<String, Object>();

	// Firebase Analytics 所要のための , AddXXXXParam()用の一時Bundle
	private Bundle m_bundle;
	
	// Helpshift のためのConfig用
	private final int kMaxTagCount = 8;
	/**
	 * Only initial capacities for the Helpshift map and list; neither collection is limited to
	 * these sizes.
	 */
	private final int kMaxConfigCount = 16;
	private HashMap<String, Object> helpshift_config;
	private ArrayList<String> helpshift_tag;
	
	// Fragment起動のための適当なrequestCode
	private static final int RC_SIGN_IN = 9001;
	
	/**
	 * May return null before any fragment has finished onActivityCreated, or after the current one
	 * is destroyed.
	 */
	public static LocalizedFragment getInstance(){
		return m_Instance;
	}

	public LocalizedFragment(){
		helpshift_config = new HashMap<String,Object>(kMaxConfigCount);
		helpshift_tag = new ArrayList<String>(kMaxTagCount);
	
		m_bundle = new Bundle();
	}
	
	/**
	 * Reports root when a "su" process can be started; if starting it throws IOException, it
	 * instead checks whether one specific package is installed.
	 */
	private boolean IsRoot(){
		boolean root = false;
		try {
	 		// The process is destroyed at once; only whether exec succeeded matters.
	 		Process process = Runtime.getRuntime().exec("su");
		 	process.destroy();
		 	root = true;
		 	Log.e("Anatomia","######### ROOT !!!!!!!!");
		} catch (IOException e) {
		 	e.printStackTrace();
			// Reached only when exec failed; NameNotFoundException here means the package is
			// absent, so root stays false.
			Context appContext = this.getActivity().getApplicationContext();
			try {
				appContext.getPackageManager().getApplicationInfo("com.noshufou.android.su", 0);
				root = true;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// On a rooted device the activity is finished and none of the setup below runs.
		if(IsRoot()){
			this.getActivity().finish();
		}
		else{
			Log.d("ragnarok","onActivityCreated called");	
			super.onActivityCreated(savedInstanceState);
			
			// fragment は activity回転の度にcreate（再生成)される!!!!!
			if(m_Instance == null){	
				// Only the first fragment performs setup; a fragment created while another
				// instance is still registered skips all of it, leaving context and mGSI_Client
				// null.
				m_Instance = this;
				// SetObjectなど初期化の処理はonCreate()系で行う
			
				SetActivityJavaObject();
			
				// 定数群
				context = this.getActivity().getApplicationContext();

				// Google Signin 用object
				GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
									.requestEmail()
									.build();
				mGSI_Client = GoogleSignIn.getClient(this.getActivity(), gso);
				// Signs out right away, so every launch starts with no cached Google account and
				// GOOGLE_SIGNIN_Login always shows the account chooser.
				GOOGLE_SIGNIN_Logout("");
			
				// UUIDのない状態(= Application起動直後）ないのでは何もさせない。
				// ゲームが UUID渡して、初期化してねーと、言うのを待つ
				if(IsUUIDCreated()){
					// If no UUID exists yet, this setup is deferred until the game calls
					// InitializeSdks.
					MyApplication.GetInstance().LocalizedSdkInitialize();
					mAnalytics = FirebaseAnalytics.getInstance(context);
					
					AppsFlyerLib.getInstance().sendDeepLinkData(this.getActivity());
				}
			}
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// A fragment of a recreated activity takes over.
		if(m_Instance == this){
			m_Instance = null;
		}
	}
	
	public void finish(){
		
		this.getActivity().finish();
	}
	
	 ////////////////////////////////////////////
	 // Helpshift 連携 ////////////////////////////////////////////
	 ////////////////////////////////////////////
	 private void put2Hash(HashMap<String,Object> hash,String k,Object v){
		 // A null key or value is dropped silently rather than stored.
		 if(k != null && v != null){
			 hash.put(k,v);
		 }
	 }
	 public void HELPSHIFT_AddConfig(String key, String value){
		 put2Hash(helpshift_config, key, value);
	 }
	 public void HELPSHIFT_AddConfig(String key, int value){
		 put2Hash(helpshift_config, key, value);
	 }
	 /**
	  * Unlike the config setters, tags are added without a null check, and duplicates are kept.
	  */
	 public void HELPSHIFT_AddTag(String tag){
		 helpshift_tag.add(tag);
	 }
	 public void HELPSHIFT_ClearConfig(){
		 helpshift_tag.clear();
		 helpshift_config.clear();
	 }
	 /**
	  * The tag list is stored in the config map under "hs-tags", and that map is nested under
	  * "hs-custom-metadata" before a conversation is opened; both stay in place until
	  * HELPSHIFT_ClearConfig.
	  */
	 public void HELPSHIFT_ShowFAQs(){
			HashMap<String, Object> raw_config = new HashMap<String, Object>(2);
			helpshift_config.put("hs-tags", helpshift_tag);
			raw_config.put("hs-custom-metadata", helpshift_config);
			HelpshiftBridge.showConversation(raw_config);
	}
	public void HELPSHIFT_ShowSingleFAQ(String publish_id){
		HelpshiftBridge.showSingleFAQ(publish_id);
	}
 

	////////////////////////////////////////////
	// StoragePermission
	////////////////////////////////////////////
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION = 3333;
	/**
	 * Returns true only when WRITE_EXTERNAL_STORAGE is currently granted.
	 */
	public boolean CheckStoragePermission(){
		int permissionCheck = ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}
	
	public void RequestStoragePermission(){
		requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
	}
	
	/**
	 * Opens the system app-details screen for this package through a "package:<name>" URI, where
	 * the user can grant permissions by hand.
	 */
	public void OpenDeviceSettingApp(){
		String action = "package:" + ActivityGroupActivity.m_Instance.getPackageName();
		Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", android.net.Uri.parse(action));
		startActivity(intent);
	}
	
	/**
	 * True only if a storage request has already received an answer (flag written in
	 * onRequestPermissionsResult) and the system would no longer show a rationale, the case where
	 * a new request would not show a dialog.
	 */
	public boolean isStoragePermissionShowNotAgain(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ActivityGroupActivity.m_Instance.getApplicationContext());
        boolean isFalse = sp.getBoolean("ShowPermissionWindow", false);
        if(isFalse){
        	if(!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
        		return true;
        	}
        }
        return false;
	}

	// 共通各所 //////////////////////////////////////
	public String GetCurrentLanguage(){
		Locale l = Locale.getDefault();
		return l.getLanguage();
	}
	
	// local時刻からJST時刻への（秒単位）の差分を返す
	public int GetTimeDiff(){

		// 現在のlocal時刻からUTCへの差分
		int timezoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;

		// JSTにおける現在時刻からUTCへの差分を同じロジックで求める。
		int japanOffset = TimeZone.getTimeZone("Asia/Tokyo").getOffset(System.currentTimeMillis()) / 1000;

		// Both offsets include daylight saving at the current instant; e.g. a device in UTC gives
		// 0 - 32400 = -32400, and a device on Tokyo time gives 0.
		return timezoneOffset - japanOffset;
	}
	
	/**
	 * Returns the zone ID string, such as "Asia/Tokyo", not a display name.
	 */
	public String LOCALIZED_GetLocalTimeZoneName(){
		return TimeZone.getDefault().getID();
	}
	
	// Appsflyer 連携 //////////////////////////////////////
	void APPSFLYER_SendTrakingWithName(String event_name){
		// A null name or an empty value map sends nothing, and any values already queued stay for
		// the next send.
		if(event_name != null){
			if(valuemap.size() != 0){
			Log.d("Appsflyer", "APPSFLYER_SendTrakingWithName(" + event_name + ") called");
				// Uses the application context set in onActivityCreated, so this needs that setup
				// to have run.
				AppsFlyerLib.getInstance().trackEvent(context, event_name, valuemap);
				valuemap.clear();
			}
		}
	}
	/**
	 * Shared sink for the typed adders below; a null key or value is logged and skipped.
	 */
	void APPSFLYER_AddTrackValue(String key, Object value){
		Log.d("Appsflyer", "APPSFLYER_AddTrackValue(" + key + ") called");
		if(key != null && value != null){
			valuemap.put(key,value);
		}
		else{
			Log.d("Appsflyer","value is null!!!!");
		}

	}

	void APPSFLYER_AddTrackValueStr(String key, String value){

		Log.d("Appsflyer", "APPSFLYER_AddTrackValueStr(" + key + "," + value + ") called");

		APPSFLYER_AddTrackValue(key, value);
	}

	void APPSFLYER_AddTrackValueInt(String key, int _value){

		// Boxed to Integer here, and to Float in the float variant, so each value keeps its type
		// in the event map.
		Object value = _value;

		Log.d("Appsflyer", "APPSFLYER_AddTrackValueInt(" + key + "," + value + ") called");

		APPSFLYER_AddTrackValue(key, value);
	}

	void APPSFLYER_AddTrackValueFloat(String key, float _value){

		Object value = _value;

		Log.d("Appsflyer", "APPSFLYER_AddTrackValueFloat(" + key + "," + value + ") called");

		APPSFLYER_AddTrackValue(key, value);
	}

	void APPSFLYER_SetCustomerUserId(String userid){
		AppsFlyerLib.getInstance().setCustomerUserId(userid);
		return;
	}

	/**
	 * Drops queued values without sending them.
	 */
	void APPSFLYER_ResetTrackValues(){
		valuemap.clear();
		return;
	}

	// Google Signin 連携 ///////////////////////////////////////////
	public void GOOGLE_SIGNIN_Login(){
		Intent signInIntent = mGSI_Client.getSignInIntent();
		// The result arrives in onActivityResult under RC_SIGN_IN and is passed to
		// handleSignInResult.
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	/**
	 * The token argument is not used; sign-out runs asynchronously and its completion is ignored.
	 */
	public void GOOGLE_SIGNIN_Logout(String token){
		mGSI_Client.signOut().addOnCompleteListener(this.getActivity(), new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
			}
		});		
	}

	// Facebook 連携 ///////////////////////////////////////////
	public boolean FACEBOOK_isFacebookLoggedin(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Logged in means a current token exists and has not expired.
		return accessToken != null && !accessToken.isExpired();
	}

	public void FACEBOOK_FacebookLogin(){
		LoginManager lm = LoginManager.getInstance();
		// A new CallbackManager is made for each login; onActivityResult passes it one result and
		// then discards it.
		facebookCallback = CallbackManager.Factory.create();
		lm.registerCallback(facebookCallback, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				String userId = loginResult.getAccessToken().getUserId();
				// Only the Facebook user ID is sent to native code as the token; errors and
				// cancels both report false with no token.
				SetFacebookAccountToken(true, userId);
			}
			@Override
			public void onError(FacebookException exception) {
				SetFacebookAccountToken(false, null);
			}
			@Override
			public void onCancel() {
				SetFacebookAccountToken(false, null);
			}
		});
		// Starting the login from the fragment sends its result to this fragment's
		// onActivityResult.
		lm.logInWithReadPermissions(this, Arrays.asList("public_profile"));

	}

	public void FACEBOOK_FacebookLogout(){
		LoginManager lm = LoginManager.getInstance();
		lm.logOut();
	}

	public void FACEBOOK_Share(String url, String hashtag, String quote){
		ShareHashtag shareHashTag = new ShareHashtag.Builder()
				.setHashtag(hashtag)
				.build();
		ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(url))
				.setShareHashtag(shareHashTag)
				.setQuote(quote)
				.build();
		
		dialog = new ShareDialog(this);
		// Replaces any pending login callback manager, so only the share result is routed.
		facebookCallback = CallbackManager.Factory.create();
		dialog.registerCallback(facebookCallback, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onSuccess(Sharer.Result result) {
				SetFacebookShareResult(true);
			}

			@Override
			public void onCancel() {
				// A cancel is reported as success whenever a valid Facebook token exists, and as
				// failure otherwise.
				SetFacebookShareResult(FACEBOOK_isFacebookLoggedin());
			}

			@Override
			public void onError(FacebookException error) {
				SetFacebookShareResult(false);
			}
		});
		dialog.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC);
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("ragnarok", "onActivityResult called");

		// Only Google sign-in results are matched by request code.
		if (requestCode == RC_SIGN_IN) {
			// The Task returned from this call is always completed, no need to attach
			// a listener.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task);
		}
		// Any other result is also passed to the pending Facebook callback whatever its request
		// code, and the field is then cleared so each manager handles one result.
		if(facebookCallback != null){
			facebookCallback.onActivityResult(requestCode, resultCode, data);
			facebookCallback = null;
		}

	}
	

    // 権限許可結果コールバック
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // ユーザの選択結果がここに飛んできます
        switch (requestCode) {
            // Any answer to the storage request, granted or not, records that the dialog has been
            // shown.
            case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION:          	// 権限リクエストの識別コード
        		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ActivityGroupActivity.m_Instance.getApplicationContext());
        		SharedPreferences.Editor e = sp.edit();
        		e.putBoolean("ShowPermissionWindow", true);
        		e.commit();
        		
                // An empty grantResults, as when the request is interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SetStoragePermissionResult(true);
                }
                else {
                	SetStoragePermissionResult(false);
                }
                break;
            default:
            break;
        }
    }
    /**
     * Implemented in a native library; calling any of these before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    private native void SetActivityJavaObject();

	private native void SetStoragePermissionResult(boolean result);
	private native void SetGoogleAccountToken(boolean result, String token);
	private native void SetFacebookAccountToken(boolean result, String token);
	private native void SetFacebookShareResult(boolean result);
	/**
	 * Decides whether onActivityCreated starts the SDKs or waits for InitializeSdks.
	 */
	private native boolean IsUUIDCreated();
	
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		  try {
		    // Throws ApiException when sign-in failed or was cancelled, which sends control to the
		    // catch block.
		    GoogleSignInAccount account = completedTask.getResult(ApiException.class);

		    Log.d("ragnarok", "handleSignInResult called (idToken " + (account.getIdToken() != null ? "present" : "absent") + ")");
		    Log.d("ragnarok", "handleSignInResult called (" + account.getEmail() + ")");
		    // The account email, not the ID token, is passed to native code as the token value.
		    SetGoogleAccountToken(true, account.getEmail());
		    
		  } catch (ApiException e) {
		    // The ApiException status code indicates the detailed failure reason.
		    // Please refer to the GoogleSignInStatusCodes class reference for more information.
		    Log.w("ragnarok", "signInResult:failed code=" + e.getStatusCode());
		    Log.w("ragnarok", "message: " + e.getStatusMessage());
		    Log.w("ragnarok", "error!! ", e);

		    SetGoogleAccountToken(false, null);
		    
		  }
		}
	
    /**
     * Each Firebase entry point gets the instance lazily, because mAnalytics stays null when
     * startup skipped SDK setup.
     */
    public void FIREBASE_ANALYTICS_SetUserId(String user_id){
    	if(mAnalytics == null){
    		mAnalytics = FirebaseAnalytics.getInstance(context);
    	}
    	mAnalytics.setUserId(user_id);
    }
    /**
     * Parameters added earlier and not yet sent are logged with this event as well, since the
     * shared bundle is only emptied after a send.
     */
    public void FIREBASE_ANALYTICS_LogEvent(String name, String keyname, String value){
    	FIREBASE_ANALYTICS_AddStringParam(keyname, value);
    	FIREBASE_ANALYTICS_LogEventParam(name);
    }
    public void FIREBASE_ANALYTICS_LogEventParam(String name){
    	if(mAnalytics == null){
    		mAnalytics = FirebaseAnalytics.getInstance(context);
    	}
    	// Sends every parameter gathered by the Add*Param calls, then empties the bundle for the
    	// next event.
    	mAnalytics.logEvent(name, m_bundle);
    	m_bundle.clear();
    }
    public void FIREBASE_ANALYTICS_SetUserProperty(String name, String value){
    	if(mAnalytics == null){
    		mAnalytics = FirebaseAnalytics.getInstance(context);
    	}
    	mAnalytics.setUserProperty(name, value);
    }
    
    /**
     * Stored as a long; a repeated name overwrites the earlier parameter of any type.
     */
    public void FIREBASE_ANALYTICS_AddIntParam(String name, long num){
    	m_bundle.putLong(name,num);
    }
    public void FIREBASE_ANALYTICS_AddFloatParam(String name, float num){
    	m_bundle.putFloat(name,num);
    }
    public void FIREBASE_ANALYTICS_AddStringParam(String name, String text){
    	m_bundle.putString(name,text);
    }
    public void FIREBASE_ANALYTICS_AddBooleanParam(String name, boolean bval){
    	m_bundle.putBoolean(name,bval);
    }
    public void FIREBASE_ANALYTICS_Clear(){
    	m_bundle.clear();
    }
    
    /**
     * Performs the deferred startup that onActivityCreated skips when no UUID exists; it relies on
     * context already being set.
     */
    public void InitializeSdks(){
    	mAnalytics = FirebaseAnalytics.getInstance(context);

		MyApplication.GetInstance().LocalizedSdkInitialize();

		AppsFlyerLib.getInstance().sendDeepLinkData(this.getActivity());
    }
    
    public String LOCALIZED_GetWritablePath(){
    	// Uses the app cache directory, which the system may clear, and needs context from
    	// onActivityCreated.
    	return context.getCacheDir().getPath();
    }
    
    public void LOCALIZED_ShowToastDisableBackkey(){ 

		    // A Toast needs a thread with a Looper, so this posts to the main thread instead of the
		    // caller's thread.
		    Handler h = new Handler(Looper.getMainLooper());
		    h.post(new Runnable(){
		        @Override
		        public void run()  {
		        	// Shows for LENGTH_SHORT using the text from
		        	// R.string.toast_text_disable_backkey.
		        	Toast.makeText(LocalizedFragment.this.getActivity(),R.string.toast_text_disable_backkey,Toast.LENGTH_SHORT).show();
		        }
		    });
    	
    }
    
    public void LOCALIZED_SetSleepDisable(boolean on){
		Handler mainHandler = new Handler(Looper.getMainLooper());

		mainHandler.post(new Runnable(){
		   @Override
		   public void run() 
			{
				// Posted to the main thread like the toast; true keeps the screen on while this
				// window is visible, and false clears the flag again.
				if(on){
					LocalizedFragment.this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);					
				}
				else{
					LocalizedFragment.this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
    }
    
    /**
     * Makes the SplashActivity_<icon> alias the only enabled entry among the known aliases, which
     * changes the launcher icon; null or "default" selects the default alias.
     */
    public void LOCALIZED_SetAppIcon(String icon){
    	
		String className = "jp.daldabex.SplashActivity";
        String packageName = ActivityGroupActivity.m_Instance.getPackageName();
        PackageManager packageManager = ActivityGroupActivity.m_Instance.getPackageManager();
        String defaultIconName = "default";
        
        // Only these aliases are known. Each one is an activity named
        // "jp.daldabex.SplashActivity_<name>", and exactly one of them should be enabled.
        List<String> names = new ArrayList<String>(Arrays.asList("default","collabo"));
        ComponentName defaultIconActivity = new ComponentName(packageName, className + "_" + defaultIconName);
        ComponentName chosenIconActivity = new ComponentName(packageName, className + "_" + icon);
        // Only the current state of the target alias is checked; if it is already enabled, nothing
        // is changed, even if another alias is enabled too.
        int defaultIconState = packageManager.getComponentEnabledSetting(defaultIconActivity);
        // A null name has no alias of its own to look up.
        int chosenIconState = (icon == null) ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                : packageManager.getComponentEnabledSetting(chosenIconActivity);

        // For example, "collabo" takes the else branch: SplashActivity_collabo is enabled,
        // "collabo" is removed from the list, and only SplashActivity_default is disabled.
        if( icon == null || icon.equals(defaultIconName)){
            if(PackageManager.COMPONENT_ENABLED_STATE_ENABLED != defaultIconState) {

                // アイコンを変える
                packageManager.setComponentEnabledSetting(defaultIconActivity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                names.remove(defaultIconName);

                for(int i = 0 ; i < names.size() ; i++){
			        ComponentName otherIconActivity = new ComponentName(packageName, className + "_" + names.get(i));
                    packageManager.setComponentEnabledSetting(otherIconActivity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        }
        else if(PackageManager.COMPONENT_ENABLED_STATE_ENABLED != chosenIconState) {

            // アイコンを変える
            packageManager.setComponentEnabledSetting(chosenIconActivity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            // A name that is not in the list removes nothing, so its alias is enabled and every
            // known alias, the default included, is disabled.
            names.remove(icon);

            for(int i = 0 ; i < names.size() ; i++){
			    ComponentName otherIconActivity = new ComponentName(packageName, className + "_" + names.get(i));
                packageManager.setComponentEnabledSetting(otherIconActivity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }
	
}
