package tordador.filetransfer.become.music;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.search.DeleteTask;

import java.util.List;

import org.apache.commons.io.a_2;

/**
 * Adds nothing to DeleteTask and only gives music deletions their own type.
 */
class MusicFileTask extends DeleteTask {

    public MusicFileTask(BrowserHost host, List<a_2> files, boolean useRoot) {
        super(host, files, useRoot);
    }
}
