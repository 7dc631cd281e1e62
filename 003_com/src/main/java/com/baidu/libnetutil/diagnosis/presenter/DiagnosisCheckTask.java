/*
 * Drives one diagnosis pass as a fixed chain of checks, each recorded as a bit in the presenter's
 * stateCode: router connection 0x1, Wi-Fi security 0x20 from the EventBus reply, internet 0x2,
 * router ping 0x4, DNS 0x10 and resource download 0x8. Between steps, the worker thread posts a
 * task to presenter.handler, and that task updates the view and calls notifyAll on presenter.lock.
 * A failed router or internet step ends the pass, because its UI task has already called
 * dispatchResult. Otherwise the pass ends with dispatchResult after the resource step.
 */
package com.baidu.libnetutil.diagnosis.presenter;

import android.view.View;

import com.baidu.common.log.BDLog;
import com.baidu.libnetutil.diagnosis.util.RouterInfoUtil;
import com.baidu.ned.NetEnvDetectService;
import com.baidu.ned.NetEnvIntentService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Runs the checks in order on a worker thread. Each step polls once a second until the flag is set
 * and the view animation has finished a turn, then posts a UI task and waits on lock. Public
 * because EventBus calls its subscriber method by reflection.
 */
public class DiagnosisCheckTask implements Runnable {
    final DiagnosisPresenter<?> presenter;

    DiagnosisCheckTask(DiagnosisPresenter<?> presenter) {
        this.presenter = presenter;
    }

    /**
     * Shows the checking text, subscribes this task to EventBus and starts NetEnvDetectService,
     * all under the lock, so the WifiResultTask posted from messageEventBus cannot notify before
     * the wait begins. On interrupt it restores the flag and returns; the next Thread.sleep in run
     * then throws at once and the pass ends.
     */
    private void waitForNetEnv() {
        synchronized (presenter.lock) {
            if (presenter.viewRef != null && presenter.viewRef.get() != null) {
                presenter.viewRef.get().showCheckingText(View.VISIBLE);
                EventBus.getDefault().register(this);
                NetEnvDetectService.startService(presenter.viewRef.get().getContext());
            }
            try {
                presenter.lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * ASYNC mode delivers on an EventBus background thread. Unregistering first keeps a later
     * event from running this again. A parse failure leaves the text empty, so bit 0x20 passes.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void messageEventBus(NetEnvIntentService.NetEnvEvent netEnvEvent) {
        BDLog.d("DiagnosisPresenter", "messageEventBus comes");
        EventBus.getDefault().unregister(this);
        StringBuilder wifiSb = new StringBuilder();
        if (netEnvEvent != null) {
            try {
                JSONObject dataObj = (new JSONObject(netEnvEvent.netEnvInfo)).getJSONObject("datas");
                boolean isWifiEncrypt = dataObj.getBoolean("isWifiEncryption");
                // arr[1] and arr[2] are true when the JSON flags isWifiArpSafe and isWifiSSLSafe
                // are false.
                boolean isWifiArpSafe = !dataObj.getBoolean("isWifiArpSafe");
                boolean isWifiSSLSafe = !dataObj.getBoolean("isWifiSSLSafe");
                presenter.notFakeDns = dataObj.getBoolean("isNotFakeDNS");
                boolean[] arr = new boolean[]{
                        /* arr[0] */isWifiEncrypt,
                        /* arr[1] */ isWifiArpSafe,
                        /* arr[2] */ isWifiSSLSafe};
                // Appends the ARP text, the SSL text or both as one phrase; each ends in 、, which
                // WifiResultTask strips.
                if (arr[1] && arr[2]) {
                    wifiSb.append("当前网络正遭受ARP攻击、SSL攻击、");
                } else {
                    if (arr[1]) {
                        wifiSb.append("当前网络正遭受ARP攻击、");
                    } else {
                        if (arr[2]) {
                            wifiSb.append("当前网络正遭受SSL攻击、");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean checkResult = true;
        if (wifiSb.length() > 0) {
            checkResult = false;
        }
        presenter.stateCode.setLogicalState(0x20, checkResult);
        // Clears the animation flag so the internet step waits for the fresh animation turn that
        // WifiResultTask starts.
        presenter.stateCode.setViewRotateState(false);
        presenter.handler.post(new WifiResultTask(this, wifiSb));
    }

    @Override
    public void run() {
        // Each round sleeps one second and records whether the router link is up as 0x1. When the
        // link is up, it asks NetworkInfoUtil to probe, and the probe's callbacks set 0x2 and 0x8.
        // The probe starts again on every connected round until the animation turn ends.
        do {
            BDLog.i("DiagnosisPresenter", "check router connect");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            boolean isRouterConnected = false;
            if (presenter.viewRef != null && presenter.viewRef.get() != null) {
                isRouterConnected = RouterInfoUtil.getIsWifiOrEthernetConnected(presenter.viewRef.get().getContext());
            }
            presenter.stateCode.setLogicalState(0x1, isRouterConnected);
            if (isRouterConnected) {
                presenter.networkInfoUtil.isNetworkAvailable(presenter);
            }
        } while (!presenter.stateCode.checkLogicalState(0x1) || !presenter.stateCode.getViewRotateState());
        presenter.stateCode.setViewRotateState(false);

        // The post and the wait happen under the same lock the posted task takes, so its notify
        // cannot run before this wait.
        synchronized (presenter.lock) {
            // After waking, a failed router bit ends the pass, because RouterConnectTask has
            // already dispatched the result.
            presenter.handler.post(new RouterConnectTask(this));
            try {
                presenter.lock.wait();
                if (!presenter.stateCode.getLogicalResult(0x1)) {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
        waitForNetEnv();
        // Waits at most 30 one-second rounds. If 0x2 has no result by then, InternetConnectTask
        // marks it failed.
        int delayCount = 0;
        do {
            BDLog.i("DiagnosisPresenter", "check router connect network");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            delayCount++;
        } while ((!presenter.stateCode.checkLogicalState(0x2) || !presenter.stateCode.getViewRotateState()) && delayCount < 30);
        presenter.stateCode.setViewRotateState(false);
        //ping
        synchronized (presenter.lock) {
            presenter.handler.post(new InternetConnectTask(this));
            try {
                presenter.lock.wait();
                if (!presenter.stateCode.getLogicalResult(0x2)) {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        // Bit 0x4 comes from the ping runnable that InternetConnectTask started, which was built
        // with this same stateCode.
        do {
            BDLog.i("DiagnosisPresenter", "check router ping");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        } while (!presenter.stateCode.checkLogicalState(0x4) || !presenter.stateCode.getViewRotateState());
        presenter.stateCode.setViewRotateState(false);

        //dns
        synchronized (presenter.lock) {
            // A failed ping does not end the pass.
            presenter.handler.post(new RouterPingTask(this));
            try {
                presenter.lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        // The DNS step does not poll: after one second it copies notFakeDns, set by
        // messageEventBus, into 0x10.
        BDLog.i("DiagnosisPresenter", "check dns");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        presenter.stateCode.setLogicalState(0x10, presenter.notFakeDns);
        presenter.stateCode.setViewRotateState(false);

        synchronized (presenter.lock) {
            presenter.handler.post(new DnsCheckTask(this));
            try {
                presenter.lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        //resource
        do {
            BDLog.i("DiagnosisPresenter", "check router download resource");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        } while (!presenter.stateCode.checkLogicalState(0x8) || !presenter.stateCode.getViewRotateState());

        synchronized (presenter.lock) {
            presenter.handler.post(new ResourceCheckTask(this));
            try {
                presenter.lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        // All six bits are now recorded, and dispatchResult turns them into advice lines or the
        // all-right view.
        presenter.dispatchResult(presenter.stateCode);
    }


}
