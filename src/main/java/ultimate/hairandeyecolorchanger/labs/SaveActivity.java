/*
 * Lets the user share an edited image and browse a list of other apps. onCreate reads the image
 * location from the launching intent, starts a Volley request for the app list, scans installed
 * share targets to reveal up to three dedicated share buttons and, when the application allows
 * ads, adds an adaptive banner. The list is filled by populateList on success or from the Volley
 * cache by loadFallbackList on error; both go through parseAppList, whose shared items list is
 * what onAppItemClicked indexes by row position. Every share path builds an ACTION_SEND intent
 * from imageUri, so imageUri must be set in onCreate before any click arrives.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.media.VolleyHolder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveActivity extends AppCompatActivity {

    /**
     * JSON field names used both to read each entry in parseAppList and as the map keys that the
     * adapter and onAppItemClicked read back; a server field spelled differently makes getString
     * throw for that entry.
     */
    public static String RESPONSE_KEY = "response";
    public static String IMAGE_KEY = "image";
    public static String PACKAGE_NAME_KEY = "pakege_name";
    public static String APP_NAME_KEY = "app_name";
    public static String TEXT_KEY = "text";
    /**
     * Also the key that loadFallbackList looks up in the Volley cache, so the request and the
     * fallback must use this same string.
     */
    public static String MORE_APPS_URL = "http://www.apps-publisher.example/app/ultimate/moreapps.php?filter=hairandeye";
    /**
     * Backing list shared by parseAppList and onAppItemClicked; entries are HashMap<String,String>
     * keyed by the constants above. It is never cleared, so each parse appends to it.
     */
    ArrayList items = new ArrayList<>();
    /**
     * Image location from the launch extra: read as a file path on API 23 to 28 and as a URI
     * string otherwise.
     */
    private String imageUri;
    /**
     * Created only when ads are enabled, so each lifecycle hook null-checks it.
     */
    private AdView adView;
    /**
     * Converts the screen width from pixels to dp, since the adaptive banner API takes dp; e.g.
     * 1080 px at density 2.625 gives 411.43, which the cast truncates to 411.
     */
    private AdSize computeAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Sends the image straight to the first share target whose activity class name contains
     * packageName, or, when none matches, asks whether to open the store page for that package.
     * The match is a substring test on the activity name, not on the package, so it succeeds only
     * when the activity class name includes that package string.
     */
    private void launchAppOrPrompt(String appName, String packageName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // On API 23 through 28 imageUri is treated as a file path and exposed through this app's
        // FileProvider; from API 29, and below 23, it is parsed as a URI string as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imageUri)));
        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        }
        PackageManager pm = getPackageManager();
        boolean appInstalled = false;
        List<ResolveInfo> resInfo = pm
                .queryIntentActivities(share, 0);
        for (ResolveInfo info : resInfo) {

            if (!info.activityInfo.name.contains(packageName)) {
                continue;
            }
            final ActivityInfo activity = info.activityInfo;
            // Setting an explicit component bypasses the system chooser.
            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
            share.addCategory(Intent.CATEGORY_LAUNCHER);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            share.setComponent(name);
            startActivity(share);
            appInstalled = true;
            break;
        }
        // Reached both when nothing installed accepts the intent and when no accepting activity's
        // name matched.
        if (!appInstalled) {
            new AlertDialog.Builder(this)
                    .setTitle(appName)
                    .setMessage(appName + " " + getResources().getString(R.string.appNotInstalled))
                    .setPositiveButton(getResources().getString(android.R.string.ok), (dialog, which) -> openPlayStore(packageName, dialog, which))
                    .setNegativeButton(getResources().getString(android.R.string.cancel), (dialog, which) -> ignoreClick(dialog,which))
                    .create()
                    .show();
        }
    }

    /**
     * Tries the store app through the market scheme first; if no activity handles it, the web
     * store page opens instead. The dialog arguments are unused and only fit the click-listener
     * shape.
     */
    private void openPlayStore(String packageName, DialogInterface dialog, int which) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Gives the cancel button a listener of the same shape; the dialog dismisses itself on either
     * button.
     */
    private static void ignoreClick(@NonNull DialogInterface dialog, int which) {
        // This is no-op for ignoring the click.
    }

    /**
     * Row position indexes items directly, which holds because parseAppList hands this same list
     * to the adapter.
     */
    private void onAppItemClicked(AdapterView<?> parent, View view, int position, long id) {
        launchAppOrPrompt((String) ((HashMap<?, ?>) items.get(position)).get(APP_NAME_KEY), (String) ((HashMap<?, ?>) items.get(position)).get(PACKAGE_NAME_KEY));
    }

    /**
     * Volley success callback; the response object is turned back into text so the same parser
     * serves both network and cached data.
     */
    private void populateList(JSONObject response) {
        MoreAppsAdapter adapter = new MoreAppsAdapter(SaveActivity.this, parseAppList(response.toString()));
        ListView listView = findViewById(R.id.more_apps);
        listView.setAdapter(adapter);
    }

    /**
     * Volley error callback: looks up the stored response under MORE_APPS_URL and rebuilds the
     * list from its bytes. With no cache entry the list view is left untouched.
     */
    private void loadFallbackList(VolleyError error) {
        // Error occurred, fallback to a cached copy if one is available
        Cache cache = VolleyHolder.getInstance(SaveActivity.this).getRequestQueue().getCache();
        Cache.Entry entry = cache.get(MORE_APPS_URL);
        if (entry != null) {
            try {
                // The cache holds raw response bytes, so they are decoded as UTF-8 before parsing;
                // Java always supports UTF-8, so the catch is not expected to run.
                String cachedData = new String(entry.data, "UTF-8");
                MoreAppsAdapter adapter = new MoreAppsAdapter(SaveActivity.this, parseAppList(cachedData));
                ListView listView = findViewById(R.id.more_apps);
                listView.setAdapter(adapter);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Click handler for the first dedicated button; the target comes from the ActivityInfo that
     * onCreate stored in the button's tag, so it needs onCreate's scan to have matched a target.
     */
    private void shareToWhatsApp(View v) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imageUri)));
        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        }
        View imageWhatsapp = findViewById(R.id.whatsapp);
        ActivityInfo info = (ActivityInfo) imageWhatsapp.getTag();
        ComponentName name = new ComponentName(info.applicationInfo.packageName, info.name);
        share.addCategory(Intent.CATEGORY_LAUNCHER);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        share.setComponent(name);
        startActivity(share);

    }

    /**
     * Same flow as shareToWhatsApp, reading the target from the fb button's tag.
     */
    private void shareToFacebook(View v) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imageUri)));
        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        }
        View imgFb = findViewById(R.id.fb);
        ActivityInfo info = (ActivityInfo) imgFb.getTag();
        ComponentName name = new ComponentName(info.applicationInfo.packageName, info.name);
        share.addCategory(Intent.CATEGORY_LAUNCHER);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        share.setComponent(name);
        startActivity(share);

    }

    /**
     * Same flow as shareToWhatsApp, reading the target from the instagram button's tag.
     */
    private void shareToInstagram(View v) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imageUri)));
        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        }
        View imgInsta = findViewById(R.id.instagram);
        ActivityInfo info = (ActivityInfo) imgInsta.getTag();
        ComponentName name = new ComponentName(info.applicationInfo.packageName, info.name);
        share.addCategory(Intent.CATEGORY_LAUNCHER);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        share.setComponent(name);
        startActivity(share);

    }

    /**
     * Leaves the component unset so the system decides which app receives the image, unlike the
     * other share handlers. Setting the type after the extra is harmless because they are separate
     * intent fields.
     */
    private void shareGeneric(View v) {

        Intent share = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imageUri)));
        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        }
        share.setType("image/jpeg");
        startActivity(share);

    }

    /**
     * Must run after adView is created in onCreate; the size is set before loadAd because the ad
     * view needs a size before it can load.
     */
    private void loadBannerAd() {
        AdRequest adRequest =
                new AdRequest.Builder().build();

        AdSize adSize = computeAdSize();

        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }

    /**
     * Parses a JSON object whose RESPONSE_KEY array holds entries with image, package name, app
     * name and text strings, appending one map per entry to items and returning items itself. A
     * malformed document or missing field stops parsing at that point; earlier entries stay and
     * the partial list is returned. For example, two valid objects followed by one lacking
     * TEXT_KEY add two maps.
     */
    public ArrayList parseAppList(String str) {
        try {
            JSONObject object = new JSONObject(str);
            JSONArray jsonArray = object.getJSONArray(RESPONSE_KEY);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String image = obj.getString(IMAGE_KEY);
                String packageName = obj.getString(PACKAGE_NAME_KEY);
                String appName = obj.getString(APP_NAME_KEY);
                String text = obj.getString(TEXT_KEY);
                HashMap<String, String> map = new HashMap<>();
                map.put(IMAGE_KEY, image);
                map.put(PACKAGE_NAME_KEY, packageName);
                map.put(APP_NAME_KEY, appName);
                map.put(TEXT_KEY, text);
                items.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The reverse slide is applied after super so it replaces the default exit animation of the
     * finishing activity.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.back_enter,R.anim.back_exit);
    }

    /**
     * Builds the screen in order: toolbar, image extra, list request, share-target scan, then the
     * optional banner. The suppression covers queryIntentActivities, whose results depend on
     * package visibility.
     */
    @SuppressLint("QueryPermissionsNeeded")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_image_options);
        overridePendingTransition(R.anim.enter_slide_up,R.anim.exit_slide_up);
        Toolbar toolbar = findViewById(R.id.your_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Bundle extras = getIntent().getExtras();
        // With no extras imageUri stays null; an extras bundle without the key yields an empty
        // string instead.
        if (extras != null) {
            imageUri = extras.getString("ImageUri");
            if (imageUri == null) {
                imageUri = "";
            }
        }

        // Load the more apps list
        ListView listview = findViewById(R.id.more_apps);
        listview.setOnItemClickListener(this::onAppItemClicked);

        // populateList handles success and loadFallbackList handles any error, including a failed
        // network call.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, MORE_APPS_URL,
                null, this::populateList, this::loadFallbackList);

        // Add the request to the RequestQueue.
        VolleyHolder.getInstance(this).addToRequestQueue(request);

        // This intent only asks which activities accept an image share and is never started, so
        // the URI form does not matter here.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfo = pm
                .queryIntentActivities(share, 0);
        // Each target whose activity class name contains one of three fixed substrings reveals its
        // button, gets its app icon and stores its ActivityInfo in the button's tag. If several
        // activities match the same substring, the later one overwrites the icon and tag.
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.name.contains("whatsapp")) {
                findViewById(R.id.whatsapp).setVisibility(View.VISIBLE);
                ImageView imageWhatsapp = findViewById(R.id.whatsapp_icon);
                Drawable icon = pm.getApplicationIcon(info.activityInfo.applicationInfo);
                imageWhatsapp.setImageDrawable(icon);
                findViewById(R.id.whatsapp).setTag(info.activityInfo);
            } else if (info.activityInfo.name.contains("facebook")) {
                findViewById(R.id.fb).setVisibility(View.VISIBLE);
                ImageView imgFb = findViewById(R.id.fb_icon);
                Drawable icon = pm.getApplicationIcon(info.activityInfo.applicationInfo);
                imgFb.setImageDrawable(icon);
                findViewById(R.id.fb).setTag(info.activityInfo);
            } else if (info.activityInfo.name.contains("instagram")) {
                findViewById(R.id.instagram).setVisibility(View.VISIBLE);
                ImageView imgInsta = findViewById(R.id.insta_icon);
                Drawable icon = pm.getApplicationIcon(info.activityInfo.applicationInfo);
                imgInsta.setImageDrawable(icon);
                findViewById(R.id.instagram).setTag(info.activityInfo);
            }
        }
        // Listeners for actions
        if (findViewById(R.id.whatsapp).getVisibility() == View.VISIBLE) {
            findViewById(R.id.whatsapp).setOnClickListener(this::shareToWhatsApp);
        }
        if (findViewById(R.id.fb).getVisibility() == View.VISIBLE) {
            findViewById(R.id.fb).setOnClickListener(this::shareToFacebook);
        }
        if (findViewById(R.id.instagram).getVisibility() == View.VISIBLE) {
            findViewById(R.id.instagram).setOnClickListener(this::shareToInstagram);
        }
        // The generic share button is always wired, since it needs no tag.
        findViewById(R.id.more).setOnClickListener(this::shareGeneric);

        // Ad
        FrameLayout adContainerView = findViewById(R.id.banner_container);

        // Assumes the application object is an AnalyticsApplication; any other type makes this
        // cast throw.
        AnalyticsApplication analyticsApplication = (AnalyticsApplication) getApplicationContext();

        boolean showAds = analyticsApplication.shouldShowAds();

        // The hint layout fades in while the banner loads and fades out whether loading succeeds
        // or fails.
        if (showAds) {
            adView = new AdView(this);
            adView.setAdListener(new com.google.android.gms.ads.AdListener(){
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    findViewById(R.id.hint_layout).setVisibility(View.GONE);
                    findViewById(R.id.hint_layout).startAnimation(AnimationUtils.loadAnimation(SaveActivity.this, R.anim.fade_out));
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdLoaded() {
                    findViewById(R.id.hint_layout).setVisibility(View.GONE);
                    findViewById(R.id.hint_layout).startAnimation(AnimationUtils.loadAnimation(SaveActivity.this, R.anim.fade_out));
                    super.onAdLoaded();
                }
            });
            adView.setAdUnitId(getString(R.string.banner_save));
            adContainerView.addView(adView);
            findViewById(R.id.hint_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.hint_layout).startAnimation(AnimationUtils.loadAnimation(SaveActivity.this, R.anim.fade_in));
            loadBannerAd();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        // The ad is paused before super and resumed after super in onResume, so it is inactive
        // while the screen is hidden.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        // Released before super so the ad view does not outlive the activity.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The two checks are independent and both fall through to super: home runs the custom back
        // transition, while done reports RESULT_OK to the caller and closes.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (item.getItemId() == R.id.action_done) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);

    }




}
