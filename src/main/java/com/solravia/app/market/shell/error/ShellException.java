/*
 * Checked shell error that skips stack-trace capture, which makes it cheap to throw.
 */
package com.solravia.app.market.shell.error;

public class ShellException extends Exception {
    @Override
    public Throwable fillInStackTrace() {
        return this;
    }
}
