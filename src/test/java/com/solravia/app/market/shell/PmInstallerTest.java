/*
 * Passes PmInstaller.installApkWithMode a lambda in place of the shell; it records each command
 * and returns a canned pm answer. The tests thus see both the command line built and the result
 * code each answer becomes. The middle test instead runs the real ShellCommandRunner on a command
 * with a long output.
 */
package com.solravia.app.market.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.solravia.app.market.shell.impl.ShellCommandRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * PmInstaller reads what "pm install" prints into its result codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PmInstallerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by install() in call order, so commands.get(i) is the i-th command run; a refused
     * file adds none.
     */
    private final List<String> commands = new ArrayList<>();

    private int install(File apk, String mode, final String answer) throws Exception {
        return PmInstaller.installApkWithMode(apk.getPath(), mode, command -> {
            commands.add(command);
            return answer;
        });
    }

    @Test
    public void theOutputIsReadIntoResultCodes() throws Exception {
        // The quote in the name exercises the path quoting checked below.
        File apk = folder.newFile("app's.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});

        assertEquals(1, install(apk, "a", "Success"));
        assertEquals(-1, install(apk, "a", "Failure [INSTALL_FAILED_ALREADY_EXISTS]"));
        assertEquals(-100, install(apk, "a", "Failure [INSTALL_PARSE_FAILED_NOT_APK]"));
        assertEquals(-4, install(apk, "a", "Failure [INSTALL_FAILED_INSUFFICIENT_STORAGE]"));
        assertEquals(-1000000, install(apk, "a", "Failure [INSTALL_FAILED_VERSION_DOWNGRADE]"));
        assertEquals(-1000000, install(apk, "a", null));
        // The path sits in single quotes, with each ' inside written as '\'' (close, escaped
        // quote, reopen), so app's.apk reaches pm as one argument.
        assertEquals("pm install -r '" + apk.getPath().replace("'", "'\\''") + "'", commands.get(0));
        // The package is left readable for the installer, and writable by no other app.
        assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void theShellReadsAnOutputLongerThanItsPipe() throws Exception {
        // head writes 200000 zero bytes and tr turns each into a; the 30 second limit on get fails
        // the test instead of hanging it if the reader blocks.
        String output = CompletableFuture.supplyAsync(() -> ShellCommandRunner.getInstance()
                .execute("head -c 200000 /dev/zero | tr '\\0' a")).get(30, TimeUnit.SECONDS);
        assertEquals(200000, output.length());
    }

    @Test
    public void theModeChoosesTheLocationAndAMissingFileIsRefused() throws Exception {
        File apk = folder.newFile("game.apk");
        Files.write(apk.toPath(), new byte[]{1});

        install(apk, "ex", "Success");
        install(apk, "in", "Success");
        install(apk, null, "Success");
        // ex adds -s, in adds -f, and null adds neither, each after pm install -r.
        assertEquals("pm install -r -s '" + apk.getPath() + "'", commands.get(0));
        assertEquals("pm install -r -f '" + apk.getPath() + "'", commands.get(1));
        assertEquals("pm install -r '" + apk.getPath() + "'", commands.get(2));

        assertEquals(-3, install(new File(folder.getRoot(), "missing.apk"), "a", "Success"));
        assertEquals(-3, install(folder.newFile("empty.apk"), "a", "Success"));
        // Neither refused file ran a command, so the list still holds only the three from above.
        assertTrue(commands.size() == 3);
    }
}
