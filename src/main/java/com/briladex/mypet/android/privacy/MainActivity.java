/*
 * Decides at launch whether the privacy dialog must be shown, then opens HeathTip. check reads the
 * accepted flag and the saved version code through SPUtil, and skips straight on only when both
 * show that the current app version was accepted. Otherwise showPrivacy builds a dialog whose tip
 * text carries a tappable link to PrivacyPolicyActivity. Its two buttons each save the current
 * version code along with the choice, and then either close the screen or move on.
 */
package com.briladex.mypet.android.privacy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.briladex.mypet.aligames.R;

/**
 * 启动页
 */
public class MainActivity extends Activity {

    /**
     * These preference keys are shared by check and both dialog buttons, so changing either one
     * makes values saved under the old key unreadable and the dialog appears again.
     */
    private String SP_PRIVACY = "sp_privacy";
    private String SP_VERSION_CODE = "sp_version_code";
    private boolean isCheckPrivacy = false;
    private long currentVersionCode;
    private long versionCode;

    private void check() {
        currentVersionCode = AppUtil.getAppVersionCode(MainActivity.this);
        versionCode = (long) SPUtil.get(MainActivity.this, SP_VERSION_CODE, 0l);
        isCheckPrivacy = (boolean) SPUtil.get(MainActivity.this, SP_PRIVACY, false);

        // Example: accepted under version 5, then updated to 6: the flag is true but 5 differs
        // from 6, so the dialog shows again. With nothing stored, the flag defaults to false, so a
        // first launch always shows it.
        if (isCheckPrivacy && versionCode == currentVersionCode) {
            nextActivity();
        } else {
            showPrivacy();
        }
    }

    private void nextActivity() {
        Intent intent = new Intent(this, HeathTip.class);
        startActivity(intent);
        finish();
    }

    /**
     * 自定义弹框
     */
    private void showPrivacy() {
        final PrivacyDialog dialog = new PrivacyDialog(this);
        TextView tvTips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btnExit = dialog.findViewById(R.id.btn_exit);
        TextView btnEnter = dialog.findViewById(R.id.btn_enter);
        dialog.show();

        String tips = this.getResources().getString(R.string.privacy_tips);
        String tipsKey2 = this.getResources().getString(R.string.privacy_tips_key2);
        // tips must contain tipsKey2, because an indexOf result of -1 would make the setSpan calls
        // below throw. All three spans cover the same range, from start to start plus the key
        // length.
        final int start = tips.indexOf(tipsKey2);
        final SpannableString spannableString = new SpannableString(tips);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spannableString.setSpan(colorSpan, start, start + tipsKey2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The true argument makes 18 a dip size, so the link text scales with screen density.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
        spannableString.setSpan(sizeSpan, start, start + tipsKey2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                MainActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(clickableSpan, start, start + tipsKey2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what delivers taps to the ClickableSpan, and the transparent
        // highlight hides the tint shown while the link is pressed.
        tvTips.setHighlightColor(Color.TRANSPARENT);
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvTips.setText(spannableString);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Example: a display 1080 px wide gives a dialog 864 px wide.
        params.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(params);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SPUtil.put(MainActivity.this, SP_VERSION_CODE, currentVersionCode);
                // Saving false with the current version means the next launch shows the dialog
                // again, since check needs the flag to be true.
                SPUtil.put(MainActivity.this, SP_PRIVACY, false);
                finish();
            }
        });

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SPUtil.put(MainActivity.this, SP_VERSION_CODE, currentVersionCode);
                // The saved pair lets later launches of this same version go straight to
                // nextActivity, until the version code changes.
                SPUtil.put(MainActivity.this, SP_PRIVACY, true);

                Toast.makeText(MainActivity.this, getString(R.string.confirmed), Toast.LENGTH_SHORT).show();
                nextActivity();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        check();
    }
}
