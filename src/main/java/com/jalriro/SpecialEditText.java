/*
 * A query box that sees Back before the keyboard handles it and, when the key is released, asks
 * the activity to restore the ad.
 */
package com.jalriro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The query box. Touching it hides the ad and the toolbar (SearchFragment); Back while the
 * keyboard is up closes the keyboard without reaching the activity, so this brings them back.
 */
public class SpecialEditText extends EditText {
    private MainActivity activity;

    public SpecialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP calls restoreAd, so one press calls it once. setActivity must have run
        // first, or this throws a NullPointerException. The event still goes on to super, so the
        // keyboard closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
            activity.restoreAd();
        return super.onKeyPreIme(keyCode, event);
    }
}
