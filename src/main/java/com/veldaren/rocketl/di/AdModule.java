/*
 * Holds an optional Placement; the no-argument constructor leaves it null.
 */
package com.veldaren.rocketl.di;

import com.veldaren.rocketl.ads.Placement;

public class AdModule {
    private Placement placement = null;

    public AdModule() {

    }

    public AdModule(Placement placement) {
        this.placement = placement;
    }

}
