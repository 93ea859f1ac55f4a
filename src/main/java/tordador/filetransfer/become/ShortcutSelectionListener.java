package tordador.filetransfer.become;

/**
 * Told which shortcut (Files, Photos, ...) the user picked on the start screen.
 */
public interface ShortcutSelectionListener {

    void onShortcutSelected(ShortcutObject shortcut);
}
