/*
 * Main-thread step after the Wi-Fi security event. It shows the collected text and reports it with
 * any DNS note, shows the Wi-Fi result from bit 0x20, starts the internet animation, and wakes the
 * thread waiting in waitForNetEnv.
 */
package com.baidu.libnetutil.diagnosis.presenter;

import com.baidu.libnetutil.diagnosis.view.DiagnosisView;
import com.baidu.report.ReportHelp;

class WifiResultTask implements Runnable {
    final DiagnosisCheckTask task;
    final StringBuilder builder;

    WifiResultTask(DiagnosisCheckTask task, StringBuilder builder) {
        this.task = task;
        this.builder = builder;
    }

    @Override
    public void run() {
        synchronized (task.presenter.lock) {
            String naDns = "";
            // The DNS note only goes into the report; with no Wi-Fi text and notFakeDns true,
            // nothing is reported.
            if (!task.presenter.notFakeDns) {
                naDns = " 当前网络DNS被劫持";
            }
            if (task.presenter.viewRef == null || task.presenter.viewRef.get() == null) {
                return;
            }
            if (builder.length() > 0) {
                // deleteCharAt drops the trailing 、 in place, so the report below gets the trimmed
                // text as well.
                task.presenter.viewRef.get().setWifiDisplay(builder.deleteCharAt(
                        builder.length() - 1).toString());
                ReportHelp.INSTANCE.reportResultDiaNet(builder.toString() + naDns);
            } else {
                if (!task.presenter.notFakeDns) {
                    ReportHelp.INSTANCE.reportResultDiaNet(naDns);
                }
            }

            task.presenter.viewRef.get().setImageViewState(DiagnosisView.State.CHECK_WIFI,
                    task.presenter.stateCode.getLogicalResult(0x20));
            task.presenter.viewRef.get().setStartAnim(DiagnosisView.State.CHECK_CONN_INTERNET);
            // 4 is View.INVISIBLE, which hides the checking text shown by waitForNetEnv.
            task.presenter.viewRef.get().showCheckingText(4);
            task.presenter.lock.notifyAll();
        }
    }

}
