/*
 * Hosts the music browser screen. It sets up the layout, ad view, search field and action bar,
 * then passes the storage paths and hidden-file flag from its launching intent to a MusicFragment
 * placed in the music container. The fragment is created only on a fresh start. When the activity
 * is recreated, the fragment manager restores the existing fragment and keeps its saved arguments.
 */
package tordador.filetransfer.become.music;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.SearchView;

import tordador.filetransfer.become.BaseFileActivity;
import tordador.filetransfer.become.R;

public class MusicActivity extends BaseFileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        setupAdView(R.id.adView);
        setContainerId(R.id.music_container);
        searchView = (SearchView) findViewById(R.id.search_view);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.music);
        actionBar.setTitle("Music");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Skipping this step on restore stops a second MusicFragment from being stacked over the
        // one the fragment manager brings back.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // These key names must match the ones MusicFragment reads from its arguments in
            // onViewCreated.
            args.putStringArrayList("STORAGE_PATHS", getIntent().getStringArrayListExtra("STORAGE_PATHS"));
            // If the intent has no show_hidden extra, hidden files stay excluded.
            args.putBoolean("show_hidden", getIntent().getBooleanExtra("show_hidden", false));
            Fragment fragment = new MusicFragment();
            View view = findViewById(R.id.music_container);
            // The card background is applied only together with the first fragment add. A restored
            // activity keeps whatever background the layout itself gives the container.
            view.setBackground(getDrawable(R.drawable.background_card));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.music_container, fragment)
                    .commit();
        }
        setSearchHint("Search Music");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.music_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
