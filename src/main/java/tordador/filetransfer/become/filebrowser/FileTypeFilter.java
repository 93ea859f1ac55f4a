/*
 * Provides FilenameFilter presets that accept files by extension for images, APKs, audio, video,
 * documents and archives. Each preset takes the extension from FilenameUtils.getExtension and
 * compares it case-sensitively to its own list, so only the spellings that are listed match. For
 * example, "JPG" and "jpg" are images but "Jpg" is not, and "WAV" is not audio. A name without a
 * dot has an empty extension, which no preset lists. The image preset also rejects files whose
 * parent directory name contains ".thumbnails".
 */
package tordador.filetransfer.become.filebrowser;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

public class FileTypeFilter implements FilenameFilter {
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
            "odp",
            "xls",
            "xlsx"
    };

    private static final String[] ARCHIVE_EXTENSIONS = new String[]{
            "zip",
            "tar",
            "jar"
    };

    /**
     * Only dir.getName(), the immediate parent, is tested. "/sdcard/DCIM/.thumbnails/a.jpg" is
     * rejected, but a file one folder deeper inside .thumbnails is accepted.
     */
    public final static FilenameFilter IMAGE_FILTER = new FileTypeFilter(IMAGE_EXTENSIONS, IOCase.SENSITIVE, true, ".thumbnails");

    public final static FilenameFilter APK_FILTER = new FileTypeFilter(APK_EXTENSIONS, IOCase.SENSITIVE, true);

    public final static FilenameFilter AUDIO_FILTER = new FileTypeFilter(AUDIO_EXTENSIONS, IOCase.SENSITIVE, true);

    public final static FilenameFilter VIDEO_FILTER = new FileTypeFilter(VIDEO_EXTENSIONS, IOCase.SENSITIVE, true);

    public final static FilenameFilter DOCUMENT_FILTER = new FileTypeFilter(DOCUMENT_EXTENSIONS, IOCase.SENSITIVE, true);

    public final static FilenameFilter ARCHIVE_FILTER = new FileTypeFilter(ARCHIVE_EXTENSIONS, IOCase.SENSITIVE, true);

    private final String[] extensions;
    private final IOCase caseSensitivity;
    /**
     * Every preset sets this to true. When it is false, accept instead requires only that the
     * extension starts with a listed string, so "mp" would match "mp3".
     */
    private final boolean byExtension;
    /**
     * Only the image preset sets this; every other preset leaves it null, which skips the
     * directory test.
     */
    private String excludedName;

    private FileTypeFilter(String[] extensions, IOCase caseSensitivity, boolean byExtension) {
        this.extensions = extensions;
        this.caseSensitivity = caseSensitivity;
        this.byExtension = byExtension;
    }

    private FileTypeFilter(String[] extensions, IOCase caseSensitivity, boolean byExtension, String excludedName) {
        this.extensions = extensions;
        this.caseSensitivity = caseSensitivity;
        this.byExtension = byExtension;
        this.excludedName = excludedName;
    }

    @Override
    public boolean accept(File dir, String name) {
        // The name parameter is replaced by its extension, so everything below compares extensions
        // only.
        name = FilenameUtils.getExtension(name);
        for (String ext : extensions) {
            if (byExtension) {
                if (this.caseSensitivity.checkEquals(ext, name)) {
                    // The directory test runs only after an extension matches, and it decides the
                    // result immediately.
                    if (excludedName != null) {
                        return !dir.getName().contains(excludedName);
                    }
                    return true;
                }
            } else {
                if (this.caseSensitivity.checkRegionMatches(name, 0, ext)) {
                    return true;
                }
            }
        }

        return false;
    }
}
