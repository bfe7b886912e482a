/*
 * Callback that works on a shell process through its output reader and input writer.
 */
package com.solravia.app.market.shell;

import com.solravia.app.market.shell.error.ShellException;

import java.io.BufferedReader;
import java.io.DataOutputStream;

interface ShellExecutor {
    void execute(Process process, BufferedReader reader, DataOutputStream writer) throws ShellException;
}
