/*
 * Holds the effects switch and the tactic icon strip, drawing one 20-pixel icon per tactic type.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The part of the game board that the tactics use: the effects setting and their icons.
 */
public class Board {
    public boolean effectsEnabled = true;
    private final Image abilityIcons;

    public Board() throws IOException {
        abilityIcons = ImageUtil.loadImage("/tactics.png");
    }

    /**
     * Draws the 20x20 icon of the tactic type, the type's cell of the icon strip.
     */
    public void drawAbilityIcon(Graphics g, int typeId, int x, int y) {
        // Cell n starts at x = n * 20, so type 3 draws columns 60 to 79 of the strip.
        ImageUtil.drawRegion(g, x, y, abilityIcons, typeId * 20, 0, 20, 20, Graphics.TOP | Graphics.LEFT);
    }
}
