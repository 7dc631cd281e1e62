/*
 * Defines the result screen's presenter and view roles; the view's Callback.click is implemented
 * by NetSpeedActivity and set on the view by SpeedResultPresenter's constructor.
 */
package com.baidu.libnetutil.speed;

import com.baidu.libnetutil.BasePresenter;
import com.baidu.libnetutil.BaseView;

public interface SpeedResultContract {

    interface Presenter extends BasePresenter {

    }

    interface View extends BaseView<Presenter> {

        interface Callback {
            void click();
        }

        void updateSpeedValue(String speedValue, String speedText);

        void setNetDisconnectedText(String errorMessage);

        void setCallback(Callback callback);
    }
}
