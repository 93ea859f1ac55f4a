package tordador.filetransfer.become.shell;

/**
 * Shell command that moves (renames) a file or directory to the target path.
 */
public class MoveCommand {

    public String[] build(String sourcePath, String targetPath) {
        return new String[]{"mv -f " + ShellQuote.quote(sourcePath) + " " + ShellQuote.quote(targetPath)};
    }
}
