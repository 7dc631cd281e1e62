package com.baidu.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Process;

import com.baidu.common.file.SPUtil;
import com.baidu.hive.OTAReportLib;
import com.baidu.hive.Reporter;
import com.baidu.ned.TrashScanCallback;
import com.baidu.roo.liboptmize.checkbehavior.DisplayCallback;
import com.baidu.roo.liboptmize.checkbehavior.InOrderProc;
import com.baidu.roo.liboptmize.checkbehavior.TaskContainer;
import com.baidu.rootv.app.Host;
import com.baidu.tvshield.ac.TVH;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The clean binder behind CleanBridgeProvider, as the home screen's trash item and its fixer use it. */
@RunWith(RobolectricTestRunner.class)
public class CleanBridgeProviderTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // What RooApp does in a consented run of the process that holds the clean binder.
        TVH.init(app, "YOUR_TVH_APP_ID", "YOUR_TVH_APP_KEY", 1);
        Reporter.getInstance().init(app, false, new OTAReportLib());
        Host.signed(app);
        SPUtil.put(app, "totalCleanedSize", 0L);
    }

    /** Records the events of one trash scan. */
    static class ScanEvents extends TrashScanCallback.Stub {
        final List<String> events = new ArrayList<>();
        volatile long end = -1;

        @Override
        public void basicTypes(int i, long l, boolean b, float f, double d, String s) {
        }

        @Override
        public void onTrashScanEnd(long size) {
            events.add("end");
            end = size;
        }

        @Override
        public void onTrashScanError() {
            events.add("error");
        }

        @Override
        public void onTrashScanPath(String path) {
            events.add(path);
        }

        @Override
        public void onTrashScanSize(long cache, long apk, long uninstall, long app, long sys) {
        }

        @Override
        public void onTrashScanStart() {
            events.add("start");
        }

        @Override
        public void onTrashScanUpdate(int percent) {
        }
    }

    @Test
    public void aCallerSignedWithAnotherKeyIsRefused() throws Exception {
        File temp = Host.write(new File(Environment.getExternalStorageDirectory(), "tmp/a.tmp"), 2048);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.tv";
        other.signatures = new Signature[]{new Signature("308201aa30820113a003020102")};
        shadowOf(app.getPackageManager()).installPackage(other);
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), "com.other.tv");
        ScanEvents refused = new ScanEvents();
        CleanServiceConnectionMgr.INSTANCE.scanTrash(app, "main_selection", refused);

        Host.signed(app);
        ScanEvents accepted = new ScanEvents();
        CleanServiceConnectionMgr.INSTANCE.scanTrash(app, "main_selection", accepted);
        Host.await("the app's own scan ends", 15, () -> accepted.end >= 0);

        assertTrue(refused.events.isEmpty());
        assertEquals("start", accepted.events.get(0));
        assertTrue(accepted.events.toString(), accepted.events.contains(temp.getPath()));
        assertEquals(2048, accepted.end);
    }

    @Test
    public void theHomeTrashItemFlagsTheTrashAndItsFixerCleansIt() throws Exception {
        File temp = Host.write(new File(Environment.getExternalStorageDirectory(), "download/tmp/part.tmp"), 3 * 1024 * 1024);
        InOrderProc display = new InOrderProc() {
            @Override
            protected void onCancel() {
            }

            @Override
            protected void onReset() {
            }

            @Override
            protected void work() {
            }

            @Override
            protected void onFinish() {
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        TaskContainer.instance.clearScanner();
        TaskContainer.instance.releaseFixer();
        TaskContainer.instance.registerScanner(TrashScanEntry.class.getName(), display, 20000);
        TaskContainer.instance.attachFixer(TrashCleanTask.class.getName(), TrashScanEntry.class.getName(), display);
        List<String> messages = new ArrayList<>();
        TaskContainer.instance.runScan(new DisplayCallback() {
            @Override
            public void onMessage(String message) {
                messages.add(message);
            }

            @Override
            public void endDisplay() {
            }
        });
        TrashScanEntry entry = (TrashScanEntry) TaskContainer.instance.getScanner(TrashScanEntry.class.getName());
        Host.await("the trash item finds the trash", 15, entry::isRisk);
        assertEquals("存在垃圾文件", entry.getRiskTitle());
        assertTrue(messages.toString(), messages.contains("正在扫描" + temp.getPath()));

        List<String> achieved = new ArrayList<>();
        TaskContainer.instance.runRepair((type, message) -> achieved.add(type + " " + message));
        Host.await("the fixer cleans", 15, () -> !achieved.isEmpty());
        assertEquals("trashac 为您释放3.0MB空间，已累计清理3.0MB", achieved.get(0));
        assertFalse(temp.exists());
        assertFalse(entry.isRisk());
        TaskContainer.instance.clearScanner();
        TaskContainer.instance.releaseFixer();
    }
}
