package tordador.filetransfer.become.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A base fragment for the gallery screens. Enables the options menu.
 *
 */
public abstract class BaseGalleryFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onPrepareOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }

}
