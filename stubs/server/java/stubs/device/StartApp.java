package stubs.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solravia.app.market.MainActivity;
import com.solravia.app.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app on the Robolectric device, as its launcher does: the application, then
 * MainActivity with the action given by -Daction (the launcher's MAIN by default), and any
 * activity that one opens. Once the screen has loaded it taps, in turn, the views showing the
 * texts given in -Dtap (comma-separated), then prints the texts shown and writes a screenshot to
 * -Dscreenshot (target/screenshot.png).
 *
 *     mvn -q test -Dtest=StartApp [-Daction=com.solravia.app.action.GO_MANAGE]
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Unlike a launcher, which also adds CATEGORY_LAUNCHER and FLAG_ACTIVITY_NEW_TASK, the
        // intent carries only the action.
        intent.setAction(System.getProperty("action", Intent.ACTION_MAIN));
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Device.runUntil(() -> true);
        Activity opened = Device.openStartedActivity();
        if (opened != null) {
            activity = opened;
        }
        View screen = activity.getWindow().getDecorView();
        settle(screen);
        // Then taps, one after another, the views showing the texts given in -Dtap.
        for (String text : System.getProperty("tap", "").split(",")) {
            if (!text.isEmpty()) {
                View target = find(top(screen), text);
                if (target == null) {
                    throw new IllegalStateException("nothing on screen shows " + text);
                }
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                Device.runUntil(() -> true);
                Activity next = Device.openStartedActivity();
                if (next != null) {
                    activity = next;
                    screen = activity.getWindow().getDecorView();
                }
                settle(top(screen));
            }
        }
        screen = top(screen);

        System.out.println("---- " + activity.getClass().getSimpleName() + " ----");
        printTexts(screen);
        File png = new File(System.getProperty("screenshot", "target/screenshot.png"));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** The dialog showing over the screen, else the screen. */
    private static View top(View screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen;
    }

    /** Waits for the screen to load, then lets its images, page scrolls and layout settle. */
    private static void settle(View screen) {
        Device.runUntil(() -> loaded(screen));
        long settle = System.currentTimeMillis() + 1500;
        Device.runUntil(() -> System.currentTimeMillis() > settle);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        Device.runUntil(() -> loaded(screen));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** No loading overlay is on the screen. */
    private static boolean loaded(View view) {
        if (view.getId() == R.id.loading_container && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return false;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!loaded(group.getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
