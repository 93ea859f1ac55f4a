/*
 * Hosts the photo list screen. It sets up the layout, ad view, search view and action bar. On
 * first creation it copies the storage paths and hidden-file flag from the launching intent into
 * the arguments of a new PhotosFragment.
 */
package tordador.filetransfer.become.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.SearchView;

import tordador.filetransfer.become.BaseFileActivity;
import tordador.filetransfer.become.R;

public class PhotosActivity extends BaseFileActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		setupAdView(R.id.adView);
		setContainerId(R.id.photos_container);
		searchView = (SearchView)findViewById(R.id.search_view);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Photos");
		actionBar.setIcon(R.drawable.pictures);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Only on first creation: after a restore the fragment manager re-adds the saved fragment
		// with its arguments, and adding another would show two lists.
		if (savedInstanceState == null){
			Bundle listInfo = new Bundle();
			listInfo.putStringArrayList("STORAGE_PATHS", getIntent().getStringArrayListExtra("STORAGE_PATHS"));
			listInfo.putBoolean("show_hidden", getIntent().getBooleanExtra("show_hidden", false));
			
			Fragment photosFragment = new PhotosFragment();
			View container = findViewById(R.id.photos_container);
			// Context.getDrawable(int) needs API level 21 or later.
			container.setBackground(getDrawable(R.drawable.background_card));
			
			photosFragment.setArguments(listInfo);
			getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.photos_container, photosFragment)
			.commit();
			
		}
		
		setSearchHint("Search Photos");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.photos_option_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
