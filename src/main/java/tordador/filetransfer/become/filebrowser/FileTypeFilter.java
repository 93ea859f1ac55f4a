package tordador.filetransfer.become.filebrowser;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.c;
import org.apache.commons.io.d;

/**
 * A FilenameFilter over fixed extension lists. The constructors are private, so the shared
 * instances below are the only filters.
 */
public class FileTypeFilter implements FilenameFilter {
    /**
     * The lists match only the spellings written here; some carry both cases, others only lower
     * case.
     */
    private static final String[] IMAGE_EXTENSIONS = new String[]{
            "jpg",
            "JPG",
            "jpeg",
            "JPEG",
            "GIF",
            "gif",
            "BMP",
            "bmp",
            "png",
            "PNG"};

    private static final String[] APK_EXTENSIONS = new String[]{
            "apk",
            "APK"};

    private static final String[] AUDIO_EXTENSIONS = new String[]{
            "mp3",
            "MP3",
            "wav",
            "ogg",
            "wma",
            "ra",
            "m4a"
    };

    private static final String[] VIDEO_EXTENSIONS = new String[]{
            "mp4",
            "mov",
            "flv",
            "avi",
            "3gp",
            "gp",
            "mpeg",
            "mpg",
            "vob"
    };

    private static final String[] DOCUMENT_EXTENSIONS = new String[]{
            "doc",
            "pdf",
            "docx",
            "odt",
            "rtf",
            "ppt",
            "pptx",
            "odp"
    };

    private static final String[] ARCHIVE_EXTENSIONS = new String[]{
            "zip",
            "tar",
            "jar"
    };

    /**
     * Images whose parent directory name contains ".thumbnails" are rejected.
     */
    public final static FilenameFilter IMAGE_FILTER = new FileTypeFilter(IMAGE_EXTENSIONS, d.b, true, ".thumbnails");

    public final static FilenameFilter APK_FILTER = new FileTypeFilter(APK_EXTENSIONS, d.b, true);

    public final static FilenameFilter AUDIO_FILTER = new FileTypeFilter(AUDIO_EXTENSIONS, d.b, true);

    public final static FilenameFilter VIDEO_FILTER = new FileTypeFilter(VIDEO_EXTENSIONS, d.b, true);

    public final static FilenameFilter DOCUMENT_FILTER = new FileTypeFilter(DOCUMENT_EXTENSIONS, d.b, true);

    public final static FilenameFilter ARCHIVE_FILTER = new FileTypeFilter(ARCHIVE_EXTENSIONS, d.b, true);

    private final String[] extensions;
    private final d caseSensitivity;
    private final boolean byExtension;
    /**
     * Null for every filter except IMAGE_FILTER.
     */
    private String excludedName;

    private FileTypeFilter(String[] extensions, d caseSensitivity, boolean byExtension) {
        this.extensions = extensions;
        this.caseSensitivity = caseSensitivity;
        this.byExtension = byExtension;
    }

    private FileTypeFilter(String[] extensions, d caseSensitivity, boolean byExtension, String excludedName) {
        this.extensions = extensions;
        this.caseSensitivity = caseSensitivity;
        this.byExtension = byExtension;
        this.excludedName = excludedName;
    }

    @Override
    public boolean accept(File dir, String name) {
        name = c.g(name);
        for (String ext : extensions) {
            // byExtension is true for every shared filter, so they never take the else branch.
            if (byExtension) {
                if (this.caseSensitivity.b(ext, name)) {
                    if (excludedName != null) {
                        // The exclusion is checked only after an extension matches, and it tests
                        // the parent directory's name, not the file's.
                        return !dir.getName().contains(excludedName);
                    }
                    return true;
                }
            } else {
                if (this.caseSensitivity.b(name, 0, ext)) {
                    return true;
                }
            }
        }

        // Reached when no extension matched, including when the list is empty.
        return false;
    }
}
