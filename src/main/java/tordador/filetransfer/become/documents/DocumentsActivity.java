/*
 * Sets up the documents screen: the layout, the ad view, the search view and an action bar with an
 * up button. On a fresh start it adds a DocumentsFragment to the docs container, copying the
 * intent's storage paths and hidden-file flag into the fragment's arguments, where the fragment
 * reads them to start its search.
 */
package tordador.filetransfer.become.documents;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.SearchView;

import tordador.filetransfer.become.BaseFileActivity;
import tordador.filetransfer.become.R;

public class DocumentsActivity extends BaseFileActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_docs);
        setupAdView(R.id.adView);
        setContainerId(R.id.docs_container);
        
        searchView = (SearchView) findViewById(R.id.search_view);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.docu);
        actionBar.setTitle("Documents");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

		// Adds the fragment only on a fresh start, because after recreation the fragment manager
		// restores the existing one and a second add would stack two lists in the container.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putStringArrayList("STORAGE_PATHS", getIntent()
					.getStringArrayListExtra("STORAGE_PATHS"));
			args.putBoolean("show_hidden", getIntent().getBooleanExtra("show_hidden", false));
			Fragment fragment = new DocumentsFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.docs_container, fragment)
					.commit();
		}
		
		setSearchHint("Search Documents");
	}

	/**
	 * The menu inflated here supplies the items that DocumentsFragment.onOptionsItemSelected
	 * handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.docs_option_menu, menu);
		return true;
	}
}
