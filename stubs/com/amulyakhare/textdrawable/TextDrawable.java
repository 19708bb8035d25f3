// Replacement for TextDrawable (com.amulyakhare, not served): a round ShapeDrawable in the given colour with the text drawn centred on it.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class TextDrawable extends ShapeDrawable {
    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int borderThickness;

    private TextDrawable(String text, int color, int borderThickness) {
        super(new OvalShape());
        this.text = text != null ? text : "";
        this.borderThickness = borderThickness;
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        borderPaint.setColor(Color.rgb((int) (Color.red(color) * 0.9f), (int) (Color.green(color) * 0.9f),
                (int) (Color.blue(color) * 0.9f)));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        if (borderThickness > 0) {
            float inset = borderThickness / 2f;
            canvas.drawOval(r.left + inset, r.top + inset, r.right - inset, r.bottom - inset, borderPaint);
        }
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint);
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    /**
     * Only the oval shape and border width can be configured here; the library's builder also
     * offers text colour, font, font size, upper-casing and rect or round-rect shapes.
     */
    public static final class Builder {
        private int borderThickness;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder withBorder(int thickness) {
            borderThickness = thickness;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public IBuilder round() {
            int thickness = borderThickness;
            return (text, color) -> new TextDrawable(text, color, thickness);
        }
    }
}
