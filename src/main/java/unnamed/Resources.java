/*
 * Sets the shared fonts before any screen is built.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * One-time set-up that every screen relies on.
 */
public final class Resources {

    public static void init() {
        FontHolder.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        FontHolder.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The line height comes from the medium font, and text in the small font is spaced by it
        // as well.
        FontHolder.lineHeight = FontHolder.font.getHeight();
    }
}
