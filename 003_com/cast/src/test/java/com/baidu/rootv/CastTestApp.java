package com.baidu.rootv;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.capture.CaptureManager;
import com.baidu.capture.CaptureResultService;
import com.baidu.common.file.SPUtil;
import com.baidu.roosdk.SdkCoreFactory;
import com.baidu.roosdk.SharedPreferenceUtil;
import com.baidu.roosdk.api.RooHttpServer;
import com.baidu.roosdk.dlna.DlnaService;
import com.baidu.roosdk.ijkplayer.IjkPlayerActivity;
import com.baidu.roosdk.server.udp.UdpServerHelper;
import com.baidu.roosdk.speech.SpeechView;
import com.baidu.roosdk.thirdplayer.PreCollector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.jupnp.UpnpService;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The Cast app's RooApp as the tests run it (robolectric.properties names it), with what Android
 * does and Robolectric does not. RooApp binds DlnaService, which Android creates in the :remote
 * process: the binding gets that service's binder; the test creates the service when it needs it
 * running (dlna.create()). Robolectric keeps the app's statics from one test to the next, where
 * Android starts a new process: the UDP and HTTP servers and the UPnP stack that the previous
 * test's DlnaService started are stopped first, so that this app's service starts its own, and what
 * the app's singletons keep (preferences, the listeners of the phone's input, the speech overlay,
 * the views attached for capture, the partner packages to pre-download) starts anew. UPnP stays on loopback (roo.upnp.loopback).
 */
public class CastTestApp extends RooApp {

    static {
        System.setProperty("roo.upnp.loopback", "true");
    }

    /** The DlnaService that this app is bound to; create() runs it. */
    public static ServiceController<DlnaService> dlna;

    @Override
    public void onCreate() {
        endProcess();
        dlna = Robolectric.buildService(DlnaService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DlnaService.class),
                dlna.get().onBind(null));
        super.onCreate();
    }

    /** Ends what the last test's process left: its servers and the singletons' state. */
    private static void endProcess() {
        SPUtil.interProcessStorage = null;
        try {
            set(SharedPreferenceUtil.INSTANCE, "init", false);
            ((Map<?, ?>) get(SharedPreferenceUtil.INSTANCE, "values")).clear();
            ((List<?>) get(SdkCoreFactory.getInstance(), "listeners")).clear();
            set(SpeechView.INSTANCE, "toast", null);
            CaptureManager.instance.detachView();
            set(PreCollector.INSTANCE, "all", null);
            ((Map<?, ?>) get(PreCollector.INSTANCE, "mDownloadTasks")).clear();
            if (dlna != null) {
                Field upnp = AndroidUpnpServiceImpl.class.getDeclaredField("upnpService");
                upnp.setAccessible(true);
                if (upnp.get(dlna.get()) != null) {
                    ((UpnpService) upnp.get(dlna.get())).shutdown();
                }
            }
            UdpServerHelper helper = UdpServerHelper.getInstance();
            for (String name : new String[]{"videoUdpService", "audioUdpService"}) {
                Object service = get(helper, name);
                if (service != null) {
                    set(service, "running", false);
                    DatagramSocket socket = (DatagramSocket) get(service, "socket");
                    if (socket != null) {
                        socket.close();
                    }
                    set(helper, name, null);
                }
            }
            RooHttpServer http = (RooHttpServer) get(helper, "httpServer");
            if (http != null) {
                http.stop();
                set(helper, "httpServer", null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until done holds, for at most
     * seconds; returns whether it holds.
     */
    public static boolean await(int seconds, BooleanSupplier done) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * What the renderer starts for a cast picture (PlayerManager.setURI with an image): the player
     * showing a picture of one colour, once it has faded in.
     */
    public static ActivityController<IjkPlayerActivity> castPicture(int color) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        File cast = new File(app.getFilesDir(), "cast.png");
        Bitmap picture = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(cast)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<IjkPlayerActivity> player = Robolectric.buildActivity(IjkPlayerActivity.class,
                new Intent(app, IjkPlayerActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(cast))
                        .putExtra("type", "image")).setup();
        ImageView screen = player.get().findViewById(com.baidu.roosdk.R.id.ijk_img);
        if (!await(5, () -> screen.getDrawable() != null)) {
            throw new IllegalStateException("the player shows no picture");
        }
        // The picture fades in over 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return player;
    }

    /** Runs CaptureResultService for the service start that waits next, if it is one, as Android would. */
    public static void runCaptureResult() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null && started.getComponent().getClassName().equals(CaptureResultService.class.getName())) {
            Robolectric.buildService(CaptureResultService.class, started).create().startCommand(0, 1);
        }
    }

    /** The view shown in its own window (an overlay or float) that holds the view with this id, or null. */
    public static View window(int id) {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Starts the renderer service and returns a phone's socket on the loopback address once the
     * service's command port (UDP 51541 or 51542) answers it.
     */
    public static DatagramSocket phone(int port) throws IOException {
        dlna.create().startCommand(0, 1);
        DatagramSocket phone = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        if (!ping(phone, port, 10)) {
            phone.close();
            throw new IllegalStateException("the command port " + port + " does not answer");
        }
        return phone;
    }

    /**
     * Sends the datagram from socket to 127.0.0.1:port, as the phone does, and returns the answer
     * that comes within timeoutMs, or null.
     */
    public static String ask(DatagramSocket socket, int port, String json, int timeoutMs) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
        return receive(socket, timeoutMs);
    }

    /**
     * Pings the command port (UDP 51541 or 51542) from socket until it answers, for at most
     * seconds: the service binds its port on a thread of its own. Returns whether it answered.
     */
    public static boolean ping(DatagramSocket socket, int port, int seconds) throws IOException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if ("{\"id\":0,\"msg\":null}".equals(ask(socket, port, "{\"id\":0}", 300))) {
                return true;
            }
        }
        return false;
    }

    /** The next datagram that reaches socket within timeoutMs, or null. */
    public static String receive(DatagramSocket socket, int timeoutMs) throws IOException {
        byte[] buffer = new byte[4096];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        socket.setSoTimeout(timeoutMs);
        try {
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        return new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    private static Object get(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
