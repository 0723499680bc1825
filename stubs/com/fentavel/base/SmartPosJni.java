package com.fentavel.base;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the fingerprint sensor's native link (a device that cannot be had here). It keeps
 * a small state: the ids enrolled, each with the feature of the finger enrolled, and the finger on
 * the sensor, a 256 x 360 grey image of 92160 bytes the host places with setFinger (null: no
 * finger). Each frame sent (ef01 ffffffff, head, length = payload bytes + 2, payload, checksum)
 * gets a reply frame of the same form computed from the request and that state; the reply's payload
 * starts with the result code, except for data frames (image packets, and features, which follow
 * an ack frame in the same reply).
 */
public class SmartPosJni {
    private static final int OK = 0, FAIL = 1, NO_FINGER = 2, NO_MATCH = 9, BAD_ID = 0x0b;
    private static final int ACK = 0x07, DATA = 0x02;
    private static final int SLOTS = 64, PACKET = 2304, PACKETS = 40, WIDTH = 256, MATCH = 90;
    private static final byte[] ISO_HEADER = {'F', 'M', 'R', 0};

    private final Map<Integer, byte[]> enrolled = new TreeMap<>();
    private byte[] finger;
    private byte[] captured;
    private int pending = -1;
    private byte[] reply;
    private boolean open;

    /** Places a finger (92160 grey bytes, top row first) on the sensor; null lifts it. */
    public void setFinger(byte[] image) {
        finger = image;
    }

    public int sdkFingerOpen() {
        open = true;
        return 0;
    }

    public int sdkFingerOpenNew(String path) {
        return sdkFingerOpen();
    }

    public int sdkFingerClose() {
        open = false;
        reply = null;
        return 0;
    }

    public int sdkFingerSend(byte[] cmd, int cmdlen) {
        if (!open) {
            return -1;
        }
        int length = (cmd[7] & 0xff) << 8 | (cmd[8] & 0xff);
        reply = answer(Arrays.copyOfRange(cmd, 9, 9 + length - 2));
        return cmdlen;
    }

    /** Copies the reply to the last frame sent; -1 when there is none. */
    public int sdkFingerRecv(byte[] buffer, int len, int timeoutMs) {
        if (reply == null) {
            return -1;
        }
        int n = Math.min(len, reply.length);
        System.arraycopy(reply, 0, buffer, 0, n);
        reply = null;
        return n;
    }

    private byte[] answer(byte[] p) {
        if (pending >= 0) {
            // The second frame of verify / identify with a feature: its payload is the feature.
            int cmd = pending;
            pending = -1;
            if (cmd == 0x7c || cmd == 0x65) {
                return identify(p, cmd == 0x65);
            }
            return finger == null ? ack(NO_FINGER) : verify(p, cmd == 0x64 ? iso(finger) : feature(finger));
        }
        int cmd = p[0] & 0xff;
        boolean needsFinger = cmd == 0x71 || cmd == 0x77 || cmd == 0x72 || cmd == 0x62 || cmd == 0x73 || cmd == 0x74 || cmd == 0x75;
        if (finger == null && needsFinger) {
            return ack(NO_FINGER);
        }
        switch (cmd) {
            case 0x73: // enroll: timeout * 5, step, id; step 3 stores the finger's feature
                int id = p[3] & 0xff;
                if (id >= SLOTS) {
                    return ack(BAD_ID);
                }
                if (p[2] == 3) {
                    enrolled.put(id, feature(finger));
                }
                return ack(OK);
            case 0x74: // verify the finger against one id
                byte[] stored = enrolled.get(p[1] & 0xff);
                return stored == null ? ack(NO_MATCH) : verify(feature(finger), stored);
            case 0x75: // identify the finger among the ids
                return identify(feature(finger), false);
            case 0x77: // capture and store: timeout, 00, step
            case 0x71: // capture; the image follows in packets
                captured = finger.clone();
                return ack(OK);
            case 0x0a: // image packet: 04, index
                int index = p[2] & 0xff;
                if (captured == null || index >= PACKETS) {
                    return ack(FAIL);
                }
                return frame(DATA, Arrays.copyOfRange(captured, index * PACKET, (index + 1) * PACKET));
            case 0x72:
                return concat(ack(OK), frame(DATA, feature(finger)));
            case 0x62:
                return concat(ack(OK), frame(DATA, iso(finger)));
            case 0x76:
                return ack(OK, enrolled.size());
            case 0x78:
                enrolled.clear();
                return ack(OK);
            case 0x79: // delete: id as two bytes
                return ack(enrolled.remove((p[1] & 0xff) << 8 | (p[2] & 0xff)) != null ? OK : BAD_ID);
            case 0x1e: // index table: one bit an id
                byte[] table = new byte[1 + SLOTS / 8];
                for (int enrolledId : enrolled.keySet()) {
                    table[1 + enrolledId / 8] |= (byte) (1 << (enrolledId % 8));
                }
                return frame(ACK, table);
            case 0x7b:
            case 0x7c:
            case 0x64:
            case 0x65:
                pending = cmd;
                return ack(OK);
            default:
                return ack(FAIL);
        }
    }

    /** Code and score of the given feature against the expected one. */
    private byte[] verify(byte[] given, byte[] expected) {
        int score = score(given, expected);
        return score >= MATCH ? ack(OK, score) : ack(NO_MATCH);
    }

    /** Code, id and score of the enrolled id whose feature best matches the given one. */
    private byte[] identify(byte[] given, boolean iso) {
        int bestId = -1, bestScore = 0;
        for (Map.Entry<Integer, byte[]> entry : enrolled.entrySet()) {
            int score = score(given, iso ? concat(ISO_HEADER, entry.getValue()) : entry.getValue());
            if (score > bestScore) {
                bestId = entry.getKey();
                bestScore = score;
            }
        }
        return bestScore >= MATCH ? ack(OK, bestId, bestScore) : ack(NO_MATCH);
    }

    /** Percent of equal bytes. */
    private static int score(byte[] a, byte[] b) {
        int same = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            same += a[i] == b[i] ? 1 : 0;
        }
        return same * 100 / Math.max(a.length, b.length);
    }

    /** The mean grey of each block of an 8 x 8 grid over the image. */
    private static byte[] feature(byte[] image) {
        int[] sums = new int[64];
        for (int i = 0; i < image.length; i++) {
            sums[(i / WIDTH) / 45 * 8 + (i % WIDTH) / 32] += image[i] & 0xff;
        }
        byte[] feature = new byte[64];
        for (int i = 0; i < 64; i++) {
            feature[i] = (byte) (sums[i] / (32 * 45));
        }
        return feature;
    }

    private static byte[] iso(byte[] image) {
        return concat(ISO_HEADER, feature(image));
    }

    private static byte[] ack(int code, int... words) {
        byte[] payload = new byte[1 + 2 * words.length];
        payload[0] = (byte) code;
        for (int i = 0; i < words.length; i++) {
            payload[1 + 2 * i] = (byte) (words[i] >> 8);
            payload[2 + 2 * i] = (byte) words[i];
        }
        return frame(ACK, payload);
    }

    /** The checksum is the low two bytes of the sum of head, length and payload bytes. */
    private static byte[] frame(int head, byte[] payload) {
        int length = payload.length + 2;
        byte[] start = {(byte) 0xef, 0x01, -1, -1, -1, -1, (byte) head, (byte) (length >> 8), (byte) length};
        byte[] frame = concat(concat(start, payload), new byte[2]);
        int sum = 0;
        for (int i = 6; i < frame.length - 2; i++) {
            sum += frame[i] & 0xff;
        }
        frame[frame.length - 2] = (byte) (sum >> 8);
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
