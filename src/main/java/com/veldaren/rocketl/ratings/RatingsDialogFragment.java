/*
 * Shows a non-cancelable five-star rating dialog and routes the user by the chosen stars: four or
 * five open the app's store page, and one to three open FeedbackDialogFragment instead.
 * onCreateView stores the bar, button and label in fields and installs a first button handler and
 * the rating-bar listener. Each accepted rating change replaces the button's click handler through
 * linkUserToStore with the new star count. The host is told of every dismissal when it implements
 * OnRatingsDialogListener.
 */
package com.veldaren.rocketl.ratings;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.facebook.appevents.AppEventsLogger;
import com.zaldario.sms.R;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.util.Utils;

import java.util.Objects;

public class RatingsDialogFragment extends DialogFragment {
    private RatingBar ratingBar;
    private Button ratingButton;
    private TextView ratingTextView;
    private boolean createFeedbackDialog = false;
    /**
     * Set in onAttach only if the host implements the interface. Otherwise it stays null and
     * onDismiss skips the callback.
     */
    private OnRatingsDialogListener ratingsDialogListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnRatingsDialogListener) {
            ratingsDialogListener = (OnRatingsDialogListener) context;
        }
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This must be requested before the dialog has content, which is why it happens here
        // rather than in onCreateView.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Wraps the window to the layout and clears the default background, so only the
            // inflated layout is drawn.
            Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // safety check
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // Applies the animation style to the dialog window. This step is skipped when the window
        // is missing.
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_rating_dialog, container, false);
        ratingBar = view.findViewById(com.veldaren.rocketl.R.id.rating_rb);
        ImageView exitView = view.findViewById(com.veldaren.rocketl.R.id.rating_exit_iv);
        ratingButton = view.findViewById(com.veldaren.rocketl.R.id.rating_btn);
        ratingTextView = view.findViewById(com.veldaren.rocketl.R.id.rating_tv);

        setCancelable(false);

        exitView.setOnClickListener(v -> {
            Utils.trackEvent("ratings_dialog_exit", getActivity(), false);
            dismissAllowingStateLoss();
        });

        // Until the user touches the bar, the button acts on the bar's initial rating rounded to
        // an integer. For example, an initial 0 rounds to 0, which is 3 or below, so a tap opens
        // the feedback dialog.
        linkUserToStore(ratingButton, Math.round(ratingBar.getRating()));
        ratingBarChange();
        return view;
    }

    private void ratingBarChange() {
        // The setRating calls below fire this listener again with fromUser false, so the fromUser
        // check keeps those programmatic changes from re-entering the switch.
        ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (fromUser) {
                // Snaps partial stars up to whole ones: a drag to 2.5 becomes 3, and 3.1 becomes
                // 4.
                ratingBar.setRating((float) Math.ceil(rating));

                // This tests the original rating, so a drag to 0 (ceil 0) is raised to 1 and the
                // switch sees 1 star. No rating below one star survives.
                if (rating < 1) {
                    ratingBar.setRating(1);
                }

                // Cases 1 to 3 share the low-rating button text and cases 4 and 5 share the
                // high-rating text. Each case re-binds the button to its star count, and only 5
                // stars also logs a Facebook app event.
                switch ((int) Math.ceil(ratingBar.getRating())) {
                    case 1:
                        ratingButton.setText(getActivity().getApplicationContext().getResources()
                                .getString(R.string.rating_button_bad));
                        ratingTextView.setText(getActivity().getApplicationContext().getResources()
                                .getString(R.string.rating_one_star));
                        linkUserToStore(ratingButton, 1);
                        break;
                    case 2:
                        ratingButton.setText(getActivity().getApplicationContext().getResources()
                                .getString(R.string.rating_button_bad));
                        ratingTextView.setText(getActivity().getApplicationContext().getResources()
                                .getString(R.string.rating_two_star));
                        linkUserToStore(ratingButton, 2);
                        break;
                    case 3:
                        ratingButton.setText(getActivity().getApplicationContext().getResources()
                                .getString(R.string.rating_button_bad));
                        ratingTextView.setText(getActivity().getApplicationContext().getResources()
                                .getString(R.string.rating_three_stars));
                        linkUserToStore(ratingButton, 3);
                        break;
                    case 4:
                        ratingButton.setText(getActivity().getApplicationContext().getResources()
                                .getString(R.string.rating_button_good));
                        ratingTextView.setText(getActivity().getApplicationContext().getResources()
                                .getString(R.string.rating_four_stars));
                        linkUserToStore(ratingButton, 4);
                        break;
                    case 5:
                        AppEventsLogger.newLogger(LauncherApp.application).logEvent("ratings_dialog_stars_5");
                        ratingButton.setText(getActivity().getApplicationContext().getResources()
                                .getString(R.string.rating_button_good));
                        ratingTextView.setText(getActivity().getApplicationContext().getResources()
                                .getString(R.string.rating_five_stars));
                        linkUserToStore(ratingButton, 5);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Replaces the button's click listener with one that captures this rating, so the last call
     * wins. A tap logs ratings_dialog_stars_ plus the rating, then sends ratings above 3 to the
     * store and 3 and below to the feedback dialog.
     */
    private void linkUserToStore(Button button, int rating) {
        button.setOnClickListener(v -> {
            Utils.trackEvent("ratings_dialog_stars_" + rating, getActivity(), false);
            if (rating > 3) {
                try {
                    // Tries the store app through the market scheme first. If no activity handles
                    // it, the ActivityNotFoundException branch opens the same details page over
                    // http.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getApplicationContext().getPackageName())));
                } finally {
                    // Runs on both paths. It also runs when the fallback startActivity itself
                    // throws, and in that case the exception still propagates after the dismissal.
                    dismissAllowingStateLoss();
                }
            } else {
                createFeedbackDialog = true;
                DialogFragment feedbackDialog = new FeedbackDialogFragment();
                feedbackDialog.setCancelable(true);

                // The cast requires an AppCompatActivity host. The feedback dialog is shown on
                // that host's support fragment manager, with a tag from a string resource, before
                // this dialog is dismissed.
                AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                feedbackDialog.show(appCompatActivity.getSupportFragmentManager(),
                        appCompatActivity.getApplicationContext().getResources().getString(R.string.settings_pref_feedback));

                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Called on every dismissal, including the store and feedback paths, not only when the
        // exit icon is used.
        if (ratingsDialogListener != null) {
            ratingsDialogListener.onRatingsDialogDismissed();
        }
    }

    public interface OnRatingsDialogListener {
        void onRatingsDialogDismissed();
    }
}
