/*
 * Builds the about screen in code: a centred TextView at text size 20 shows the app's label on one
 * line and its version name on the next, and it becomes the whole content view.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * About screen: the app's name and version.
 */
public class AboutPreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The version stays empty when the package lookup fails, so the second line is then blank.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView aboutText = new TextView(this);
        aboutText.setGravity(Gravity.CENTER);
        aboutText.setTextSize(20);
        aboutText.setText(getApplicationInfo().loadLabel(getPackageManager()) + "\n" + version);
        setContentView(aboutText);
    }
}
