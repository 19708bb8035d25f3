/*
 * Binds the launcher configuration settings layout to typed view fields. inflate builds the view
 * tree from the layout and passes its LinearLayout root to the private constructor. The
 * constructor looks up the toolbar and each text view and clipboard icon once by id. Callers then
 * read those fields and getRoot. The lookups happen only at construction, so the fields keep
 * pointing at the views of that one inflation.
 */
package com.rm.core_settings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zaldario.sms.R;

/**
 * View binding of fragment_settings_launcher_config.xml, written as the view binding generator
 * would.
 */
public final class FragmentSettingsLauncherConfigBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final Toolbar securitySettingsToolbar;
    @NonNull public final TextView appCodeTv;
    @NonNull public final ImageView appCodeClipboard;
    @NonNull public final TextView appNameTv;
    @NonNull public final ImageView appNameClipboard;
    @NonNull public final TextView publisherIdTv;
    @NonNull public final ImageView pubidClipboard;
    @NonNull public final TextView userclassTv;
    @NonNull public final ImageView userclassClipboard;
    @NonNull public final TextView uuidTv;
    @NonNull public final ImageView uuidClipboard;

    /**
     * Each field is a lookup by id under the root. The text views and clipboard icons come in
     * pairs, one pair for each shown id: app code, app name, publisher id, userclass and uuid.
     */
    private FragmentSettingsLauncherConfigBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        securitySettingsToolbar = rootView.findViewById(R.id.security_settings_toolbar);
        appCodeTv = rootView.findViewById(R.id.app_code_tv);
        appCodeClipboard = rootView.findViewById(R.id.app_code_clipboard);
        appNameTv = rootView.findViewById(R.id.app_name_tv);
        appNameClipboard = rootView.findViewById(R.id.app_name_clipboard);
        publisherIdTv = rootView.findViewById(R.id.publisher_id_tv);
        pubidClipboard = rootView.findViewById(R.id.pubid_clipboard);
        userclassTv = rootView.findViewById(R.id.userclass_tv);
        userclassClipboard = rootView.findViewById(R.id.userclass_clipboard);
        uuidTv = rootView.findViewById(R.id.uuid_tv);
        uuidClipboard = rootView.findViewById(R.id.uuid_clipboard);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingsLauncherConfigBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the parent only supplies layout params, then adds
        // the root by hand. When attachToParent is true the parent must be non-null, since addView
        // is called on it.
        View root = inflater.inflate(R.layout.fragment_settings_launcher_config, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast holds only while the layout's root element is a LinearLayout.
        return new FragmentSettingsLauncherConfigBinding((LinearLayout) root);
    }
}
