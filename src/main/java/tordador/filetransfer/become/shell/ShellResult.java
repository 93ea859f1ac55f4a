package tordador.filetransfer.become.shell;

/**
 * The outcome of a {@link RootShell} run: the shell's exit code.
 */
public class ShellResult {

    private final int exitCode;

    ShellResult(int exitCode) {
        this.exitCode = exitCode;
    }

    /** @return true when the shell exited with code 0 */
    public boolean isSuccess() {
        return exitCode == 0;
    }
}
