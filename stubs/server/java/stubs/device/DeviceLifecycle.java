package stubs.device;

import com.facebook.soloader.SoLoader;

import org.robolectric.DefaultTestLifecycle;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Prepares the device before each test's application is created (Robolectric makes this
 * lifecycle first): 8 GiB free on every volume, where Robolectric reports none, and no native
 * libraries to load, so that Fresco's SoLoader starts.
 */
public class DeviceLifecycle extends DefaultTestLifecycle {
    private static final int BLOCKS = 2 * 1024 * 1024;

    public DeviceLifecycle() {
        ShadowStatFs.registerStats("/", BLOCKS * 2, BLOCKS, BLOCKS);
        SoLoader.setInTestMode();
    }
}
