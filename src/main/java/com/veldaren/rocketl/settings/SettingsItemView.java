/*
 * Shows one SettingsItemModel as a row with text and an optional icon. inflate creates the row
 * from item_settings, bind fills it in, and getItem returns the model that was last bound.
 */
package com.veldaren.rocketl.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldario.sms.R;

/**
 * A settings row: icon and text.
 */
public class SettingsItemView extends LinearLayout {
    private SettingsItemModel item;

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static SettingsItemView inflate(ViewGroup parent, boolean attachToRoot) {
        // The cast throws ClassCastException unless the root of item_settings is a
        // SettingsItemView.
        return (SettingsItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_settings, parent, attachToRoot);
    }

    public void bind(SettingsItemModel model) {
        item = model;
        ((TextView) findViewById(R.id.textView_settings_item)).setText(model.getText());
        ImageView imageView = findViewById(R.id.imageView_settings_item);
        // An icon resource of 0 means no icon: the image is not set and the view is GONE, so the
        // text takes up the space. Binding a model that has an icon makes the image visible again.
        if (model.getIconRes() != 0) {
            imageView.setImageResource(model.getIconRes());
        }
        imageView.setVisibility(model.getIconRes() != 0 ? VISIBLE : GONE);
    }

    public SettingsItemModel getItem() {
        return item;
    }
}
