/*
 * Checked exception carrying an optional detail message, so callers must catch or declare it.
 */
package com.almero.app.appsplay.iabl.client.util;

@SuppressWarnings("serial")
public final class ClientException extends Exception {
    public ClientException() {
    }
    public ClientException(final String detailMessage) {
        super(detailMessage);
    }
}
