/*
 * Base of every screen. GameHolder builds one, then calls loadImages, loadTexts and onEnter in
 * that order, and calls release before the next screen replaces it. ScreenCanvas sends the current
 * screen keys, pointer presses, ticks and paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameHolder builds, loads and shows on the ScreenCanvas.
 */
public abstract class BaseScreen {
    /**
     * Both are set in the GameHolder constructor before the first screen is built, and every
     * screen shares them.
     */
    protected static GameHolder manager;
    protected static ScreenCanvas owner;
    protected PlayerData playerData;

    public BaseScreen(PlayerData playerData) {
        this.playerData = playerData;
    }

    public abstract void onKey(int keyCode);

    public abstract void render(Graphics g);

    public abstract void loadImages();

    public abstract void release();

    public void tick() {}

    public void loadTexts() {}

    public void onPointer(int x, int y) {}

    public void onEnter() {}
}
