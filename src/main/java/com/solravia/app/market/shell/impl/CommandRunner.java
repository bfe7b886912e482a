/*
 * Runs a command string and returns its output as text.
 */
package com.solravia.app.market.shell.impl;

public interface CommandRunner {
    String execute(final String command);
}
