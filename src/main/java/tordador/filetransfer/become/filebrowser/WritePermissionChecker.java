/*
 * Tests whether a location can be written through the Storage Access Framework. It starts from the
 * DocumentFile for treeUri and walks down the path segments that follow volumeName. It then tries
 * to create, inside the directory reached, a folder or a text file named after the last segment of
 * filePath. A successful creation gives RESULT_OK and anything else gives
 * FILESYSTEM_NOT_WRITEABLE. The created folder or file is left in place.
 */
package tordador.filetransfer.become.filebrowser;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.apache.commons.io.FilenameUtils;

class WritePermissionChecker {
    private final String volumeName;
    private final Context context;
    private final Uri treeUri;
    private final String filePath;
    private String path;

    WritePermissionChecker(Context context, String path, Uri treeUri, String filePath, String volumeName) {
        this.context = context;
        this.treeUri = treeUri;
        this.filePath = filePath;
        this.path = path;
        this.volumeName = volumeName;
    }

    public WriteResult checkWritable(EntryType fileType) {
        // The path field is trimmed in place, so a second call works on the already trimmed path.
        // Trace: "/storage/VOL/Music/x" with volumeName "VOL" becomes "VOL/Music/x" and then
        // "Music/x".
        path = path.substring(this.path.indexOf(volumeName), this.path.length());
        path = path.replace(volumeName + "/", "");

        final String[] parts = TextUtils.split(this.path, "/");
        android.support.v4.provider.DocumentFile document = android.support.v4.provider.DocumentFile.fromTreeUri(context, treeUri);
        // Each segment looks up a child by name. A segment that is not found makes document null,
        // later segments are skipped, and the result is FILESYSTEM_NOT_WRITEABLE. A segment equal
        // to volumeName, ignoring case, stops the walk.
        for (String part : parts) {
            final String currentPart = part;
            if (currentPart.equalsIgnoreCase(volumeName)) {
                break;
            } else if (document != null) {
                document = document.findFile(currentPart);
            }
        }

        final String fileName = FilenameUtils.getName(filePath);
        if (fileType == EntryType.FOLDER) {
            if (document != null) {
                final android.support.v4.provider.DocumentFile createdFolder = document.createDirectory(fileName);
                if (createdFolder != null)
                    return WriteResult.RESULT_OK;
            }
        } else {
            if (document != null) {
                // A non-folder check creates a file with MIME type "text/plain", whatever the
                // file's extension.
                final android.support.v4.provider.DocumentFile createdFile = document.createFile("text/plain", fileName);
                if (createdFile != null)
                    return WriteResult.RESULT_OK;
            }
        }
        return WriteResult.FILESYSTEM_NOT_WRITEABLE;
    }

}
