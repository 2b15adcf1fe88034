/*
 * Drives the app's push handling under Robolectric. Each test builds a receive intent and sets
 * whether the app's process looks foregrounded through the activity manager's shadow. It then
 * hands the intent to the manifest's receiver as an ordered broadcast, or straight to an intent
 * service or NotificationReceiver. Finally it reads the shadowed alarm and notification managers,
 * or the lines that Game.logged returns for a tag. Alarms set by a push are fired by hand, so the
 * order of deliver, fire and deliver decides which notifications exist at the end.
 */
package jp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;
	private NotificationManager notifications;

	@Before
	public void start() {
		// Looked up anew before every test; every assertion on posted notifications counts through
		// the shadow of this manager.
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A push, as GCM delivers it: an ordered broadcast to the manifest's receiver. */
	private void deliver(Intent push) {
		// A null permission lets any receiver get the broadcast; the assertions that follow rely
		// on Game.idle having been called after it.
		app.sendOrderedBroadcast(push, null);
		Game.idle();
	}

	private static Intent push(String message, String origin) {
		// Every push carries the title News and the id 5; tests change the id with a second
		// putExtra of the same key, which replaces the value, or remove it.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
				.putExtra("title", "News").putExtra("id", "5").putExtra("origin", origin);
	}

	/** The app runs in the background, or in the foreground. */
	private void foreground(boolean foreground) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app.getPackageName();
		// The shadow's process list becomes this single entry for the app's own package, marked
		// foreground or cached.
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	/** The alarm that the last push set goes off: its broadcast reaches the manifest's receiver. */
	private static void fire(ShadowAlarmManager alarms) {
		// Fires whichever alarm is scheduled next; with one push pending, that is the one it set.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Game.idle();
	}

	@Test
	public void pushSchedulesALocalNotificationThatANewerPushReplaces() {
		foreground(false);
		deliver(push("first", null).putExtra("id", "41"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm counts elapsed time and wakes the device, due 5000 ms after the clock's
		// current reading.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.getTriggerAtMs());

		// A push that arrives before the alarm has fired replaces it.
		deliver(push("second", null).putExtra("id", "41"));
		// The first alarm's PendingIntent is cancelled and only one alarm stays scheduled, so the
		// fire that follows shows the second push.
		assertTrue(shadowOf(alarm.operation).isCanceled());
		assertEquals(1, alarms.getScheduledAlarms().size());
		fire(alarms);
		// A different id, 42, gets its own alarm after the earlier one has fired.
		deliver(push("third", null).putExtra("id", "42"));
		fire(alarms);
		Intent withoutId = push("fourth", null);
		// With the id extra removed the push is still scheduled and shown.
		withoutId.removeExtra("id");
		deliver(withoutId);
		fire(alarms);

		// Posted while the app is in the background, as the push's id plus 1239; those shown stay.
		assertEquals(3, shadowOf(notifications).size());
		// Worked ids: 41 + 1239 = 1280 for second and 42 + 1239 = 1281 for third, and the push
		// without an id is expected under 2478. The replaced first push never shows, which is why
		// three are counted and not four.
		assertEquals("third", shadowOf(shadowOf(notifications).getNotification(1281)).getContentText());
		assertEquals("fourth", shadowOf(shadowOf(notifications).getNotification(2478)).getContentText());
		Notification shown = shadowOf(notifications).getNotification(1280);
		assertEquals("News", shadowOf(shown).getContentTitle());
		assertEquals("second", shadowOf(shown).getContentText());
		// The notification goes on channel rg_ch1, which must exist in the manager by then.
		assertEquals("rg_ch1", shown.getChannelId());
		assertNotNull(notifications.getNotificationChannel("rg_ch1"));
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		// Tapping the notification opens SplashActivity.
		assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void helpshiftPushesAlsoGoToHelpshift() {
		deliver(push("reply", "helpshift"));
		// A push whose origin is helpshift is logged under the Helpshift tag as handlePush plus
		// its message; the other tests pass a null origin.
		assertEquals(Arrays.asList("handlePush reply"), Game.logged("Helpshift"));
	}

	@Test
	public void belowApi26ThePushGoesToTheIntentService() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static final field set by reflection; the finally restores it so later
		// tests see the real level even if delivery throws.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
		try {
			deliver(push("old", null));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// Below API 26 the push arrives at GCMIntentService as a started service that keeps the
		// message extra.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		assertEquals("old", started.getStringExtra("message"));
	}

	@Test
	public void notificationsShowWhenTheScreenIsOffOrTheAppInTheBackground() {
		// The receiver takes body, title and an int id; id 5 + 1239 gives notification 1244.
		Intent intent = new Intent(app, NotificationReceiver.class).putExtra("body", "b").putExtra("title", "t").putExtra("id", 5);
		foreground(true);
		new NotificationReceiver().onReceive(app, intent);
		// In the foreground with the screen on, nothing is posted.
		assertEquals(0, shadowOf(notifications).size());
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		// With the screen off it posts; the second call with the same id replaces rather than
		// adds.
		new NotificationReceiver().onReceive(app, intent);
		new NotificationReceiver().onReceive(app, intent);
		// The push's id plus 1239, one notification per id.
		assertEquals(1, shadowOf(notifications).size());
		assertNotNull(shadowOf(notifications).getNotification(1244));
	}

	@Test
	public void intentServicePostsTheAppNamedNotificationAndLogsRegistration() {
		// Debug logging is switched on before the log lines are compared below.
		DebugLog.isDebug = true;
		foreground(false);
		Robolectric.buildIntentService(GCMIntentService.class, push("hello", null)).create().handleIntent();
		// The service posts under the fixed id 123456789, titled with the app's name Game and not
		// with the push's title News.
		Notification shown = shadowOf(notifications).getNotification(123456789);
		assertEquals("Game", shadowOf(shown).getContentTitle());
		assertEquals("hello", shadowOf(shown).getContentText());

		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		// Each registration intent is a copy of one base intent, so it carries only its own extra.
		Robolectric.buildIntentService(GCMIntentService.class, new Intent(registration).putExtra("registration_id", "r1"))
				.create().handleIntent();
		Robolectric.buildIntentService(PushNotification.class, new Intent(registration).putExtra("registration_id", "r2"))
				.create().handleIntent();
		Robolectric.buildIntentService(PushNotification.class, new Intent(registration).putExtra("unregistered", "r2"))
				.create().handleIntent();
		Robolectric.buildIntentService(PushNotification.class, new Intent(registration).putExtra("error", "SERVICE_NOT_AVAILABLE"))
				.create().handleIntent();
		Robolectric.buildIntentService(PushNotification.class, new Intent(registration).putExtra("error", "ACCOUNT_MISSING"))
				.create().handleIntent();
		Robolectric.buildIntentService(PushNotification.class, push("m", null)).create().handleIntent();
		// Both services log under one tag. The hello push adds no line here, and the unregistered
		// intent adds two, so the six intents after it give seven lines in call order.
		assertEquals(Arrays.asList("onRegisted registrationId:r1", "Device registered: regId = r2", "Device unregistered",
				"Ignoring unregister callback", "Received recoverable error: SERVICE_NOT_AVAILABLE",
				"Received error: ACCOUNT_MISSING", "Received message"), Game.logged("GCMIntentService"));
	}
}
