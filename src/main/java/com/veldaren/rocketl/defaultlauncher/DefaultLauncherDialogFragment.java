/*
 * A full-screen, non-cancelable dialog that asks the user to make the app the default launcher and
 * reports the user's choice through OnDefaultChoiceListener and analytics events. onCreateDialog
 * removes the title bar, onStart stretches the window with a transparent background, and
 * onActivityCreated sets its animation. For the email flavour, OK leaves the dialog open; onResume
 * then marks the email walkthrough complete and dismisses it. The messenger flavour gets its own
 * button text, title and title slide-in animation.
 */
package com.veldaren.rocketl.defaultlauncher;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zaldario.sms.R;
import com.veldaren.rocketl.LauncherAppState;
import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.veldaren.rocketl.util.LauncherUtils;
import com.veldaren.rocketl.util.Utils;

public class DefaultLauncherDialogFragment extends DialogFragment{
    Button cancelButton, okButton;
    TextView titleTv;
    /**
     * May stay null; both click handlers check it before use.
     */
    OnDefaultChoiceListener defaultChoiceListener;
    /**
     * Kept only in memory and not saved to the instance state, so it starts false again if the
     * fragment is recreated.
     */
    private Boolean okButtonClicked = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog gets content, which is why it happens right
        // after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so the window changes
        // are skipped then.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside touches cannot dismiss the dialog; only the two buttons close
        // it.
        setCancelable(false);

        LauncherAppState.getInstance().getExperimentManager();

        View defaultLauncherView = inflater.inflate(R.layout.layout_default_launcher_mh, container, false);

        titleTv = defaultLauncherView.findViewById(R.id.default_text);
        cancelButton = defaultLauncherView.findViewById(R.id.default_cancel);
        okButton = defaultLauncherView.findViewById(R.id.default_ok);

        Utils.trackEvent("default_dialog_prompt_shown");
        if (LauncherUtils.isMessengerLauncher()) {
            Utils.trackEvent("default_dialog_prompt_shown_new_mh");
        } else {
            Utils.trackEvent("default_dialog_prompt_shown");
        }

        // messenger default prompt dialog test
        if (LauncherUtils.isMessengerLauncher()) {
            okButton.setText("Make Default");
            // Applies only to the messenger flavour; other flavours keep the layout's own text.
            titleTv.setText("Make " + getString(R.string.app_name) + "\nyour default launcher!");
        }

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (defaultChoiceListener != null) {
                    defaultChoiceListener.onDefaultSelected();
                }

                if (LauncherUtils.isMessengerLauncher()) {
                    Utils.trackEvent("default_dialog_set_tapped_new_mh");
                } else {
                    Utils.trackEvent("default_dialog_set_tapped");
                }

                // The email flavour stays open here and is closed in onResume once okButtonClicked
                // is set.
                if (!LauncherUtils.isEmailLauncher()) {
                    dismissAllowingStateLoss();
                }

                okButtonClicked = true;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (LauncherUtils.isMessengerLauncher()) {
                    Utils.trackEvent("default_dialog_cancel_tapped_new_mh");
                } else {
                    Utils.trackEvent("default_dialog_set_cancel_tapped");
                }

                // The listener is told before the dialog is dismissed.
                if (defaultChoiceListener != null) {
                    defaultChoiceListener.onDismiss();
                }
                dismissAllowingStateLoss();
            }
        });

        return defaultLauncherView;
    }

    @Override
    public void onResume() {
        // Acts only if OK was tapped earlier, and it runs before super.onResume.
        if (LauncherUtils.isEmailLauncher() && okButtonClicked) {
            SettingsItemPresenter.getInstance(getContext()).setEmailDefaultWalkthroughCompleted();
            dismissAllowingStateLoss();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (LauncherUtils.isMessengerLauncher()) {
            // titleTv was assigned in onCreateView, which runs before this callback, so it is set
            // here.
            titleTv.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right));
        }
    }

    public void setDefaultChoiceListener(OnDefaultChoiceListener listener) {
        this.defaultChoiceListener = listener;
    }

    public interface OnDefaultChoiceListener {
        void onDefaultSelected();

        void onDismiss();
    }
}
