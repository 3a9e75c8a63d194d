/*
 * Turns a throwable into error text for ClientObserver.getErrorMessage.
 */
package com.brirolin.core.backend.service.http;

public interface ErrorFormatter {
    String format(Throwable e);
}
