/*
 * Keeps the fields of one billing request (nonce, timestamp, package name, version code, request
 * code, cid, payload and order id) next to the CheckerCallback that receives its result. The first
 * constructor takes the request code and leaves cid and orderId empty; the second fixes the
 * request code and adds cid and payload. verifySignature checks an RSA signature with SHA-1 over
 * the UTF-8 bytes of the signed text and turns each outcome into a CheckErrorCode.
 */
package com.almero.app.appsplay.iabl.client;

import com.almero.app.appsplay.iabl.client.CheckerCallback.CheckErrorCode;
import com.almero.app.appsplay.iabl.client.util.Base64;
import com.almero.app.appsplay.iabl.client.util.ClientException;
import com.almero.app.appsplay.iabl.client.util.DebugPrint;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Holds one request to the billing service, whose signed answer is checked against it.
 * verifySignature is static and needs no instance.
 */
final class SignedResponse {
    private CheckerCallback callback;
    private String payload;
    private String versionCode;
    private String packageName;
    private int nonce;
    private long timestamp;
    /**
     * Set by the first constructor, 0 from the second, and 4 after prepareForService;
     * getRequestCode is its only reader here.
     */
    private int requestCode;
    private String cid;
    private String orderId;

    SignedResponse(int a_nNonce, long a_lTimestamp, String a_sPackageName,
            String a_sVersionCode, int _requestCode, CheckerCallback _checkerCallback) {
        nonce = a_nNonce;
        timestamp = a_lTimestamp;
        packageName = a_sPackageName;
        versionCode = a_sVersionCode;
        requestCode = _requestCode;
        // Strings start empty rather than null. This constructor leaves payload null.
        cid = "";
        callback = _checkerCallback;
        orderId = "";
    }

    SignedResponse(int a_nNonce, long a_lTimestamp, String a_sPackageName,
            String a_sVersionCode, String a_sCid, String _payload,
            CheckerCallback checkerCallback) {
        nonce = a_nNonce;
        timestamp = a_lTimestamp;
        packageName = a_sPackageName;
        versionCode = a_sVersionCode;
        // This constructor always starts with request code 0, a purchase. prepareForService is the
        // only shown way to change the request code afterwards.
        requestCode = 0;
        cid = a_sCid;
        payload = _payload;
        callback = checkerCallback;
        orderId = "";
    }

    public final CheckerCallback getCallback() {
        return callback;
    }

    public final int getNonce() {
        return nonce;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getVersionCode() {
        return versionCode;
    }

    public final int getRequestCode() {
        return requestCode;
    }

    public final String getCid() {
        return cid;
    }

    public final String getOrderId() {
        return orderId;
    }

    /**
     * Besides orderId and the request code, nonce and timestamp are the only request fields that
     * can change after construction.
     */
    public final void setNonce(int a_nNonce) {
        nonce = a_nNonce;
    }

    public final void setTimestamp(long a_lTimestamp) {
        timestamp = a_lTimestamp;
    }

    public final void setOrderId(String a_sOrderId) {
        orderId = a_sOrderId;
    }

    /**
     * Sets request code 4 whichever constructor was used; nothing here restores the earlier value.
     */
    public final void prepareForService() {
        requestCode = 4;
    }

    /**
     * Returns SUCCESS only when verify accepts the decoded signature. A key rejected by initVerify
     * gives ERROR_INVALID_PUBLIC_KEY. Every other failure gives ERROR_VERIFY_FAIL: a mismatch, a
     * missing algorithm, a SignatureException, a ClientException or an encoding failure. As a
     * result, callers can tell only a bad key apart from the rest.
     */
    public static CheckerCallback.CheckErrorCode verifySignature(PublicKey a_oPublicKey,
            String a_sSignedData, String a_sSignature) {
        DebugPrint.print("IABL", "verify a_sSignedData="
                + a_sSignedData);
        try {
            DebugPrint.print("IABL",
                    "str_signedData =" + a_sSignedData + "," + "str_signature ="
                            + a_sSignature);
            Signature o_signature = Signature.getInstance("SHA1withRSA");
            o_signature.initVerify(a_oPublicKey);
            try {
                // The signature covers the exact UTF-8 bytes of the signed text, so the string
                // must be passed exactly as received; one changed character changes the bytes and
                // fails the check.
                o_signature.update(a_sSignedData.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return CheckErrorCode.ERROR_VERIFY_FAIL;
            }
            if (!o_signature.verify(Base64.decode(a_sSignature))) {
            	DebugPrint.print("IABL", "verify return CheckErrorCode.ERROR_VERIFY_FAIL;");
                return CheckErrorCode.ERROR_VERIFY_FAIL;
            }
            DebugPrint.print("IABL", "verify return CheckErrorCode.SUCCESS;");
            return CheckErrorCode.SUCCESS;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            DebugPrint.printError("IABL", "verify NoSuchAlgorithmException!!");
            return CheckErrorCode.ERROR_VERIFY_FAIL;

        } catch (InvalidKeyException e) {
            return CheckErrorCode.ERROR_INVALID_PUBLIC_KEY;

        } catch (SignatureException e) {
            e.printStackTrace();
            DebugPrint.printError("IABL", "verify SignatureException!!");
            return CheckErrorCode.ERROR_VERIFY_FAIL;

        } catch (ClientException e) {
            DebugPrint.printError("IABL", "verify Could not Base64-decode signature.");
            return CheckErrorCode.ERROR_VERIFY_FAIL;

        }
    }
}
