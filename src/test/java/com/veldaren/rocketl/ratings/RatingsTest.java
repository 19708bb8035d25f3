/*
 * Tests the rating dialogs. rate shows RatingsDialogFragment, calls its rating-bar listener
 * directly as if the user chose the stars, and presses the rate button. 4.5 stars must open the
 * store page, while 2 stars must open a feedback dialog whose text is sent as a tracked event. The
 * last test drives RateUsDialogFragment in an RxActivity and records what its listener receives.
 */
package com.veldaren.rocketl.ratings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.veldaren.rocketl.R;
import com.veldaren.rocketl.TrackedEvents;
import com.veldaren.rocketl.base.RxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatingsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View rate(AppCompatActivity activity, float stars) {
        RatingsDialogFragment dialog = new RatingsDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "ratings");
        // Idling lets the fragment transaction run, so requireView has a view.
        idle();
        View view = dialog.requireView();
        RatingBar bar = view.findViewById(R.id.rating_rb);
        // Calling the listener with fromUser true skips touch handling on the bar.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        view.findViewById(R.id.rating_btn).performClick();
        idle();
        return view;
    }

    @Test
    public void fourOrFiveStarsOpenTheStorePage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        rate(activity, 4.5f);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.zaldario.sms"), store.getData());
        // The ratings dialog must also be dismissed.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ratings"));
    }

    @Test
    public void fewerStarsAskForFeedbackWhoseTextIsTracked() throws Exception {
        // Started before the flow so the feedback event is captured; await returns it with query
        // parameters that hold the text.
        TrackedEvents events = TrackedEvents.record();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        rate(activity, 2f);

        // Two stars must open no store page, only the Feedback dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Fragment feedback = activity.getSupportFragmentManager().findFragmentByTag("Feedback");
        assertTrue(feedback instanceof FeedbackDialogFragment);
        ((EditText) feedback.requireView().findViewById(R.id.feedback_edit_text)).setText("Icons too small");
        feedback.requireView().findViewById(R.id.feedback_button).performClick();
        idle();

        assertEquals("Icons too small", events.await("ratings_feedback").getQueryParameter("user_feedback"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Feedback"));
    }

    @Test
    public void rateUsDialogInAnRxActivityHandsOnFeedbackAndRating() {
        RxActivity activity = Robolectric.buildActivity(RxActivity.class).setup().get();
        RateUsDialogFragment dialog = RateUsDialogFragment.Companion.create().get();
        List<String> calls = new ArrayList<>();
        dialog.setOnRateUsDialogListener(new RateUsDialogFragment.OnRateUsDialogListener() {
            @Override
            public void onRateUsDialogPositive() {
                calls.add("rate");
            }

            @Override
            public void onRateUsDialogNegative(String feedback) {
                calls.add("feedback:" + feedback);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "rate_us");
        idle();
        View root = dialog.getDialog().findViewById(R.id.fl_fragment_dialog_rate_us_root);

        root.findViewById(R.id.cv_fragment_dialog_rate_us_negative).performClick();
        // Idling one second lets any delayed work after the negative click run before the feedback
        // panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, root.findViewById(R.id.cl_fragment_dialog_rate_us_feedback).getVisibility());
        // Sending empty feedback must not reach the listener.
        root.findViewById(R.id.cv_fragment_dialog_rate_us_feedback_send).performClick();
        assertTrue(calls.isEmpty());
        ((EditText) root.findViewById(R.id.et_fragment_dialog_rate_us_feedback)).setText("More themes");
        root.findViewById(R.id.cv_fragment_dialog_rate_us_feedback_send).performClick();

        root.findViewById(R.id.cv_fragment_dialog_rate_us_rate).performClick();
        // Both callbacks arrive in click order, and the dialog must not be cancelable.
        assertEquals(List.of("feedback:More themes", "rate"), calls);
        assertFalse(dialog.isCancelable());
    }
}
