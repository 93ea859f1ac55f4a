package tordador.filetransfer.become;

import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.SearchView;

import tordador.filetransfer.become.search.BaseFileAdapter;

/**
 * Base of the list screens (Photos, Videos, Music, Documents, Zip Files): a banner, one container
 * holding a BrowserHost fragment, and a search view that filters that fragment's file adapter.
 */
public class BaseFileActivity extends BaseActivity {

    /**
     * Set by the subclass from its layout before it calls setSearchHint.
     */
    protected SearchView searchView;
    private int containerId;

    protected void setupAdView(int adViewId) {
        loadBanner(adViewId);
    }

    /**
     * The container whose fragment's adapter the search view filters.
     */
    protected void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    /**
     * Sets the hint and the query listener: text filters the adapter by name, empty text
     * restores the full list.
     */
    protected void setSearchHint(String hint) {
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(false);
        searchView.setQueryHint(hint);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                filter(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return true;
            }
        });
        searchView.clearFocus();
    }

    private void filter(String text) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        if (!(fragment instanceof BrowserHost)) {
            return;
        }
        // null until the fragment's load task has set the adapter
        BaseFileAdapter adapter = ((BrowserHost) fragment).getFileAdapter();
        if (adapter == null) {
            return;
        }
        if (text != null && text.length() > 0) {
            adapter.getFilter().filter(text);
        } else {
            adapter.resetItems();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
