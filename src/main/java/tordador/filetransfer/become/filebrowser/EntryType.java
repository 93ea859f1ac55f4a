/*
 * Kind of entry to create: folder or plain file.
 */
package tordador.filetransfer.become.filebrowser;

public enum EntryType {
    FOLDER, FILE;
}
