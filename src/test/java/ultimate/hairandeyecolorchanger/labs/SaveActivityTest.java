/*
 * Exercises the share screen opened after a save, whose "more apps" list is fetched over Volley
 * from a local stub server. Each test points SaveActivity's static list address at that server
 * before it runs and restores the address afterwards. Share targets are faked by registering
 * activities with Robolectric's package manager, and open() starts the screen on a saved content
 * URI. awaitFrames() advances the main looper in steps until the list rows and icons arrive, and
 * text() and icon() read a row's name and loaded image. The last test calls parseAppList directly,
 * without starting the activity.
 */
package ultimate.hairandeyecolorchanger.labs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.media.VolleyHolder;
import app.stub.MoreAppsServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {
    /** What SaveBitmapTask hands StartScreenFragment after a gallery save through MediaStore. */
    private static final String SAVED = "content://media/external/images/media/7";
    /**
     * Kept so stopServer() can put the static address back. Otherwise later tests would still
     * point at a stopped server.
     */
    private final String defaultUrl = SaveActivity.MORE_APPS_URL;
    private MoreAppsServer server;

    @Before
    public void startServer() {
        AppHost.mountStorage();
        server = MoreAppsServer.start();
        // SaveActivity reads this static field, so every share screen started during the test
        // fetches its list from the stub.
        SaveActivity.MORE_APPS_URL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
        SaveActivity.MORE_APPS_URL = defaultUrl;
    }

    @Test
    public void shareScreenListsMoreAppsWithIconsSharesToWhatsAppAndDoneEndsTheEditor() {
        // Registers an ACTION_SEND image handler under that package and activity name, so the
        // share screen finds that target installed.
        install("com.whatsapp", "com.whatsapp.ContactPicker");
        Activity editor = AppHost.openFromGallery(AppHost.photo("face", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // StartScreenFragment's intent after the save
        Intent intent = new Intent(editor, SaveActivity.class).putExtra("ImageUri", SAVED);
        // Request code 52, with the saved image's URI as the ImageUri extra. Robolectric records
        // the start instead of launching it, so AppHost.start builds the share screen from the
        // recorded intent.
        editor.startActivityForResult(intent, 52);
        Activity save = AppHost.start(shadowOf(editor).getNextStartedActivity());
        ListView list = save.findViewById(R.id.more_apps);
        // Waits for three rows and for the third row's icon, which Volley's image loader sets
        // later than the text.
        awaitFrames(() -> list.getChildCount() == 3 && icon(list, 2) != null);
        assertEquals("Sticker Pond - stickers for any picture", text(list, 2));
        assertEquals(0xFFF2A33A, icon(list, 2).getPixel(5, 5));

        // The fb button stays hidden because no activity is registered for it in this test.
        assertEquals(View.GONE, save.findViewById(R.id.fb).getVisibility());
        save.findViewById(R.id.whatsapp).performClick();
        Intent shared = shadowOf(save).getNextStartedActivity();
        assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"), shared.getComponent());
        assertEquals(Uri.parse(SAVED), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // Done returns RESULT_OK and finishes the share screen. Handing that result back to the
        // editor must finish the editor too.
        shadowOf(save).clickMenuItem(R.id.action_done);
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        assertTrue(save.isFinishing());
        shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shareTargetsAreFoundByActivityNameElseTheStoreIsOffered() {
        // Only the fb handler and one of the more apps are installed here, so the other two share
        // buttons must stay hidden.
        install("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
        install("org.example.moreapps.framegarden", "org.example.moreapps.framegarden.ShareActivity");
        Activity save = open();
        ListView list = save.findViewById(R.id.more_apps);
        awaitFrames(() -> list.getChildCount() == 3);
        assertEquals(View.VISIBLE, save.findViewById(R.id.fb).getVisibility());
        assertEquals(View.GONE, save.findViewById(R.id.whatsapp).getVisibility());
        assertEquals(View.GONE, save.findViewById(R.id.instagram).getVisibility());
        save.findViewById(R.id.fb).performClick();
        assertEquals("com.facebook.katana", shadowOf(save).getNextStartedActivity().getComponent().getPackageName());
        // generic share: no target, the system picks one
        save.findViewById(R.id.more).performClick();
        Intent shared = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertNull(shared.getComponent());
        assertEquals(Uri.parse(SAVED), shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // an installed "more app" gets the image
        assertEquals("org.example.moreapps.framegarden", list.getChildAt(1).findViewById(ViewIds.appName).getTag());
        list.performItemClick(list.getChildAt(1), 1, 1);
        shared = shadowOf(save).getNextStartedActivity();
        assertEquals("org.example.moreapps.framegarden.ShareActivity", shared.getComponent().getClassName());
        assertEquals(Uri.parse(SAVED), shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // one that is not: the store, by market link, else on the web
        assertEquals("market://details?id=org.example.moreapps.skysketch", storeOffer(save, list));
        // With activity checks on, Robolectric fails any start whose intent nothing resolves. The
        // store link therefore no longer opens, and the screen falls back to the web page, which
        // the registered browser handles.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        assertEquals("http://play.google.com/store/apps/details?id=org.example.moreapps.skysketch", storeOffer(save, list));
    }

    @Test
    public void serverDownShowsTheCachedListWithItsIconsElseNoList() {
        ListView list = open().findViewById(R.id.more_apps);
        // The first open fills the cache, and row 0's icon must be loaded too before the server
        // stops.
        awaitFrames(() -> list.getChildCount() == 3 && icon(list, 0) != null);
        server.stop();
        // With the server down, both the list and the icon must come from what the first open
        // stored.
        ListView cached = open().findViewById(R.id.more_apps);
        awaitFrames(() -> cached.getChildCount() == 3);
        assertEquals("Sky Sketch - draw over your photos", text(cached, 0));
        assertEquals(0xFF3F8FD2, icon(cached, 0).getPixel(5, 5));

        // An address that was never fetched, so nothing is cached for it.
        SaveActivity.MORE_APPS_URL = SaveActivity.MORE_APPS_URL + "&never=fetched";
        boolean[] done = {false};
        RequestQueue queue = VolleyHolder.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        RequestQueue.RequestFinishedListener<Object> listener =
                request -> done[0] |= request.getUrl().equals(SaveActivity.MORE_APPS_URL);
        queue.addRequestFinishedListener(listener);
        ListView none = open().findViewById(R.id.more_apps);
        awaitFrames(() -> done[0]);
        queue.removeRequestFinishedListener(listener);
        // With no response and nothing cached for that address, the list is left without an
        // adapter.
        assertNull(none.getAdapter());
    }

    @Test
    public void parseAppListMapsEachEntryAndStopsAtTheFirstIncompleteOne() {
        SaveActivity save = new SaveActivity();
        // The second entry lacks pakege_name. The first call's return value is not read.
        save.parseAppList("{\"response\":[{\"image\":\"http://h/i.png\",\"pakege_name\":\"p.one\",\"app_name\":\"One\",\"text\":\"One!\"},"
                + "{\"image\":\"http://h/j.png\",\"app_name\":\"Two\",\"text\":\"Two!\"},"
                + "{\"image\":\"http://h/k.png\",\"pakege_name\":\"p.three\",\"app_name\":\"Three\",\"text\":\"Three!\"}]}");
        // On text that is not JSON, the call must return a list holding only the first entry from
        // the previous call. That means parsing stopped at the incomplete second entry and the
        // list persists on the instance between calls.
        ArrayList items = save.parseAppList("not json");
        assertEquals(1, items.size());
        HashMap<?, ?> one = (HashMap<?, ?>) items.get(0);
        assertEquals("http://h/i.png", one.get("image"));
        assertEquals("p.one", one.get("pakege_name"));
        assertEquals("One", one.get("app_name"));
        assertEquals("One!", one.get("text"));
    }

    private static Activity open() {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class).putExtra("ImageUri", SAVED));
    }

    /** Taps the first "more app" (not installed), accepts the prompt and returns the page opened. */
    private static String storeOffer(Activity save, ListView list) {
        // Row 0's app is not installed, so tapping it prompts to install instead of sharing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sky Sketch is not installed. Install it from Google Play?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Returns the URI of the page that the prompt's positive button opened.
        return shadowOf(save).getNextStartedActivity().getData().toString();
    }

    private static void install(String pkg, String activity) {
        ComponentName component = new ComponentName(pkg, activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Volley posts to the main looper, its ImageLoader with a delay, and the list lays out in frames. */
    private static void awaitFrames(BooleanSupplier condition) {
        AppHost.await(() -> {
            // Each poll runs 200 ms of main-looper time, which lets Volley's posted responses and
            // the image loader's delayed batch be delivered, and then checks the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private static String text(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(ViewIds.appName)).getText().toString();
    }

    private static Bitmap icon(ListView list, int row) {
        BitmapDrawable d = (BitmapDrawable) ((NetworkImageView) list.getChildAt(row).findViewById(ViewIds.appIcon)).getDrawable();
        // Returns null until the NetworkImageView has received its image.
        return d == null ? null : d.getBitmap();
    }
}
