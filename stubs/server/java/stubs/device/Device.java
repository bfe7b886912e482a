package stubs.device;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part that Robolectric leaves to its host: it runs the main looper, and it starts
 * the services the app asks for (Robolectric only records startService) and hands each its
 * intents, keeping one instance per service as Android does. It has the system's package
 * installer, which opens APK files; its packages are shared with the "pm" and "getprop"
 * stand-ins (stubs/bin) through $STUB_DEVICE_DIR: what pm installs is installed here, with the
 * PACKAGE_ADDED broadcast Android sends.
 */
public final class Device {
    private static final File STATE = new File(System.getenv().getOrDefault("STUB_DEVICE_DIR", "/tmp/stub-device"));
    private static final Map<String, Service> services = new HashMap<>();
    /** Package name to the version code installed in Robolectric's package manager. */
    private static final Map<String, Integer> installed = new HashMap<>();
    private static Application owner;
    private static int startId;

    private Device() {
    }

    /**
     * Runs the device until the condition holds; gives up after 20 seconds.
     */
    public static void runUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            runStartedServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Opens the activity the app last asked for, when it is one of the app's own (Robolectric
     * only records startActivity); null when there is none.
     */
    public static Activity openStartedActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null
                || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName(), true,
                    app.getClassLoader()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device of this test's application; a new application gets a new device: no services
     * running, no packages beyond Robolectric's, no properties.
     */
    private static Application boot() {
        Application app = RuntimeEnvironment.getApplication();
        if (owner == app) {
            return app;
        }
        services.clear();
        installed.clear();
        owner = app;
        addPackageInstaller(app);
        try {
            Files.createDirectories(STATE.toPath());
            Files.write(new File(STATE, "packages").toPath(), new byte[0]);
            Files.write(new File(STATE, "build.prop").toPath(), new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return app;
    }

    /** Sets a system property, as getprop reads it. */
    public static void setProperty(String name, String value) {
        boot();
        try {
            Files.write(new File(STATE, "build.prop").toPath(), (name + "=" + value + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Installs an APK as the system installer does once the user confirms.
     */
    public static void installPackage(String apk) {
        PackageInfo info = archive(boot(), apk);
        if (info == null) {
            throw new IllegalArgumentException("not an APK: " + apk);
        }
        installPackage(info);
    }

    /**
     * Installs a package (its signatures as given), records it for pm and broadcasts
     * PACKAGE_ADDED.
     */
    public static void installPackage(PackageInfo info) {
        boot();
        List<String> lines = packageLines();
        lines.removeIf(line -> line.startsWith(info.packageName + " "));
        // Unlike Android, which refuses an update signed with another certificate or of a lower
        // version code, any package here replaces the installed one.
        lines.add(info.packageName + " " + info.versionCode + " " + info.applicationInfo.sourceDir);
        writePackageLines(lines);
        apply(RuntimeEnvironment.getApplication(), info);
    }

    /** Removes a package and broadcasts PACKAGE_REMOVED. */
    public static void removePackage(String packageName) {
        boot();
        List<String> lines = packageLines();
        lines.removeIf(line -> line.startsWith(packageName + " "));
        writePackageLines(lines);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).deletePackage(packageName);
        installed.remove(packageName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
    }

    /** Installs here what pm has installed since. */
    private static void syncPackages(Application app) {
        for (String line : packageLines()) {
            String[] fields = line.split(" ", 3);
            Integer version = installed.get(fields[0]);
            if (version == null || version != Integer.parseInt(fields[1])) {
                PackageInfo info = archive(app, fields[2]);
                if (info != null) {
                    apply(app, info);
                }
            }
        }
    }

    /** The package the APK file holds, placed where it lies; null when it is no APK. */
    private static PackageInfo archive(Application app, String apk) {
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk, 0);
        if (info != null) {
            info.applicationInfo.sourceDir = apk;
            info.applicationInfo.publicSourceDir = apk;
        }
        return info;
    }

    private static void apply(Application app, PackageInfo info) {
        boolean replacing = installed.containsKey(info.packageName);
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).installPackage(info);
        // Every package gets a launcher activity named after it plus .MainActivity, whatever its
        // APK declares; Android takes launcher activities from the manifest.
        ComponentName launcher = new ComponentName(info.packageName, info.packageName + ".MainActivity");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, main);
        installed.put(info.packageName, info.versionCode);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName));
        // On an update Android also sends PACKAGE_REMOVED and PACKAGE_REPLACED; this sends only
        // PACKAGE_ADDED.
        added.putExtra(Intent.EXTRA_REPLACING, replacing);
        app.sendBroadcast(added);
    }

    private static List<String> packageLines() {
        try {
            File file = new File(STATE, "packages");
            List<String> lines = new ArrayList<>();
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.isEmpty()) {
                        lines.add(line);
                    }
                }
            }
            return lines;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writePackageLines(List<String> lines) {
        try {
            File tmp = new File(STATE, "packages.tmp");
            Files.write(tmp.toPath(), String.join("\n", lines).concat(lines.isEmpty() ? "" : "\n").getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), new File(STATE, "packages").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addPackageInstaller(Application app) {
        ComponentName installer = new ComponentName("com.android.packageinstaller",
                "com.android.packageinstaller.InstallStart");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("file");
        try {
            filter.addDataType("application/vnd.android.package-archive");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
    }

    /**
     * Creates each started service on first use and delivers its start intents.
     */
    public static void runStartedServices() {
        Application app = boot();
        syncPackages(app);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                try {
                    Class<? extends Service> type = Class.forName(name, true, app.getClassLoader()).asSubclass(Service.class);
                    service = Robolectric.buildService(type, intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // A service stays here until a new application boots; unlike Android, stopping it
                // neither destroys it nor makes the next start create a new one.
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }
}
