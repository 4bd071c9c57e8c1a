/*
 * Test helpers that drive the app under Robolectric as a device and a user would. start() takes an
 * activity through its full launch lifecycle, settle() and await() run the main looper, with await
 * also waiting in real time for worker threads, and run() follows the chain of activities the app
 * itself starts. openFromGallery and openStartScreen build on these to bring the editor up with a
 * chosen photo. mountStorage and the permission grant come before the home screen starts.
 */
package ultimate.hairandeyecolorchanger.labs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part under Robolectric: starts an activity as Android does, lets its posted
 * delays pass and follows each activity the app itself starts.
 */
final class AppHost {
    /**
     * run() calls this once for each activity it reaches, after that activity has settled and
     * before the next one is started.
     */
    interface ScreenListener {
        void onScreen(Activity activity);
    }

    /**
     * Only static helpers; never instantiated.
     */
    private AppHost() {
    }

    /**
     * Storage counts as mounted, as on a phone. FileProvider caches the storage roots statically,
     * while each test has its own temporary ones, so the cache is cleared too.
     */
    static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            // The field is looked up by name; if it is absent, the exception is wrapped so the
            // test fails at once.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent the launcher sends: MAIN / LAUNCHER, resolved through the manifest. */
    static Intent launcherIntent() {
        // setPackage limits resolution to this app's own manifest.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // An explicit class name lets start() load the activity class by name.
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            // The intent must name a component; run() checks that before calling start on an
            // intent the app sent.
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, post-create, resume and makes the activity visible, as a
            // real launch does.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper run its posted work, delays included. */
    static void settle() {
        // idleFor moves the paused looper clock 5 seconds ahead, so work posted with a delay of up
        // to 5 seconds runs too; longer delays stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * Runs the main looper until the condition holds, giving the app's worker threads time to
     * post their results; fails after ten seconds.
     */
    static void await(BooleanSupplier condition) {
        // Measured on the wall clock, because worker threads run in real time while the looper's
        // clock does not move.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle() runs only work that is already due, without advancing the clock.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                // Gives worker threads a moment to post their results before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Starts the intent, then follows the activities the app starts (those of this package) until
     * none is started; returns the last one.
     */
    static Activity run(Intent intent, ScreenListener listener) {
        Activity current = start(intent);
        while (true) {
            settle();
            if (listener != null) {
                listener.onScreen(current);
            }
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed once.
            Intent next = shadowOf(current).getNextStartedActivity();
            // Implicit intents and activities of other packages end the chain and are never
            // started.
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(current.getPackageName())) {
                return current;
            }
            // The previous activity is not finished here; it stays in whatever state it reached.
            current = start(next);
        }
    }

    /** Writes the bitmap as a JPEG photo in the app's cache dir and returns its file URI. */
    static Uri photo(String name, Bitmap bitmap) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so pixels decoded from the file may differ slightly from the
            // bitmap's.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A file URI, so no content provider has to serve the picked photo.
        return Uri.fromFile(file);
    }

    /**
     * As a user does: the home screen's gallery button (permission granted), the picker returns
     * the photo, and the editor activity the app starts is followed. Returns that activity.
     */
    static Activity openFromGallery(Uri picked) {
        // Storage and the image permission are set up before the home activity starts, so that the
        // gallery button goes straight to the picker.
        mountStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity home = start(new Intent(RuntimeEnvironment.getApplication(), Take_Image.class));
        home.findViewById(ViewIds.galleryButton).performClick();
        // The picker's intent is only recorded and never started; its result is handed back
        // directly below.
        Intent pick = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The activity the home screen starts in answer to the result is followed through run().
        return run(shadowOf(home).getNextStartedActivity(), null);
    }

    /** The fragment on top of the editor's container. */
    static Fragment top(FragmentActivity editor) {
        // Returns null while nothing is in the container.
        return editor.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    /**
     * As a user reaches the start screen: the photo from the gallery, shown on the crop screen,
     * then the crop button. Returns the editor activity once the start screen shows the image.
     */
    static FragmentActivity openStartScreen(String name, Bitmap photo) {
        FragmentActivity editor = (FragmentActivity) openFromGallery(photo(name, photo));
        // The crop view's first child is its image view; a drawable there means the photo has been
        // loaded.
        await(() -> ((ImageView) ((ViewGroup) editor.findViewById(ViewIds.cropImageView)).getChildAt(0))
                .getDrawable() != null);
        editor.findViewById(ViewIds.cropButton).performClick();
        // Both checks are needed: the start screen must be on top and its image loaded, because
        // the crop result arrives asynchronously.
        await(() -> top(editor) instanceof StartScreenFragment && ((ImageView) top(editor).getView()
                .findViewById(ViewIds.cropImageView)).getDrawable() != null);
        return editor;
    }
}
