/*
 * Shows one centred text screen, then opens WelcomeActivity after a 2000 ms delay and finishes
 * itself, so pressing back from there does not come back here.
 */
package com.briladex.mypet.android.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.briladex.mypet.aligames.R;
import com.briladex.mypet.android.WelcomeActivity;

/**
 * 健康游戏忠告，2 秒后进入开屏页
 */
public class HeathTip extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tip = new TextView(this);
        tip.setGravity(Gravity.CENTER);
        tip.setText(R.string.heath_tip);
        setContentView(tip);
        // The delay is posted on the view, so run happens on the UI thread.
        tip.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity is already finishing, for example after back was pressed during
                // the delay, nothing is started.
                if (isFinishing()) {
                    return;
                }
                startActivity(new Intent(HeathTip.this, WelcomeActivity.class));
                finish();
            }
        }, 2000);
    }
}
