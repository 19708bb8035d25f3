/*
 * Abstract overlay that subclasses attach to an Android View, then show or hide.
 */
package com.garrobex.mobile.sdk;

import android.view.View;

public abstract class AdOverlay {

    public abstract void attachTo(View view);

    public abstract void show();

    public abstract void hide();
}
