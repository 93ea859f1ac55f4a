/*
 * Creates a file or folder through a root shell when the parent cannot be written directly.
 */
package tordador.filetransfer.become.filebrowser;

import tordador.filetransfer.become.shell.RootShell;
import tordador.filetransfer.become.shell.ShellMkdirCommand;
import tordador.filetransfer.become.shell.ShellTouchCommand;

import java.io.File;

class RootFileCreator {

    private final String path;

    public RootFileCreator(String path) {
        this.path = path;
    }

    /**
     * An existing path returns FILE_ALREADY_EIXT without running any command; otherwise a mkdir or
     * touch command built from the path runs in a new su shell, and a failed run returns
     * REQUIRE_ROOT_ACCESS rather than a filesystem error.
     */
    public WriteResult createAsRoot(EntryType fileType) {
        File file = new File(path);
        if (!file.exists()) {
            if (fileType == EntryType.FOLDER) {
                ShellMkdirCommand cmd = new ShellMkdirCommand();
                String[] cmd_paths = cmd.build(path);
                RootShell shell = new RootShell("su");
                if (shell.run(cmd_paths).isSuccess())
                    return WriteResult.RESULT_OK;
                else
                    return WriteResult.REQUIRE_ROOT_ACCESS;
            } else {
                ShellTouchCommand cmd = new ShellTouchCommand();
                String[] cmd_paths = cmd.build(path);
                RootShell shell = new RootShell("su");
                if (shell.run(cmd_paths).isSuccess())
                    return WriteResult.RESULT_OK;
                else
                    return WriteResult.REQUIRE_ROOT_ACCESS;
            }
        } else {
            return WriteResult.FILE_ALREADY_EIXT;
        }
    }

}
