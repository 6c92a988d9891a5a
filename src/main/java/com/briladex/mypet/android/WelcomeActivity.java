/*
 * Shows a splash ad at launch and then hands off to AndroidLauncher. onCreate inflates the layout
 * and starts the ad SDK. Once the SDK reports success, it loads a splash ad into the container,
 * and a 3-second delayed check covers the case where no ad ever shows. The canCloseAd flag is set
 * by onResume and cleared by onPause, and with closeAd it forms a two-step gate, so the screen
 * moves on only when it is resumed and the ad has ended. nextActivity starts the launcher in a
 * fresh task and finishes this screen.
 */
package com.briladex.mypet.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAWelcomeListener;
import cn.sirius.nga.properties.NGAWelcomeProperties;
import cn.sirius.nga.properties.NGAdController;
import cn.sirius.nga.shell.AdConfig;

import com.briladex.mypet.aligames.R;

public class WelcomeActivity extends Activity {

    private static final String TAG = "WelcomeActivity";
    private static final String SKIP_TEXT = "点击跳过 %d";

    private ViewGroup container;
    private ImageView splashHolder;
    /**
     * Two-step gate: onResume and closeAd each arm it if it is unarmed, or move on if it is
     * already armed. onPause disarms it, so an ad that ends while the screen is paused waits for
     * the next resume.
     */
    private boolean canCloseAd = false;

    private NGAWelcomeProperties properties;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash_ad_template);
        container = findViewById(R.id.adp_splash_container);
        splashHolder = findViewById(R.id.splash_holder);
        // On init failure only the stack trace is printed. The delayed check below then moves on,
        // because the placeholder stays visible.
        initSdk(this,new NGASDK.InitCallback() {
            @Override
            public void fail(Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void success() {
                showAd(WelcomeActivity.this);
            }
        });
        // Fallback: if no ad has shown within 3000 ms, the placeholder is still visible and the
        // app moves on. Once onShowAd hides it, or the screen has already moved on, this check
        // does nothing and the ad listener decides.
        splashHolder.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (splashHolder.getVisibility() == View.VISIBLE && !isFinishing()) {
                    closeAd();
                }
            }
        }, 3000);
    }
    protected void initSdk(Context context, NGASDK.InitCallback callback){
        AdConfig config = new AdConfig.Builder().setAppId(AndroidLauncher.appid)
                .showNotification(true)
                .supportPersonalizedAd(true)
                .build();
        NGASDKFactory.getNGASDK().init(context,config,callback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回键
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            // Returning true consumes the key, so Activity's default back handling, which would
            // finish the splash before the ad ends, never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        canCloseAd = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: on the first resume the flag is false, so this only arms the gate, and a later
        // closeAd moves on. If a tap pauses the screen and closeAd re-arms the gate meanwhile, the
        // next resume sees true and moves on.
        if (canCloseAd) {
            nextActivity();
        }
        canCloseAd = true;
    }

    private void closeAd() {
        if (canCloseAd) {
            nextActivity();
        } else {
            canCloseAd = true;
        }
    }

    private void nextActivity() {
        // CLEAR_TASK together with NEW_TASK drops this splash from the task, so pressing back from
        // the launcher cannot return to it.
        Intent intent = new Intent(this, AndroidLauncher.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void showAd(Activity activity){
        // The SDK renders the splash into container and reports progress through mAdListener,
        // which must be set before loadAd is called.
        properties = new NGAWelcomeProperties(activity, AndroidLauncher.appid, AndroidLauncher.splashid, container);
        properties.setListener(mAdListener);
        NGASDKFactory.getNGASDK().loadAd(properties);
    }

    NGAWelcomeListener mAdListener = new NGAWelcomeListener() {
        @Override
        public void onClickAd() {
            Log.d(TAG,"splash ad onClickAd");
        }

        @Override
        public void onCloseAd() {
            Log.d(TAG,"splash ad onCloseAd");
            // While the screen is paused (the ad was tapped) closeAd only arms the gate, and
            // onResume moves on.
            closeAd();
        }

        @Override
        public void onErrorAd(int code, String error) {
            Log.d(TAG,"splash ad onErrorAd errorCode:"+code+", message:"+error);
            // A failed ad load leaves at once, without waiting for the 3-second fallback, or on
            // resume if the screen is paused.
            closeAd();
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T ad) {
            Log.d(TAG,"splash ad onRequestAd");
        }

        @Override
        public void onRequestAd() {
            Log.d(TAG,"splash ad onRequestAd");
        }

        @Override
        public void onShowAd() {
            // Hiding the placeholder is what turns the 3-second fallback in onCreate into a no-op.
            splashHolder.setVisibility(View.INVISIBLE);
            Log.d(TAG,"splash ad onShowAd");
        }

        @Override
        public void onTimeTickAd(long millisUntilFinished) {
        }
    };

}
