/*
 * Paints a black screen with a 200 px bar in the middle whose filled part grows as step is called.
 * Each step asks the canvas to repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The loading bar shown while GameHolder builds a screen.
 */
public final class LoadingProgress {
    private final ScreenCanvas canvas;
    private final int steps;
    private int done;

    public LoadingProgress(ScreenCanvas canvas, int steps) {
        this.canvas = canvas;
        this.steps = steps;
    }

    public void step() {
        done++;
        canvas.repaint();
    }

    public void paint(Graphics g) {
        ScreenCanvas.fillScreen(g, 0);
        g.setColor(0xd9dc9a);
        g.drawRect(20, ScreenCanvas.height >> 1, 200, 10);
        // The fill is 200 * done / steps, capped at the full bar: with steps 4 and done 1 it is 50
        // px. steps must be at least 1, since it divides.
        g.fillRect(20, ScreenCanvas.height >> 1, 200 * Math.min(done, steps) / steps, 10);
    }
}
