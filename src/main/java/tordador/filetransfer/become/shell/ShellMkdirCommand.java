package tordador.filetransfer.become.shell;

/**
 * Shell command that creates a directory.
 */
public class ShellMkdirCommand {

    public String[] build(String path) {
        return new String[]{"mkdir " + ShellQuote.quote(path)};
    }
}
