/*
 * Screen that shows installed apps in an AdapterTarget fragment, with a SearchView that filters
 * the list as text is typed or submitted. Both query callbacks look up the fragment in
 * apps_container. For non-empty text they run the AppListAdapter's filter and hide the fragment's
 * header. Clearing the text restores the full list with showAll and shows the header again. The
 * menu mirrors the APK screen, with custom transition animations on entry and on Up.
 */
package tordador.filetransfer.become.applist;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.content.res.AppCompatResources;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.SearchView;

import tordador.filetransfer.become.BaseActivity;
import tordador.filetransfer.become.R;

public class AppsListActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Sets the animations for the transition into this screen.
        overridePendingTransition(R.anim.enter, R.anim.exit);
        setContentView(R.layout.activity_apps);
        loadBanner(R.id.adView);
        searchView = (SearchView)findViewById(R.id.search_view);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.apps);
        actionBar.setTitle("Apps");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.apps_container).setBackground(AppCompatResources.getDrawable(this, R.drawable.background_card));
        setupSearchView("Search Apps");

        // The fragment is added only on a fresh start. After recreation the restored fragment in
        // apps_container is reused.
        if(savedInstanceState == null) {

            AdapterTarget adapterTarget = new AdapterTarget();
            getSupportFragmentManager().beginTransaction().add(R.id.apps_container,adapterTarget).commit();

        }

    }

    /**
     * Binds the SearchView to this component's searchable configuration from SEARCH_SERVICE.
     * setIconified(false) expands it, and clearFocus() leaves it without input focus when the
     * screen opens.
     */
    private void setupSearchView(String hint) {

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(false);
        searchView.setQueryHint(hint);
        searchView.setOnQueryTextListener(this);
        searchView.clearFocus();

    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Empty or null submissions are ignored.
        if(query != null && query.length() >= 1) {

            AppListHost appListHost = (AppListHost)getSupportFragmentManager().findFragmentById(R.id.apps_container);
            BaseAdapter baseAdapter = appListHost.getAdapter();

            // The instanceof check also rejects a null adapter, so a submit before the list has
            // loaded does nothing.
            if(baseAdapter instanceof AppListAdapter) {

                AppListAdapter appListAdapter = (AppListAdapter)baseAdapter;
                appListAdapter.getFilter().filter(query);

                AdapterTarget adapterTarget = (AdapterTarget)appListHost;
                adapterTarget.hideHeader();

            }

        }

        // Returning false lets the SearchView carry out its default submit action as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        AdapterTarget adapterTarget = (AdapterTarget)getSupportFragmentManager().findFragmentById(R.id.apps_container);
        // Unlike submit, this casts directly; a null adapter is handled by the checks below.
        AppListAdapter baseAdapter = (AppListAdapter)adapterTarget.getAdapter();

        if(newText != null && newText.length() >= 1) {

            if(baseAdapter != null) {

                baseAdapter.getFilter().filter(newText);
                adapterTarget.hideHeader();

            }

        } else if(newText != null && baseAdapter != null) {

            // Only empty text (length 0) restores every entry and the header. Null text changes
            // nothing.
            baseAdapter.showAll();
            baseAdapter.notifyDataSetChanged();
            adapterTarget.showHeader();

        }

        // Returning false lets the SearchView perform its default action of showing suggestions.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.apps_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                // Set after finish() so the leaving animation plays for this exit.
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
            case R.id.action_bluetooth_admin :
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

}
