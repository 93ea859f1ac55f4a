/*
 * A photo-screen delete task that adds nothing to DeleteTask, passing host, items and root flag
 * straight through.
 */
package tordador.filetransfer.become.photo;

import tordador.filetransfer.become.BrowserHost;
import tordador.filetransfer.become.FileItem;
import tordador.filetransfer.become.search.DeleteTask;

import java.util.List;

class PhotoDeleteTask extends DeleteTask{

	public PhotoDeleteTask(BrowserHost host, List<FileItem> items, boolean useRoot){
		super(host, items, useRoot);
	}
}
