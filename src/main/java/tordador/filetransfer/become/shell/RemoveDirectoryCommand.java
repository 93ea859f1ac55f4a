package tordador.filetransfer.become.shell;

/**
 * Shell command that removes a directory with everything in it.
 */
public class RemoveDirectoryCommand {

    public String[] build(String path) {
        return new String[]{"rm -rf " + ShellQuote.quote(path)};
    }
}
