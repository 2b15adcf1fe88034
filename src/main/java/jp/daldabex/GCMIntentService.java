/*
 * Handles messages delivered through GCMBaseIntentService, which also invokes the registration,
 * unregistration and error callbacks that only log here. onMessage builds a notification titled
 * with the app name and showing the message extra; tapping it opens SplashActivity. API 26 and
 * above use a channel builder, while older versions use the compat builder with default sound,
 * vibration and lights. The notification is posted only when the screen is off or isForegroud
 * reports that the app is not in the foreground, so a push arriving while the user is in the app
 * shows nothing.
 */
package jp.daldabex;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

import tw.wonderplanet.valkyrieanatomia.R;

public class GCMIntentService extends GCMBaseIntentService {   
    
    private static final String TAG = "GCMIntentService";

    /**
     * Every notification from this service uses this one id, so each new push replaces the
     * previous one instead of stacking.
     */
    private static final int notifId = 123456789; //発行するNotificationのID

    public GCMIntentService(){
        super("SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId){
    	DebugLog.i(TAG,  "onRegisted registrationId:" + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId){
    	DebugLog.i(TAG, "onUnregistered registrationId:" + registrationId);
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onMessage(Context context, Intent data){
        Bundle extras = data.getExtras();
        // A message without extras produces no notification.
        if (extras != null){
            NotificationManager ntfMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);                       
            
            Intent i = new Intent(this, SplashActivity.class);         // 起動するActivity
            // SINGLE_TOP reuses a SplashActivity already at the top of the stack rather than
            // starting another.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending intent that each push
            // updates in place.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap largeIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.bigicon);

            if (Build.VERSION.SDK_INT >= 26) {
                // Same channel id that NotificationReceiver uses for scheduled notifications.
                String channelId = "rg_ch1";
                Notification.Builder mBuilderO = new Notification.Builder(context, channelId)
                        .setSmallIcon(R.drawable.smallicon)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(extras.getString("message"))
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);

                boolean isActivity;
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (Build.VERSION.SDK_INT >= 20)
                    isActivity = pm.isInteractive();
                else
                    isActivity = pm.isScreenOn();
                // Example: with the screen on and the app in the foreground, isActivity and
                // isForegroud are both true, so nothing is posted. With the screen off, the
                // notification is posted whatever the app state.
                if (!isActivity || !isForegroud(context)) {
                    ntfMgr.notify(notifId, mBuilderO.build()); //NotificationManagerに通知を発行
                }
            }else{
                NotificationCompat.Builder mBuilder;
                // Only API 16 and above get the large icon; earlier versions omit it.
                if (Build.VERSION.SDK_INT >= 16) {
                    mBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.smallicon)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(extras.getString("message"))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true);
                } else {
                    mBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.smallicon)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(extras.getString("message"))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true);
                }

                boolean isActivity;
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (Build.VERSION.SDK_INT >= 20)
                    isActivity = pm.isInteractive();
                else
                    isActivity = pm.isScreenOn();
                if (!isActivity || !isForegroud(context)) {
                    ntfMgr.notify(notifId, mBuilder.build()); //NotificationManagerに通知を発行
                }
            }
        }
    }

    @Override
    protected void onError(Context context, String errorId){
    	DebugLog.e(TAG, "onError errorId:" + errorId);    	
    }
    
    /* アプリケーションがフォアグランドで動いているかどうか判定する */
    public boolean isForegroud(Context _ctx) {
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
