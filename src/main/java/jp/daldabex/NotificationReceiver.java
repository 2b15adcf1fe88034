/*
 * Posts the notification for a scheduled broadcast, such as the one GCMBroadcastReceiver sets five
 * seconds after a push. The notification uses the broadcast's title and body extras and opens
 * SplashActivity when tapped. Its id is derived from the id extra, and any existing notification
 * with that id is cancelled. A new notification is then posted only when the screen is off or
 * isForegroud says the app is not in the foreground. API 26 and above use a channel builder; older
 * versions use the compat builder with default sound, vibration and lights.
 */
package jp.daldabex;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.util.List;

import tw.wonderplanet.valkyrieanatomia.R;

//スケジュールされたローカル通知のレシーバー
public class NotificationReceiver extends BroadcastReceiver {
    private static final int notifId = 1239;    //発行するNotificationのID

    @SuppressWarnings("deprecation")
	@Override
    public void onReceive(Context ctx, Intent intent) {

        //NotificationManagerインスタンスを取り出す
        NotificationManager ntfMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without a NotificationManager, the broadcast is ignored.
        if (ntfMgr != null) {
            String body = intent.getStringExtra("body");
            String title = intent.getStringExtra("title");
            // Example: id 5 gives 5 + 1239 = 1244, while a missing id falls back to 1239 and gives
            // 2478. Broadcasts with different ids show side by side; equal ids replace each other.
            int nid = intent.getIntExtra("id", notifId);
            nid += notifId;

            Intent newIntent = new Intent(ctx, SplashActivity.class);               // 起動するActivity
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, newIntent, 0);

            Bitmap largeIcon=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bigicon);

            if (Build.VERSION.SDK_INT >= 26) {
                String channelId = "rg_ch1";
                Notification.Builder mBuilderO = new Notification.Builder(ctx, channelId)
                        .setSmallIcon(R.drawable.smallicon)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);

                // Cancelling first means that when the screen is on and the app is in the
                // foreground, an earlier notification with this id is removed and nothing replaces
                // it.
                ntfMgr.cancel(nid);
                boolean isActivity;
                PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
                if (Build.VERSION.SDK_INT >= 20)
                    isActivity = pm.isInteractive();
                else
                    isActivity = pm.isScreenOn();
                // Example: with the screen off, the notification is posted even if the app is in
                // the foreground.
                if (!isActivity || !isForegroud(ctx))
                    ntfMgr.notify(nid, mBuilderO.build());  //NotificationManagerに通知を発行
            }else{
                NotificationCompat.Builder mBuilder;
                // The large icon is set only from API 16.
                if (Build.VERSION.SDK_INT >= 16) {
                    mBuilder = new NotificationCompat.Builder(ctx)
                            .setSmallIcon(R.drawable.smallicon)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true);
                } else {
                    mBuilder = new NotificationCompat.Builder(ctx)
                            .setSmallIcon(R.drawable.smallicon)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true);
                }

                ntfMgr.cancel(nid);
                boolean isActivity;
                PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
                if (Build.VERSION.SDK_INT >= 20)
                    isActivity = pm.isInteractive();
                else
                    isActivity = pm.isScreenOn();
                if (!isActivity || !isForegroud(ctx))
                    ntfMgr.notify(nid, mBuilder.build());  //NotificationManagerに通知を発行
            }
        }
    }

	/* アプリケーションがフォアグランドで動いているかどうか判定する */
	public boolean isForegroud(Context _ctx) {
		// Returns true only when a running process named exactly like the package has foreground
		// importance; any other importance, or no such process, gives false.
		boolean isForegroundFlg = false;

		//ActivityManagerインスタンス取得
		ActivityManager am = (ActivityManager)_ctx.getSystemService(Context.ACTIVITY_SERVICE);

		//実行中のプロセスを取得
		List<ActivityManager.RunningAppProcessInfo> rapis = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo rapi : rapis) {
			if (!rapi.processName.equals(_ctx.getPackageName())) continue;
			if (rapi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isForegroundFlg = true;
				break;
			}
		}

		return isForegroundFlg;
	}
}
