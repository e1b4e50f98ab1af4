/*
 * Checked exception with an optional detail message, which callers must catch or declare.
 */
package com.almero.app.appsplay.iabl.client.util;

@SuppressWarnings("serial")
public final class RequestException extends Exception {
    public RequestException() {
    }
    public RequestException(final String detailMessage) {
        super(detailMessage);
    }
}
