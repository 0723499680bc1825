/*
 * Exposes the fingerprint reader to callers as one shared facade that forwards each call to the
 * FingerprintDevice singleton. Capture, enrollment, verification and identification are queued and
 * report through the registered FingerprintListener, while queries and deletes return their Result
 * or error code directly. init opens the device, and destroy closes it and drops both singletons.
 */
package com.fentavel.sdk.fingerprint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.Cognaxon.WSQdemo;
import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.util.BitmapUtils;
import com.fentavel.sdk.util.LogUtils;

import java.io.FileInputStream;

public class FingerprintManager {
    private static final String TAG = "FingerprintManager";
    private static FingerprintManager instance = null;
    private static FingerprintDevice device = null;

    private FingerprintManager() {
    }

    public static FingerprintManager getInstance(SmartPosJni jniInstance) {
        // Refreshes the static device on every call; getDevice returns the existing device and
        // keeps the first jni it was given.
        device = FingerprintDevice.getDevice(jniInstance);
        if (instance == null) {
            synchronized (FingerprintManager.class) {
                if (instance == null) {
                    instance = new FingerprintManager();
                }
            }
        }
        return instance;
    }

    public void enrollment(int timeout, int id) {
        // Queues steps 1, 2 and 3 for the same id in that order, and each step reports through
        // onEnrollmentProgress.
        enrollment(timeout, 1, id);
        enrollment(timeout, 2, id);
        enrollment(timeout, 3, id);
    }

    public void enrollment(int timeout) {
        // This calls the (timeout, id) overload, so it enrolls template id 3; enrollment() does
        // the same with timeout 0, which puts a zero timeout byte in the frame.
        enrollment(timeout, 3);
    }

    public void enrollment() {
        enrollment(0, 3);
    }

    public void enrollment(int timeout, int times, int id) {
        device.enrollWithTemplate(timeout, times, id);
    }

    public void authenticate(int timeout) {
        device.authenticateFinger(timeout);
    }

    public void authenticate() {
        // The default 3 becomes 15 in the frame, since the device multiplies the timeout by 5.
        authenticate(3);
    }

    public void authenticate(int id, int timeout) {
        device.authenticateUser(id, timeout);
    }

    public void capture(int timeout) {
        device.captureImage(timeout);
    }

    public void capture() {
        capture(3);
    }

    public void captureAndGetFeature() {
        captureAndGetFeature(3);
    }

    public void captureAndGetFeature(int timeout) {
        device.getImageFeature(timeout);
    }

    public void captureAndGetISOFeature() {
        captureAndGetISOFeature(3);
    }

    public void captureAndGetISOFeature(int timeout) {
        device.captureIsoFeature(timeout);
    }

    public void verifyWithFeature(byte[] feature) {
        device.verifyFeature(feature);
    }

    public void identifyWithFeature(byte[] feature) {
        device.identifyFeature(feature);
    }

    public void verifyWithISOFeature(byte[] feature) {
        device.verifyIsoFeature(feature);
    }

    public void identifyWithISOFeature(byte[] feature) {
        device.identifyIsoFeature(feature);
    }

    public void addFignerprintListener(FingerprintListener listener) {
        device.setListener(listener);
    }

    public void removeFignerprintListener(FingerprintListener listener) {
        device.removeListener(listener);
    }

    @Deprecated
    public void cancelEnrollment() {
    }

    @Deprecated
    public void cancelAuthentication() {
    }

    /**
     * Query the enrolled user ids
     */
    public Result getEnrolledFingerprints() {
        return device.queryEnrolledFingerprints();
    }

    /**
     * Delete the specific user id
     */
    public int remove(int id) {
        // Returns the error field of the synchronous delete, which is the reply's result code.
        return device.deleteTemplate(id).error;
    }

    /**
     * Delete all of the user ids
     */
    public int removeAll() {
        return device.deleteAll().error;
    }

    @Deprecated
    public boolean hasEnrolledFingerprints(int id) {
        // Returns false for every id.
        return false;
    }

    /**
     * The number of enrolled fingerprints
     */
    public Result getEnrolledCount() {
        return device.queryEnrolledCount();
    }

    public void setTimeout(int timeout) {
        device.setTimeout(timeout);
    }

    public boolean init() {
        int iRet = device.openDevice();
        LogUtils.d(TAG, "init ret:" + iRet);
        // true only when the native open returns 0.
        return iRet == 0;
    }

    public boolean close() {
        int iRet = device.closeDevice();
        LogUtils.d(TAG, "close ret:" + iRet);
        return iRet == 0;
    }

    public void destroy() {
        // device is null afterwards, so getInstance must be called again before any other method.
        close();
        device.release();
        device = null;
        instance = null;
    }

    public Bitmap generateBmp(byte[] feature, String strBmpPath) {
        try {
            // Writes the BMP to strBmpPath first and then decodes that file; any exception yields
            // null.
            new BitmapUtils().getBmpWith8(feature, strBmpPath);
            try (FileInputStream stream = new FileInputStream(strBmpPath)) {
                return BitmapFactory.decodeStream(stream);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public byte[] convert2Wsq(byte[] bmp, int length) {
        // 256 × 360 = 92160, the same byte count as the 40 image packets of 2304 bytes that
        // FingerprintDevice collects.
        return WSQdemo.WSQ_encode_stream(bmp, 256, 360, 0.75, length, "WSQ");
    }
}
