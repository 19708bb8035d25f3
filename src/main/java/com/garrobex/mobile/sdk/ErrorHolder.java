/*
 * Mutable holder for a single ErrorState reference, null until assigned.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.ErrorState;

final public  class ErrorHolder  {
    public ErrorState errorState;
}
