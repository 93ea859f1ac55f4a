/*
 * Screen that lists APK files found under the storage paths passed in its launching Intent,
 * hosting a FileListFragment in files_container. On a fresh start it copies the STORAGE_PATHS list
 * and the show_hidden flag from the Intent into the fragment's arguments. Its menu offers Up
 * navigation and a shortcut to the system Bluetooth settings.
 */
package tordador.filetransfer.become.applist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import tordador.filetransfer.become.BaseActivity;
import tordador.filetransfer.become.R;

public class ApkFilesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk_files);
        loadBanner(R.id.adView);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Apk Files");
        actionBar.setIcon(R.drawable.apk);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Adding the fragment only when there is no saved state avoids a second copy after
        // rotation, because the restored fragment is reused.
        if(savedInstanceState == null) {

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("STORAGE_PATHS", getIntent().getStringArrayListExtra("STORAGE_PATHS"));
            // show_hidden defaults to false when the Intent lacks it.
            bundle.putBoolean("show_hidden", getIntent().getBooleanExtra("show_hidden",false));

            Fragment fileListFragment = new FileListFragment();
            fileListFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction().add(R.id.files_container,fileListFragment).commit();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.apk_files_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up closes this screen.
            case android.R.id.home:
                finish();
                return true;
            // Opens the system Bluetooth settings screen through
            // Settings.ACTION_BLUETOOTH_SETTINGS.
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
