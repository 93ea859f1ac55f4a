package tordador.filetransfer.become.shell;

/**
 * Quotes a path as one single-quoted shell word, so spaces and special characters stay literal.
 */
final class ShellQuote {

    private ShellQuote() {
    }

    /** Example: {@code it's} becomes {@code 'it'\''s'}. */
    static String quote(String path) {
        return "'" + path.replace("'", "'\\''") + "'";
    }
}
