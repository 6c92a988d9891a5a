/*
 * Runs MainActivity under Robolectric three times in one test, refusing then accepting the consent
 * dialog, and checks what each run starts. Consent given by the second run is kept, so the third
 * run shows no new dialog and goes straight to HeathTip.
 */
package com.briladex.mypet.android.privacy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.briladex.mypet.aligames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    @Test
    public void consentIsAskedUntilGivenForThisVersion() {
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Exit finishes the activity and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());

        MainActivity agreed = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        // The first clickable span in the tips text opens the policy screen.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tips);
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(agreed).getNextStartedActivity().getComponent().getClassName());
        // Enter shows the consent toast and starts HeathTip.
        dialog.findViewById(R.id.btn_enter).performClick();
        assertEquals("已同意隐私政策", ShadowToast.getTextOfLatestToast());
        assertEquals(HeathTip.class.getName(),
                shadowOf(agreed).getNextStartedActivity().getComponent().getClassName());

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The latest dialog is still the second run's, so this run showed none.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(HeathTip.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }
}
