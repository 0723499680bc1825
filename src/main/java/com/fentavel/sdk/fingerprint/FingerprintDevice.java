/*
 * Drives a fingerprint module over a native channel by building hex-string frames, sending them
 * and turning replies into Result values and listener callbacks. Request methods build payload
 * bytes and frame them through buildPacketFrame. They then either run the frames on the calling
 * thread (queries, deletes, captureAndStore) or queue them as a CommandTask on the executor. Both
 * paths end in sendCommands, which sends each frame, reads one reply per frame and hands the last
 * reply, or every image packet, to handleResponse. templateIdNow and enrollCountNow carry values
 * from the outgoing frame to the reply handling, and a successful capture chains a 40-packet image
 * fetch collected in fullImageBuffer.
 */
package com.fentavel.sdk.fingerprint;

import android.util.Log;

import helper.ErrorHelper;

import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.DriverManager;
import com.fentavel.sdk.util.LogUtils;
import com.fentavel.sdk.util.PowerHelper;
import com.fentavel.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

class FingerprintDevice {
    private static final String TAG = "Fingerprint";
    /**
     * Reply wait handed to receiveRaw as timeout * 1000; separate from the count parameters of the
     * request methods, which go into the frame as count * 5.
     */
    private int timeout = 3;
    /**
     * Number of image packets requested after a successful capture; each packet carries 2304 data
     * bytes, so 40 packets give 92160 bytes.
     */
    private int packetCount = 40;
    /**
     * Packets appended to fullImageBuffer in the current image fetch; fetchFullImage resets it to
     * 0.
     */
    private int receivedCount = 0;
    private StringBuffer fullImageBuffer = new StringBuffer();
    /**
     * Holds the template id from the last outgoing enroll (0x73) or identify-with-id (0x74) frame,
     * or the user id parsed from an authenticate or identify reply, and is reported back with the
     * next matching reply.
     */
    private int templateIdNow = 0;
    /**
     * Step byte of the last enroll frame; handleResponse reports 3 minus this as the number of
     * steps left.
     */
    private int enrollCountNow = 0;
    /**
     * Set only when the first instance is created, so jni arguments passed to later getDevice
     * calls are not stored.
     */
    private static SmartPosJni jni;
    private static FingerprintDevice instance = null;
    /**
     * Async batches are queued here through submit; the synchronous queries and deletes bypass it
     * and run on the caller's thread.
     */
    private final ExecutorService executor = DriverManager.getInstance().getSingleThreadExecutor();

    /**
     * Only one listener is held; setListener replaces any earlier one.
     */
    private FingerprintListener mFingerListener;

    public void setListener(FingerprintListener listener) {
        mFingerListener = listener;
    }

    public void removeListener(FingerprintListener listener) {
        // The argument is not compared, so any call clears the current listener.
        mFingerListener = null;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private FingerprintDevice() {
    }

    /**
     * Creates the instance at most once under the class lock; later calls return it unchanged.
     */
    public static FingerprintDevice getDevice(SmartPosJni jniInstance) {
        if (instance == null) {
            synchronized (FingerprintDevice.class) {
                if (instance == null) {
                    jni = jniInstance;
                    instance = new FingerprintDevice();
                }
            }
        }
        return instance;
    }

    /**
     * Adds up the pid, length word and payload as hex byte pairs and returns the sum in lowercase
     * hex, left-padded with zeros to at least four digits. Example: pid 01, length 0003, payload
     * 76 sum to 0x01 + 0x00 + 0x03 + 0x76 = 0x7a, giving 007a. Each input needs an even number of
     * hex digits.
     */
    private String checksum(String strPid, String strWrapperLength, String strPayload) {
        String strUnVerifyString = strPid + strWrapperLength + strPayload;
        int iTotalSum = 0;
        for (int i = 0; i < strUnVerifyString.length(); ) {
            int iTmp = Integer.parseInt(strUnVerifyString.substring(i, i + 2), 16);
            iTotalSum = iTotalSum + iTmp;
            i = i + 2;
        }
        String strCheckSum = Integer.toHexString(iTotalSum);
        int iLen = strCheckSum.length();
        StringBuilder sbZeros = new StringBuilder();
        for (int i = 0; i < 4 - iLen; i++) {
            sbZeros.append("0");
        }
        return sbZeros.append(strCheckSum).toString();
    }

    private String wrapCommand(String strPayload) {
        return buildCommand("01", strPayload);
    }

    /**
     * Frames an image-packet request: payload 0x0a, 0x04, then the packet index as one hex byte.
     */
    private String wrapCommandWithHeader(String strPacketIndex) {
        return wrapCommand("0a" + "04" + strPacketIndex);
    }

    /**
     * Reads the two bytes after the result code, hex chars 20 to 23, as one big-endian number; 0
     * for a null reply or one of 22 chars or fewer.
     */
    private int parseTemplateId(String strRecv) {
        int iTemplateId = 0;
        if (strRecv == null || strRecv.length() <= 22) {
            return iTemplateId;
        }
        String strTemplateId = strRecv.substring(20, 24);
        iTemplateId = Integer.parseInt(strTemplateId, 16);
        return iTemplateId;
    }

    /**
     * Same field as parseTemplateId, but the reply must be longer than 24 chars, otherwise 0.
     */
    private int parseMatchId(String strRecv) {
        int iTemplateId = 0;
        if (strRecv == null || strRecv.length() <= 24) {
            return iTemplateId;
        }
        String strTemplateId = strRecv.substring(20, 24);
        iTemplateId = Integer.parseInt(strTemplateId, 16);
        return iTemplateId;
    }

    /**
     * Same field as parseTemplateId, but a null or short reply gives -1 rather than 0.
     */
    private int parseUserId(String strRecv) {
        int iUserId = -1;
        if (strRecv == null || strRecv.length() <= 22) {
            return iUserId;
        }
        String strUserId = strRecv.substring(20, 24);
        iUserId = Integer.parseInt(strUserId, 16);
        return iUserId;
    }

    /**
     * Reads the two bytes after the user id, hex chars 24 to 27, as the match score; 0 for a null
     * or short reply.
     */
    private int parseScore(String strRecv) {
        int iUserScore = 0;
        if (strRecv == null || strRecv.length() <= 22) {
            return iUserScore;
        }
        String strUserScore = strRecv.substring(24, 28);
        iUserScore = Integer.parseInt(strUserScore, 16);
        return iUserScore;
    }

    /**
     * Same check as extractVerifiedPayload, but the pid byte is prefixed to the returned payload.
     */
    private String extractVerifiedWithType(String strRecv) {
        String strWrapperValue = "";
        if (strRecv != null && strRecv.length() > 22) {
            String strSendCheckSum = strRecv.substring(strRecv.length() - 4);
            String strPid = strRecv.substring(12, 14);
            String strWrapperLength = strRecv.substring(14, 18);
            String strValue = strRecv.substring(18, 18 + (Integer.parseInt(strWrapperLength, 16) - 2) * 2);
            String strCheckSum = checksum(strPid, strWrapperLength, strValue);
            if (strSendCheckSum.equalsIgnoreCase(strCheckSum)) {
                strWrapperValue = strPid + strValue;
            }
        }
        return strWrapperValue;
    }

    /**
     * Takes the length word at hex chars 14 to 17, reads (length - 2) payload bytes from char 18
     * and recomputes the checksum over pid, length and payload. It compares that, ignoring case,
     * with the last four hex chars. Returns the payload on a match, and an empty string on a
     * mismatch or a null or short reply. Example: length 0003 gives one payload byte, chars 18 and
     * 19.
     */
    private String extractVerifiedPayload(String strRecv) {
        String strWrapperValue = "";
        if (strRecv != null && strRecv.length() > 22) {
            String strSendCheckSum = strRecv.substring(strRecv.length() - 4);
            String strPid = strRecv.substring(12, 14);
            String strWrapperLength = strRecv.substring(14, 18);
            String strValue = strRecv.substring(18, 18 + (Integer.parseInt(strWrapperLength, 16) - 2) * 2);
            String strCheckSum = checksum(strPid, strWrapperLength, strValue);
            if (strSendCheckSum.equalsIgnoreCase(strCheckSum)) {
                strWrapperValue = strValue;
            }
        }
        return strWrapperValue;
    }

    private String extractPayload(String strRecv) {
        String strWrapperValue = null;
        // Starts after the result code and takes the (length - 3) payload bytes that follow it,
        // checking no checksum. Returns null for a missing or short reply.
        if (strRecv != null && strRecv.length() > 22) {
            String strWrapperLength = strRecv.substring(14, 18);
            int iLength = (Integer.parseInt(strWrapperLength, 16) - 3) * 2;
            strWrapperValue = strRecv.substring(20, 20 + iLength);
        }
        return strWrapperValue;
    }

    /**
     * A negative receive result passes through unchanged, a null or short reply gives 1, and
     * otherwise the first payload byte (hex chars 18 and 19) is the code; dispatchResult and the
     * capture case treat 0 as success.
     */
    private int parseResultCode(int iResult, String strRecv) {
        int iResultCode = 1;
        if (iResult < 0) {
            return iResult;
        }
        if (strRecv == null || strRecv.length() <= 22) {
            return iResultCode;
        }
        String strResultCode = strRecv.substring(18, 20);
        iResultCode = Integer.parseInt(strResultCode, 16);
        return iResultCode;
    }

    /**
     * Reads a bitmap in which bit j of payload byte i stands for index i*8+j, using bits 0 to 7.
     * Example: a first byte of 0x05 yields indexes 0 and 2.
     */
    private List<Integer> parseIndexList(String strRecv) {
        List<Integer> list = new ArrayList<>();
        byte[] pPayload;
        String strPayload = extractPayload(strRecv);
        pPayload = StringUtils.convertHexToBytes(strPayload);
        // An empty list comes back when the hex conversion yields null.
        if (null != pPayload) {
            for (int i = 0; i <= pPayload.length - 1; ++i) {
                for (int j = 0; j < 8; ++j) {
                    // Sign extension of the byte leaves bits 0 to 7 intact, so a byte of 0x80
                    // still yields index i*8+7.
                    int nM = pPayload[i];
                    nM = (nM >> j) & 1;
                    if (nM == 1) {
                        list.add(i * 8 + j);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Turns one reply, keyed by the command code of the batch's first frame, into a Result and,
     * for the async commands, a listener callback. result is the receive return value and strRecv
     * the reply in hex. Codes not listed here, and image packets before the last, return the
     * default Result(25).
     */
    private Result handleResponse(int result, byte cmdType, String strRecv) {
        byte[] emptyArray = {};
        List<Integer> emptyList = new ArrayList<>();
        Result ret = new Result(25);
        switch (cmdType) {
            // identify with user id
            case (byte) 0x74: {
                int iRet = parseResultCode(result, strRecv);
                int iMatchId = parseMatchId(strRecv);
                // templateIdNow is the id copied from the request frame in sendCommands before it
                // was sent.
                ret = new Result(iRet, templateIdNow, iMatchId, emptyArray);
                dispatchResult(ret);
                break;
            }
            // verify with feature data
            case (byte) 0x7b:
                // verify with ISO feature data
            case (byte) 0x64: {
                int iRet = parseResultCode(result, strRecv);
                int iMatchId = parseMatchId(strRecv);
                ret = new Result(iRet, -1, iMatchId, emptyArray);
                dispatchResult(ret);
                break;
            }
            // authenticate
            case (byte) 0x75:
                // identify with ISO feature data
            case (byte) 0x65:
                // identify with feature data
            case (byte) 0x7c: {
                // Stored before the Result is built, so the matched user id is both returned and
                // kept for later replies.
                templateIdNow = parseUserId(strRecv);
                int iRet = parseResultCode(result, strRecv);
                int iScore = parseScore(strRecv);
                ret = new Result(iRet, templateIdNow, iScore, emptyArray);
                dispatchResult(ret);
                break;
            }
            // all user enroll count
            case (byte) 0x76: {
                // Synchronous count query: no listener callback, and the count sits in the
                // two-byte field parseTemplateId reads.
                int iRet = parseResultCode(result, strRecv);
                int iTemplateId = parseTemplateId(strRecv);
                ret = new Result(iRet, iTemplateId, -1, emptyArray);
                break;
            }
            // enroll image
            case (byte) 0x73: {
                int iRet = parseResultCode(result, strRecv);
                // Steps left: enroll step 1 reports 2, step 3 reports 0.
                ret = new Result(iRet, templateIdNow, 3 - enrollCountNow, emptyArray);
                dispatchEnrollResult(templateIdNow, 3 - enrollCountNow, iRet);
                break;
            }
            // get image feature
            case (byte) 0x72: {
                int iRet = parseResultCode(result, strRecv);
                // extractTemplate returns the hex from the first payload byte up to the checksum,
                // or null when no frame header is found.
                String strPayload = extractTemplate(strRecv);
                byte[] feature = StringUtils.convertHexToBytes(strPayload);
                ret = new Result(iRet, feature);
                dispatchFeatureResult(iRet, feature);
                break;
            }
            // capture image
            case (byte) 0x71: {
                int iRet = parseResultCode(result, strRecv);
                // The image is not in this reply; on success fetchFullImage queues the packet
                // requests, and the listener hears onGetImageComplete only after the last packet.
                if (iRet == 0) {
                    fetchFullImage();
                } else {
                    dispatchImportResult(iRet, null);
                }
                ret = new Result(iRet);
                break;
            }
            // get image ISO feature
            case (byte) 0x62: {
                int iRet = parseResultCode(result, strRecv);
                String strPayload = extractTemplate(strRecv);
                byte[] isoFeature = StringUtils.convertHexToBytes(strPayload);
                ret = new Result(iRet, isoFeature);
                dispatchIsoFeatureResult(iRet, isoFeature);
                break;
            }
            // capture and store
            case (byte) 0x77:
            case (byte) 0x78: {
                ret = new Result(parseResultCode(result, strRecv));
                break;
            }
            case (byte) 0x79: {
                ret = new Result(parseResultCode(result, strRecv));
                break;
            }
            // Enrolled-id query: the reply payload is a bitmap of used ids, unpacked by
            // parseIndexList.
            case (byte) 0x1e: {
                int iRet = parseResultCode(result, strRecv);
                List<Integer> listIndex = parseIndexList(strRecv);
                ret = new Result(iRet, listIndex);
                break;
            }
            // image upload packet
            case (byte) 0x0a: {
                this.receivedCount++;
                // Keeps hex chars 18 to 4625, the 2304 bytes after the 9-byte frame header, so the
                // reply must be at least 4626 chars.
                String strPayload = strRecv.substring(18, 4626);
                LogUtils.d(TAG, "fpCount: " + this.receivedCount);
                this.fullImageBuffer.append(strPayload);
                // After packet 40 the buffer holds 40 × 2304 = 92160 bytes, converted once and
                // passed to onGetImageComplete.
                if (this.receivedCount == this.packetCount) {
                    int iRet = 0;
                    byte[] fullImage = StringUtils.convertHexToBytes(this.fullImageBuffer.toString());
                    ret = new Result(iRet, fullImage);
                    dispatchImportResult(iRet, fullImage);
                }
                break;
            }
        }

        return ret;
    }

    /**
     * Error 0 reports success with arg1 and arg2, and any other value reports failure with that
     * code; nothing happens without a listener.
     */
    public void dispatchResult(Result ret) {
        if (mFingerListener != null) {
            if (ret.error == 0) {
                mFingerListener.onAuthenticationSucceeded(ret.arg1, ret.arg2);
            } else {
                mFingerListener.onAuthenticationFailed(ret.error);
            }
        }
    }

    private void dispatchEnrollResult(int templateId, int count, int result) {
        if (mFingerListener != null) {
            mFingerListener.onEnrollmentProgress(templateId, count, result);
        }
    }

    public void dispatchFeatureResult(int result, byte[] feature) {
        if (mFingerListener != null) {
            mFingerListener.onGetImageFeature(result, feature);
        }
    }

    public void dispatchIsoFeatureResult(int result, byte[] isoFeature) {
        if (mFingerListener != null) {
            mFingerListener.onGetImageISOFeature(result, isoFeature);
        }
    }

    public void dispatchImportResult(int result, byte[] bmpData) {
        if (mFingerListener != null) {
            mFingerListener.onGetImageComplete(result, bmpData);
        }
    }

    /**
     * Resets the accumulator before queuing, so a new capture does not mix with an earlier image.
     * All 40 requests, indexes 00 to 27 hex, go into one task with buffer mode 1, and each reply
     * is handled as it arrives.
     */
    private void fetchFullImage() {
        fullImageBuffer.setLength(0);
        receivedCount = 0;
        String[] cmds = new String[packetCount];
        for (int i = 0; i < packetCount; i++) {
            cmds[i] = wrapCommandWithHeader(toHexByte(i));
        }
        submit(cmds, 1);
    }

    /* add template with user id */
    public void enrollWithTemplate(int count, int step, int templateId) {
        // The payload is 0x73, count (the timeout) * 5, step and templateId. Each must stay within
        // 0..255 to fit one byte, so count may be at most 51.
        String strCmd = toHexByte(115);
        strCmd = strCmd + toHexByte(count * 5);
        strCmd = strCmd + toHexByte(step);
        strCmd = strCmd + toHexByte(templateId);
        String cmd = wrapCommand(strCmd);
        // sendCommands copies the step and templateId bytes of this frame into enrollCountNow and
        // templateIdNow before sending.
        sendAsync(new String[]{cmd});
    }

    public Result captureAndStore(int count, int step) {
        // Runs on the caller's thread. The payload is 0x77, count as given (not multiplied by 5),
        // a zero byte and step, and only the result code comes back.
        String cmd = toHexByte(119);
        cmd = cmd + toHexByte(count);
        cmd = cmd + "00";
        cmd = cmd + toHexByte(step);
        String wrapCmd = wrapCommand(cmd);
        return sendCommandsSync(new String[]{wrapCmd});
    }

    /* capture image */
    public void captureImage(int count) {
        // Payload 0x71, 0x00, count * 5; buffer mode 0 fits the short reply that carries only the
        // result code.
        String cmd = toHexByte(113);
        cmd = cmd + toHexByte(0);
        cmd = cmd + toHexByte(count * 5);
        String wrapCmd = wrapCommand(cmd);
        sendAsync(new String[]{wrapCmd});
    }

    /* capture image and get feature data */
    public void getImageFeature(int count) {
        String cmd = toHexByte(114) + toHexByte(count * 5);
        String wrapCmd = wrapCommand(cmd);
        // Buffer mode -1 selects the 500-byte buffer, which sendCommands trims to the frame length
        // because this reply carries feature data.
        submit(new String[]{wrapCmd}, -1);
    }

    public void captureIsoFeature(int count) {
        String cmd = toHexByte(98) + toHexByte(count * 5);
        String wrapCmd = wrapCommand(cmd);
        // Same flow as getImageFeature with code 0x62; the result arrives through
        // onGetImageISOFeature.
        submit(new String[]{wrapCmd}, -1);
    }

    /* recognition with user id */
    public void authenticateUser(int id, int timeout) {
        String cmd = toHexByte(116);
        // sendCommands copies this id from byte 10 of the frame into templateIdNow, and the 0x74
        // reply reports it back.
        cmd = cmd + toHexByte(id);
        cmd = cmd + toHexByte(timeout * 5);
        String wrapCmd = wrapCommand(cmd);
        sendAsync(new String[]{wrapCmd});
    }

    public void authenticateFinger(int timeout) {
        String cmd = toHexByte(117);
        // Payload 0x75 and timeout * 5; handleResponse parses the matched user id and score from
        // the reply.
        cmd = cmd + toHexByte(timeout * 5);
        String wrapCmd = wrapCommand(cmd);
        sendAsync(new String[]{wrapCmd});
    }

    private String buildUploadImageCommand() {
        // Frames payload 0x0a 0x02 and logs the frame before returning it.
        String strCmd = toHexByte(10);
        strCmd += "02";
        String cmd = wrapCommand(strCmd);
        LogUtils.d(TAG, "mPosFingerprintUploadImg:" + cmd);
        return cmd;
    }

    public int openDevice() {
        int iRet;
        // PowerHelper.isZ91() picks the open call; the native result is returned as is, and
        // FingerprintManager.init treats 0 as success.
        if (PowerHelper.isZ91()) {
            iRet = jni.sdkFingerOpenNew("/dev/arafp0");
        } else {
            iRet = jni.sdkFingerOpen();
        }
        return iRet;
    }

    public int closeDevice() {
        int iRet = jni.sdkFingerClose();
        return iRet;
    }

    public int sendRaw(byte[] cmd, int cmdlen) {
        int iRet = jni.sdkFingerSend(cmd, cmdlen);
        return iRet;
    }

    public int receiveRaw(byte[] cmd, int cmdlen, int timeout) {
        // Fills cmd from the native channel; sendCommands only checks whether the return value is
        // above 0.
        int iRet = jni.sdkFingerRecv(cmd, cmdlen, timeout);
        return iRet;
    }

    public Result deleteAll() {
        // Payload 0x78 alone; runs on the caller's thread and returns the result code.
        String strCmd = toHexByte(120);
        String wrapCmd = wrapCommand(strCmd);
        return sendCommandsSync(new String[] {wrapCmd});
    }

    public Result deleteTemplate(int id) {
        // Payload 0x79, 0x00, id; id must stay within 0 to 255 to fit toHexByte's one byte.
        String strCmd = toHexByte(121);
        strCmd = strCmd + "00";
        strCmd = strCmd + toHexByte(id);
        String wrapCmd = wrapCommand(strCmd);
        return sendCommandsSync(new String[] {wrapCmd});
    }

    public void verifyFeature(byte[] feature) {
        // A null feature is reported through ErrorHelper and nothing is sent.
        if (feature == null) {
            ErrorHelper.reportError("Error feature data");
            return;
        }
        String strSendValue = StringUtils.convertBytesToHex(feature);
        // Two frames go out in one task: the bare 0x7b command, then a frame whose payload is the
        // feature. cmdType comes from the first frame, while only the reply to the second reaches
        // handleResponse.
        String cmd = wrapCommand(toHexByte(123));
        String cmdData = wrapCommand(strSendValue);
        sendAsync(new String[] {cmd, cmdData});
    }

    public void identifyFeature(byte[] feature) {
        if (feature == null) {
            ErrorHelper.reportError("Error feature data");
            return;
        }
        String strSendValue = StringUtils.convertBytesToHex(feature);
        // Same two-frame pattern as verifyFeature with code 0x7c; the reply is read for user id
        // and score.
        String cmd = wrapCommand(toHexByte(124));
        String cmdData = wrapCommand(strSendValue);
        sendAsync(new String[] {cmd, cmdData});
    }

    public void verifyIsoFeature(byte[] feature) {
        if (feature == null) {
            ErrorHelper.reportError("Error feature data");
            return;
        }
        String strSendValue = StringUtils.convertBytesToHex(feature);
        // Same two-frame pattern as verifyFeature with code 0x64; the reply is read for result
        // code and match id.
        String cmd = wrapCommand(toHexByte(100));
        String cmdData = wrapCommand(strSendValue);
        sendAsync(new String[] {cmd, cmdData});
    }

    public void identifyIsoFeature(byte[] feature) {
        if (feature == null) {
            ErrorHelper.reportError("Error feature data");
            return;
        }
        String strSendValue = StringUtils.convertBytesToHex(feature);
        // Same two-frame pattern as verifyFeature with code 0x65; the reply is read for user id
        // and score.
        String cmd = wrapCommand(toHexByte(101));
        String cmdData = wrapCommand(strSendValue);
        sendAsync(new String[] {cmd, cmdData});
    }

    public Result queryEnrolledFingerprints() {
        // Payload 0x1e 0x00; the reply bitmap becomes a list of enrolled ids.
        String strCmd = toHexByte(30);
        strCmd = strCmd + "00";
        String wrapCmd = wrapCommand(strCmd);
        return sendCommandsSync(new String[] {wrapCmd});
    }

    public Result queryEnrolledCount() {
        String strCmd = toHexByte(118);
        String wrapCmd = wrapCommand(strCmd);
        return sendCommandsSync(new String[] {wrapCmd});
    }

    /**
     * Two hex digits for 0 to 255, for example 5 gives 05 and 200 gives c8. Values of 256 or more
     * give three or more digits and negatives give eight, which would shift every later field of
     * the frame.
     */
    private String toHexByte(int in) {
        String strHex = null;
        if (in < 16) {
            strHex = "0" + Integer.toHexString(in);
        } else {
            strHex = Integer.toHexString(in);
        }
        return strHex;
    }

    private Result sendCommandsSync(String[] cmds) {
        return sendCommandsWith(cmds, 0);
    }

    private Result sendCommandsWith(String[] cmds, int bufferMode) {
        return sendCommands(cmds, bufferMode);
    }

    public static Result runCommands(FingerprintDevice device, String[] cmds, int bufferMode) {
        // Static entry point used by CommandTask, so queued batches run the same sendCommands path
        // as the synchronous calls.
        return device.sendCommands(cmds, bufferMode);
    }

    // bufferMode: 1 = image packet, 0 = short reply, otherwise feature data
    private final Result sendCommands(String[] cmds, int bufferMode) {
        // Stays the result if cmds is empty or an exception is thrown before handleResponse runs.
        Result ret = new Result(25, (byte[]) null);
        byte[] buffer = null;
        byte[] emptyBuffer = null;
        StringBuffer strBufHex = new StringBuffer();
        // The 2350-byte buffer covers an image packet, whose data runs to byte 2313; 20 bytes
        // holds a short status reply and 500 bytes holds feature data.
        if (bufferMode == 1) {
            emptyBuffer = new byte[2350];
        } else if (bufferMode == 0) {
            emptyBuffer = new byte[20];
        } else {
            emptyBuffer = new byte[500];
        }
        try {
            int cmdIndex = 0;
            byte cmdType = 0;
            for (String cmd : cmds) {
                cmdIndex++;
                LogUtils.d(TAG, "Fingerprint send cmd => " + cmd);
                byte[] cmdHex = StringUtils.convertHexToBytes(cmd);
                // Only the first frame sets cmdType, so a following data frame does not change it.
                // Byte 9 is the first payload byte after ef01, four address bytes, the pid and the
                // two-byte length.
                if (cmdIndex == 1) {
                    cmdType = cmdHex[9];
                    if (cmdType == (byte) 0x73) {
                        // For 0x73, byte 10 is the scaled timeout, byte 11 the step and byte 12
                        // the template id; Java bytes are signed, so values above 127 arrive
                        // negative.
                        templateIdNow = cmdHex[12];
                        enrollCountNow = cmdHex[11];
                    }
                    if (cmdType == (byte) 0x74) {
                        templateIdNow = cmdHex[10];
                    }
                }

                int iRet = sendRaw(cmdHex, cmdHex.length);
                LogUtils.d(TAG, "Fingerprint send iRet = " + iRet);

                // Cleared for each frame, so only the latest reply is ever handed on.
                strBufHex.setLength(0);
                buffer = emptyBuffer;
                // With the default timeout of 3, the receive call gets 3000.
                int iRecv = receiveRaw(buffer, buffer.length, timeout * 1000);
                LogUtils.d(TAG, "Fingerprint recv iRet[" + cmdIndex + "] = " + iRecv);
                LogUtils.d(TAG, "Fingerprint recv <= " + StringUtils.convertBytesToHex(buffer));
                if (iRecv > 0) {
                    int len = buffer.length;
                    // Only the 500-byte feature buffer is trimmed, to the frame length found by
                    // findPayloadLength; the other modes convert the whole buffer.
                    if (len == 500) {
                        // find index
                        len = findPayloadLength(buffer);
                    }
                    byte[] result = new byte[len];
                    System.arraycopy(buffer, 0, result, 0, len);
                    String temp = StringUtils.convertBytesToHex(result);
                    strBufHex.append(temp);
                }

                // Image-packet batches are handled after every frame and others only after the
                // last, so in two-frame sends the first reply is dropped.
                if (cmdType == (byte) 0x0a || cmdIndex == cmds.length) {
                    ret = handleResponse(iRecv, cmdType, strBufHex.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Send data fail: " + e.getMessage());
        }
        return ret;
    }

    private void sendAsync(String[] cmds) {
        // Mode 0: replies are expected to fit the 20-byte buffer.
        submit(cmds, 0);
    }

    /**
     * Finds the last ef01ffffffff header; hex index tempIdx+14 is the length word after the pid.
     * Returns the byte count from the buffer start through the checksum: the length word's byte
     * offset, plus 2, plus the length. Example: header at byte 0 with length 0x0010 gives 7 + 2 +
     * 16 = 25. Returns 0 without a header, which leaves the reply empty.
     */
    private int findPayloadLength(byte[] buffer) {
        String hex = StringUtils.convertBytesToHex(buffer);
        if (hex.contains("ef01ffffffff")) {
            int tempIdx = hex.lastIndexOf("ef01ffffffff");
            String param = hex.substring(tempIdx + 14, tempIdx + 18);
            int len = Integer.parseInt(param, 16);
            return (tempIdx + 14) / 2 + 2 + len;
        }
        return 0;
    }

    private void submit(final String[] cmds, final int bufferMode) {
        // The reply, and any listener callback, then comes from the executor's thread, not the
        // caller's.
        executor.execute(new CommandTask(this, cmds, bufferMode));
    }

    /**
     * Cuts from hex index tempIdx+18, the first payload byte, to four chars before the end,
     * dropping the checksum. strRecv must not be null, and handleResponse always passes a string.
     */
    private String extractTemplate(String strRecv) {
        String strTemplate = null;
        if (strRecv.contains("ef01ffffffff")) {
            int tempIdx = strRecv.lastIndexOf("ef01ffffffff");
            strTemplate = strRecv.substring(tempIdx + 18, strRecv.length() - 4);
        }
        return strTemplate;
    }

    private String buildCommand(String strHeadInfo, String strPayload) {
        // Every frame goes to address ffffffff.
        return buildPacketFrame("ffffffff", strHeadInfo, strPayload);
    }

    /**
     * Four zero-padded hex digits, for example 3 gives 0003; a value needing more than four digits
     * keeps its first four, so 0x12345 gives 1234.
     */
    private String toHexWord(int in) {
        String strHex = null;
        String strZeros = "";
        strHex = Integer.toHexString(in);
        int iLen = strHex.length();
        if (iLen > 4) {
            return strHex.substring(0, 4);
        }
        for (int i = 0; i < 4 - iLen; i++) {
            strZeros = strZeros + "0";
        }
        return strZeros + strHex;
    }

    /**
     * The length word counts payload bytes plus 2 for the checksum, and the checksum covers head
     * info, length and payload but not ef01 or the address. Example: payload 76 gives ef01
     * ffffffff 01 0003 76 007a.
     */
    private String buildPacketFrame(String strAddress, String strHeadInfo, String strParmValue) {
        StringBuffer sb = new StringBuffer();
        sb.append("ef01");
        sb.append(strAddress);
        sb.append(strHeadInfo);
        String strWrapperLength = toHexWord((strParmValue.length() / 2) + 2);
        sb.append(strWrapperLength);
        sb.append(strParmValue);
        String strCheckSum = checksum(strHeadInfo, strWrapperLength, strParmValue);
        sb.append(strCheckSum);
        return sb.toString();
    }

    public void release() {
        // Later replies produce no callbacks; the device itself stays open.
        mFingerListener = null;
    }
}
