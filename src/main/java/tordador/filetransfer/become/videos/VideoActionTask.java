/*
 * Package-private delete task for the videos screens; it passes host, files and root flag straight
 * to DeleteTask and adds nothing.
 */
package tordador.filetransfer.become.videos;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.search.DeleteTask;

import java.util.List;

class VideoActionTask extends DeleteTask {


    VideoActionTask(BrowserHost host, List<FileItem> files,
                           boolean useRoot) {
        super(host, files, useRoot);
    }

}
