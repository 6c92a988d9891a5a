/*
 * Runs the libGDX pet game on Android and answers the game's Communicator calls with platform
 * services: dialogs, toasts, alarms for stat notifications, string lookup, sharing, orientation
 * and links. onCreate puts the game view in a RelativeLayout, lays a full-screen overlay above it
 * whose top-aligned child holds banner ads, then starts the UC game SDK and registers an event
 * receiver. Purchases leave through the SDK pay call and return as subscribed events. A successful
 * payment credits diamonds using the productId stored before the call. Banner and interstitial ads
 * load through the NGA SDK; its listeners store each controller when ready, show it at once, and
 * drop it on close.
 */
package com.briladex.mypet.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.R;
import cn.sirius.nga.properties.NGABannerController;
import cn.sirius.nga.properties.NGABannerListener;
import cn.sirius.nga.properties.NGABannerProperties;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAdController;
import cn.sirius.nga.shell.AdConfig;
import cn.uc.gamesdk.UCGameSdk;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.briladex.mypet.Game;
import com.briladex.mypet.Main;
import com.briladex.mypet.android.privacy.PrivacyPolicyActivity;
import com.briladex.mypet.interfaces.Communicator;
import com.briladex.mypet.interfaces.ConfirmInterface;
import com.briladex.mypet.misc.Language;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AndroidLauncher extends AndroidApplication implements Communicator {
    /**
     * Six product names, one for each index shared by prices and rewards.
     */
    static String[] CONSUMABLES = { "diamonds0", "diamonds1", "diamonds2", "diamonds3", "diamonds4",
            "diamonds5" };

    /**
     * prices[i] is sent as the SDK "amount" for item i, and rewards[i] is the diamond count
     * boughtItem adds for it. For example, item 2 pays 280 and grants 10 diamonds. Both arrays
     * must keep the same length because one index reads both.
     */
    public static int[] prices = { 80, 180, 280, 720, 1200, 1800} ;
    public static int[] rewards = { 2, 5, 10, 30, 60, 150 };

    Context context;
    boolean removedAds;
    boolean followUp;
    public final static int RECORD = 1;
    boolean readyToPurchase;
    /**
     * Index of the last requested purchase. purchaseItem sets it before calling pay, and
     * boughtItem reads it when event 7 arrives, so it must still hold that index when the payment
     * answers.
     */
    public int productId;
    /**
     * Maps game-side keys such as "core.quit" to Android string resource ids. initMap fills it in
     * onCreate before the game is built, and getString(String) reads it.
     */
    private Map<String, Integer> map;
    /**
     * Full-screen container added over the game view. onDestroy sets it to null, and loadBannerAd
     * rebuilds it when it is null.
     */
    private ViewGroup mBannerViewParent;
    /**
     * Non-null only from the banner listener's onReadyAd until onCloseAd or onDestroy. showBanners
     * loads a new banner only while this is null.
     */
    private NGABannerController mController;
    private NGABannerProperties mProperties;

    /**
     * Set by the interstitial listener's onReadyAd and cleared by its onCloseAd or by
     * destroyInterAd.
     */
    private NGAInsertController mInterController;
    private NGAInsertProperties mInterProperties;
    /**
     * Top-aligned child of mBannerViewParent that hosts the banner. loadBannerAd replaces it with
     * a new instance for each request.
     */
    RelativeLayout mFloatLayout;

    /**
     * Set by setOrientation when a rotation is requested; onConfigurationChanged clears it once
     * the change arrives.
     */
    boolean changeAdOrientation;
    Main main;
    View gameView;
    /**
     * Static root layout holding the game view; each onCreate replaces it.
     */
    public static RelativeLayout layout;

    /**
     * These ids are passed to the NGA SDK init (appid) and to the banner and interstitial
     * requests.
     */
    public static String appid="YOUR_APP_ID";
    public static String splashid="YOUR_SPLASH_ID";
    public static String bannerid="YOUR_BANNER_ID";
    public static String interid="YOUR_INTER_ID";
    public static String videoid="";

    protected final static String TAG = AndroidLauncher.class.getName();

    /**
     * Interstitials show themselves as soon as they load: onReadyAd stores the controller and
     * calls showInterAd, so one showInterstitial call loads and displays the ad.
     */
    NGAInsertListener mInterAdListener = new NGAInsertListener() {

        @Override
        public void onCloseAd() {
            mInterController = null;
            Log.d(TAG, "inter ad onCloseAd");
        }

        @Override
        public void onErrorAd(int code, String msg) {
            Log.d(TAG, "inter ad onErrorAd errorCode:" + code + ", message:" + msg);
        }

        @Override
        public void onClickAd() {
            Log.d(TAG, "inter ad onClickAd");
        }

        @Override
        public void onRequestAd() {
            Log.d(TAG, "inter ad onRequestAd");
        }

        @Override
        public void onShowAd() {
            Log.d(TAG, "inter ad onShowAd");
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T ad) {
            // The cast holds because this listener is attached only to NGAInsertProperties in
            // loadInterAd.
            mInterController = (NGAInsertController) ad;
            Log.d(TAG, "inter ad onReadyAd");
            showInterAd(AndroidLauncher.this);
        }
    };

    /**
     * When the banner closes, onCloseAd hides the container and nulls mController, so the next
     * showBanners call requests a new banner.
     */
    NGABannerListener mAdListener = new NGABannerListener() {
        @Override
        public void onCloseAd() {
            show(TAG, "onCloseAd");
            mController = null;
            mFloatLayout.setVisibility(View.GONE);
        }

        @Override
        public void onErrorAd(int code, String msg) {
            show(TAG, "onErrorAd errorCode:" + code + ", message:" + msg);
        }

        @Override
        public void onClickAd() {
            show(TAG, "onClickAd");
        }

        @Override
        public void onRequestAd() {
            show(TAG, "onRequestAd");
        }

        @Override
        public void onShowAd() {
            show(TAG, "onShowAd");
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T ad) {
            // The cast holds because this listener is attached only to NGABannerProperties in
            // loadBannerAd.
            mController = (NGABannerController) ad;
            show(TAG, "onReadyAd");
            showAd(AndroidLauncher.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        layout = new RelativeLayout(this);

        // requestWindowFeature must run before any content is set, so it comes ahead of
        // setContentView and addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        map = new HashMap<>();

        // The key map is filled before Main is created, so game lookups through getString(String)
        // find their keys from the start.
        initMap();
        // This build sells diamond packs through the SDK, so the shop shows its gem page.
        Game.isBaoshi = true;
        main = new Main(this);
        // The game view goes into layout first, so the banner overlay added later by
        // addContentView draws above it.
        gameView = initializeForView(main);
        layout.addView(gameView);
        setContentView(layout);

        // This builds the same overlay that loadBannerAd rebuilds. A gray, top-aligned child sits
        // inside a MATCH_PARENT container.
        mFloatLayout = new RelativeLayout(AndroidLauncher.this);
        mFloatLayout.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        mBannerViewParent = new RelativeLayout(this);
        RelativeLayout.LayoutParams contentLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mBannerViewParent.addView(mFloatLayout, contentLayoutParams);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(mBannerViewParent, layoutParams);
        // Event 1 from this init leads to login, and event 2 reports failure. Both reach the
        // receiver registered on the next line.
        ucSdkInit();
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("onKeyDown", "onExit");
        // The back key hands exit to the SDK through exitapp. Every key, back included, returns
        // false, meaning not handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitapp();
                return false;
            default:
                return false;
        }
    }

    private boolean spend(int price) {

        // Returns true for any price.
        return true;
    }

    @Override
    public void confirm(final ConfirmInterface ci, final String question) {
        // Posting to gameView runs the dialog code on the UI thread, since the game calls in from
        // its own thread. Each button runs its callback before cancelling the dialog. Dismissing
        // the dialog any other way calls neither yes nor no.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(AndroidLauncher.this);
                builder.setMessage(question);
                builder.setPositiveButton(Language.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ci.yes();
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton(Language.NO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ci.no();
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public void showToast(final String message, final boolean longDuration) {
        // The toast is built on the UI thread with the application context, so any thread may call
        // this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void sendSelfEvent(String category, String action, String label) {
        Map<String, String> events = new HashMap<String, String>();
        // The key joins category and action with a space. For example, ("pet", "feed", "x") stores
        // "pet feed" -> "x".
        events.put(category + " " + action, label);
    }

    @Override
    public void sendAnalyticsData(String what, String message) {
        Map<String, String> items = new HashMap<String, String>();
        items.put(what, message);
    }

    @Override
    public void setLevel(int level) {
    }

    @Override
    public void setNotification(String title, String description, int minutes, int type) {
        // type is the stat (0 hunger, 1 fun, 2 sleep) that AlarmReceiver reads as "type".
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("text", description);
        intent.putExtra("type", type);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60000L, pendingIntent);
    }

    @Override
    public void cancelNotification() {
        // This removes only a notification already posted under AlarmReceiver.NOTIF_ID. An alarm
        // set by setNotification stays scheduled.
        NotificationManager notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(AlarmReceiver.NOTIF_ID);
    }

    @Override
    public void feedback() {
    }



    @Override
    public String[] getListingDetails() {
        return null;
    }

    @Override
    public String getString(String key) {
        // Falls back to the "cannotfind" text. For example, an unknown key "x" shows a long toast
        // "<cannotfind>=x" and returns the cannotfind string. Known keys return their resource
        // text with no toast.
        int resource = com.briladex.mypet.aligames.R.string.cannotfind;
        Integer res = map.get(key);
        if (res != null) {
            resource = res;
        } else {
            showToast(getResources().getString(com.briladex.mypet.aligames.R.string.cannotfind) + "=" + key, true);
        }
        return getResources().getString(resource);
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The annotation makes EasyPermissions call this method again once RECORD is granted. At that
     * point hasPermissions is true, so nothing more happens.
     */
    @AfterPermissionGranted(RECORD)
    @Override
    public void requiresRecordPermission(){
        String[] perms={Manifest.permission.RECORD_AUDIO};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // The rationale comes from the getString(int) resource overload, not from the key map.
            EasyPermissions.requestPermissions(this,getString(com.briladex.mypet.aligames.R.string.core_tip_record), RECORD, perms);
        }
    }

    @Override
    public void postConstruct(boolean removeads) {
        // The banner is loaded on the UI thread because loadBannerAd adds and removes views.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                loadBannerAd();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call the @AfterPermissionGranted(RECORD)
        // method after a grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for configuration changes the manifest declares handled.
        // Otherwise the activity is recreated.
        super.onConfigurationChanged(newConfig);
        if (changeAdOrientation) {
            changeAdOrientation = false;
        }

    }

    private void initMap() {
        // app_name comes from the NGA library's R class; every other entry comes from the app's
        // own resources. Dotted keys map to the matching underscore resource names.
        map.put("app_name", R.string.app_name);
        map.put("cannotfind", com.briladex.mypet.aligames.R.string.cannotfind);
        map.put("core.tip.record", com.briladex.mypet.aligames.R.string.core_tip_record);
        map.put("core.tip.save.drawing", com.briladex.mypet.aligames.R.string.core_tip_save_drawing);
        map.put("core.pet.defaultname", com.briladex.mypet.aligames.R.string.core_pet_defaultname);
        map.put("core.quit", com.briladex.mypet.aligames.R.string.core_quit);
        map.put("core.naming", com.briladex.mypet.aligames.R.string.core_naming);
        map.put("core.yes", com.briladex.mypet.aligames.R.string.core_yes);
        map.put("core.no", com.briladex.mypet.aligames.R.string.core_no);
        map.put("core.notif.hungry1", com.briladex.mypet.aligames.R.string.core_notif_hungry1);
        map.put("core.notif.hungry2", com.briladex.mypet.aligames.R.string.core_notif_hungry2);
        map.put("core.notif.hungry3", com.briladex.mypet.aligames.R.string.core_notif_hungry3);
        map.put("core.notif.hungry4", com.briladex.mypet.aligames.R.string.core_notif_hungry4);
        map.put("core.notif.hungry5", com.briladex.mypet.aligames.R.string.core_notif_hungry5);
        map.put("core.notif.fun1", com.briladex.mypet.aligames.R.string.core_notif_fun1);
        map.put("core.notif.fun2", com.briladex.mypet.aligames.R.string.core_notif_fun2);
        map.put("core.notif.fun3", com.briladex.mypet.aligames.R.string.core_notif_fun3);
        map.put("core.notif.fun4", com.briladex.mypet.aligames.R.string.core_notif_fun4);
        map.put("core.notif.fun5", com.briladex.mypet.aligames.R.string.core_notif_fun5);
        map.put("core.notif.sleep1", com.briladex.mypet.aligames.R.string.core_notif_sleep1);
        map.put("core.notif.sleep2", com.briladex.mypet.aligames.R.string.core_notif_sleep2);
        map.put("core.notif.sleep3", com.briladex.mypet.aligames.R.string.core_notif_sleep3);
        map.put("core.notif.sleep4", com.briladex.mypet.aligames.R.string.core_notif_sleep4);
        map.put("core.notif.sleep5", com.briladex.mypet.aligames.R.string.core_notif_sleep5);
        map.put("core.sharedrawing.title", com.briladex.mypet.aligames.R.string.core_sharedrawing_title);
        map.put("core.sharedrawing.subject", com.briladex.mypet.aligames.R.string.core_sharedrawing_subject);
        map.put("core.sharedrawing.text", com.briladex.mypet.aligames.R.string.core_sharedrawing_text);
        map.put("core.shareScreen.title", com.briladex.mypet.aligames.R.string.core_shareScreen_title);
        map.put("core.shareScreen.subject", com.briladex.mypet.aligames.R.string.core_shareScreen_subject);
        map.put("core.shareScreen.text", com.briladex.mypet.aligames.R.string.core_shareScreen_text);
    }

    public void show(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void setOrientation(boolean portrait) {
        // Compares against the current configuration, so a call asking for the orientation already
        // in effect changes nothing.
        int wanted = portrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        if (getResources().getConfiguration().orientation != wanted) {
            changeAdOrientation = true;
            setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void purchaseItem(int item) {
        // The SDK answers with event 7 (paid, then boughtItem) or event 8 (failed).
        productId = item;
        SDKParams payParams = new SDKParams();
        payParams.put("amount", prices[item]);
        UCGameSdk.defaultSdk().pay(AndroidLauncher.this, payParams);
    }


    public void getInList() {
    }

    @Override public String getPackage() {
        return getApplicationContext().getPackageName();
    }

    public void boughtItem() {
        // Uses productId from purchaseItem. For example, productId 3 adds rewards[3] = 30
        // diamonds. It also sets the game's removedAds flag.
        Game.game.diamonds += rewards[productId];
        Game.game.removedAds=true;
    }

    public int getPoints() {
        // Always returns 99999.
        return 99999;
    }

    @Override
    public void share(String dialogTitle,
                      String title,
                      String description,
                      String filename) {
        try {
            // An image is attached only when filename is non-null and names an existing external
            // file. Otherwise the share is plain text with subject and body.
            boolean hasImage = filename != null && Gdx.files.external(filename).exists();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(hasImage ? "image/png" : "text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, description);
            if (hasImage) {
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, "com.briladex.mypet.aligames.fileproviderMypet",
                            Gdx.files.external(filename).file());
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(Gdx.files.external(filename).file());
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            startActivity(Intent.createChooser(intent, dialogTitle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadInterstitial() {
    }

    @Override
    public void showBanners(boolean isEnabled) {
        Log.d(TAG, "showBanners mController==null:" + (mController == null));
        if (mController == null) {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    loadBannerAd();
                }
            });
        }
    }
    @Override
    public void showInterstitial() {
        // Every call builds a new request. The ad appears later, from the listener's onReadyAd.
        loadInterAd(AndroidLauncher.this);
    }


    @Override public void openURL(String url) {
        // startActivity throws if no installed app handles the URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }


    @Override
    public void showPrivacy(){
        Intent intent = new Intent(AndroidLauncher.this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean exitapp(){
        try {
            UCGameSdk.defaultSdk().exit(AndroidLauncher.this, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            exitApp();
            return true;
        }
    }
    private void exitApp(){
        // Gdx.app.exit ends the libGDX application loop.
        Gdx.app.exit();
    }

    public void destroyInterAd(Activity activity){
        // Cancels and closes the interstitial, then drops the reference, so showInterAd does
        // nothing until a new ad is ready.
        if (mInterController != null) {
            mInterController.cancelAd();
            mInterController.closeAd();
            mInterController = null;
        }
    }

    private void closeAd(Activity activity){
        // Hides the container before closing. mController is cleared only when the listener's
        // onCloseAd fires.
        if (mController != null) {
            mFloatLayout.setVisibility(View.GONE);
            mController.closeAd();
        }
    }

    private void closeInterAd(Activity activity){
        // Unlike destroyInterAd, this keeps the field; it becomes null only through onCloseAd.
        if (mInterController != null) {
            mInterController.cancelAd();
            mInterController.closeAd();
        }
    }
    private void loadBannerAd() {
        Log.d(TAG, "loadBannerAd");
        // The old container is detached and a new one created, so each request gets a fresh view.
        // Must run on the UI thread, which is why every caller posts through runOnUiThread.
        if (mFloatLayout != null && (mFloatLayout.getParent() instanceof ViewGroup)) {
            ViewGroup viewGroup = (ViewGroup) mFloatLayout.getParent();
            viewGroup.removeView(mFloatLayout);
        }
        mFloatLayout = new RelativeLayout(AndroidLauncher.this);
        mFloatLayout.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        RelativeLayout.LayoutParams contentLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // After onDestroy nulls the overlay, it is rebuilt and added over the content again before
        // the banner child is attached.
        if(mBannerViewParent == null ) {
         mBannerViewParent = new RelativeLayout(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(mBannerViewParent, layoutParams);
        }
        mBannerViewParent.addView(mFloatLayout, contentLayoutParams);

        mProperties = new NGABannerProperties(AndroidLauncher.this, appid, bannerid, mFloatLayout);
        mProperties.setListener(mAdListener);
        NGASDKFactory.getNGASDK().loadAd(mProperties);
    }

    private void showAd(Activity activity){
        // Shows the banner, then makes its container visible; nothing happens before onReadyAd has
        // set the controller.
        if (mController != null) {
            mController.showAd();
            mFloatLayout.setVisibility(View.VISIBLE);
        }
    }
    private void loadInterAd(Activity activity) {
        // Passes no container view, unlike the banner request.
        mInterProperties = new NGAInsertProperties(activity, appid, interid, null);
        mInterProperties.setListener(mInterAdListener);
        NGASDKFactory.getNGASDK().loadAd(mInterProperties);
    }
    private void showInterAd(Activity activity){
        if (mInterController != null) {
            mInterController.showAd();
        }
    }

    /**
     * UC SDK 初始化
     */
    private void ucSdkInit() {

        ParamInfo gameParamInfo = new ParamInfo();
        // The SDK always receives portrait orientation, whatever setOrientation later requests.
        gameParamInfo.setGameId(513958);
        gameParamInfo.setOrientation(UCOrientation.PORTRAIT);

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        // 游戏未自行申请权限
        sdkParams.put("game_had_request_permission", false);

        // An AliLackActivityException is only printed; other init failures arrive as event 2.
        try {
            UCGameSdk.defaultSdk().initSdk(this, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    /**
     * UC SDK 登录接口
     */

    public void login() {
        try {
            // The login result arrives as event 4 or 5. Both SDK exceptions are only printed.
            UCGameSdk.defaultSdk().login(AndroidLauncher.this, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * 事件接收
     */
    private SDKEventReceiver receiver = new SDKEventReceiver() {

        /**
         * UC SDK 初始化成功后回调
         */
        @Subscribe(event = 1)
        private void onInitSucc() {
            // Each successful init starts a login on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AndroidLauncher.this, ">> 初始化成功", Toast.LENGTH_LONG).show();
                    login();
                }
            });
        }

        /**
         * UC SDK 初始化 失败后回调
         *
         * @param msg  错误描述
         */
        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AndroidLauncher.this, ">> 初始化失败", Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * UC SDK 登录成功后回调
         *
         * @param sid 用户登录信息
         */
        @Subscribe(event = 4)
        private void onLoginSucc(final String sid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty or null sid takes the offline-login branch.
                    if (TextUtils.isEmpty(sid)) {
                        Toast.makeText(AndroidLauncher.this, ">> 离线登录成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(AndroidLauncher.this, ">> 用户登录成功", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        /**
         * UC SDK 登录失败后回调
         *
         * @param msg  错误描述
         */
        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AndroidLauncher.this, ">> 登录失败", Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * UC SDK 支付成功后回调
         *
         * @param result 充值信息
         */
        @Subscribe(event = 7)
        private void onPaySucc(Bundle result) {
            // The response is read before posting, so the UI-thread toast uses the captured
            // string.
            final String res = result.getString("response");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AndroidLauncher.this, ">> 支付成功", Toast.LENGTH_LONG).show();
                    Log.d(TAG, "此处为支付成功回调: callback data = " + res);
                }
            });
            // The "result" entry is written into the SDK bundle. boughtItem then runs directly on
            // the callback's thread rather than being posted.
            result.putString("result", "00");
            boughtItem();

            Log.d(TAG, "pay succ" + result);

        }

        /**
         * UC SDK 支付失败后回调
         */
        @Subscribe(event = 8)
        private void onPayFail(String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The failure is only shown and logged; no diamonds are credited.
                    Toast.makeText(AndroidLauncher.this, ">> 支付失败", Toast.LENGTH_LONG).show();
                }
            });
            Log.d(TAG, "pay exit");
        }

        /**
         * UC SDK 退出时回调
         */
        @Subscribe(event = 15)
        private void onExit(String msg) {
            Log.d(TAG, "ON_EXIT_SUCC");
            // The SDK has confirmed the exit, so the game is shut down.
            exitApp();

        }

        /**
         * UC SDK exit界面关闭时回调
         */
        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            // Closing the SDK exit dialog keeps the game running; nothing else is done.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        /**
         * UC SDK 请求切换账号时回调
         */
        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String msg) {
            // A switch request runs the same login flow again, reporting through events 4 and 5.
            login();
        }
    };

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The overlay is cleared and nulled, so a later loadBannerAd would rebuild it.
        // Unregistering stops SDK events from reaching this destroyed activity.
        if(mBannerViewParent != null) {
            mBannerViewParent.removeAllViews();
            mBannerViewParent = null;
        }
        if (mController != null) {
            mController.closeAd();
            mController = null;
        }
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
    }

    protected void initAdSdk() {
        // Starts the NGA SDK with appid. Success and failure are only logged.
        initSdk(AndroidLauncher.this, new NGASDK.InitCallback() {
            @Override
            public void success() {
                Log.d(TAG, "广告SDK初始化成功");
            }

            @Override
            public void fail(Throwable throwable) {
                Log.e(TAG, "广告SDK初始化异常：" + Log.getStackTraceString(throwable));
            }
        });
    }

    protected void initSdk(Context context, NGASDK.InitCallback initCallback) {
        // The config turns on SDK notifications and personalised ads; initCallback receives the
        // result.
        NGASDKFactory.getNGASDK()
                .init(context, new AdConfig.Builder()
                        .setAppId(appid)
                        .showNotification(true)
                        .supportPersonalizedAd(true)
                        .build(), initCallback);
    }

}
