/*
 * Immutable reply of one command; each public constructor fills one shape and leaves the other
 * fields zero or null, passing everything to the private constructor.
 */
package com.fentavel.sdk.fingerprint;

import java.util.List;

/**
 * The outcome of one command: error is the device result code (0 is success), arg1 and arg2 carry
 * an id, count or score, data the bytes and list the enrolled ids the reply gave.
 */
public class Result {
    public final int error;
    public final int arg1;
    public final int arg2;
    /**
     * Stored as given, not copied, so a caller that changes the array also changes this Result.
     */
    public final byte[] data;
    /**
     * Null unless the List constructor was used, as for getEnrolledFingerprints in the example.
     */
    public final List<Integer> list;

    public Result(int error) {
        this(error, 0, 0, null, null);
    }

    public Result(int error, byte[] data) {
        this(error, 0, 0, data, null);
    }

    public Result(int error, List<Integer> list) {
        this(error, 0, 0, null, list);
    }

    public Result(int error, int arg1, int arg2, byte[] data) {
        this(error, arg1, arg2, data, null);
    }

    private Result(int error, int arg1, int arg2, byte[] data, List<Integer> list) {
        this.error = error;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.data = data;
        this.list = list;
    }
}
