package com.solravia.app.market.shell;

import com.solravia.app.market.shell.error.ShellException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Runs commands through the pool's shells, in the order they are given, and waits for each
 * command's output: its lines joined without separators, as ShellCommandRunner gives them.
 */
class QueuedShellExecutor extends BaseShellExecutor {
    private final ThreadPool pool;

    QueuedShellExecutor(ThreadPool pool) {
        this.pool = pool;
    }

    @Override
    public String execute(final String command) {
        // Written on the pool's thread and read here after await; countDown before await returns
        // makes those writes visible here.
        final StringBuilder output = new StringBuilder();
        final CountDownLatch done = new CountDownLatch(1);
        // The shell stays open, so the end of the command's output is marked by an echo.
        final String marker = "--end-" + UUID.randomUUID();
        pool.submit(new ShellExecutor() {
            @Override
            public void execute(Process process, BufferedReader reader, DataOutputStream writer) throws ShellException {
                try {
                    // The newline after the command makes the echo run as its own command, and the
                    // quotes make the shell print the marker literally.
                    writer.write((command + "\necho '" + marker + "'\n").getBytes());
                    writer.flush();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // endsWith, not equals: output without a final newline shares the marker's
                        // line. Example: a command printing "ok" without a newline gives
                        // "ok--end-<uuid>", and "ok" is kept.
                        if (line.endsWith(marker)) {
                            output.append(line, 0, line.length() - marker.length());
                            return;
                        }
                        output.append(line);
                    }
                    // End of stream before the marker means the shell closed.
                    throw new ShellException();
                } catch (IOException e) {
                    throw new ShellException();
                } finally {
                    // Counted down on every outcome of this block, so the waiting caller is always
                    // released.
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the output gathered so far is returned.
            Thread.currentThread().interrupt();
        }
        return output.toString();
    }

    /**
     * Whether commands run at all: a shell answers an echo.
     */
    @Override
    public boolean isEnabled() {
        // Example: a working shell prints "ok" and then the marker, which gives exactly "ok".
        return "ok".equals(execute("echo ok"));
    }
}
