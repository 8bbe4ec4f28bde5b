/*
 * Full-screen canvas that runs the game loop on its own thread: tick the current screen, ask for a
 * repaint, then sleep 100 ms. Input callbacks, ticks and paints of the current screen all hold one
 * lock, so a screen never handles a key while it ticks or draws. While GameHolder builds a screen,
 * current is null, and paint shows the loading bar.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: it hands keys and pointer presses to the current screen, ticks it and
 * paints it about every 100 ms, and shows the loading bar while a screen is being built. Keys,
 * ticks and paints take turns on one lock.
 */
public final class ScreenCanvas extends Canvas implements Runnable {
    public static int width;
    public static int height;
    private final GameHolder app;
    private final Object lock = new Object();
    private volatile boolean running;

    public ScreenCanvas(GameHolder app) {
        this.app = app;
        setFullScreenMode(true);
        // The size is read once after full-screen mode is set and is then shared through the
        // statics by every drawing helper.
        width = getWidth();
        height = getHeight();
    }

    public GameHolder getApp() {
        return app;
    }

    public static void fillScreen(Graphics g, int colour) {
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            // Only the tick holds the lock; repaint just queues a paint, which takes the lock
            // itself.
            synchronized (lock) {
                if (app.current != null) {
                    app.current.tick();
                }
            }
            // stop only clears running, so the loop ends after its current sleep, within about 100
            // ms.
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good, even while running is still true.
                return;
            }
        }
    }

    protected void keyPressed(int keyCode) {
        synchronized (lock) {
            if (app.current != null) {
                app.current.onKey(keyCode);
            }
        }
    }

    protected void pointerPressed(int x, int y) {
        synchronized (lock) {
            if (app.current != null) {
                app.current.onPointer(x, y);
            }
        }
    }

    protected void paint(Graphics g) {
        // This first check needs no lock, so the bar can be drawn while a screen is being built.
        if (app.current == null) {
            GameHolder.getLoadingProgress().paint(g);
            return;
        }
        // current is checked again under the lock, since it can become null between the two
        // checks.
        synchronized (lock) {
            if (app.current != null) {
                app.current.render(g);
            }
        }
    }
}
