/*
 * Reads and writes zip, tar and jar archives through Commons Compress, shared through the single
 * INSTANCE. extractArchive lets the factory detect the format from the stream and writes each
 * entry under the output folder, skipping any entry whose path resolves outside it. To write, the
 * caller opens a stream with createArchiveOutput, then addDirectory walks a folder tree and calls
 * addFile. addFile builds an entry with createArchiveEntry and either writes an empty directory
 * entry or copies the file through writeEntry. Closing the archive stream is left to the caller.
 */
package tordador.filetransfer.become.zipfiles;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.jar.JarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public class ZipUtils {
    public static final ZipUtils INSTANCE = new ZipUtils();
    /**
     * One factory serves both format detection on read and creation by name on write.
     */
    private final ArchiveStreamFactory streamFactory = new ArchiveStreamFactory();

    private ZipUtils() {
    }

    public void extractArchive(String outputDirectory, File archive, boolean overwrite) {
        try {
            // Buffering lets the factory peek at the leading bytes to detect the format. Any
            // failure, an unknown format included, is caught below and only printed.
            InputStream is = new BufferedInputStream(new FileInputStream(archive));
            ArchiveInputStream ais = this.streamFactory.createArchiveInputStream(is);
            while (true) {
                ArchiveEntry entry = ais.getNextEntry();
                if (entry == null) {
                    break;
                }
                // Entries that resolve outside the output folder come back null and are skipped.
                File target = resolveEntry(outputDirectory, entry.getName());
                if (target == null) {
                    continue;
                }
                if (entry.isDirectory()) {
                    File file = target;
                    // mkdirs also creates the parents that have no entry of their own.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else if (!target.exists() || overwrite) {
                    // existing files are only replaced when overwriting is requested
                    target.getParentFile().mkdirs();
                    // The copy reads only the current entry's bytes from the archive stream, and
                    // the output is closed even if copying fails.
                    OutputStream o = new FileOutputStream(target);
                    try {
                        org.apache.commons.io.IOUtils.copy(ais, o);
                    } finally {
                        o.close();
                    }
                }
            }
            is.close();
            ais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File resolveEntry(String outputDirectory, String name) throws IOException {
        // Both paths are made canonical, so ".." parts and symbolic links are resolved before the
        // comparison.
        File base = new File(outputDirectory + "/").getCanonicalFile();
        File target = new File(outputDirectory, name).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator stops sibling folders matching by prefix. With base /sdcard/out,
        // /sdcard/out/x passes, /sdcard/outer/x fails, and ../x, resolving to /sdcard/x, is
        // rejected.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // An entry that resolves to the base folder itself, such as "./", is accepted.
        if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
            return null;
        }
        return target;
    }

    public void addDirectory(ArchiveOutputStream output, File directory, String dir, ArchiveType archiveType) throws IOException {
        // Recurses depth first, and each directory gets its own entry ending in "/" before its
        // contents. With dir "docs" and a subfolder "b" holding "c.txt", the entries are "docs/b/"
        // then "docs/b/c.txt".
        for (File f : directory.listFiles()) {
            if (f.isDirectory() && f.getName().length() > 0) {
                String subDir = dir + "/" + f.getName();
                addFile(output, f, subDir + "/", archiveType, true);
                addDirectory(output, f, subDir, archiveType);
            } else if (f.isFile()) {
                addFile(output, f, dir + "/" + f.getName(), archiveType, false);
            }
        }
    }

    public void addFile(ArchiveOutputStream output, File f, String name, ArchiveType archiveType, boolean isDir) throws IOException {
        // When no entry is made, nothing is written.
        ArchiveEntry entry = createArchiveEntry(archiveType, f, name);
        if (entry != null) {
            // Directory entries carry no data, so they are opened and closed straight away.
            if (isDir) {
                output.putArchiveEntry(entry);
                output.closeArchiveEntry();
                return;
            }
            writeEntry(output, entry, f);
        }
    }

    public ArchiveOutputStream createArchiveOutput(ArchiveType archiveType, OutputStream out) throws ArchiveException {
        switch (archiveType) {
            case zip:
                // The format name picks the stream type in the factory, and the stream writes into
                // out.
                return this.streamFactory.createArchiveOutputStream("zip", out);
            case tar:
                return this.streamFactory.createArchiveOutputStream("tar", out);
            case jar:
                return this.streamFactory.createArchiveOutputStream("jar", out);
            default:
                return null;
        }
    }

    public ArchiveEntry createArchiveEntry(ArchiveType archiveType, File f, String name) {
        switch (archiveType) {
            case zip:
                return new ZipArchiveEntry(name);
            case tar:
                // Tar and jar entries get their size from the file length before the data is
                // written; zip entries are left for the stream to size.
                TarArchiveEntry entry = new TarArchiveEntry(name);
                entry.setSize(f.length());
                return entry;
            case jar:
                JarArchiveEntry entry2 = new JarArchiveEntry(name);
                entry2.setSize(f.length());
                return entry2;
            default:
                return null;
        }
    }

    /**
     * putArchiveEntry must come before the data and output.closeArchiveEntry() after it. The file
     * stream is closed last, also when copying throws.
     */
    public void writeEntry(ArchiveOutputStream output, ArchiveEntry entry, File f) throws IOException {
        output.putArchiveEntry(entry);
        InputStream fis = new FileInputStream(f);
        try {
            org.apache.commons.io.IOUtils.copy(fis, output);
            output.closeArchiveEntry();
        } finally {
            fis.close();
        }
    }
}
