/*
 * Decodes Base64 text with android.util.Base64, and turns the IllegalArgumentException it throws
 * on malformed input into a checked ClientException that keeps only the message.
 */
package com.almero.app.appsplay.iabl.client.util;

/**
 * Base64 decoding on top of android.util.Base64, with malformed input reported as ClientException.
 */
public final class Base64 {
    private Base64() {
    }

    public static byte[] decode(String s) throws ClientException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new ClientException(e.getMessage());
        }
    }
}
