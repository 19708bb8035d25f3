/*
 * Callback that ignores every event and every error it receives.
 */
package com.garrobex.mobile.sdk;

public final class NoOpListener implements Callback2 {

    @Override
    public void onEvent(Object received) {
    }

    @Override
    public void onError(HttpException error) {
    }

}
