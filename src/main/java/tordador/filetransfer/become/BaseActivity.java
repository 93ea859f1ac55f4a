package tordador.filetransfer.become;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the app's screens. Holds the banner slot: no ad network is served here, so the banner
 * view is the empty stand-in from the layout and is hidden.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Finds the banner view of the current layout and hides it (the ad stand-in).
     */
    protected void loadBanner(int adViewId) {
        View adView = findViewById(adViewId);
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }
}
