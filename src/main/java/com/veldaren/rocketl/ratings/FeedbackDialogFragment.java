/*
 * Shows a no-title dialog with a transparent background where the user types free-text feedback,
 * which is then passed to the analytics helper in Utils. The dialog is built in onCreateDialog,
 * sized in onStart, and its view and click handlers are wired in onCreateView. Both the exit icon
 * and the send button end by dismissing it with state loss allowed.
 */
package com.veldaren.rocketl.ratings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zaldario.sms.R;
import com.veldaren.rocketl.util.Utils;

import java.util.HashMap;
import java.util.Objects;

import me.drakeet.support.toast.ToastCompat;

public class FeedbackDialogFragment extends DialogFragment {
    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested here, before the dialog gets any content, or
        // the platform throws.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Wrap-content size and a transparent window background let the inflated layout set
            // the visible shape instead of the default dialog frame.
            Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_feedback_dialog, container, false);
        Button button = view.findViewById(com.veldaren.rocketl.R.id.feedback_button);
        ImageView exitView = view.findViewById(com.veldaren.rocketl.R.id.exit_dialog);
        EditText feedbackEditText = view.findViewById(com.veldaren.rocketl.R.id.feedback_edit_text);

        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        // Back presses and outside taps no longer close the dialog. This runs when the view is
        // built, after any setCancelable call the caller made before show, so this setting takes
        // effect last.
        setCancelable(false);

        exitView.setOnClickListener(v -> {
            Utils.trackEvent("ratings_dialog_exit_feedback", getActivity(), false);
            dismissAllowingStateLoss();
        });
        button.setOnClickListener(v -> {
            HashMap<String, String> extras = new HashMap<>();
            String userFeedback = feedbackEditText.getText().toString();

            // Only a completely empty string counts as empty, so whitespace-only text is sent as
            // feedback. In both branches the dialog is dismissed below.
            if (userFeedback.equals("")) {
                ToastCompat.makeText(getActivity(), "Empty feedback", 0).show();
                Utils.trackEvent("empty_feedback", getActivity());
            } else {
                extras.put("user_feedback", userFeedback);
                Utils.trackEvent("ratings_feedback", getActivity(), "feedback_received", extras, false);
            }

            dismissAllowingStateLoss();
        });
        return view;
    }
}
