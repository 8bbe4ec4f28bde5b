/*
 * Modal text box that a screen shows, paints and feeds keys while isShowing is true. Each show
 * overwrites the previous dialog's text, id, flags and listener. On closing, the dialog reports to
 * the listener once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A box of text drawn over the screen, which takes every key while it shows. With bit 8 in its
 * flags it is a confirm dialog: fire or the left soft key confirms, the right soft key cancels.
 * Other dialogs close on a soft key or fire. The listener is told the dialog's id and a result
 * that has bit 8 set only when it was confirmed.
 */
public final class DialogBox {
    private boolean showing;
    private int id;
    private String text;
    private int flags;
    private ScreenListener listener;
    private int width;
    private int height;

    public void show(String text, int flags, ScreenListener listener) {
        show(0, text, flags, listener);
    }

    public void show(int id, String text, int flags, ScreenListener listener) {
        // The default size is 200 x 80, centred by paint.
        showSized(id, text, flags, listener, 200, 80);
    }

    public void showSized(int id, String text, int flags, ScreenListener listener, int width, int height) {
        this.id = id;
        this.text = text;
        this.flags = flags;
        this.listener = listener;
        this.width = width;
        this.height = height;
        showing = true;
    }

    public boolean isShowing() {
        return showing;
    }

    public void handleKey(int keyCode) {
        // Fire and the left soft key both count as confirm; any key other than these and the right
        // soft key is swallowed and leaves the dialog open.
        boolean confirm = keyCode == -5 || keyCode == -6;
        if (!confirm && keyCode != -7) {
            return;
        }
        // The dialog is cleared before the listener runs, so the listener can open a new dialog
        // from its callback. A confirm on flags 9 reports 8, while a confirm on flags 1 reports 0,
        // the same as a cancel.
        showing = false;
        listener.onDialogResult(id, confirm ? flags & 8 : 0);
    }

    public void paint(Graphics g) {
        // The box is centred: on a 240 x 320 screen a 200 x 80 box starts at x 20, y 120.
        int x = (ScreenCanvas.width - width) >> 1;
        int y = (ScreenCanvas.height - height) >> 1;
        ImageUtil.drawTextBox(g, x, y, width, height, text);
        if ((flags & 8) == 8) {
            g.setFont(FontHolder.font);
            // The labels sit in the bottom corners, on the same sides as the soft keys that
            // confirm and cancel.
            g.drawString("Xác nhận", x + 5, y + height - 5, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("Hủy bỏ", x + width - 5, y + height - 5, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
