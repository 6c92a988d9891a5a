/*
 * Builds a dialog without a title bar whose content comes from the dialog_privacy layout.
 */
package com.briladex.mypet.android.privacy;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.briladex.mypet.aligames.R;

/**
 * 隐私弹框：提示文字、退出和同意按钮
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView; Android throws if it is called
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        // Only the two buttons close it.
        setCancelable(false);
    }
}
