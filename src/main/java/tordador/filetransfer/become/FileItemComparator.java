package tordador.filetransfer.become;

import java.io.File;
import java.util.Comparator;

/**
 * Orders file items by their files, handing the comparison on to a File comparator such as
 * commons-io's.
 */
public class FileItemComparator implements Comparator<FileItem> {

    private final Comparator<File> fileComparator;

    public FileItemComparator(Comparator<File> fileComparator) {
        this.fileComparator = fileComparator;
    }

    @Override
    public int compare(FileItem item1, FileItem item2) {
        return fileComparator.compare(item1.file, item2.file);
    }
}
