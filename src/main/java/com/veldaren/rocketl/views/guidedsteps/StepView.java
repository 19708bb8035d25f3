/*
 * Draws a horizontal row of dots, one per entry in steps, joined by line segments and labelled
 * with that entry's text underneath. setSteps resets progress to the first dot, go moves
 * currentStep within the list and done toggles the all-reached state. Each of these calls
 * invalidate, so onDraw repaints from currentStep and done. onMeasure sizes the height from radius
 * and the text size, and takes the width from the parent.
 */
package com.veldaren.rocketl.views.guidedsteps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zaldario.sms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of step dots joined by a line. Steps before the current one are done, the current one is
 * drawn larger; done(true) marks every step done.
 */
public class StepView extends View {
    private final List<String> steps = new ArrayList<>();
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 5dp in pixels, for example 10px at density 2. Lines are then 5px wide and the current dot
     * has a 15px radius.
     */
    private final float radius;
    private int currentStep;
    private boolean done;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 5 * getResources().getDisplayMetrics().density;
        donePaint.setColor(ContextCompat.getColor(context, R.color.step_view_done));
        todoPaint.setColor(ContextCompat.getColor(context, R.color.step_view_todo));
        todoPaint.setStrokeWidth(radius / 2);
        donePaint.setStrokeWidth(radius / 2);
        textPaint.setColor(ContextCompat.getColor(context, R.color.step_view_done));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSteps(List<String> steps) {
        this.steps.clear();
        // The labels are copied into the view's own list, so later changes to the caller's list
        // are not drawn until setSteps is called again.
        this.steps.addAll(steps);
        currentStep = 0;
        done = false;
        invalidate();
    }

    public int getStepCount() {
        return steps.size();
    }

    /**
     * Moves to the given step, kept within the steps set.
     */
    public void go(int step, boolean animate) {
        // With no steps there is no valid index, so currentStep and the animation are left alone.
        if (steps.isEmpty()) return;
        // Out-of-range steps are clamped. With 3 steps, go(5) gives 2 and go(-1) gives 0.
        currentStep = Math.max(0, Math.min(step, steps.size() - 1));
        if (animate) {
            // The view jumps to 60% alpha and fades back to full over 200 ms.
            setAlpha(0.6f);
            animate().alpha(1f).setDuration(200).start();
        }
        invalidate();
    }

    public void done(boolean isDone) {
        done = isDone;
        // done(false) clears the flag but leaves currentStep where done(true) put it.
        if (isDone && !steps.isEmpty()) currentStep = steps.size() - 1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots sit 2 radii down and text baselines sit 3 radii below that, so 6 radii plus the
        // text size leaves one radius under the text. With radius 10 and text 24px, that is 84px.
        int desiredHeight = (int) (radius * 6 + textPaint.getTextSize());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = steps.size();
        if (count == 0) return;
        float cy = radius * 2;
        // The ends are inset by 2 radii so the enlarged current dot (1.5 radii) fits. For example,
        // width 300, no padding and radius 10 give left 20 and right 280; with 3 steps the gap is
        // 130.
        float left = getPaddingLeft() + radius * 2;
        float right = getWidth() - getPaddingRight() - radius * 2;
        float gap = count > 1 ? (right - left) / (count - 1) : 0;
        for (int i = 0; i < count; i++) {
            // A single dot is centred and, since gap is 0 and i is the last index, gets no line.
            float cx = count > 1 ? left + gap * i : getWidth() / 2f;
            boolean reached = done || i <= currentStep;
            if (i < count - 1) {
                // The segment after dot i is done-coloured once i is before the current step, or
                // when everything is done.
                canvas.drawLine(cx, cy, cx + gap, cy, (done || i < currentStep) ? donePaint : todoPaint);
            }
            canvas.drawCircle(cx, cy, (i == currentStep && !done) ? radius * 1.5f : radius, reached ? donePaint : todoPaint);
            String label = steps.get(i);
            // Null or blank labels draw no text, but their dot is still placed.
            if (label != null && !label.trim().isEmpty()) {
                canvas.drawText(label, cx, cy + radius * 3 + textPaint.getTextSize(), textPaint);
            }
        }
    }
}
