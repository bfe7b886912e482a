package stubs.device;

import android.app.Activity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app on the Robolectric device, as its launcher does: the application, then
 * MainActivity with the action given by -Daction (the launcher's MAIN by default), and any
 * activity that one opens. Once the screen has loaded it prints the texts shown and writes a
 * screenshot to -Dscreenshot (target/screenshot.png).
 *
 *     mvn -q test -Dtest=StartApp [-Daction=com.solravia.app.action.GO_MANAGE]
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.setAction(System.getProperty("action", Intent.ACTION_MAIN));
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Device.runUntil(() -> true);
        Activity opened = Device.openStartedActivity();
        if (opened != null) {
            activity = opened;
        }
        View screen = activity.getWindow().getDecorView();
        Device.runUntil(() -> loaded(screen));
        // Lets the images and the last layout pass settle.
        long settle = System.currentTimeMillis() + 1500;
        Device.runUntil(() -> System.currentTimeMillis() > settle);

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
