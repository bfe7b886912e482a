package stubs.device;

import org.robolectric.DefaultTestLifecycle;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Method;

/**
 * Gives the device its storage before each test: 8 GiB free on every volume (Robolectric
 * reports none by default).
 */
public class DeviceLifecycle extends DefaultTestLifecycle {
    private static final int BLOCKS = 2 * 1024 * 1024;

    @Override
    public void beforeTest(Method method) {
        super.beforeTest(method);
        ShadowStatFs.registerStats("/", BLOCKS * 2, BLOCKS, BLOCKS);
    }
}
