// Stand-in for the Doki library's guide view (not served): it shows, for the phone's maker, how to
// keep the app's background service from being stopped, and opens the system's battery
// optimization settings.
package dev.doubledot.doki.views;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DokiContentView extends LinearLayout {
    private final TextView title;
    private final TextView steps;

    public DokiContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextSize(20);
        steps = new TextView(context);
        Button open = new Button(context);
        open.setText("Open battery settings");
        open.setOnClickListener(v -> context.startActivity(
                new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        addView(title);
        addView(steps);
        addView(open);
    }

    /** Shows the guide for a maker id such as "samsung" or "one-plus". */
    public void loadContent(String manufacturerId) {
        String maker = manufacturerId.isEmpty() ? "this phone"
                : Character.toUpperCase(manufacturerId.charAt(0)) + manufacturerId.substring(1).replace('-', ' ');
        title.setText("Keep the app running on " + maker);
        steps.setText("1. Open battery settings below.\n2. Find the app in the list.\n3. Choose \"Don't optimize\" (or \"Unrestricted\").\n"
                + "4. On " + maker + " phones also allow the app to auto-start and to run in the background, if the settings offer it.");
    }
}
