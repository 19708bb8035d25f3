/*
 * Subclasses register subscriptions with addDisposable. onDestroy disposes them all before the
 * superclass runs, so no result reaches the views of a finished screen.
 */
package com.veldaren.rocketl.base;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * An activity whose subscriptions end with it.
 */
public class RxActivity extends AppCompatActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
