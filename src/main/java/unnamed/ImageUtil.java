/*
 * Static image helpers. Images are loaded once per path into a shared table until clearCache. Text
 * is wrapped to a pixel width, and framed text boxes, digit strings and image regions are drawn
 * with fixed anchors. DialogBox and the screens use drawTextBox, and Board uses drawRegion.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image loading with a cache, text wrapping and the drawing helpers the screens share.
 */
public final class ImageUtil {
    /**
     * Maps path to Image and holds every image loaded through loadImage(path) until clearCache.
     */
    private static final Hashtable cache = new Hashtable();

    public static Image loadImage(String path) throws IOException {
        return loadImage(cache, path);
    }

    /**
     * The image at path from the given cache, loaded into it when absent.
     */
    static Image loadImage(Hashtable cache, String path) throws IOException {
        // ResourceManager passes its own table here, so the two caches stay apart. If createImage
        // throws, nothing is stored.
        Image image = (Image) cache.get(path);
        if (image == null) {
            image = Image.createImage(path);
            cache.put(path, image);
        }
        return image;
    }

    public static Image loadImageIfAbsent(Image image, String path) throws IOException {
        return image != null ? image : loadImage(path);
    }

    public static void clearCache() {
        cache.clear();
    }

    /**
     * Splits text into lines no wider than width, at spaces where it can. '$' starts a new line.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        int space = -1;
        // start marks the beginning of the current line. space holds the last space inside it, or
        // -1 when there is none.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '$') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                space = -1;
            } else if (i > start && font.substringWidth(text, start, i + 1 - start) > width) {
                // With no space on the line, the word is cut before i: "abcdef" at width 35 gives
                // "abc" and then "def".
                int end = space > start ? space : i;
                lines.addElement(text.substring(start, end));
                // The space itself is dropped from both lines.
                start = space > start ? space + 1 : i;
                space = c == ' ' ? i : -1;
            } else if (c == ' ') {
                space = i;
            }
        }
        // The rest always becomes the last line, so empty text gives one empty line, and a
        // trailing '$' gives an empty final line.
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * A framed box with the text wrapped inside it.
     */
    public static void drawTextBox(Graphics g, int x, int y, int w, int h, String text) {
        g.setColor(0x1f3424);
        g.fillRect(x, y, w, h);
        g.setColor(0xd9dc9a);
        g.drawRect(x, y, w, h);
        // The wrap width leaves a 5 px margin on each side. Lines are spaced by
        // FontHolder.lineHeight, which comes from the medium font, not the small one used here.
        String[] lines = wrapText(text, FontHolder.smallFont, w - 10);
        g.setFont(FontHolder.smallFont);
        // The clip cuts off lines that overflow the box's height.
        g.setClip(x, y, w, h);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + 5, y + 5 + i * FontHolder.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        // The clip is reset to the whole screen, not to the caller's earlier clip.
        g.setClip(0, 0, ScreenCanvas.width, ScreenCanvas.height);
    }

    /**
     * Draws the digits of text left to right; digit d is the glyph at y = d * glyphH.
     */
    public static void drawNumber(Graphics g, Image digits, String text, int x, int y, int glyphW, int glyphH) {
        for (int i = 0; i < text.length(); i++) {
            // text is expected to hold only the digits 0 to 9. For "42" with 8 x 10 glyphs, the 4
            // is drawn from y 40 at x, and the 2 from y 20 at x + 8.
            int digit = text.charAt(i) - '0';
            g.drawRegion(digits, 0, digit * glyphH, glyphW, glyphH, Sprite.TRANS_NONE, x + i * glyphW, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawRegion(Graphics g, Image image, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        g.drawRegion(image, sx, sy, sw, sh, transform, x, y, anchor);
    }

    /**
     * This overload takes the target position first and always draws untransformed.
     */
    public static void drawRegion(Graphics g, int x, int y, Image image, int sx, int sy, int sw, int sh, int anchor) {
        g.drawRegion(image, sx, sy, sw, sh, Sprite.TRANS_NONE, x, y, anchor);
    }
}
