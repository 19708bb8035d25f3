/*
 * Shows an item as a TextView, with its icon as the top compound drawable and its title as a label
 * of up to two centred white lines. Each applyFrom method picks the icon bitmap for its item type
 * and passes it to apply. apply stores the icon, sets the text, description and tag, and draws the
 * badge state. updateBadgeCount later redraws the badge from the item kept in the tag.
 */
package com.veldaren.rocketl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zaldario.sms.R;

/**
 * An icon with its label under it, as the home screen shows apps and shortcuts.
 */
public class BubbleTextView extends TextView {
    /**
     * The unbadged icon. Badges are drawn on copies, so this bitmap stays unchanged across
     * redraws.
     */
    private Bitmap mIcon;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InvariantDeviceProfile idp = LauncherAppState.getInstance().getInvariantDeviceProfile();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, idp.iconTextSize);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setMaxLines(2);
        setTextColor(Color.WHITE);
        setShadowLayer(2, 0, 1, Color.BLACK);
    }

    public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache) {
        apply(info, info.getIcon(iconCache));
    }

    public void applyFromApplicationInfo(AppInfo info) {
        apply(info, info.iconBitmap);
    }

    public void applyFromFolderInfo(FolderInfo info) {
        apply(info, Utilities.createIconBitmap(getResources().getDrawable(R.drawable.ic_folder, null), getContext()));
    }

    private void apply(ItemInfo info, Bitmap icon) {
        mIcon = icon;
        setText(info.title);
        setContentDescription(info.title);
        setTag(info);
        applyCompoundDrawables(info.badgeCount > 0);
    }

    public void updateBadgeCount() {
        // Reads the count from the ItemInfo that apply stored as the tag. A view without such a
        // tag drops its badge.
        applyCompoundDrawables(getTag() instanceof ItemInfo && ((ItemInfo) getTag()).badgeCount > 0);
    }

    /**
     * Puts the icon above the label, with a red dot in its corner when badged.
     */
    public void applyCompoundDrawables(boolean badged) {
        // Nothing is drawn until one of the apply methods has given an icon.
        if (mIcon == null) return;
        Bitmap icon = mIcon;
        if (badged) {
            // The copy is mutable ARGB_8888 so a canvas can draw on it. The source bitmap, which
            // can come from the icon cache, is left as it is.
            icon = mIcon.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            // A dot whose radius is a sixth of the width touches the top and right edges. For a
            // 144 px icon the radius is 24 and the centre is (120, 24).
            float radius = icon.getWidth() / 6f;
            new Canvas(icon).drawCircle(icon.getWidth() - radius, radius, radius, paint);
        }
        setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), icon), null, null);
    }
}
