package tordador.filetransfer.become.filebrowser;

import java.io.File;
import java.io.IOException;

class FileCreator {

    private final String path;

    FileCreator(String path) {
        this.path = path;
    }

    /**
     * An existing path returns FILE_ALREADY_EIXT whatever fileType is; a folder that mkdir cannot
     * make, or an IOException from file creation, returns FILESYSTEM_NOT_WRITEABLE instead of
     * RESULT_OK.
     */
    public WriteResult create(EntryType fileType) {
        File file = new File(path);
        if (!file.exists()) {
            if (fileType == EntryType.FOLDER) {
                if (!file.mkdir())
                    return WriteResult.FILESYSTEM_NOT_WRITEABLE;
            } else {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return WriteResult.FILESYSTEM_NOT_WRITEABLE;
                }
            }

            return WriteResult.RESULT_OK;
        } else {
            return WriteResult.FILE_ALREADY_EIXT;
        }
    }
}
