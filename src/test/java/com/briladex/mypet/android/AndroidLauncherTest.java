/*
 * Runs AndroidLauncher under Robolectric and calls its platform methods directly, checking toasts,
 * dialogs, started intents, alarms, notifications and purchases through Robolectric shadows. Much
 * of the launcher's work is posted to the main looper, so the tests idle it before checking. Every
 * test gets a new activity from start and destroys it in stop.
 */
package com.briladex.mypet.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.briladex.mypet.Game;
import com.briladex.mypet.aligames.R;
import com.briladex.mypet.android.privacy.PrivacyPolicyActivity;
import com.briladex.mypet.interfaces.ConfirmInterface;
import com.briladex.mypet.misc.Language;

import cn.uc.gamesdk.UCGameSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    ActivityController<AndroidLauncher> controller;
    AndroidLauncher launcher;

    @Before
    public void start() {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        // Runs work the launcher posted while starting, such as its first toast.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void stop() {
        controller.destroy();
    }

    String lastToast() {
        // Idles first because toasts may be posted rather than shown at once.
        shadowOf(getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    Intent started() {
        // Takes the next started intent off the shadow's queue, so each call sees a different one.
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void hostsTheGameAndAnswersIt() throws Exception {
        // The expected toast is the first one the launcher shows after starting.
        assertEquals(">> 离线登录成功", lastToast());
        assertSame(AndroidLauncher.layout, launcher.gameView.getParent());
        // postConstruct(false) makes the float layout visible and attached.
        launcher.postConstruct(false);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, launcher.mFloatLayout.getVisibility());
        assertNotNull(launcher.mFloatLayout.getParent());

        Language.setCom(launcher);
        assertEquals("我的宠物", Language.appName);
        // A missing key returns fallback text, and the toast adds "=" and the key.
        assertEquals("找不到文字", launcher.getString("core.nothing"));
        assertEquals("找不到文字=core.nothing", lastToast());
        launcher.showToast("你好", false);
        assertEquals("你好", lastToast());

        final StringBuilder answers = new StringBuilder();
        ConfirmInterface ci = new ConfirmInterface() {
            @Override public void yes() { answers.append("yes "); }
            @Override public void no() { answers.append("no"); }
        };
        // One fresh dialog per button: positive calls yes, negative calls no, giving "yes no".
        for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
            launcher.confirm(ci, Language.EXIT);
            shadowOf(getMainLooper()).idle();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        }
        shadowOf(getMainLooper()).idle();
        assertEquals("yes no", answers.toString());

        launcher.share("分享", "标题", "正文", null);
        // share starts a chooser; the share intent itself is its EXTRA_INTENT. With no path it is
        // plain text.
        Intent text = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertEquals("正文", text.getStringExtra(Intent.EXTRA_TEXT));
        // One byte is written so that the image file exists for the image share.
        Gdx.files.external("mypet/screenCapture.png").writeBytes(new byte[] { 1 }, false);
        launcher.share("分享", "标题", "正文", "mypet/screenCapture.png");
        Intent image = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", image.getType());
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri comes from the launcher's FileProvider authority.
        assertEquals("com.briladex.mypet.aligames.fileproviderMypet", uri.getAuthority());

        launcher.openURL("https://example.com/");
        assertEquals(Uri.parse("https://example.com/"), started().getData());
        launcher.showPrivacy();
        assertEquals(PrivacyPolicyActivity.class.getName(), started().getComponent().getClassName());

        launcher.setOrientation(false);
        // false asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launcher.getRequestedOrientation());
        launcher.requiresRecordPermission();
        assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO },
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions);

        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        // Back, after the main looper runs, finishes the activity.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void reminderAlarmPostsTheNotificationOfItsType() {
        long now = System.currentTimeMillis();
        // The third argument is minutes: the alarm is due at least 30 * 60000 ms from now. Type 1
        // gives the notif_fun icon.
        launcher.setNotification("我的宠物", "Moy: 来陪我玩吧", 30, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= now + 30 * 60000L);
        // Firing the alarm runs AlarmReceiver, which posts under NOTIF_ID.
        alarms.fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(AlarmReceiver.NOTIF_ID);
        assertEquals(R.drawable.notif_fun, n.getSmallIcon().getResId());
        assertEquals("Moy: 来陪我玩吧", shadowOf(n).getContentText());
        launcher.cancelNotification();
        // cancelNotification leaves the manager with none.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void diamondPackIsCreditedOnlyWhenPaid() {
        // A mock Game starts with diamonds at 0, so only the launcher's credit can change it.
        Game.game = Mockito.mock(Game.class);
        // Item 4 with the SDK's paid flag false: the failure toast and no diamonds.
        launcher.purchaseItem(4);
        assertEquals(">> 支付失败", lastToast());
        assertEquals(0, Game.game.diamonds);
        // The static paid flag makes the payment succeed; item 4 then credits 60 diamonds.
        UCGameSdk.paid = true;
        try {
            launcher.purchaseItem(4);
            assertEquals(">> 支付成功", lastToast());
            assertEquals(60, Game.game.diamonds);
        } finally {
            // Reset in finally because the flag is static and would carry over to later tests.
            UCGameSdk.paid = false;
        }
    }
}
