/*
 * Entry point for incoming push broadcasts. Pushes whose origin is helpshift are handed to
 * Core.handlePush, and every push then continues past that check. From API 26, the message, title
 * and id are packed into a broadcast for NotificationReceiver that an alarm fires five seconds
 * later. Older versions forward the intent to GCMIntentService as a wakeful service.
 */
package jp.daldabex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.helpshift.Core;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) { 
	  if ("helpshift".equals(intent.getExtras().getString("origin"))){
		  Core.handlePush(context, intent);
	  }
	  ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
	  if (Build.VERSION.SDK_INT >= 26) {
		  PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		  PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLockTag");
		  wakeLock.acquire();
		  Intent receiverIntent = new Intent(context, NotificationReceiver.class);
		  receiverIntent.putExtra("body", intent.getStringExtra("message"));
		  receiverIntent.putExtra("title", intent.getStringExtra("title"));
		  // The push carries its id as text; NotificationReceiver reads it as a number.
		  if (intent.getStringExtra("id") != null) {
			  receiverIntent.putExtra("id", Integer.parseInt(intent.getStringExtra("id")));
		  }
         // A fixed request code of 330 with FLAG_CANCEL_CURRENT means a second push that arrives
         // before the alarm fires replaces the pending one, so only the latest is shown.
         PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 330,
        		 receiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
         // Elapsed realtime matches the ELAPSED_REALTIME_WAKEUP alarm type, so changes to the wall
         // clock do not shift the five-second delay.
         long firstTime = SystemClock.elapsedRealtime();
         firstTime += 1000 * 5; // 5秒後に通知
         AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                 firstTime, pendingIntent);
         wakeLock.release();
	  }else{
		  startWakefulService(context,(intent.setComponent(comp)));
	  }
	  setResultCode(Activity.RESULT_OK);
  }
}
