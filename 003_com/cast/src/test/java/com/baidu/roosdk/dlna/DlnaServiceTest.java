package com.baidu.roosdk.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.baidu.roosdk.ModelHelper;
import com.baidu.roosdk.ijkplayer.IjkPlayerActivity;
import com.baidu.rootv.CastTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The DLNA renderer (DlnaService, started as RooApp has Android start it) on loopback, driven by
 * jUPnP's own control point: it is found, given a URI and played, which opens IjkPlayerActivity;
 * pause, seek and stop reach that player and the position comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaServiceTest {

    private static final String VIDEO = "http://127.0.0.1/v.mp4";
    private static final String DIDL = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
            + "<item id=\"1\" parentID=\"0\" restricted=\"0\"><dc:title>Film</dc:title>"
            + "<res protocolInfo=\"http-get:*:video/mp4:*\">" + VIDEO + "</res>"
            + "<upnp:class>object.item.videoItem</upnp:class></item></DIDL-Lite>";

    private final Application app = RuntimeEnvironment.getApplication();
    private UpnpService controlPoint;
    private RemoteDevice renderer;
    private Service<?, ?> avTransport;

    @Before
    public void findRenderer() {
        CastTestApp.dlna.create().startCommand(0, 1);
        controlPoint = new UpnpServiceImpl(new AndroidUpnpServiceImpl.AndroidUpnpServiceConfiguration());
        controlPoint.startup();
        controlPoint.getControlPoint().search(1);
        CastTestApp.await(20, () -> {
            for (RemoteDevice device : controlPoint.getRegistry().getRemoteDevices()) {
                if (device.getType().getType().equals("RooMediaRender")) {
                    renderer = device;
                }
            }
            return renderer != null;
        });
        assertNotNull("no renderer found", renderer);
        avTransport = renderer.findService(new UDAServiceType("AVTransport"));
    }

    @After
    public void stopControlPoint() {
        controlPoint.shutdown();
    }

    /** Runs an AVTransport action of instance 0 with the given inputs (name, value, ...). */
    private ActionInvocation call(String action, String... inputs) {
        return call(0, action, inputs);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private ActionInvocation call(int instance, String action, String... inputs) {
        ActionInvocation invocation = new ActionInvocation(avTransport.getAction(action));
        invocation.setInput("InstanceID", String.valueOf(instance));
        for (int i = 0; i < inputs.length; i += 2) {
            invocation.setInput(inputs[i], inputs[i + 1]);
        }
        new ActionCallback.Default(invocation, controlPoint.getControlPoint()).run();
        return invocation;
    }

    private String state() {
        return call("GetTransportInfo").getOutput("CurrentTransportState").toString();
    }

    @Test
    public void castsAVideoThatPausesSeeksAndStops() {
        assertEquals(ModelHelper.getDeviceBrand(), renderer.getDetails().getFriendlyName());
        assertNull(call("SetAVTransportURI", "CurrentURI", VIDEO, "CurrentURIMetaData", DIDL).getFailure());
        assertNull(call("Play", "Speed", "1").getFailure());
        Intent[] started = new Intent[1];
        assertTrue(CastTestApp.await(5, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(new ComponentName(app, IjkPlayerActivity.class), started[0].getComponent());
        assertEquals(VIDEO, started[0].getDataString());
        assertEquals("video", started[0].getStringExtra("type"));

        ActivityController<IjkPlayerActivity> player = Robolectric.buildActivity(IjkPlayerActivity.class, started[0]).setup();
        // The player plays once it is prepared.
        assertTrue(CastTestApp.await(5, () -> "PLAYING".equals(state())));

        assertNull(call("Pause").getFailure());
        assertEquals("PAUSED_PLAYBACK", state());
        assertNull(call("Seek", "Unit", "REL_TIME", "Target", "00:01:30").getFailure());
        assertEquals("00:01:30", call("GetPositionInfo").getOutput("RelTime").toString());

        assertNull(call("Stop").getFailure());
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void refusesAnUnknownInstanceAndSeekMode() {
        assertEquals(718, call(8, "Play", "Speed", "1").getFailure().getErrorCode());
        assertEquals(710, call("Seek", "Unit", "TRACK_NR", "Target", "2").getFailure().getErrorCode());
        assertFalse(CastTestApp.await(1, () -> shadowOf(app).getNextStartedActivity() != null));
    }
}
