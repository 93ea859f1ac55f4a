package tordador.filetransfer.become.zipfiles;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.search.DeleteTask;

import java.util.List;

import org.apache.commons.io.a_2;

/**
 * Adds nothing to DeleteTask. The fragment uses it for both single and multi-file deletes.
 */
class FileOperationTask extends DeleteTask {
    FileOperationTask(BrowserHost host, List<a_2> files, boolean useRoot) {
        super(host, files, useRoot);
    }
}
