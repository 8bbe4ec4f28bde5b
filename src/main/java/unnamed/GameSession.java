/*
 * Holds one shared Player for the music and the sound switch that SoundPlayer checks. Turning
 * sound on starts the loaded music, and turning it off stops it. loadMusic replaces the player,
 * and leave stops whatever is loaded.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound setting and the music that plays.
 */
public final class GameSession {
    private static final GameSession instance = new GameSession();
    public boolean soundEnabled = true;
    private Player music;

    public static GameSession getInstance() {
        return instance;
    }

    public void enableSound() {
        soundEnabled = true;
        playMusic();
    }

    public void disableSound() {
        soundEnabled = false;
        // Stopping keeps the player, so a later playMusic starts the same music again.
        leave();
    }

    /**
     * Loads /name.mid in place of the current music, which is closed. loops -1 plays it forever.
     */
    public void loadMusic(String name, int loops) {
        if (music != null) {
            // The old player is closed so that only one player holds the audio.
            music.close();
        }
        try {
            music = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".mid"), "audio/midi");
            // setLoopCount must come before start; the player is only created here, not started.
            music.setLoopCount(loops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playMusic() {
        try {
            if (music != null) {
                music.start();
            }
        } catch (Exception e) {
            System.out.println("music: " + e);
        }
    }

    /**
     * Stops the current music.
     */
    public static void leave() {
        try {
            if (instance.music != null) {
                instance.music.stop();
            }
        } catch (Exception e) {
            System.out.println("music: " + e);
        }
    }

    public static void returnToMenu() {
        // This builds a new menu screen, with a one-step loading bar.
        GameHolder.getInstance().switchTo(5, 1);
    }
}
