/*
 * Paints a background span with color 0, which is fully transparent in Android's ARGB ints. It
 * reports a do-nothing style as its underlying span instead of itself.
 */
package androidx.textclassifier.widget;

import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;

final class ToolbarController$BackgroundSpan extends BackgroundColorSpan {
    /**
     * One shared instance serves every span. Its updateDrawState leaves the paint untouched, so
     * drawing through the underlying style changes nothing.
     */
    private static final CharacterStyle NON_PARCELABLE_UNDERLYING = new CharacterStyle() {
        @Override
        public void updateDrawState(final TextPaint tp) {
        }
    };
    
    // Reports a style that is not parcelable as the underlying span.
    @Override
    public CharacterStyle getUnderlying() {
        return ToolbarController$BackgroundSpan.NON_PARCELABLE_UNDERLYING;
    }

    protected ToolbarController$BackgroundSpan() {
        super(0);
    }
}
