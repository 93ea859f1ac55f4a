/*
 * Shares one file with another app through an ACTION_SEND chooser, using a share URI from
 * FileShareUtils, the given MIME type as the intent type, and the caption as text. If no installed
 * app can take the send intent, a toast is shown instead.
 */
package tordador.filetransfer.become;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class FileSharer {
    private final Activity activity;

    public FileSharer(Activity activity) {
        this.activity = activity;
    }

    public void share(File file, String mimeType, String caption) {

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        Uri uri = FileShareUtils.getShareUri(activity, file);


        intent.setType(mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
        // The subject is "File:" followed by the file name, for example "File:photo.jpg".
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "File:" + file.getName());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, caption);


        final Intent intentChooser = Intent.createChooser(intent, "Share");


        PackageManager pm = activity.getPackageManager();
        // The check is made on the send intent itself, so the chooser starts only when some app
        // matches this action and MIME type.
        if (intent.resolveActivity(pm) != null) {
            activity.startActivity(intentChooser);
        } else {
            Toast.makeText(activity,
                    "No relevant application installed on this device!",
                    Toast.LENGTH_LONG).show();
        }
    }
}
