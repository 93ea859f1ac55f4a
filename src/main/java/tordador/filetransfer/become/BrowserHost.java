package tordador.filetransfer.become;

import android.app.Activity;

import tordador.filetransfer.become.search.BaseFileAdapter;

/**
 * A screen that lists files in a {@link BaseFileAdapter}; background tasks reach it through here.
 */
public interface BrowserHost {

    /** @return the activity hosting the list */
    Activity getHostActivity();

    /** @return the adapter of the file list */
    BaseFileAdapter getFileAdapter();

    /** @return the activity kept from onAttach, or null after onDetach */
    Activity getAttachedActivity();
}
