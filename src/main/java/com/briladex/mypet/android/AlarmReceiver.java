/*
 * Turns an incoming broadcast into one pet-status notification. It reads a title, text and numeric
 * type from the intent extras and picks a small icon by type. On Android O and later it makes sure
 * the notification channel exists, then posts a notification that opens AndroidLauncher when
 * tapped and clears itself.
 */
package com.briladex.mypet.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.BaseBundle;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.briladex.mypet.aligames.R;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * A fixed ID, so each new alarm replaces the previous notification instead of stacking.
     */
    protected static final int NOTIF_ID = 532412;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras must be present, since getExtras returns null when there are none; getInt gives 0
        // when "type" is absent.
        BaseBundle bundle = intent.getExtras();
        String title = bundle.getString("title");
        String content = bundle.getString("text");
        int type = bundle.getInt("type");

        //通知小图标
        int icon;
        // Type 1 picks the fun icon and 2 the sleep icon; anything else, including a missing type
        // (0), picks the hunger icon.
        if(type == 1)
            icon = R.drawable.notif_fun;
        else if (type == 2)
            icon = R.drawable.notif_sleep;
        else
            icon = R.drawable.notif_hung;

        //通知管理
        NotificationManager mNotifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels only exist from API 26. Creating an existing channel again keeps its current
        // settings, so repeated alarms do no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("mypetchannelid", "宠物有事报告", NotificationManager.IMPORTANCE_HIGH);
            mNotifManager.createNotificationChannel(channel);
        }

        //通知生成
        Notification notif = new NotificationCompat.Builder(context,"mypetchannelid")
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL) //铃声、震动、呼吸灯
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, AndroidLauncher.class), 0))//点击执行的动作
                .setContentTitle(title)//标题
                .setContentText(content)//正文内容
                .setSmallIcon(icon)//通知的小图标
                .setLights(Color.BLUE, 500, 500)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))//铃声通知的路径
                .setAutoCancel(true)//当按下（点击）时自动清除通知
                .build();
        //发送通知
        mNotifManager.notify(NOTIF_ID, notif);
    }
}
