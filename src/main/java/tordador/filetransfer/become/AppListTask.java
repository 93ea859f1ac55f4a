package tordador.filetransfer.become;

import java.io.File;
import java.io.FileFilter;

/**
 * Shared filter for file listings.
 */
public class AppListTask {

    /** Accepts every file whose name does not start with "." (hidden files are rejected). */
    public static final FileFilter NOT_HIDDEN_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return !file.getName().startsWith(".");
        }
    };
}
