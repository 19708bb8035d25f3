/*
 * Immutable description of an overlay alert, assembled through Builder. Builder starts with
 * dismissable, draggable and optional set to true, and with duration and position at 0. build
 * rejects a missing view, and otherwise copies every setting into the final fields of a new
 * WindowAlert.
 */
package com.veldaren.rocketl.windowalert;

import android.content.Context;
import android.view.View;

/**
 * A view shown over other apps by WindowAlertService, with how it may be moved, closed and how
 * long it stays.
 */
public class WindowAlert {
    private final Context context;
    private final String id;
    private final View view;
    private final boolean dismissable;
    private final boolean draggable;
    private final boolean optional;
    private final int duration;
    private final int x;
    private final int y;

    /**
     * Values are copied at build time, so setter calls on the builder afterwards do not reach an
     * alert already built.
     */
    private WindowAlert(Builder builder) {
        context = builder.context;
        id = builder.id;
        view = builder.view;
        dismissable = builder.dismissable;
        draggable = builder.draggable;
        optional = builder.optional;
        duration = builder.duration;
        x = builder.x;
        y = builder.y;
    }

    public Context getContext() {
        return context;
    }

    public String getId() {
        return id;
    }

    public View getView() {
        return view;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /**
     * An optional alert is left out while another alert is on screen.
     */
    public boolean isOptional() {
        return optional;
    }

    /**
     * Milliseconds the alert stays; 0 keeps it until it is removed.
     */
    public int getDuration() {
        return duration;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Context and id are fixed by the constructor; every other setting has a default and may be
     * skipped.
     */
    public static class Builder {
        private final Context context;
        private final String id;
        private View view;
        private boolean dismissable = true;
        private boolean draggable = true;
        private boolean optional = true;
        /**
         * Left at 0 unless set, which per getDuration keeps the alert until it is removed.
         */
        private int duration;
        private int x;
        private int y;

        public Builder(Context context, String id) {
            this.context = context;
            this.id = id;
        }

        public Builder setDismissable(boolean dismissable) {
            this.dismissable = dismissable;
            return this;
        }

        public Builder setDraggable(boolean draggable) {
            this.draggable = draggable;
            return this;
        }

        public Builder setOptional(boolean optional) {
            this.optional = optional;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Both coordinates are set together; when never called, they stay 0.
         */
        public Builder setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public WindowAlert build() {
            // The view is the one setting without a default, so building fails here rather than
            // producing an alert with nothing to show.
            if (view == null) {
                throw new IllegalStateException("A window alert needs a view");
            }
            return new WindowAlert(this);
        }
    }
}
