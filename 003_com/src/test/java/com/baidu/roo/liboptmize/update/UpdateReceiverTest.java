package com.baidu.roo.liboptmize.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.hive.OTAReportLib;
import com.baidu.hive.Reporter;
import com.baidu.rootv.app.SignedApk;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update result's product, package and signature checks. */
@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent deliver(String productId, String path) {
        Bundle data = new Bundle();
        data.putInt(UpdateReceiver.DAISHU_RESULT_BUNDLE_CODE, 0);
        data.putString(UpdateReceiver.DAISHU_RESULT_BUNDLE_PRODUCTID, productId);
        data.putString(UpdateReceiver.DAISHU_RESULT_BUNDLE_PATH, path);
        new UpdateReceiver().onReceive(app, new Intent("ota.daishu.result.broadcast.action")
                .putExtra(UpdateReceiver.DAISHU_RESULT_BUNDLE, data));
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void onlyThisProductsPackageSignedAsThisAppIsHandedOn() throws Exception {
        Reporter.getInstance().init(app, false, new OTAReportLib());
        File dir = Files.createTempDirectory("update").toFile();
        File ours = SignedApk.make(app, dir, "maker");
        File foreign = SignedApk.make(app, dir, "other");
        SignedApk.appSignedAs(app, ours);
        SignedApk.parsesAt(app, ours, ours.getPath());
        SignedApk.parsesAt(app, foreign, foreign.getPath());
        shadowOf(app).clearStartedServices();

        assertNull("signed by another key", deliver(UpdateReceiver.getUpdateProductId(), foreign.getPath()));
        assertNull("another product", deliver("another", ours.getPath()));
        Intent handed = deliver(UpdateReceiver.getUpdateProductId(), ours.getPath());
        assertEquals(AppUpdateIntentService.class.getName(), handed.getComponent().getClassName());
        assertEquals(ours.getPath(), handed.getStringExtra(UpdateReceiver.DAISHU_RESULT_BUNDLE_PATH));
    }
}
