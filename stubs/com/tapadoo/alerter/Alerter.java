// Stand-in for Tapadoo's Alerter alert banner (com.tapadoo.android:alerter), which no registry here
// serves; only the members this app calls.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Alerter {

    private final Activity activity;
    private CharSequence title = "";
    private CharSequence text = "";
    private int iconRes;
    private long durationMs = 3000L;
    private int gravity = Gravity.TOP;
    private int colorRes;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    /** Starts a banner for the activity; a null activity gives a banner that never shows. */
    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    /** Title. */
    public Alerter setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    /** Text under the title. */
    public Alerter setText(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Icon drawable resource. */
    public Alerter setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    /** How long the banner stays, in milliseconds. */
    public Alerter setDuration(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    /** Gravity of the banner in the window (e.g. Gravity.BOTTOM). */
    public Alerter setContentGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Background colour resource. */
    public Alerter setBackgroundColorRes(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    /** Shows the banner over the activity's window and removes it after the duration. */
    public void show() {
        if (activity == null) {
            return;
        }
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding(padding, padding, padding, padding);
        if (colorRes != 0) {
            banner.setBackgroundColor(activity.getColor(colorRes));
        }

        if (iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconRes);
            icon.setPadding(0, 0, padding, 0);
            banner.addView(icon);
        }

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        texts.addView(titleView);
        texts.addView(textView);
        banner.addView(texts);

        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        banner.postDelayed(() -> decor.removeView(banner), durationMs);
    }
}
