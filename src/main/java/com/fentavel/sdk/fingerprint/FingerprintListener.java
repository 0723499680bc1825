/*
 * Callbacks for asynchronous fingerprint outcomes; each method pairs an int result or error code
 * with its payload, such as an id and score or the feature or image bytes.
 */
package com.fentavel.sdk.fingerprint;

/**
 * Implemented by the app. Called on the SDK's executor thread with each asynchronous outcome.
 */
public interface FingerprintListener {
    void onAuthenticationSucceeded(int id, int score);

    void onAuthenticationFailed(int error);

    void onEnrollmentProgress(int templateId, int count, int result);

    void onGetImageFeature(int result, byte[] feature);

    void onGetImageISOFeature(int result, byte[] isoFeature);

    void onGetImageComplete(int result, byte[] bmpData);
}
