package com.baidu.libavp.presenter;

import com.baidu.libavp.view.NoRiskLayout;

/**
 * Passes the buttons of the no-risk layout ("done", "check again") to the screen.
 *
 * @param <V> the no-risk layout
 */
public class NoRiskPresenter<V extends NoRiskLayout> {

    /**
     * Receives the button clicks of the no-risk layout.
     */
    public interface Callback extends NoRiskLayout.Callback {
    }

    private final V view;

    /**
     * The layout keeps the callback weakly, so the screen must outlive it.
     */
    public NoRiskPresenter(V view, Callback callback) {
        this.view = view;
        view.setCallBack(callback);
    }
}
