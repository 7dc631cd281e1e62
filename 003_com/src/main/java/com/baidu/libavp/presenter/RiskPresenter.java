package com.baidu.libavp.presenter;

import com.baidu.libavp.ui.receiver.UninstallReceiver;
import com.baidu.libavp.view.RiskLayout;
import com.baidu.security.avp.api.model.AvpScanResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the risky results of a scan (every level other than 1) on the risk layout and follows
 * their uninstalls: an uninstalled app leaves the list, and the screen hears when none is left.
 *
 * @param <V> the risk layout
 */
public class RiskPresenter<V extends RiskLayout> implements UninstallReceiver.CallBack {

    /**
     * Told, on the main thread, when the last risky app has been uninstalled.
     */
    public interface Callback {
        void onRisksCleared();
    }

    private final V view;
    private final WeakReference<Callback> callbackRef;
    private final int receiverKey = System.identityHashCode(this);
    private final List<AvpScanResult> risks = new ArrayList<>();
    private int scanned;

    public RiskPresenter(V view, Callback callback) {
        this.view = view;
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * Shows the risky ones among the results; the scanned count is the size of the whole list.
     */
    public void showResults(List<AvpScanResult> results) {
        synchronized (risks) {
            risks.clear();
            for (AvpScanResult result : results) {
                if (result.getLevel() != 1) {
                    risks.add(result);
                }
            }
            scanned = results.size();
            view.showRisks(new ArrayList<>(risks), scanned);
        }
        UninstallReceiver.getInstance().register(receiverKey, view.getContext().getApplicationContext(), this);
    }

    /**
     * Stops following uninstalls.
     */
    public void destroy() {
        UninstallReceiver.getInstance().unregister(receiverKey);
    }

    @Override
    public void uninstall(String pkgName) {
        boolean cleared;
        synchronized (risks) {
            boolean removed = false;
            Iterator<AvpScanResult> it = risks.iterator();
            while (it.hasNext()) {
                if (pkgName.equals(it.next().getPkgName())) {
                    it.remove();
                    removed = true;
                }
            }
            if (!removed) {
                return;
            }
            view.showRisks(new ArrayList<>(risks), scanned);
            cleared = risks.isEmpty();
        }
        Callback callback = callbackRef.get();
        if (cleared && callback != null) {
            callback.onRisksCleared();
        }
    }
}
