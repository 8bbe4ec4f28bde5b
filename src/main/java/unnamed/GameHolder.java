/*
 * Owns the canvas and the single current screen. It sets up the shared statics and then shows the
 * menu. switchTo is the only path that changes screens: it releases the old screen, clears current
 * so the canvas paints the loading bar, builds and loads the new screen, and then publishes it.
 * The ids of the current and the previous screen drive back().
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Display;

/**
 * The application: it owns the canvas and builds, switches and releases the screens.
 */
public final class GameHolder {
    private static GameHolder instance;
    private static LoadingProgress loadingProgress;
    private final GameMIDlet midlet;
    private final ScreenCanvas canvas;
    private final PlayerData playerData = new PlayerData();
    BaseScreen current;
    private int currentId;
    private int previousId;

    public GameHolder(GameMIDlet midlet) {
        // This is set first so that code reached from the rest of the constructor can already find
        // the holder through getInstance.
        instance = this;
        this.midlet = midlet;
        PlayerData.load();
        canvas = new ScreenCanvas(this);
        // The statics are set before switchTo, so the first screen built already sees them.
        BaseScreen.manager = this;
        BaseScreen.owner = canvas;
        switchTo(5, 1);
        Display.getDisplay(midlet).setCurrent(canvas);
        canvas.start();
    }

    public static GameHolder getInstance() {
        return instance;
    }

    public static LoadingProgress getLoadingProgress() {
        return loadingProgress;
    }

    public GameMIDlet getMidlet() {
        return midlet;
    }

    public ScreenCanvas getCanvas() {
        return canvas;
    }

    /**
     * Releases the current screen and shows screen id (1 upgrades, 5 the menu) built anew. steps is
     * the length of the loading bar while it loads.
     */
    public void switchTo(int id, int steps) {
        // A fresh bar is made before current is cleared, so any paint during the build has a
        // LoadingProgress to draw.
        loadingProgress = new LoadingProgress(canvas, steps);
        if (current != null) {
            current.release();
            // previousId changes only when a screen was showing, so after the first switch it
            // stays 0.
            previousId = currentId;
        }
        // While current is null, the canvas drops keys, skips ticks and paints the loading bar
        // instead of a half-built screen.
        current = null;
        // Any id other than 1 builds a MenuScreen.
        BaseScreen screen = id == 1 ? new UpgradeScreen(playerData) : new MenuScreen(playerData);
        screen.loadImages();
        screen.loadTexts();
        screen.onEnter();
        current = screen;
        currentId = id;
        canvas.repaint();
    }

    /**
     * Goes to the screen shown before the current one, or to the menu when there was none.
     */
    public void back() {
        // Only one step of history is kept. For example, going from the menu (5) to upgrades (1)
        // and then back returns to 5, and that switch sets previousId to 1.
        switchTo(previousId != 0 ? previousId : 5, 1);
    }
}
