package com.baidu.tvsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.rootv.app.Host;
import com.baidu.safehttp.httpdns.DnsBinderFetcher;
import com.baidu.tvsafe.dnsprotection.IDnsprotectionInterface;
import com.baidu.tvsafe.dnsprotection.SafehttpBridgeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bridge provider through which SafeHttp reaches the DNS protection switch. */
@RunWith(RobolectricTestRunner.class)
public class DnsprotectionBridgeServiceTest {

    @After
    public void tearDown() {
        Host.endProcess();
    }

    @Test
    public void handsSafeHttpTheProtectionSwitchForItsSelectionOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new process has no binder yet.
        DnsprotectionBridgeService.binder = null;
        Host.bindable(app, SafehttpBridgeService.class);
        String authority = app.getPackageName() + ".DnsprotectionBridgeService";
        Robolectric.setupContentProvider(DnsprotectionBridgeService.class, authority);
        Uri uri = Uri.parse("content://" + authority + "/main");

        // Asked as SafeHttp's DnsBinderFetcher asks; until the bridge has bound, the answer is none.
        final Cursor[] answer = new Cursor[1];
        assertTrue(Host.await(10, () -> (answer[0] = app.getContentResolver()
                .query(uri, new String[]{"main"}, "dns_main_binder", null, null)) != null));
        IDnsprotectionInterface protection = IDnsprotectionInterface.Stub.asInterface(
                DnsBinderFetcher.DnsBinderCursor.getBinder(answer[0]));
        assertEquals("protection is off in a new app", 2, protection.getState());
        assertNull(app.getContentResolver().query(uri, new String[]{"main"}, "main_binder", null, null));
    }
}
