package tordador.filetransfer.become.shell;

/**
 * Shell command that copies a file into a destination directory.
 */
public class ShellCopyCommand {

    public String[] build(String sourcePath, String destDir) {
        return new String[]{"cp -f " + ShellQuote.quote(sourcePath) + " " + ShellQuote.quote(destDir)};
    }
}
