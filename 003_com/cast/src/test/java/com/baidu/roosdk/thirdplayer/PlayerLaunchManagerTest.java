package com.baidu.roosdk.thirdplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.baidu.roosdk.SharedPreferenceUtil;
import com.baidu.rootv.CastTestApp;
import com.baidu.stubserver.UpdateServer;

import java.io.IOException;
import java.io.File;
import java.math.BigInteger;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A phone asks the TV (UDP 51541, command 2) to play a video in a partner's player app that is not
 * installed: the launcher downloads the app's package that the update server lists, checks it and
 * starts the installer; once Android reports the package added, the partner app plays the video.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerLaunchManagerTest {

    /** Its MD5 begins with a zero, as one package's in sixteen does. */
    private static final byte[] PACKAGE = "the bee player's package, given".getBytes(StandardCharsets.UTF_8);

    private final Application app = RuntimeEnvironment.getApplication();
    private final String updateServer = System.getProperty("roo.update.server");
    private final List<String> answers = new ArrayList<>();
    private UpdateServer server;
    private DatagramSocket phone;

    @Before
    public void start() throws IOException {
        server = UpdateServer.start();
        System.setProperty("roo.update.server", server.getUrl());
        phone = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    }

    @After
    public void stop() {
        if (updateServer == null) {
            System.clearProperty("roo.update.server");
        } else {
            System.setProperty("roo.update.server", updateServer);
        }
        server.stop();
        phone.close();
    }

    /**
     * The update server lists the bee player's package with this MD5, as one of the important
     * (pre-downloaded) first ones or not; the renderer service starts, and the launcher, which asks
     * the server every 5 s, has the list.
     */
    private void listBee(int important, String md5) throws IOException {
        server.putFile("bee-1.apk", PACKAGE);
        server.setResult("thirdpkg", "{\"important\":" + important + ",\"leave\":0,\"cooperation\":[{\"type\":\"bee\",\"name\":\"蜜蜂视频\","
                + "\"pkgname\":\"cn.beevideo\",\"url\":\"" + server.getFileUrl("bee-1.apk") + "\",\"md5\":\"" + md5 + "\",\"size\":1}]}");
        CastTestApp.dlna.create().startCommand(0, 1);
        assertTrue(CastTestApp.await(12, () -> !SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.ThirdPlayerInfo, "").isEmpty()));
        assertTrue(CastTestApp.ping(phone, 51541, 10));
    }

    private static String md5() throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(PACKAGE)));
    }

    private void playOnBee() throws Exception {
        JSONObject info = new JSONObject().put("partner", "bee").put("videoid", "42").put("videodramaid", "3");
        String video = new JSONObject().put("msg", "playCooperationVideo").put("info", info).toString();
        answers.add(CastTestApp.ask(phone, 51541, new JSONObject().put("id", 2).put("msg", video).toString(), 100));
    }

    /** Runs the main looper, keeping what the phone is told, until done holds or seconds pass. */
    private boolean until(int seconds, BooleanSupplier done) {
        return CastTestApp.await(seconds, () -> {
            try {
                String answer;
                while ((answer = CastTestApp.receive(phone, 1)) != null) {
                    answers.add(answer);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return done.getAsBoolean();
        });
    }

    private boolean told(String part) {
        return answers.stream().anyMatch(answer -> answer != null && answer.contains(part));
    }

    @Test
    public void downloadsAnAbsentPartnerPlayerAndInstallsIt() throws Exception {
        listBee(0, md5());
        playOnBee();
        Intent[] install = new Intent[1];
        assertTrue(until(15, () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().getPath().endsWith("/bee.apk"));
        assertArrayEquals(PACKAGE, Files.readAllBytes(new File(app.getFilesDir(), "bee.apk").toPath()));
        assertTrue(until(15, () -> told("\"state\":5")));
        assertTrue(told("{\"id\":2,\"msg\":\"finish:-1\"}"));

        // The user installs the package once the launcher listens for it.
        assertTrue(until(5, () -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(receiver -> receiver.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED))));
        PackageInfo bee = new PackageInfo();
        bee.packageName = "cn.beevideo";
        shadowOf(app.getPackageManager()).installPackage(bee);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cn.beevideo")));
        Intent[] play = new Intent[1];
        assertTrue(until(15, () -> (play[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals("com.mipt.videohj.intent.action.VOD_PLAY_ACTION", play[0].getAction());
        assertEquals("42", play[0].getStringExtra("extra_video_id"));
        assertEquals("2", play[0].getStringExtra("extra_drama_index"));
    }

    @Test
    public void aPackageWhoseMd5DiffersIsNotInstalled() throws Exception {
        listBee(0, "00000000000000000000000000000000");
        playOnBee();
        assertTrue(answers.toString(), until(15, () -> told("\"state\":2")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPartnerVideoWithoutItsPathOrWithABadEpisodeLeavesTheCastWorking() throws Exception {
        for (String partner : new String[] {"com.ktcp.video", "cn.beevideo"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = partner;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        CastTestApp.dlna.create().startCommand(0, 1);
        assertTrue(CastTestApp.ping(phone, 51541, 10));
        String yst = new JSONObject().put("msg", "playCooperationVideo").put("info", new JSONObject().put("partner", "yst")).toString();
        CastTestApp.ask(phone, 51541, new JSONObject().put("id", 2).put("msg", yst).toString(), 100);
        assertTrue(CastTestApp.ping(phone, 51541, 5));

        JSONObject info = new JSONObject().put("partner", "bee").put("videoid", "42").put("videodramaid", "x");
        String bee = new JSONObject().put("msg", "playCooperationVideo").put("info", info).toString();
        CastTestApp.ask(phone, 51541, new JSONObject().put("id", 2).put("msg", bee).toString(), 100);
        Intent[] play = new Intent[1];
        assertTrue(until(15, () -> (play[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals("42", play[0].getStringExtra("extra_video_id"));
        assertNull(play[0].getStringExtra("extra_drama_index"));
    }

    @Test
    public void theRendererPreDownloadsAnImportantPartnerPlayer() throws Exception {
        // The TV has 4 MB free for packages.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024, 1024, 1024);
        String md5 = md5();
        listBee(1, md5);
        assertTrue(until(15, () -> PreCollector.INSTANCE.hasThePkg("bee", md5)));
    }
}
