/*
 * Deletes the chosen FileItems by passing the host, the selection and the root flag unchanged to
 * DeleteTask.
 */
package tordador.filetransfer.become.documents;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.search.DeleteTask;

import java.util.List;

class DocumentsOperationTask extends DeleteTask{

    DocumentsOperationTask(BrowserHost host, List<FileItem> selected, boolean root) {
        super(host, selected, root);
    }

}
