package tordador.filetransfer.become.shell;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs commands in a shell process (e.g. "su" for root access): starts the shell, writes the
 * commands to its input followed by "exit", waits for it to end and reports its exit code.
 */
public class RootShell {

    private final String shell;

    public RootShell(String shell) {
        this.shell = shell;
    }

    /**
     * Runs the commands in one shell session. The shell's exit code is that of the last command;
     * a shell that cannot be started, or an interrupted wait, gives a failed result.
     */
    public ShellResult run(String... commands) {
        Process process = null;
        try {
            process = new ProcessBuilder(shell).redirectErrorStream(true).start();
            OutputStream stdin = process.getOutputStream();
            for (String command : commands) {
                stdin.write((command + "\n").getBytes(StandardCharsets.UTF_8));
            }
            stdin.write("exit\n".getBytes(StandardCharsets.UTF_8));
            stdin.flush();
            stdin.close();
            // Drain the output so the shell never blocks on a full pipe.
            InputStream stdout = process.getInputStream();
            byte[] buffer = new byte[4096];
            while (stdout.read(buffer) != -1) {
                // discard
            }
            return new ShellResult(process.waitFor());
        } catch (IOException e) {
            e.printStackTrace();
            return new ShellResult(-1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new ShellResult(-1);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
