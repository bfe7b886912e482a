package stubs.device;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.market.MarketServer;
import stubs.stats.StatsServer;

/**
 * The host's part: Robolectric plays the Android device. This runner starts the stand-in servers
 * (once per JVM, on free loopback ports, with the app's settings pointed at them) and keeps them
 * outside Robolectric's sandbox, so that tests and the app share one instance of each.
 */
public class DeviceRunner extends RobolectricTestRunner {

    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        MarketServer.shared();
        StatsServer.shared();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return DeviceLifecycle.class;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.market")
                .doNotAcquirePackage("stubs.stats")
                .build();
    }
}
