package tordador.filetransfer.become.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import tordador.filetransfer.become.R;

/**
 * Hosts a single ImagePagerFragment filling the content view. Fragments set the action bar title
 * through TitleListener.
 */
public class GalleryActivity extends AppCompatActivity implements TitleListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Home button enabled
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String TAG = ImagePagerFragment.class.getSimpleName();
        // After recreation the fragment manager may already hold the pager under its class-name
        // tag. Only a newly created fragment gets the intent extras as arguments and is added.
        Fragment fr = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fr == null) {
            fr = new ImagePagerFragment();
            fr.setArguments(getIntent().getExtras());
        }
        setActionBarTitle("");

        if (!fr.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fr, TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Items are shared through a process-wide singleton, so they are dropped when the gallery
        // closes, and kept for the pager when it is only recreated.
        if (isFinishing()) {
            GalleryItemStore.getInstance().clear();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the pager fragment so any deleted paths are returned as the activity
        // result before finishing.
        ImagePagerFragment ipf = (ImagePagerFragment)
                getSupportFragmentManager().findFragmentByTag(ImagePagerFragment.class.getSimpleName());
        if(ipf != null){
            ipf.finishWithResult();
        }else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
