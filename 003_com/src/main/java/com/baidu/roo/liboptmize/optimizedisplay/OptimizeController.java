/*
 * Singleton that drives the optimization sequence shown on the optimize screen. init keeps the
 * callback weakly, attaches a regulation display as a fixer, and subscribes the round view on the
 * main thread to an Observable of FixEvents built from this controller. Each OptimizeItemView
 * registers on attach, which creates a RestoreDisplay keyed by view id and attaches it as a fixer.
 * When attachFixer reports the expected count, restoreConduct links the displays into a chain and
 * starts repair and the worker thread. quitOpt cancels the displays, releases fixers and stops
 * that thread.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import com.baidu.clean.ProcessScanEntry;
import com.baidu.clean.TrashScanEntry;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.checkbehavior.InOrderProc;
import com.baidu.roo.liboptmize.checkbehavior.ScanTask;
import com.baidu.roo.liboptmize.checkbehavior.StoppableThread;
import com.baidu.roo.liboptmize.checkbehavior.TaskContainer;
import com.baidu.roo.liboptmize.fakefixer.RegulerFixer;
import com.baidu.roo.liboptmize.risksdisplay.RegulationOptimizationCheckEntry;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public enum OptimizeController {
    instance;

    /**
     * Held weakly, so this singleton, which outlives the activity, does not keep it reachable.
     */
    WeakReference<OptimizeStatusCallback> weakCallback;

    /**
     * Maps a view id to its display. Registering the same id again replaces the earlier entry.
     */
    Map<Integer, RestoreDisplay> seqShow;
    RestoreDisplay regulation;

    /**
     * Started by restoreConduct and cancelled by quitOpt when it is non-null.
     */
    StoppableThread scanThread;

    /**
     * RestoreDisplay.onNext pushes scoreup FixEvents through this emitter.
     */
    ObservableEmitter<FixEvent> emitter;

    OptimizeController() {
        seqShow = new HashMap<>();
    }


    public void init(OptimizeView view, OptimizeStatusCallback callback) {
        // weakView.get() below cannot be null yet, because the view parameter still holds the view
        // strongly.
        WeakReference<OptimizeView> weakView = new WeakReference<OptimizeView>(view);
        weakCallback = new WeakReference<OptimizeStatusCallback>(callback);
        this.regulation = new RestoreDisplay();
        // The regulation display becomes the head of the chain that restoreConduct builds.
        TaskContainer.instance.attachFixer(RegulerFixer.class.getName(), RegulationOptimizationCheckEntry.class.getName(), regulation);
        Observable<FixEvent> warnings = Observable.create(new ControllerEmitterSubscriber(this));
        // FixEvents are switched to the main thread before OptimizeView.onNext sees them.
        warnings.observeOn(AndroidSchedulers.mainThread()).subscribe(weakView.get());
    }

    void quitOpt() {
        if (this.regulation != null) {
            this.regulation.cancel();
        }
        for (Map.Entry<Integer, RestoreDisplay> showEntry : seqShow.entrySet()) {
            showEntry.getValue().cancel();
        }
        TaskContainer.instance.releaseFixer();
        if (scanThread != null) scanThread.cancel();
    }

    void restoreConduct() {
        // Chains displays with setSuffix, starting at regulation. Trash and process are linked
        // only when their scanner reports a risk; otherwise their view is hidden. Example: trash
        // without risk and process with risk gives regulation → process → remaining items, with
        // trash hidden. A missing scanner returns early, so nothing starts.
        InOrderProc last = this.regulation;
        ScanTask scanTask = TaskContainer.instance.getScanner(TrashScanEntry.class.getName());
        RestoreDisplay trash = seqShow.get(R.id.trash_clean);
        if (scanTask == null) return;
        if (scanTask.isRisk()) {
            last.setSuffix(trash);
            last = trash;
        } else {
            trash.hideView();
        }
        scanTask = TaskContainer.instance.getScanner(ProcessScanEntry.class.getName());
        RestoreDisplay proc = seqShow.get(R.id.process_clean);
        if (scanTask == null) return;
        if (scanTask.isRisk()) {
            last.setSuffix(proc);
            last = proc;
        } else {
            proc.hideView();
        }
        // Every registry id from index 2 onward is linked unconditionally, in registry order.
        for (int id_idx = 2; id_idx < OptimizeItemRegistry.itemIds.size(); id_idx++) {
            Integer id = OptimizeItemRegistry.itemIds.get(id_idx);
            InOrderProc sameLevel = seqShow.get(id);
            last.setSuffix(sameLevel);
            last = sameLevel;
        }

        // Repair starts with an achievement listener before the worker thread is created and
        // started.
        TaskContainer.instance.runRepair(new AchieveEventListener(this));
        scanThread = new OptimizeWorkerThread(this);
        scanThread.start();
    }

    public void register(OptimizeItemView view) {
        int viewId = view.getId();
        RestoreDisplay display = new RestoreDisplay();
        seqShow.put(viewId, display);
        display.bindView(view);
        int resume = TaskContainer.instance.attachFixer(OptimizeItemRegistry.fixerClassNames.get(viewId), OptimizeItemRegistry.entryClassNames.get(viewId), display);
        // restoreConduct runs only when attachFixer returns one more than the number of registry
        // ids; with 5 ids that is 6.
        if (resume == OptimizeItemRegistry.itemIds.size() + 1) {
            restoreConduct();
        }
    }

}
