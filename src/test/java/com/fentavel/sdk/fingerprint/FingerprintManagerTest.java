/*
 * Robolectric tests that run FingerprintManager against a SmartPosJni instance, which answers each
 * command frame from its own enrolled map and from the finger placed with setFinger. Results come
 * back through a FingerprintListener that writes short strings into heard and keeps the last image
 * or feature in data. Work is queued on DriverManager's single-thread executor, so each test
 * drains it before asserting. The sensor is static and the manager comes from getInstance, so
 * setUp clears enrolled ids and lifts the finger to keep one test's state out of the next.
 */
package com.fentavel.sdk.fingerprint;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.DriverManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FingerprintManagerTest {
    /**
     * Shared by every test, so its enrolled ids and finger persist unless setUp resets them.
     */
    private static final SmartPosJni sensor = new SmartPosJni();
    private final List<String> heard = new ArrayList<>();
    private byte[] data;
    private FingerprintManager fp;

    @Before
    public void setUp() {
        fp = FingerprintManager.getInstance(sensor);
        // Each listener method turns its arguments into a short string; for example, enrollment
        // progress for id 5 with two steps left and result 0 becomes "5:2:0".
        fp.addFignerprintListener(new FingerprintListener() {
            public void onAuthenticationSucceeded(int id, int score) { heard.add("ok " + id); }
            public void onAuthenticationFailed(int error) { heard.add("fail " + error); }
            public void onEnrollmentProgress(int id, int left, int result) { heard.add(id + ":" + left + ":" + result); }
            public void onGetImageFeature(int result, byte[] feature) { data = feature; }
            public void onGetImageISOFeature(int result, byte[] feature) { data = feature; }
            public void onGetImageComplete(int result, byte[] image) { data = image; heard.add("image " + result); }
        });
        assertTrue(fp.init());
        fp.removeAll();
        sensor.setFinger(null);
    }

    @Test
    public void enrollsCountsListsAndRemoves() throws Exception {
        enroll(5, finger(5));
        // Each enrollment gives three progress callbacks, with the steps left counting 2, 1, 0 and
        // result 0 each time.
        assertEquals(Arrays.asList("5:2:0", "5:1:0", "5:0:0"), heard);
        enroll(9, finger(9));
        assertEquals(2, fp.getEnrolledCount().arg1);
        assertEquals(Arrays.asList(5, 9), fp.getEnrolledFingerprints().list);
        assertEquals(0, fp.remove(5));
        // A second remove of the same id is expected to fail, because the sensor answers a delete
        // of an absent id with a nonzero code.
        assertNotEquals(0, fp.remove(5));
        assertEquals(Arrays.asList(9), fp.getEnrolledFingerprints().list);
        assertEquals(0, fp.removeAll());
        assertEquals(0, fp.getEnrolledCount().arg1);
    }

    @Test
    public void listsEveryBitAndNoChecksumBits() throws Exception {
        // Id 7 is bit 7; the reply's checksum is 0x0112, whose high byte read as bits gives 64.
        enroll(7, finger(7));
        // Id 15 sets the top bit of the next bitmap byte, so the parse must go on past the first
        // byte to list it.
        enroll(15, finger(15));
        assertEquals(Arrays.asList(7, 15), fp.getEnrolledFingerprints().list);
    }

    @Test
    public void identifiesAndVerifiesTheFingerOnTheSensor() throws Exception {
        enroll(5, finger(5));
        enroll(9, finger(9));
        heard.clear();
        // finger(9) is still on the sensor, so identify finds 9 and verify against 9 succeeds.
        // Verify against 5 fails with 9, the no-match code, because features of different random
        // images rarely agree closely enough.
        fp.authenticate(3);
        fp.authenticate(9, 3);
        fp.authenticate(5, 3);
        drain();
        // The unknown finger 42 matches nothing (fail 9); with no finger at all, the code is 2.
        sensor.setFinger(finger(42));
        fp.authenticate(3);
        drain();
        sensor.setFinger(null);
        fp.authenticate(3);
        drain();
        assertEquals(Arrays.asList("ok 9", "ok 9", "fail 9", "fail 9", "fail 2"), heard);
    }

    @Test
    public void capturesTheImageInPackets() throws Exception {
        byte[] finger = finger(3);
        sensor.setFinger(finger);
        fp.capture(3);
        drain();
        // The image, sent back in 40 packets of 2304 bytes (92160 in all), must equal the placed
        // finger byte for byte.
        assertArrayEquals(finger, data);
        sensor.setFinger(null);
        fp.capture(3);
        drain();
        // With no finger, the callback reports 2 and a null image.
        assertEquals(Arrays.asList("image 0", "image 2"), heard);
        assertNull(data);
        // captureAndStore returns its error code directly: 2 without a finger, 0 with one.
        assertEquals(2, FingerprintDevice.getDevice(sensor).captureAndStore(3, 1).error);
        sensor.setFinger(finger);
        assertEquals(0, FingerprintDevice.getDevice(sensor).captureAndStore(3, 1).error);
    }

    @Test
    public void matchesFeaturesAndSendsNoNullFeature() throws Exception {
        enroll(9, finger(9));
        // Both features come from finger 9, the one enrolled, so the matches that follow start
        // from a known good template.
        fp.captureAndGetFeature(3);
        drain();
        byte[] feature = data;
        fp.captureAndGetISOFeature(3);
        drain();
        byte[] iso = data;
        heard.clear();
        // Verify reports id -1 because it names no enrolled id; identify reports 9.
        fp.verifyWithFeature(feature);
        fp.identifyWithFeature(feature);
        fp.verifyWithISOFeature(iso);
        fp.identifyWithISOFeature(iso);
        drain();
        sensor.setFinger(finger(42));
        // Against finger 42, the saved feature of finger 9 fails with 9. The null feature gets no
        // callback at all, only an ErrorHelper log line.
        fp.verifyWithFeature(feature);
        fp.verifyWithFeature(null);
        drain();
        assertEquals(Arrays.asList("ok -1", "ok 9", "ok -1", "ok 9", "fail 9"), heard);
        assertEquals("Error feature data", ShadowLog.getLogsForTag("ErrorHelper").get(0).msg);
    }

    @Test
    public void writesTheImageAsBmp() throws Exception {
        byte[] finger = finger(1);
        String path = File.createTempFile("finger", ".bmp").getPath();
        Bitmap bitmap = fp.generateBmp(finger, path);
        assertEquals(256, bitmap.getWidth());
        assertEquals(360, bitmap.getHeight());
        // The expected size is a 14-byte file header, a 40-byte info header, a 1024-byte palette
        // (256 grey entries of 4 bytes) and 92160 pixel bytes. A width of 256 is a multiple of 4,
        // so rows need no padding.
        assertEquals(14 + 40 + 1024 + 92160, new File(path).length());
        // A 10-byte buffer is too short for 256 x 360 and gives null.
        assertNull(fp.generateBmp(new byte[10], path));
        // convert2Wsq is expected to give null here, even for a full image.
        assertNull(fp.convert2Wsq(finger, finger.length));
    }

    @Test
    public void closesRemovesListenerAndDestroys() throws Exception {
        assertTrue(fp.close());
        // Once the manager is closed, commands fail with -1 until init reopens the sensor.
        assertEquals(-1, fp.getEnrolledCount().error);
        assertTrue(fp.init());
        sensor.setFinger(finger(1));
        fp.setTimeout(1);
        // After passing null, no listener is expected to fire, so the authenticate that follows
        // adds nothing to heard.
        fp.removeFignerprintListener(null);
        fp.authenticate(3);
        drain();
        assertTrue(heard.isEmpty());
        fp.destroy();
        // After destroy, getInstance builds a new manager, which is expected to report -1 before
        // any init.
        FingerprintManager again = FingerprintManager.getInstance(sensor);
        assertNotSame(fp, again);
        assertEquals(-1, again.getEnrolledCount().error);
    }

    private void enroll(int id, byte[] finger) throws Exception {
        // Places the finger, runs enrollment for the id and waits until the queued work is done.
        sensor.setFinger(finger);
        fp.enrollment(3, id);
        drain();
    }

    /** A capture queues its image packets from the executor, so wait twice. */
    private static void drain() throws Exception {
        // An empty task on a single-thread executor finishes only after every task queued before
        // it, so get() waits for all of them.
        for (int i = 0; i < 2; i++) {
            DriverManager.getInstance().getSingleThreadExecutor().submit(() -> { }).get();
        }
    }

    /**
     * A fixed seed gives the same 256 x 360 image every time, so the finger(9) used at enrollment
     * equals the later finger(9).
     */
    private static byte[] finger(int seed) {
        byte[] finger = new byte[256 * 360];
        new Random(seed).nextBytes(finger);
        return finger;
    }
}
