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
 * Holds one server response together with its signature. verifySignature is static and needs no
 * instance.
 */
final class SignedResponse {
    private CheckerCallback callback;
    private String extraData;
    private String signature;
    private String signedData;
    private int responseCode;
    private long timestamp;
    private int status;
    private String secondaryData;
    private String token;

    SignedResponse(int a_nResponseCode, long a_lTimestamp, String a_sSignedData,
            String a_sSignature, int _status, CheckerCallback _checkerCallback) {
        responseCode = a_nResponseCode;
        timestamp = a_lTimestamp;
        signedData = a_sSignedData;
        signature = a_sSignature;
        status = _status;
        // Strings start empty rather than null. This constructor leaves extraData null.
        secondaryData = "";
        callback = _checkerCallback;
        token = "";
    }

    SignedResponse(int a_nResponseCode, long a_lTimestamp, String a_sSignedData,
            String a_sSignature, String a_sSecondaryData, String _extraData,
            CheckerCallback checkerCallback) {
        responseCode = a_nResponseCode;
        timestamp = a_lTimestamp;
        signedData = a_sSignedData;
        signature = a_sSignature;
        // This constructor always starts with status 0. markError is the only shown way to change
        // status afterwards.
        status = 0;
        secondaryData = a_sSecondaryData;
        extraData = _extraData;
        callback = checkerCallback;
        token = "";
    }

    public final CheckerCallback getCallback() {
        return callback;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String getSignedData() {
        return signedData;
    }

    public final String getSignature() {
        return signature;
    }

    public final int getStatus() {
        return status;
    }

    public final String getSecondaryData() {
        return secondaryData;
    }

    public final String getToken() {
        return token;
    }

    public final void setResponseCode(int a_nResponseCode) {
        responseCode = a_nResponseCode;
    }

    public final void setTimestamp(long a_lTimestamp) {
        timestamp = a_lTimestamp;
    }

    public final void setToken(String a_sToken) {
        token = a_sToken;
    }

    public final void markError() {
        status = 4;
    }

    /**
     * Checks a SHA1withRSA signature over the UTF-8 bytes of a_sSignedData, with the signature
     * given in Base64. Every failure becomes an error code instead of an exception. Only a bad key
     * gets its own code, so callers can tell it apart from a signature that did not match.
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
                // The bytes must be encoded exactly as the signer encoded them; the same text in
                // any other charset fails verification.
                o_signature.update(a_sSignedData.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return CheckErrorCode.ERROR_VERIFY_FAIL;
            }
            // Base64.decode throws ClientException on malformed input, and that is caught below as
            // a failed verification.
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
            // Kept separate from ERROR_VERIFY_FAIL so a wrong public key can be reported as such.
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
