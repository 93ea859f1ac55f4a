package tordador.filetransfer.become.shell;

/**
 * Shell command that removes one file.
 */
public class RemoveFileCommand {

    public String[] build(String path) {
        return new String[]{"rm -f " + ShellQuote.quote(path)};
    }
}
