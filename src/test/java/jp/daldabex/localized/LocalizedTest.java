/*
 * Drives the LocalizedFragment singleton inside a started game activity and checks what reaches
 * Android and the SDK wrappers: intents, window flags, component states, preferences, the messages
 * each wrapper logs under its tag, and the callbacks recorded by Engine. start() reads the logs
 * written while the activity starts, then marks Engine, and the tests read Engine.lines() from
 * that mark. Replies from the sign-in, share and permission screens are fed back through
 * Robolectric's shadow activity. asked() clears the log after each read, so each later read holds
 * only newer messages.
 */
package jp.daldabex.localized;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.daldabex.ActivityGroupActivity;
import jp.daldabex.Engine;
import jp.daldabex.Game;
import jp.daldabex.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class LocalizedTest {
	private ActivityGroupActivity activity;
	private LocalizedFragment localized;
	private List<String> startGoogle;
	private List<String> startAppsFlyer;

	@Before
	public void start() {
		activity = Game.start();
		localized = LocalizedFragment.getInstance();
		// Read first, because asked() on the next line clears ShadowLog once it has read the
		// AppsFlyer lines.
		startGoogle = Game.logged("GoogleSignIn");
		startAppsFlyer = asked("AppsFlyer");
		Engine.mark();
	}

	/** What the stand-in service with this tag was asked since the last call. */
	private static List<String> asked(String tag) {
		// Reading and then clearing means the next asked() call, for any tag, returns only
		// messages logged after this one.
		List<String> messages = Game.logged(tag);
		ShadowLog.clear();
		return messages;
	}

	@Test
	public void startRegistersSignsOutAndStartsTheSdks() {
		// Starting the activity signs out of Google once and starts AppsFlyer tracking for the
		// app's own package with null deep-link data.
		assertEquals(Arrays.asList("signOut"), startGoogle);
		String pkg = activity.getPackageName();
		assertEquals(Arrays.asList("startTracking " + pkg, "sendDeepLinkData null"), startAppsFlyer);
		// Calling InitializeSdks again repeats exactly the two AppsFlyer calls made at start-up.
		localized.InitializeSdks();
		assertEquals(Arrays.asList("startTracking " + pkg, "sendDeepLinkData null"), asked("AppsFlyer"));
		// Identity, not equality: the application singleton must be the very object the activity
		// runs in.
		assertTrue(MyApplication.GetInstance() == activity.getApplication());
	}

	@Test
	public void helpshiftShowsTheConfigWithItsTags() {
		localized.HELPSHIFT_AddConfig("name", "x");
		localized.HELPSHIFT_AddConfig("level", 3);
		// A null key and a null value are both dropped, so neither "dropped" entry may appear in
		// the shown metadata.
		localized.HELPSHIFT_AddConfig(null, "dropped");
		localized.HELPSHIFT_AddConfig("dropped", (String) null);
		localized.HELPSHIFT_AddTag("vip");
		localized.HELPSHIFT_ShowFAQs();
		// The metadata is a map with no fixed print order, so its entries are checked with
		// contains rather than one exact string.
		String shown = asked("Helpshift").get(0);
		assertTrue(shown, shown.startsWith("showConversation {hs-custom-metadata={"));
		assertTrue(shown, shown.contains("name=x") && shown.contains("level=3") && shown.contains("hs-tags=[vip]"));
		assertFalse(shown, shown.contains("dropped"));

		// Clearing drops the tags as well, so the next conversation shows an empty hs-tags list
		// and nothing else.
		localized.HELPSHIFT_ClearConfig();
		localized.HELPSHIFT_ShowFAQs();
		localized.HELPSHIFT_ShowSingleFAQ("12");
		assertEquals(Arrays.asList("showConversation {hs-custom-metadata={hs-tags=[]}}", "showSingleFAQ 12"), asked("Helpshift"));
	}

	@Test
	public void appsFlyerSendsCollectedValuesOnceAndOnlyWithValues() {
		localized.APPSFLYER_AddTrackValueStr("a", "x");
		localized.APPSFLYER_AddTrackValueInt("b", 2);
		localized.APPSFLYER_AddTrackValueFloat("c", 1.5f);
		// A null value is dropped, so "d" never appears in the event.
		localized.APPSFLYER_AddTrackValue("d", null);
		localized.APPSFLYER_SendTrakingWithName("buy");
		// The values are reset once sent, and a send with no values logs nothing, so this second
		// "buy" produces no line.
		localized.APPSFLYER_SendTrakingWithName("buy");
		localized.APPSFLYER_AddTrackValueStr("e", "y");
		// The reset discards "e", so "none" has no values and is not sent either.
		localized.APPSFLYER_ResetTrackValues();
		localized.APPSFLYER_SendTrakingWithName("none");
		localized.APPSFLYER_SetCustomerUserId("u1");
		// Values appear as a, b, c, the order in which they were added, followed by the customer
		// id call.
		assertEquals(Arrays.asList("trackEvent buy {a=x, b=2, c=1.5}", "setCustomerUserId u1"), asked("AppsFlyer"));
	}

	@Test
	public void googleSignInResultReachesTheEngine() {
		localized.GOOGLE_SIGNIN_Login();
		// Robolectric records the sign-in screen as an activity started for result, and
		// receiveResult hands the reply back to that same request.
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
		// An OK result carrying an email reaches the engine as a true token call with that email.
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "a@b.c"));
		localized.GOOGLE_SIGNIN_Login();
		// A cancelled result with no data reports false and a null account.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("SetGoogleAccountToken true a@b.c", "SetGoogleAccountToken false null"), Engine.lines());
		// Drops the log lines from the two logins so that only the Logout call is read below.
		ShadowLog.clear();
		// Logout with an empty string still signs out once.
		localized.GOOGLE_SIGNIN_Logout("");
		assertEquals(Arrays.asList("signOut"), asked("GoogleSignIn"));
	}

	@Test
	public void facebookLoginAndShareResultsReachTheEngine() {
		localized.FACEBOOK_FacebookLogin();
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
		// User id 123 in the OK result becomes the account token and marks the session as logged
		// in.
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "123"));
		assertTrue(localized.FACEBOOK_isFacebookLoggedin());

		localized.FACEBOOK_Share("https://example.com/", "#tag", "quote");
		ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		// Only the url and hashtag extras of the share request are checked, not the quote.
		assertEquals("https://example.com/", share.intent.getStringExtra("url"));
		assertEquals("#tag", share.intent.getStringExtra("hashtag"));
		shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, null);
		// A cancelled share counts as shared while logged in.
		localized.FACEBOOK_Share("https://example.com/", "#tag", "quote");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		// After logout, the same cancelled share reports false instead of true.
		localized.FACEBOOK_FacebookLogout();
		assertFalse(localized.FACEBOOK_isFacebookLoggedin());
		localized.FACEBOOK_Share("https://example.com/", "#tag", "quote");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		localized.FACEBOOK_FacebookLogin();
		// A cancelled login reports false with a null token.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Five calls in order: the login, two shares counted as true, the logged-out cancel, and
		// the cancelled login.
		assertEquals(Arrays.asList("SetFacebookAccountToken true 123", "SetFacebookShareResult true", "SetFacebookShareResult true",
				"SetFacebookShareResult false", "SetFacebookAccountToken false null"), Engine.lines());
	}

	@Test
	public void firebaseLogsEventsWithTheParamsAddedSinceTheLast() {
		localized.FIREBASE_ANALYTICS_SetUserId("u1");
		// The three-argument form logs one named event with a single string parameter immediately.
		localized.FIREBASE_ANALYTICS_LogEvent("open", "screen", "top");
		localized.FIREBASE_ANALYTICS_AddIntParam("n", 5);
		localized.FIREBASE_ANALYTICS_AddFloatParam("f", 0.5f);
		localized.FIREBASE_ANALYTICS_AddBooleanParam("b", true);
		localized.FIREBASE_ANALYTICS_AddStringParam("s", "t");
		// Params of all four kinds gather until this call, which logs them sorted by key (b, f, n,
		// s rather than the added n, f, b, s) and then empties the set.
		localized.FIREBASE_ANALYTICS_LogEventParam("buy");
		// Unlike AppsFlyer, an event with no params is still logged, as plain "logEvent buy".
		localized.FIREBASE_ANALYTICS_LogEventParam("buy");
		localized.FIREBASE_ANALYTICS_AddStringParam("s", "t");
		// Clear drops the "s" just added, so "end" goes out with no params.
		localized.FIREBASE_ANALYTICS_Clear();
		localized.FIREBASE_ANALYTICS_LogEventParam("end");
		localized.FIREBASE_ANALYTICS_SetUserProperty("rank", "gold");
		assertEquals(Arrays.asList("setUserId u1", "logEvent open screen=top", "logEvent buy b=true f=0.5 n=5 s=t",
				"logEvent buy", "logEvent end", "setUserProperty rank=gold"), asked("FirebaseAnalytics"));
	}

	@Test
	public void storagePermissionIsAskedAndItsResultKept() {
		// Under Robolectric the permission starts ungranted, with no saved "do not ask again"
		// flag.
		assertFalse(localized.CheckStoragePermission());
		assertFalse(localized.isStoragePermissionShowNotAgain());
		localized.RequestStoragePermission();
		// Robolectric models the permission request as an activity started for result whose intent
		// lists the requested permission names.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
				Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));

		// The system answers the fragment: denied, and not to be asked again.
		localized.onRequestPermissionsResult(3333, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		// A denial stores true under "ShowPermissionWindow" in the default shared preferences, and
		// isStoragePermissionShowNotAgain then answers true as well.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ShowPermissionWindow", false));
		assertTrue(localized.isStoragePermissionShowNotAgain());
		// The grant is given to the shadow application before the GRANTED answer, so
		// CheckStoragePermission agrees with it below.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		localized.onRequestPermissionsResult(3333, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		// Empty arrays carry no grant and are reported as false, even though the permission is now
		// held.
		localized.onRequestPermissionsResult(3333, new String[0], new int[0]);
		assertTrue(localized.CheckStoragePermission());
		assertEquals(Arrays.asList("SetStoragePermissionResult false", "SetStoragePermissionResult true",
				"SetStoragePermissionResult false"), Engine.lines());

		// Opens this app's details page in the system settings with a plain startActivity, not one
		// started for result.
		localized.OpenDeviceSettingApp();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
	}

	@Test
	public void languageTimeZonesAndPaths() {
		// Locale and TimeZone defaults are JVM-wide, so they are saved here and restored in
		// finally; otherwise later tests would run with these values.
		Locale locale = Locale.getDefault();
		TimeZone zone = TimeZone.getDefault();
		try {
			Locale.setDefault(Locale.JAPAN);
			assertEquals("ja", localized.GetCurrentLanguage());
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			// GetTimeDiff returns the local offset minus Tokyo's +9 h, in seconds: 0 in Tokyo, 0 -
			// 32400 = -32400 in UTC, and -28800 - 32400 = -61200 at GMT-08:00.
			assertEquals(0, localized.GetTimeDiff());
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			assertEquals(-32400, localized.GetTimeDiff());
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-08:00"));
			assertEquals(-61200, localized.GetTimeDiff());
			// The zone name is its ID as set, not a display name.
			assertEquals("GMT-08:00", localized.LOCALIZED_GetLocalTimeZoneName());
		} finally {
			Locale.setDefault(locale);
			TimeZone.setDefault(zone);
		}
		// The writable path is the application context's cache directory.
		assertEquals(activity.getApplicationContext().getCacheDir().getPath(), localized.LOCALIZED_GetWritablePath());
	}

	@Test
	public void toastScreenOnAppIconAndFinish() throws Exception {
		localized.LOCALIZED_ShowToastDisableBackkey();
		// The toast, and each window flag change below, is checked only after Game.idle() has run
		// the pending work.
		Game.idle();
		assertEquals("The Back key is disabled now.", ShadowToast.getTextOfLatestToast());

		localized.LOCALIZED_SetSleepDisable(true);
		Game.idle();
		// True sets FLAG_KEEP_SCREEN_ON on the activity window, and false clears it.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		localized.LOCALIZED_SetSleepDisable(false);
		Game.idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		PackageManager pm = activity.getPackageManager();
		// The icon is chosen by enabling one splash component and disabling the other.
		ComponentName standard = new ComponentName(activity, "jp.daldabex.SplashActivity_default");
		ComponentName collabo = new ComponentName(activity, "jp.daldabex.SplashActivity_collabo");
		localized.LOCALIZED_SetAppIcon("collabo");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(collabo));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(standard));
		// A null name selects the default component again.
		localized.LOCALIZED_SetAppIcon(null);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(standard));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(collabo));

		// finish() ends the activity, yet the fragment still returns that activity from
		// getActivity().
		localized.finish();
		assertTrue(activity.isFinishing());
		assertNotNull(localized.getActivity());
	}
}
