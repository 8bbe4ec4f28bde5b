/*
 * Entry point that the phone drives. The first startApp sets up the shared fonts and builds the
 * GameHolder, which shows the canvas and runs the game from then on. destroyApp stops the canvas
 * loop, and exit runs it before telling the platform the app is gone.
 */
package game;

import javax.microedition.midlet.MIDlet;

import unnamed.GameHolder;
import unnamed.GameSession;
import unnamed.PlayerData;
import unnamed.Resources;

/**
 * The start: the class the phone runs.
 */
public class GameMIDlet extends MIDlet {
    private GameHolder holder;

    protected void startApp() {
        // startApp runs again when the app resumes from a pause, so the null check keeps the
        // set-up to the first call.
        if (holder == null) {
            Resources.init();
            holder = new GameHolder(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        holder.getCanvas().stop();
    }

    /**
     * Stops the music and saves the game.
     */
    public void cleanup() {
        // Music is stopped before saving, so no sound keeps playing while the record store is
        // written.
        GameSession.leave();
        PlayerData.save();
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
