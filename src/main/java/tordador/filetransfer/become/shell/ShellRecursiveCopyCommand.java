package tordador.filetransfer.become.shell;

/**
 * Shell command that copies a file or a whole directory tree into a destination directory.
 */
public class ShellRecursiveCopyCommand {

    public String[] build(String sourcePath, String destDir) {
        return new String[]{"cp -rf " + ShellQuote.quote(sourcePath) + " " + ShellQuote.quote(destDir)};
    }
}
