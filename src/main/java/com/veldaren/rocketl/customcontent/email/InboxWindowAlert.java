/*
 * Floating overlay view that shows an unread-count badge and a one-time helper hint, and records
 * in shared preferences when it was last shown. Display rules are static: isEnabled combines an
 * experiment flag with a user preference, and shouldShowAlert compares the stored show time
 * against a cool-down. When the window alert sticks to a screen edge, the badge moves to the
 * opposite top corner.
 */
package com.veldaren.rocketl.customcontent.email;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.LauncherAppState;
import com.veldaren.rocketl.R;
import com.veldaren.rocketl.windowalert.WindowAlert;
import com.veldaren.rocketl.windowalert.WindowAlertService;

public class InboxWindowAlert extends FrameLayout implements WindowAlertService.OnWindowAlertDragListener {
    private TextView countTv;
    private View helperText;

    public InboxWindowAlert(Context context) {
        super(context);
        init(context);
    }

    void init(Context context) {
        // The layout is attached to this frame, so its inflated root becomes the first child that
        // onMeasure reads.
        View parent = LayoutInflater.from(context).inflate(com.zaldario.sms.R.layout.float_inbox_window_view, this, true);
        countTv = parent.findViewById(R.id.float_inbox_count_tv);
        helperText = findViewById(R.id.float_inbox_helper_tv);

        // Once the hint was dismissed in an earlier showing, it is hidden from the start.
        if (hasShownHelperText()) helperText.setVisibility(GONE);
    }

    public static boolean isEnabled(Context context) {
        boolean hasBadgeExporimentEnabled = LauncherAppState.getInstance().getExperimentManager().shouldShowIconBadges();
        SharedPreferences preferences = context.getSharedPreferences("com.zaldario.sms.prefs", Context.MODE_PRIVATE);
        // Both must hold; the preference defaults to true, so the overlay stays on until the user
        // turns it off.
        return hasBadgeExporimentEnabled && preferences.getBoolean("pref_email_window_overlay", true);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        View child = getChildAt(0);
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        super.onMeasure(width, height);
    }

    void setCount(int count) {
        // Zero hides the badge; any other value, negative included, is shown as its number.
        if (count == 0) {
            countTv.setVisibility(GONE);
        } else {
            countTv.setVisibility(VISIBLE);
            countTv.setText(String.valueOf(count));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach records the show time that shouldShowAlert later reads.
        setLastTimeShownInMillis(System.currentTimeMillis());

        if (!hasShownHelperText()) {
            // The hint stays for 5 s, fades over 450 ms, then is marked shown so later attaches
            // and inits skip it.
            helperText.animate().alpha(0).setDuration(450).setStartDelay(5000).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setHelperTextShown();
                    helperText.setVisibility(GONE);
                }
            }).start();
        }
    }

    @Override
    public void onAlertSticked(WindowAlert stickedWindowAlert, int stickedGravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) countTv.getLayoutParams();
        // The badge goes to the top corner away from the stuck edge: stuck at END gives TOP|START,
        // and any other gravity gives TOP|END.
        params.gravity = Gravity.TOP | (stickedGravity == Gravity.END ? Gravity.START : Gravity.END);
        countTv.setLayoutParams(params);
    }

    @Override
    public void onAlertDismissed(WindowAlert dismissedWindowAlert) {
    }

    boolean hasShownHelperText() {
        return getContext().getSharedPreferences("com.zaldario.sms.prefs", Context.MODE_PRIVATE).getBoolean("pref_email_overlay_helper_text_shown", false);
    }

    void setHelperTextShown() {
        getContext().getSharedPreferences("com.zaldario.sms.prefs", Context.MODE_PRIVATE).edit().putBoolean("pref_email_overlay_helper_text_shown", true).apply();
    }

    public static boolean shouldShowAlert(long lastTimeShownInMillis) {
        final long COOL_DOWN_TIME_IN_MILLIS = 0;

        // The stored default of -1 means never shown, so the alert is allowed.
        if (lastTimeShownInMillis < 0) return true;
        // With a zero cool-down only an elapsed time of zero or less blocks: shown at 1000 ms and
        // checked at 1000 gives false, checked at 1001 gives true.
        if (System.currentTimeMillis() - lastTimeShownInMillis <= COOL_DOWN_TIME_IN_MILLIS) {
            return false;
        }
        return true;
    }

    public static boolean shouldShowAlert() {
        return shouldShowAlert(getLastTimeShownInMillis());
    }

    private static long getLastTimeShownInMillis() {
        Context context = LauncherApp.application;
        return context.getSharedPreferences("com.zaldario.sms.prefs", Context.MODE_PRIVATE).getLong("pref_email_overlay_cool_down_start", -1);
    }

    private static void setLastTimeShownInMillis(long inMillis) {
        Context context = LauncherApp.application;
        context.getSharedPreferences("com.zaldario.sms.prefs", Context.MODE_PRIVATE).edit().putLong("pref_email_overlay_cool_down_start", inMillis).apply();
    }
}
