package tordador.filetransfer.become;

import java.io.File;

/**
 * The app's file item: a file plus its selection flag in a list. Two items are equal when they
 * hold the same file, so rows can be found and removed with freshly built items.
 */
public class FileItem {

    /** The file this item stands for. */
    public File file;

    /** Whether the item is selected in its list. */
    public boolean selected;

    public FileItem(File file, boolean selected) {
        this.file = file;
        this.selected = selected;
    }

    /** @return the file's name */
    public String getName() {
        return file.getName();
    }

    /** @return the file's absolute path */
    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    /** @return whether the file is a directory */
    public boolean isDirectory() {
        return file.isDirectory();
    }

    /** @return whether the file is a normal file */
    public boolean isFile() {
        return file.isFile();
    }

    /** @return the file's length in bytes */
    public long length() {
        return file.length();
    }

    /** @return whether the file can be read */
    public boolean canRead() {
        return file.canRead();
    }

    /** @return whether the file exists */
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof FileItem))
            return false;
        FileItem other = (FileItem) obj;
        return file == null ? other.file == null : file.equals(other.file);
    }

    @Override
    public int hashCode() {
        return file == null ? 0 : file.hashCode();
    }
}
