/*
 * A full-screen, transparent dialog inflated from dialog_launcher_loading, with no title, that the
 * user cannot cancel. It keeps its context as a listener when that context implements
 * FirstLaunchProgressListener. It calls onFirstLaunchComplete on every dismiss while attached. The
 * listener is dropped on detach, so a dismiss after detaching notifies no one.
 */
package com.veldaren.rocketl.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zaldario.sms.R;

/**
 * Full-screen "setting up your home screen" dialog, shown while the launcher model loads for the
 * first time. The host removes it when binding ends and hears of it through
 * FirstLaunchProgressListener.
 */
public class LauncherLoadingDialog extends DialogFragment {
    /**
     * The tag under which the dialog is added, so the fragment manager can find the instance
     * later.
     */
    public static final String FRAGMENT_TAG = "launcher_loading_dialog";
    private FirstLaunchProgressListener listener;

    public interface FirstLaunchProgressListener {
        void onFirstLaunchComplete();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface gets no callback, and no error is raised.
        if (context instanceof FirstLaunchProgressListener) {
            listener = (FirstLaunchProgressListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must be called before the dialog's content is set, and here the dialog
        // has only just been created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses and taps outside the dialog do not close it, so only a programmatic dismiss
        // ends it and triggers the callback.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Size and background are set on the window once the dialog is starting. MATCH_PARENT
            // together with a transparent background lets the inflated layout fill the whole
            // screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_launcher_loading, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismiss counts as completion, including one the host makes for any other reason.
        if (listener != null) {
            listener.onFirstLaunchComplete();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
