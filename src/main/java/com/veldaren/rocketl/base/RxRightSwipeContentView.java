/*
 * Subclasses register subscriptions with addDisposable, and all of them are disposed in
 * onDetachedFromWindow. Because clear() keeps the container usable, unlike dispose(), a page that
 * is attached again can add new subscriptions and have them disposed at the next detach.
 */
package com.veldaren.rocketl.base;

import android.content.Context;
import android.util.AttributeSet;

import com.veldaren.rocketl.customcontent.RightSwipeContentView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A right-swipe page whose subscriptions end when it leaves the window.
 */
public abstract class RxRightSwipeContentView extends RightSwipeContentView {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public RxRightSwipeContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDetachedFromWindow() {
        disposables.clear();
        super.onDetachedFromWindow();
    }
}
