package tordador.filetransfer.become.documents;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.search.DeleteTask;

import java.util.List;

import org.apache.commons.io.a_2;

/**
 * Adds nothing to DeleteTask; the documents screen builds its deletes through this type.
 */
class DocumentsOperationTask extends DeleteTask{

    DocumentsOperationTask(BrowserHost host, List<a_2> selected, boolean root) {
        super(host, selected, root);
    }

}
