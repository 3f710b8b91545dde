/*
 * Gives fragments a presenter from createPresenter, bound to the fragment and context in onCreate
 * and unbound in onDestroy; mPresenter is usable only between those two calls.
 */
package com.camera.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.camera.presenter.BasePresenter;

/**
 * Base of the fragments with a presenter: it is created and bound in onCreate, before the
 * subclass's own onCreate body runs, and unbound in onDestroy.
 */
public abstract class MvpBaseFragment<V, T extends BasePresenter<V>> extends BaseFragment {
    /** Set by a message tab while it is in delete mode; MsgActivity reads and clears it. */
    public static boolean isDelete = false;
    /** Set while the 433 pairing screens are open. */
    protected static boolean isMatchCode = false;

    /**
     * Null before onCreate, so field initializers and constructors must not use it.
     */
    protected T mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        mPresenter.bindView(this, context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unBindView();
    }

    /**
     * Called once per onCreate and must not return null, since bindView is called on the result at
     * once.
     */
    protected abstract T createPresenter();
}
