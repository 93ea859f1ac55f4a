/*
 * Hosts the video list screen: onCreate sets the layout, ad view, container, search view and
 * action bar, then on first creation adds a VideosFragment to videos_container with the storage
 * roots and hidden-file flag copied from the launching Intent. The options menu comes from
 * video_option_menu, whose items VideosFragment handles.
 */
package tordador.filetransfer.become.videos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.SearchView;

import tordador.filetransfer.become.BaseFileActivity;
import tordador.filetransfer.become.R;

public class VideosActivity extends BaseFileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);

        //ads
        setupAdView(R.id.adView);
        setContainerId(R.id.videos_container);

        searchView = (SearchView) findViewById(R.id.search_view);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.video);
        actionBar.setTitle("Videos");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);


        // Only on first creation: after a recreation the fragment manager restores the fragment
        // already in the container, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // The Intent must carry STORAGE_PATHS, because VideosFragment loops over this list
            // without a null check.
            bundle.putStringArrayList("STORAGE_PATHS", getIntent().getStringArrayListExtra("STORAGE_PATHS"));
            bundle.putBoolean("show_hidden", getIntent().getBooleanExtra("show_hidden", false));
            Fragment fileFragment = new VideosFragment();
            findViewById(R.id.videos_container).setBackground(getDrawable(R.drawable.background_card));
            fileFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.videos_container, fileFragment).commit();
        }
        setSearchHint("Search Videos");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.video_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
