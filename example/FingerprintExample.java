/*
 * Drives the fingerprint manager end to end under Robolectric: it enrolls two random 256 x 360
 * byte patterns through enrollment(3, 5) and enrollment(3, 9), then reads the count and the ids.
 * It then authenticates, removes 5, tries an unenrolled pattern and a null feature, and finally
 * captures an image and writes it as a BMP. Commands return at once and report through the
 * listener on the driver executor, and waitForSdk blocks until that work is done. The listener and
 * the main thread share image and printed.
 */
import android.graphics.Bitmap;

import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.DriverManager;
import com.fentavel.sdk.fingerprint.FingerprintListener;
import com.fentavel.sdk.fingerprint.FingerprintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Random;

/**
 * Uses the fingerprint SDK as an app would, with Robolectric as the host and the sensor stand-in
 * as the device. Run: mvn -B -q test -Dtest=FingerprintExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintExample {
    /**
     * Set by onGetImageComplete on the executor thread and read only after waitForSdk, whose
     * Future.get makes that write visible to the main thread.
     */
    private byte[] image;
    /**
     * Counts every print call, listener callbacks included, so the difference between two readings
     * counts the callbacks a command caused.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // The host's part: the sensor and three fingers to place on it.
        SmartPosJni sensor = new SmartPosJni();
        byte[] finger5 = finger(5);
        byte[] finger9 = finger(9);
        // A seed unlike the other two gives a pattern that was never enrolled.
        byte[] stranger = finger(42);

        FingerprintManager fp = FingerprintManager.getInstance(sensor);
        fp.addFignerprintListener(new FingerprintListener() {
            public void onAuthenticationSucceeded(int id, int score) {
                print("  succeeded: id " + id + ", score " + score);
            }

            public void onAuthenticationFailed(int error) {
                print("  failed: error " + error);
            }

            public void onEnrollmentProgress(int templateId, int count, int result) {
                print("  enroll id " + templateId + ": " + count + " steps left, result " + result);
            }

            public void onGetImageFeature(int result, byte[] feature) {
                print("  feature: result " + result);
            }

            public void onGetImageISOFeature(int result, byte[] isoFeature) {
                print("  ISO feature: result " + result);
            }

            public void onGetImageComplete(int result, byte[] bmpData) {
                image = bmpData;
                print("  image: result " + result + ", " + (bmpData == null ? 0 : bmpData.length) + " bytes");
            }
        });
        print("init: " + fp.init());
        sensor.setFinger(finger5);
        print("enrollment(3, 5):");
        fp.enrollment(3, 5);
        waitForSdk();
        sensor.setFinger(finger9);
        print("enrollment(3, 9):");
        fp.enrollment(3, 9);
        waitForSdk();
        print("getEnrolledCount: " + fp.getEnrolledCount().arg1);
        print("getEnrolledFingerprints: " + fp.getEnrolledFingerprints().list);
        print("authenticate(3), finger 9 on the sensor:");
        fp.authenticate(3);
        waitForSdk();
        print("remove(5): " + fp.remove(5));
        print("getEnrolledCount: " + fp.getEnrolledCount().arg1);
        sensor.setFinger(stranger);
        print("authenticate(3), an unenrolled finger on the sensor:");
        fp.authenticate(3);
        waitForSdk();
        // Nothing but listener callbacks prints between this reading and the next print, so the
        // difference is how many callbacks verifyWithFeature(null) produced, which may be zero.
        int before = printed;
        fp.verifyWithFeature(null);
        waitForSdk();
        print("verifyWithFeature(null): listener calls " + (printed - before));
        sensor.setFinger(finger9);
        print("capture(3):");
        fp.capture(3);
        waitForSdk();
        String path = new File("target", "finger9.bmp").getAbsolutePath();
        // image holds whatever the last onGetImageComplete stored; it is still null if that
        // callback never ran.
        Bitmap bitmap = fp.generateBmp(image, path);
        print("generateBmp: " + bitmap.getWidth() + " x " + bitmap.getHeight() + ", "
                + new File(path).length() + " bytes at " + path);
        fp.destroy();
    }

    private void print(String line) {
        printed++;
        System.out.println(line);
    }

    /** A capture queues its image packets from the executor, so wait twice. */
    private static void waitForSdk() throws Exception {
        // The executor runs one task at a time in order, so once an empty task finishes,
        // everything queued before it has run; work those tasks queued in turn lands behind the
        // first marker, and the second round waits for it.
        for (int i = 0; i < 2; i++) {
            DriverManager.getInstance().getSingleThreadExecutor().submit(new Runnable() {
                public void run() {
                }
            }).get();
        }
    }

    private static byte[] finger(int seed) {
        // 256 x 360 bytes, the same WIDTH x HEIGHT that BitmapUtils writes as one image.
        byte[] finger = new byte[256 * 360];
        // Seeded, so the same seed always yields the same bytes, and a finger can be placed on the
        // sensor again exactly.
        new Random(seed).nextBytes(finger);
        return finger;
    }
}
