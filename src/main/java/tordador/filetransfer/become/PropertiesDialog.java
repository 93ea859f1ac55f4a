package tordador.filetransfer.become;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * Builds the Properties dialog of one file or folder: name, path, size, last modified and access.
 */
public class PropertiesDialog extends AlertDialog.Builder {

    public PropertiesDialog(Activity activity) {
        super(activity);
    }

    public AlertDialog buildDialog(String path) {
        File file = new File(path);
        long size;
        if (file.isDirectory()) {
            // The size of a folder is the total of everything below it.
            size = FileUtils.sizeOfDirectory(file);
        } else {
            size = file.length();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
        String message = "Name: " + file.getName()
                + "\n\nPath: " + file.getAbsolutePath()
                + "\n\nSize: " + FileShareUtils.formatFileSize(size)
                + "\n\nLast Modified: " + dateFormat.format(new Date(file.lastModified()))
                + "\n\nAccess: " + FileShareUtils.getAccessModes(file);
        setTitle("Properties");
        setMessage(message);
        setCancelable(true);
        setPositiveButton("OK", null);
        return create();
    }
}
