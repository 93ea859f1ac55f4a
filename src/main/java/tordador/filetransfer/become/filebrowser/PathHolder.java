/*
 * Contract for an object that stores the current directory path and lets callers replace it.
 */
package tordador.filetransfer.become.filebrowser;

public interface PathHolder {
    void setCurrentPath(String path);

    String getCurrentPath();
}
