/*
 * Hosts the archive list screen. It sets up the layout, ad view, search view and action bar. On
 * first creation it places a ZipFilesFragment in the container, with the storage paths and the
 * hidden-file flag copied from the launching intent. The options menu adds the archive entries
 * before the base activity adds its own.
 */
package tordador.filetransfer.become.zipfiles;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.SearchView;

import tordador.filetransfer.become.BaseFileActivity;
import tordador.filetransfer.become.R;

public class ZipFilesActivity extends BaseFileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zip_files);
        setupAdView(R.id.adView);
        setContainerId(R.id.zip_files_container);
        this.searchView = (SearchView) findViewById(R.id.search_view);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.zip);
        actionBar.setTitle("Zip Files");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack two lists in the container.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putStringArrayList("STORAGE_PATHS", getIntent().getStringArrayListExtra("STORAGE_PATHS"));
            args.putBoolean("show_hidden", getIntent().getBooleanExtra("show_hidden", false));
            Fragment fileFragment = new ZipFilesFragment();
            fileFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.zip_files_container, fileFragment).commit();
        }
        setSearchHint("Search");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zip_files_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
