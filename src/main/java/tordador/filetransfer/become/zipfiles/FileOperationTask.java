/*
 * Passes the host, the files to delete and the root flag straight to DeleteTask and adds no
 * behaviour of its own.
 */
package tordador.filetransfer.become.zipfiles;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.search.DeleteTask;

import java.util.List;

class FileOperationTask extends DeleteTask {
    FileOperationTask(BrowserHost host, List<FileItem> files, boolean useRoot) {
        super(host, files, useRoot);
    }
}
