/*
 * Application object that sets up the process. The shared AppContext is initialised in
 * attachBaseContext, before onCreate runs. onCreate builds the AppComponent, configures
 * StatisticsAgent, turns ErrorReporter off, installs a crash handler and starts Fresco. In the
 * main process it then starts background work. getComponent hands the component to fragments for
 * injection.
 */
package com.solravia.app.market;

import android.app.Application;
import android.content.Context;

import com.app.component.AppComponent;
import com.app.component.ComponentFactory;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.CoreService;
import com.solravia.app.market.util.AppInfo;
import com.error.report.ErrorReporter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.milevio.upload.StatisticsAgent;

public class MarketApplication extends Application {
    /**
     * Assigned only in onCreate; if ComponentFactory already reports itself initialized, no setup
     * runs and this stays null.
     */
    private AppComponent component;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContext.getInstance().init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!ComponentFactory.isInitialized((Context) this)) {
            initPlaceholder();
            component = ComponentFactory.create(this);
            configurePush();
            configureAnalytics();
            setupCrashHandler();
            Fresco.initialize(this);
            startBackgroundServices();
        }
    }

    private void initPlaceholder() {
    }

    private void setupCrashHandler() {
        try {
            // Any Throwable while installing the handler is printed, and startup carries on.
            Thread.setDefaultUncaughtExceptionHandler(new DefaultCrashHandler());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void configureAnalytics() {
        ErrorReporter.setEnabled(false);
    }

    private void configurePush() {
        StatisticsAgent.setDebugMode(false);
        StatisticsAgent.initialize(this);
        StatisticsAgent.setStartInterval(this, 10);
        StatisticsAgent.setActivateInterval(this, 30);
    }

    private void startBackgroundServices() {
        if (AppInfo.isMainProcess()) {
            // Off the main thread, this starts in order the installed-app fetch in TaskService,
            // CoreService and the log-report request.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    TaskService.fetchInstalledApps(MarketApplication.this);
                    CoreService.start(MarketApplication.this);
                    TaskService.reportLogs(MarketApplication.this);
                }
            });
        }
    }

    public static AppComponent getComponent(Context context) {
        // The application context must be a MarketApplication, or the cast throws.
        return ((MarketApplication) context.getApplicationContext()).component;
    }
}
