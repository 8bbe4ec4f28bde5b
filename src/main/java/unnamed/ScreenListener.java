/*
 * Callback that DialogBox uses to report a closed dialog.
 */
package unnamed;

/**
 * Told by DialogBox when a dialog closes. result has bit 8 set when a confirm dialog was
 * confirmed.
 */
public interface ScreenListener {
    void onDialogResult(int id, int result);
}
