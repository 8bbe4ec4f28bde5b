/*
 * Static fonts and line spacing that every screen draws with.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts shared by every screen. Resources.init() sets them before any screen is built.
 */
public final class FontHolder {
    public static Font font;
    public static Font smallFont;
    public static int lineHeight;
}
