/*
 * Runs the full launcher flow with native graphics and saves a PNG of every activity AppHost.run
 * reports, numbered in the order reached. A local MoreAppsServer is started first and its URL
 * stored in SaveActivity.MORE_APPS_URL, so the share screen contacts that server; the finally
 * block stops it even when the run throws.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.stub.MoreAppsServer;

/**
 * The start command (README): launches the app in its host as Android does and writes a PNG of
 * each screen it reaches under target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() {
        AppHost.mountStorage();
        MoreAppsServer server = MoreAppsServer.start();
        SaveActivity.MORE_APPS_URL = server.url();
        File dir = new File("target/screens");
        dir.mkdirs();
        // A one-element array, because the lambda can capture only effectively final locals yet
        // must increment the counter; the first screen is written as 1-<ActivityName>.png.
        int[] count = {0};
        try {
            AppHost.run(AppHost.launcherIntent(), activity -> {
                File png = new File(dir, ++count[0] + "-" + activity.getClass().getSimpleName() + ".png");
                write(activity.getWindow().getDecorView(), png);
                System.out.println("screen: " + png);
            });
        } finally {
            server.stop();
        }
    }

    private static void write(View root, File png) {
        // A view not yet laid out has width or height 0, which createBitmap rejects, so each side
        // is kept at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
