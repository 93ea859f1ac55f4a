/*
 * Names the three supported archive formats and maps a format name to one of them, ignoring case,
 * so "TAR" gives tar.
 */
package tordador.filetransfer.become.zipfiles;

public enum ArchiveType {
    zip,
    tar,
    jar;

    public static ArchiveType fromName(String name) {
        if (name.equalsIgnoreCase(zip.toString())) {
            return zip;
        }
        if (name.equalsIgnoreCase(tar.toString())) {
            return tar;
        }
        if (name.equalsIgnoreCase(jar.toString())) {
            return jar;
        }
        // Any other name, such as "rar", falls back to zip; a null name throws at the first
        // comparison.
        return zip;
    }
}
