/*
 * Holds one gallery image as a path string and a display name. Equality and hashing use only the
 * path, so two items with the same path but different names count as the same item.
 */
package tordador.filetransfer.become.gallery;

import java.io.File;

/**
 * Class to store gallery items: the image path and its display name.
 *
 */
public class GalleryItem {

    private final String path;

    private final String name;


    public GalleryItem(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getName() {
        return name;
    }


    public String getPath() {
        return path;
    }

    /**
     * Returns a File only for paths with the "file:" prefix, by dropping those five characters:
     * "file:/sdcard/a.jpg" gives File("/sdcard/a.jpg"). Any other path, such as a content Uri
     * string, gives null.
     */
    public File getFile() {
        if (path.startsWith("file:")) {
            String nth = path.substring(5);
            return new File(nth);
        }
        return null;
    }

    /**
     * Hashes the path alone to stay consistent with equals; a null path hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GalleryItem other = (GalleryItem) obj;
        if (path == null) {
            if (other.path != null)
                return false;
        } else if (!path.equals(other.path))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "GalleryItem [path=" + path + ", name=" + name + "]";
    }
}
