/*
 * Runs MainActivity under Robolectric against a local CmsServer subclass and checks that the app
 * registers, fetches its schedule, downloads the layout and media into wdbo or wdbo_1 under
 * external storage, and plays them. setUp writes two coloured PNGs and one layout into the cms
 * folder the server serves from. It also resets static fields of SoapUtils, Soap2Utils,
 * LocalBroadcastManager and AdApplication, so that no test sees state left by an earlier one. Each
 * test stores the CMS address and key through DataHelper before start builds the activity. The
 * server's recorded replies are then counted to tell which calls were made. Time is moved by
 * idling the main looper's clock, while CMS calls run on other threads, which is why waitFor polls
 * both real time and the looper.
 */
package com.thl.ad.wdbo;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cms.CmsServer;
import com.thl.ad.wdbo.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import www.thl.com.utils.DataHelper;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CmsSyncTest {
    /**
     * KEY is the server key given to CmsServer and stored as cms_pass. XLF is one region holding
     * two media: a.png for 2 seconds, then b.png for 3, so one full cycle lasts 5 seconds.
     */
    private static final String KEY = "k1", XLF = "<layout><region><media duration=\"2\"><options><uri>a.png</uri></options></media>"
            + "<media duration=\"3\"><options><uri>b.png</uri></options></media></region></layout>";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Downloads land in sd/wdbo (or sd/wdbo_1), and the server reads its files from sd/cms, so the
     * tests can compare the two byte for byte.
     */
    private final File sd = Environment.getExternalStorageDirectory(), folder = new File(sd, "cms");
    /**
     * Set only by tests that need a running server; tearDown stops it so its port is released.
     */
    private Cms cms;

    /**
     * The CMS stand-in, keeping its replies; with dotDot the files it lists get a "../" path; a
     * schedule without layouts names only a default one.
     */
    class Cms extends CmsServer {
        /**
         * Each reply body after rewriting, in arrival order; a copy-on-write list lets count
         * iterate while further replies are being added.
         */
        final List<String> replies = new CopyOnWriteArrayList<>();
        boolean dotDot;

        /**
         * Port 0 makes the system pick a free port, which tests read back with getListeningPort;
         * the server listens as soon as it is constructed, so the activity can be started right
         * after.
         */
        Cms(int port) throws Exception {
            super(port, folder, KEY);
            start();
        }

        @Override
        public Response serve(IHTTPSession s) {
            Response r = super.serve(s);
            // The "\A" delimiter makes Scanner return the whole body as one token; the original
            // data stream is consumed here, so a new response has to be built from the text.
            String t = new Scanner(r.getData(), "UTF-8").useDelimiter("\\A").next();
            // The SOAP payload carries XML escaped inside XML, hence the &quot; entities; for
            // example path=&quot;a.png becomes path=&quot;../a.png.
            if (dotDot) t = t.replace("path=&quot;", "path=&quot;../");
            // An empty schedule is turned into one naming d.xlf as its default file; no such file
            // is written to the served folder, so a sync against it still has no playable layout.
            t = t.replace("&lt;schedule/&gt;", "&lt;schedule&gt;&lt;default file=&quot;d.xlf&quot;/&gt;&lt;/schedule&gt;");
            replies.add(t);
            return newFixedLengthResponse(r.getStatus(), r.getMimeType(), t);
        }

        /**
         * Counts replies that contain s at least once, not the number of occurrences, so a reply
         * listing a name twice still adds 1.
         */
        int count(String s) {
            int n = 0;
            for (String t : replies) if (t.contains(s)) n++;
            return n;
        }
    }

    @Before
    public void setUp() throws Exception {
        // a device's storage folder never changes; here each test has its own
        set(SoapUtils.class, "path", sd);
        set(Soap2Utils.class, "path", sd);
        set(LocalBroadcastManager.class, "mInstance", null);
        // These statics are what the two-screen tests poll, so they must start empty in every
        // test.
        AdApplication.registerDisplay = AdApplication.registerDisplay2 = null;
        AdApplication.isHave = AdApplication.isHave2 = false;
        folder.mkdirs();
        // a.png is padded until its MD5 begins with 0, which md5OfLocalFileDecidesDownload needs
        // to check that the leading zero is kept.
        write(new File(folder, "a.png"), png(Color.RED, true));
        write(new File(folder, "b.png"), png(Color.BLUE, false));
        write(new File(folder, "l.xlf"), XLF.getBytes());
    }

    @After
    public void tearDown() {
        if (cms != null) cms.stop();
    }

    /**
     * A null target makes Field.set write the static field; setAccessible allows this for private
     * fields too.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void write(File f, byte[] b) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(b);
        }
    }

    private static String md5(byte[] b) throws Exception {
        // Signum 1 reads the digest as a positive number, and %032x pads it with zeros to 32 hex
        // digits, so a digest starting with byte 0x0a gives "0a…" and not "a…".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
    }

    /** An 8x8 PNG of one colour; zeroMd5: padded after its end until its MD5 starts with 0. */
    private static byte[] png(int color, boolean zeroMd5) throws Exception {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        // The do-while always appends at least one byte. When zeroMd5 is set, each extra byte
        // changes the digest, so roughly one try in sixteen ends the loop.
        do o.write(1); while (zeroMd5 && !md5(o.toByteArray()).startsWith("0"));
        return o.toByteArray();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due on the way.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Whether a thread is still in a CMS call (its reply not yet handed to the UI thread). */
    private static boolean syncing() {
        // Scans the live stack of every thread for a frame whose class name starts with
        // com.thl.ad.wdbo.Soap, which covers both SoapUtils and Soap2Utils.
        for (StackTraceElement[] st : Thread.getAllStackTraces().values())
            for (StackTraceElement e : st) if (e.getClassName().startsWith("com.thl.ad.wdbo.Soap")) return true;
        return false;
    }

    private static void waitFor(Callable<Boolean> c) throws Exception {
        // Up to 500 rounds of 20 ms, about 10 seconds of real time; each round runs due
        // main-looper tasks so that results posted from worker threads reach the UI.
        for (int i = 0; i < 500 && !c.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A timeout fails here, and the final idle runs whatever was posted just as the condition
        // turned true.
        assertTrue(c.call());
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the slideshow in v to show an image; its colour at the centre, RED or BLUE. */
    private static int at(View v, long time) throws Exception {
        // time is absolute on the looper clock, so consecutive calls advance only the remainder;
        // for example at(c, t + 1500) after at(c, t) idles about 1500 ms. A time already passed
        // idles 0.
        idle(Math.max(0, time - SystemClock.uptimeMillis()));
        return shown(v);
    }

    private static int shown(View v) throws Exception {
        // This relies on v's first child being a group whose first child is the ImageView.
        ImageView iv = (ImageView) ((ViewGroup) ((ViewGroup) v).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            // The view is drawn into a bitmap and its centre pixel is sampled. A transparent pixel
            // means nothing is drawn yet; otherwise RED is returned when the red channel exceeds
            // blue, else BLUE.
            int p = b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
            if (Color.alpha(p) > 0) return Color.red(p) > Color.blue(p) ? Color.RED : Color.BLUE;
            // A drawable that is set but not yet opaque is still fading in, which needs looper
            // time; with no drawable the image is still loading, which needs real time.
            if (iv.getDrawable() != null) idle(50); // let its fade-in run
            else Thread.sleep(20);
        }
        throw new AssertionError("no image shown");
    }

    /**
     * Kept so destroyedScreensPollNoMore can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> main;

    private MainActivity start(int port, String pass) {
        // Written before the activity is built, so it finds them when it starts.
        DataHelper.setStringSF(app, "cms_url", "http://127.0.0.1:" + port);
        DataHelper.setStringSF(app, "cms_pass", pass);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    private static int freePort() throws Exception {
        // Binds a port and closes it again, giving a port on which nothing listens; tests use it
        // as an unreachable CMS or bind a Cms to it later.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    private void listed(String key) throws Exception {
        // Written into the served folder, one key per line. HARDWAREKEY alone lets the main screen
        // through, while the _1 screen stays awaiting authorisation, as
        // statusDialogShowsBothScreens shows.
        write(new File(folder, "displays.txt"), key.getBytes());
    }

    @Test
    public void cachedProgrammePlaysEachImageForItsDuration() throws Exception {
        // With every file already in wdbo, the programme plays from cache although the CMS port is
        // unreachable.
        for (String f : new String[]{"a.png", "b.png", "l.xlf"}) write(new File(sd, "wdbo/" + f), read(new File(folder, f)));
        DataHelper.setStringSF(app, "layout", "l.xlf");
        // Taken before start, so every checkpoint is measured from the moment the activity was
        // started.
        long t = SystemClock.uptimeMillis();
        View c = start(freePort(), KEY).findViewById(R.id.llt_context);
        assertEquals(View.VISIBLE, c.getVisibility());
        // Trace through XLF: a.png from 0 to 2 s (red at 0 and 1.5 s), b.png from 2 to 5 s (blue
        // at 2.1 and 4.5 s), then the cycle restarts (red at 5.1 s).
        assertEquals(Color.RED, at(c, t));
        assertEquals(Color.RED, at(c, t + 1500));
        assertEquals(Color.BLUE, at(c, t + 2100));
        assertEquals(Color.BLUE, at(c, t + 4500));
        assertEquals(Color.RED, at(c, t + 5100));
    }

    @Test
    public void noCachedProgrammeHidesContentAndShowsDownloadDialog() throws Exception {
        // Both an empty layout setting and a named layout with no files in wdbo count as no cached
        // programme.
        for (String layout : new String[]{"", "l.xlf"}) {
            DataHelper.setStringSF(app, "layout", layout);
            int shown = ShadowDialog.getShownDialogs().size();
            MainActivity a = start(freePort(), KEY);
            assertEquals(View.GONE, a.findViewById(R.id.llt_context).getVisibility());
            // Exactly one new dialog per start, compared against the count before it.
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressBarDialog);
        }
    }

    @Test
    public void cmsSyncRegistersDownloadsAndPlays() throws Exception {
        cms = new Cms(0);
        MainActivity a = start(cms.getListeningPort(), KEY);
        View tip = a.findViewById(R.id.llt_tip), c = a.findViewById(R.id.llt_context);
        // The first reply comes back for a display not yet listed; the tip must show the display
        // name and key so they can be entered on the server.
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        String text = ((TextView) a.findViewById(R.id.tv_tip)).getText().toString();
        assertTrue(text, text.contains(SoapUtils.DISPLAYNAME) && text.contains(SoapUtils.HARDWAREKEY));
        listed(SoapUtils.HARDWAREKEY);
        // With one reply in 29 s and a second after 30 s, registration is retried every 30 seconds
        // while the display waits.
        idle(29000);
        assertEquals(1, cms.replies.size());
        idle(1000);
        waitFor(() -> tip.getVisibility() == View.GONE && c.getVisibility() == View.VISIBLE);
        for (String f : new String[]{"a.png", "b.png", "l.xlf"}) assertArrayEquals(read(new File(folder, f)), read(new File(sd, "wdbo/" + f)));
        assertEquals(Color.RED, shown(c));
        // All three files are fetched once each.
        assertEquals(3, cms.count("GetFileResponse"));
        byte[] green = png(Color.GREEN, false);
        // The new bytes change b.png's MD5. After 300 s the second schedule fetches only b.png
        // again, bringing the total to four, and a.png and l.xlf are left as they are.
        write(new File(folder, "b.png"), green);
        idle(300000);
        waitFor(() -> cms.count("ScheduleResponse") == 2);
        assertEquals(4, cms.count("GetFileResponse"));
        assertArrayEquals(green, read(new File(sd, "wdbo/b.png")));
    }

    @Test
    public void unreachableCmsOrWrongKeyRetriesAfter60s() throws Exception {
        listed(SoapUtils.HARDWAREKEY);
        int port = freePort();
        // The port has no server yet and the key is wrong; the download dialog must still close
        // after the failed attempt.
        MainActivity a = start(port, "wrong");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The server is bound to the same port only now, so any later reply comes from a retry.
        cms = new Cms(port);
        idle(59000);
        assertEquals(0, cms.replies.size());
        idle(1000);
        // Nothing arrives during the first 59 s; the retry at 60 s gets a Fault for the wrong key.
        waitFor(() -> cms.count("Fault") == 1 && !syncing());
        idle(59000);
        assertEquals(1, cms.replies.size());
        // Corrected before the next retry at 120 s, which must then sync and cache the layout.
        DataHelper.setStringSF(app, "cms_pass", KEY);
        idle(1000);
        waitFor(() -> a.findViewById(R.id.llt_context).getVisibility() == View.VISIBLE);
        assertTrue(new File(sd, "wdbo/l.xlf").isFile());
    }

    @Test
    public void emptyOrFailedSchedulePollsAgain() throws Exception {
        cms = new Cms(0);
        listed(SoapUtils.HARDWAREKEY);
        // With no layout file served, the schedule reply is rewritten to name d.xlf, which does
        // not exist, so this sync fails.
        new File(folder, "l.xlf").delete();
        start(cms.getListeningPort(), KEY);
        waitFor(() -> cms.count("ScheduleResponse") == 1 && !syncing());
        idle(59000);
        // Only the schedule is polled again at 60 s; registration is not repeated.
        assertEquals(1, cms.count("RegisterDisplayResponse"));
        idle(1000);
        waitFor(() -> cms.count("ScheduleResponse") == 2);
        // A freshly freed port with no listener; fail is asserted right after the call, so it must
        // have run exactly once before Schedule returned.
        Soap2Utils.SOAP_SERVICEURL = "http://127.0.0.1:" + freePort() + "/xmds.php?v=5";
        final int[] failed = {0};
        Soap2Utils.Schedule(new Soap2Utils.RegisterDisplayListener() {
            public void result(boolean registered, com.thl.ad.wdbo.bean.Schedule schedule) { }
            public void fail() { failed[0]++; }
        });
        assertEquals(1, failed[0]);
    }

    @Test
    public void md5OfLocalFileDecidesDownload() throws Exception {
        File f = new File(folder, "a.png");
        String md5 = md5(read(f));
        // A leading 0 in the digest makes this check fail if getFileMD5 drops leading zeros; a
        // missing file must give the string "null".
        assertTrue(md5.startsWith("0"));
        assertEquals(md5, SoapUtils.getFileMD5(f));
        assertEquals(md5, Soap2Utils.getFileMD5(f));
        assertEquals("null", SoapUtils.getFileMD5(new File(folder, "none")));
        assertEquals("null", Soap2Utils.getFileMD5(new File(folder, "none")));
    }

    @Test
    public void filesListedOutsideWdboAreSkipped() throws Exception {
        cms = new Cms(0);
        cms.dotDot = true;
        // Both utilities are pointed at the server directly, bypassing the activity.
        SoapUtils.SOAP_SERVICEURL = Soap2Utils.SOAP_SERVICEURL = "http://127.0.0.1:" + cms.getListeningPort() + "/xmds.php?v=5";
        SoapUtils.SERVERKEY = Soap2Utils.SERVERKEY = KEY;
        final int[] ok = {0};
        SoapUtils.requiredFiles(new SoapUtils.SoapListener() {
            public void success() { ok[0]++; }
            public void fail() { }
        });
        Soap2Utils.requiredFiles(new Soap2Utils.SoapListener() {
            public void success() { ok[0]++; }
            public void fail() { }
        });
        assertEquals(2, ok[0]);
        // Each utility got a file list naming ../a.png, yet both report success while fetching
        // nothing and writing nothing outside wdbo.
        assertEquals(2, cms.count("../a.png"));
        assertEquals(0, cms.count("GetFileResponse"));
        assertFalse(new File(sd, "a.png").exists());
    }

    /**
     * Adds a second display, grants overlay permission and turns on the second-screen setting
     * before starting; key is what the server lists.
     */
    private MainActivity twoScreens(String key) throws Exception {
        cms = new Cms(0);
        listed(key);
        ShadowDisplayManager.addDisplay("");
        ShadowSettings.setCanDrawOverlays(true);
        DataHelper.setBoolean(app, "isOpenOtherScreen", true);
        return start(cms.getListeningPort(), KEY);
    }

    private static Dialog second() {
        // The first shown DifferentDislay dialog, or null when no second screen was opened.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DifferentDislay) return d;
        return null;
    }

    @Test
    public void secondScreenSyncsIntoWdbo1AndPlays() throws Exception {
        // Only the _1 key is listed, so only the second screen syncs.
        twoScreens(SoapUtils.HARDWAREKEY + "_1");
        Dialog d = second();
        assertTrue(d.isShowing());
        View c = d.findViewById(R.id.llt_context);
        waitFor(() -> AdApplication.isHave2);
        for (String f : new String[]{"a.png", "b.png", "l.xlf"}) assertArrayEquals(read(new File(folder, f)), read(new File(sd, "wdbo_1/" + f)));
        assertEquals(Color.RED, shown(c));
        // Matches the escaped closing tag, so the main display's name, which lacks the _1 suffix,
        // is not counted.
        String name = SoapUtils.DISPLAYNAME + "_1&lt;/displayName";
        int polls = cms.count(name);
        // The app's local broadcast must make the second screen poll exactly once more.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.thl.ad.wdbo"));
        waitFor(() -> cms.count(name) == polls + 1);
    }

    @Test
    public void oneOrThreeDisplaysShowNoSecondScreen() throws Exception {
        DataHelper.setBoolean(app, "isOpenOtherScreen", true);
        ShadowSettings.setCanDrawOverlays(true);
        // The first pass runs with one display; adding two gives three for the second pass.
        // Neither count opens a second screen.
        for (int i = 0; i < 2; i++) {
            start(freePort(), KEY);
            assertNull(second());
            ShadowDisplayManager.addDisplay("");
            ShadowDisplayManager.addDisplay("");
        }
    }

    @Test
    public void statusDialogShowsBothScreens() throws Exception {
        MainActivity a = twoScreens(SoapUtils.HARDWAREKEY);
        View c = a.findViewById(R.id.llt_context);
        waitFor(() -> c.getVisibility() == View.VISIBLE && AdApplication.registerDisplay2 != null);
        a.findViewById(R.id.tv_state).performClick();
        String s = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_state)).getText().toString();
        // The text is split at the second-screen heading. The part before it must show the main
        // screen as registered and playing, and the part after it must show status 1 and no
        // display name.
        int i = s.indexOf("副屏设备");
        assertTrue(s, s.startsWith("主屏设备") && s.contains("status:0\n") && s.contains("message:Display is active and ready to start.")
                && s.contains("displayName:" + SoapUtils.DISPLAYNAME + "\n") && s.contains("layout:当前正在播放节目") && i > 0);
        s = s.substring(i);
        assertTrue(s, s.contains("status:1\n") && s.contains("awaiting authorisation") && !s.contains("displayName"));
    }

    @Test
    public void layoutThatDoesNotParseHidesContentAndPollsAgain() throws Exception {
        // A non-numeric duration makes the layout fail to parse; it is written to the served
        // folder and to both caches, so neither the cached nor the downloaded copy can play.
        byte[] bad = XLF.replace("\"3\"", "\"x\"").getBytes();
        for (String f : new String[]{"cms/l.xlf", "wdbo/l.xlf", "wdbo_1/l.xlf"}) write(new File(sd, f), bad);
        DataHelper.setStringSF(app, "layout", "l.xlf");
        DataHelper.setStringSF(app, Config.LAYOUT2, "l.xlf");
        MainActivity a = twoScreens(SoapUtils.HARDWAREKEY + "\n" + SoapUtils.HARDWAREKEY + "_1");
        View c = a.findViewById(R.id.llt_context), c2 = second().findViewById(R.id.llt_context);
        assertEquals(View.GONE, c.getVisibility());
        assertEquals(View.GONE, c2.getVisibility());
        // Each screen polls once (two replies) and its content stays hidden; after 60 s both poll
        // again, giving four.
        waitFor(() -> cms.count("ScheduleResponse") == 2 && !syncing());
        assertEquals(View.GONE, c.getVisibility());
        assertEquals(View.GONE, c2.getVisibility());
        idle(60000);
        waitFor(() -> cms.count("ScheduleResponse") == 4);
    }

    @Test
    public void destroyedScreensPollNoMore() throws Exception {
        // Nothing is listed, so both screens only register, two replies in all.
        twoScreens("");
        waitFor(() -> cms.count("RegisterDisplayResponse") == 2 && !syncing());
        main.pause().stop().destroy();
        // false means no receiver is left registered for the action.
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.thl.ad.wdbo")));
        idle(300000);
        // The real sleep lets any thread that might start a call show up in syncing before the
        // reply count is checked.
        Thread.sleep(500);
        waitFor(() -> !syncing());
        assertEquals(2, cms.replies.size());
    }
}
