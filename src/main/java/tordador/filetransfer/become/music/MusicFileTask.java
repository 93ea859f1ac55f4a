/*
 * Delete task for the music screen that adds nothing to DeleteTask. It passes the host, files and
 * root flag straight through.
 */
package tordador.filetransfer.become.music;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.search.DeleteTask;

import java.util.List;

class MusicFileTask extends DeleteTask {

    public MusicFileTask(BrowserHost host, List<FileItem> files, boolean useRoot) {
        super(host, files, useRoot);
    }
}
