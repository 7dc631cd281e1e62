/*
 * Defines the scan screen's presenter and view roles; SpeedScanPresenter calls init when scanning
 * starts and updateValueText each tick.
 */
package com.baidu.libnetutil.speed;

import com.baidu.libnetutil.BasePresenter;
import com.baidu.libnetutil.BaseView;

public interface SpeedScanContract {

    interface Presenter extends BasePresenter {

    }

    interface View extends BaseView<Presenter> {

        void init();

        void updateValueText(String value, int time);
    }
}
