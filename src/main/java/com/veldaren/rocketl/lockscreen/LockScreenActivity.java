/*
 * Covers the device lock screen with an activity that closes only on unlock. The unlock type
 * stored in the settings chooses the mode: "Swipe" or an empty type shows a swipe hint and listens
 * for an upward drag on the root view, and any other type shows a code field that LockScreenCode
 * checks. A wrong code clears the field and shows an error hint. Back is ignored.
 */
package com.veldaren.rocketl.lockscreen;

import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.zaldario.sms.R;

/**
 * The lock screen: Swipe unlocks with an upward swipe, PIN and Pattern with their code. Back does
 * not leave it.
 */
public class LockScreenActivity extends AppCompatActivity {
    /**
     * Measured in pixels, because MotionEvent.getY reports pixels.
     */
    static final int MIN_SWIPE_DISTANCE = 150;

    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 27 setShowWhenLocked replaces the window flag, which older versions still need.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(R.layout.activity_lock_screen);

        String unlockType = SettingsItemPresenter.getInstance(this).getUnlockType();
        // For example, "PIN" or "Pattern" gives true, while "Swipe" or "" gives false.
        boolean needsCode = !"Swipe".equals(unlockType) && unlockType.length() > 0;
        View codeGroup = findViewById(R.id.lock_screen_code_group);
        TextView hint = findViewById(R.id.lock_screen_hint);
        codeGroup.setVisibility(needsCode ? View.VISIBLE : View.GONE);
        hint.setText(needsCode ? R.string.lock_screen_enter_code : R.string.lock_screen_swipe_hint);
        EditText code = findViewById(R.id.lock_screen_code);
        // The listener is attached even in swipe mode, where its group is hidden.
        findViewById(R.id.lock_screen_unlock).setOnClickListener(v -> {
            if (LockScreenCode.matches(this, code.getText().toString())) {
                finish();
            } else {
                code.setText("");
                hint.setText(R.string.lock_screen_wrong_code);
            }
        });
        // The swipe listener is attached only when no code is needed, so a code lock cannot be
        // passed with a swipe.
        if (!needsCode) {
            findViewById(R.id.lock_screen_root).setOnTouchListener(this::onSwipeTouch);
        }
    }

    private boolean onSwipeTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Y grows downward, so an upward drag gives a positive difference; for example,
                // down at 800 and up at 600 gives 200, which is over 150 and unlocks.
                if (downY - event.getY() > MIN_SWIPE_DISTANCE) {
                    finish();
                }
                return true;
            // Returning true for every action, ACTION_DOWN included, keeps the gesture with this
            // view, so ACTION_UP reaches it.
            default:
                return true;
        }
    }

    /**
     * The body is empty, so the default handling that would finish the activity never runs.
     */
    @Override
    public void onBackPressed() {
    }
}
