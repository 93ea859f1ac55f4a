package tordador.filetransfer.become.shell;

/**
 * Shell command that creates an empty file (or updates its time if it exists).
 */
public class ShellTouchCommand {

    public String[] build(String path) {
        return new String[]{"touch " + ShellQuote.quote(path)};
    }
}
