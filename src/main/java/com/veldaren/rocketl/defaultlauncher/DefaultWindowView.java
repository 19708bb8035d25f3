/*
 * A floating view for the set-default steps overlay that inflates float_default_window_view into
 * itself. On each measure it forces its width to exactly the display width and passes the height
 * spec through unchanged. Both drag-listener callbacks have empty bodies, so sticking or
 * dismissing the alert does nothing here.
 */
package com.veldaren.rocketl.defaultlauncher;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zaldario.sms.R;
import com.veldaren.rocketl.windowalert.WindowAlert;
import com.veldaren.rocketl.windowalert.WindowAlertService;

public class DefaultWindowView extends FrameLayout implements WindowAlertService.OnWindowAlertDragListener {
    public DefaultWindowView(Context context) {
        super(context);

        init(context);
    }

    void init(Context context) {
        // attachToRoot is true, so the inflated layout becomes this view's child.
        LayoutInflater.from(context).inflate(R.layout.float_default_window_view, this, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(point.x, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onAlertSticked(WindowAlert alert, int position) {

    }

    @Override
    public void onAlertDismissed(WindowAlert alert) {

    }
}
