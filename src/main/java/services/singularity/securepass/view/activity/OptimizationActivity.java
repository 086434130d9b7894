/*
 * Loads a Doki content view keyed by this device's manufacturer name, lowercased with a root
 * locale and with spaces turned into hyphens, e.g. "Acme Phones" becomes "acme-phones".
 */
package services.singularity.securepass.view.activity;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dev.doubledot.doki.views.DokiContentView;

import java.util.Locale;

import services.singularity.securepass.R;

public class OptimizationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimization);

        DokiContentView optimizationGuide = findViewById(R.id.doki_content);
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT).replace(" ", "-");
        optimizationGuide.loadContent(manufacturer);
    }
}
