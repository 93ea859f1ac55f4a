/*
 * Hosts the search screen. It sets the layout, loads a banner into R.id.adView, titles the action
 * bar "Search" with an up arrow, and adds a SearchFragment into search_container. That fragment
 * reads the query from this activity's intent.
 */
package tordador.filetransfer.become.search;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import tordador.filetransfer.become.BaseActivity;
import tordador.filetransfer.become.R;

public class SearchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		loadBanner(R.id.adView);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Search");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
		// Adds the fragment only on first creation; after recreation the fragment manager restores
		// the existing one, and adding again would stack a second fragment.
		if(savedInstanceState == null){
			SearchFragment sSearchFragment = new SearchFragment();
			getSupportFragmentManager().beginTransaction()
			.add(R.id.search_container, sSearchFragment).commit();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_option_menu, menu);
		return true;
	}
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The up arrow only finishes this activity.
	        case android.R.id.home:
	            finish();
	            return true;
	        // Opens the system Bluetooth settings screen.
	        case R.id.action_bluetooth_admin:
	        	Intent intent = new Intent();
	            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
	            startActivity(intent);
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
