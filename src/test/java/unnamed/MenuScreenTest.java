/*
 * Drives the menu through Phone helpers: start runs the game and returns its MIDlet, press sends
 * keys, paint draws a frame, screen returns the current screen, and get reads private fields. Each
 * test starts from a reset save and the first menu screen. The screen's private fields state,
 * selectedIndex, optionIndex and textPos are read to check where each key leads. Some tests then
 * check the save, the music, or that the app has ended.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import game.GameMIDlet;

public class MenuScreenTest {
    private GameMIDlet midlet;
    private MenuScreen menu;

    @Before
    public void startGame() throws Exception {
        midlet = start();
        PlayerData.resetData();
        menu = (MenuScreen) screen();
    }

    /**
     * state is read by reflection and unboxed from its Integer.
     */
    private int state() throws Exception {
        return ((Integer) get(menu, "state")).intValue();
    }

    @Test
    public void selectionMovesAndWraps() throws Exception {
        // UP from the first entry is expected to wrap to the last, index 5. DOWN then wraps to 0,
        // and KEY_NUM8 also moves down, reaching 1. KEY_NUM2 moves up twice, from 1 through 0 back
        // to 5.
        press(UP);
        assertEquals(5, get(menu, "selectedIndex"));
        press(DOWN, Canvas.KEY_NUM8);
        assertEquals(1, get(menu, "selectedIndex"));
        press(Canvas.KEY_NUM2, Canvas.KEY_NUM2);
        assertEquals(5, get(menu, "selectedIndex"));
    }

    @Test
    public void firstEntryOpensUpgradesWithItsMusicHeldWhileSoundIsOff() throws Exception {
        // Sound is turned off before switching so the test can check that the new music is loaded
        // but not started.
        GameSession.getInstance().soundEnabled = false;
        Object menuMusic = get(GameSession.getInstance(), "music");
        press(FIRE);
        assertTrue(screen() instanceof UpgradeScreen);
        Player music = (Player) get(GameSession.getInstance(), "music");
        assertNotNull(music);
        assertNotSame(menuMusic, music);
        // The upgrade screen's music is expected to be a new player that is not STARTED while
        // sound is off.
        assertTrue(music.getState() != Player.STARTED);
        GameSession.getInstance().soundEnabled = true;
    }

    @Test
    public void quitPageSavesAndEndsOrGoesBack() throws Exception {
        // The second entry opens state 6, and the right soft key returns to state 0.
        press(DOWN, FIRE);
        assertEquals(6, state());
        press(RIGHT_SOFT);
        assertEquals(0, state());
        PlayerData.setHonor(7);
        // Fire and then the left soft key are expected to end the MIDlet, so the bridge's current
        // MIDlet is no longer this one.
        press(FIRE, LEFT_SOFT);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        start();
        // A second start reads the store again, so honour 7 shows it was saved when the app quit.
        assertEquals(7, PlayerData.getHonor());
    }

    @Test
    public void preferencesToggleSoundAndResetTheGame() throws Exception {
        press(DOWN, DOWN, FIRE);
        assertEquals(4, state());
        boolean sound = GameSession.getInstance().soundEnabled;
        // Each fire on the first option toggles the sound switch.
        press(FIRE);
        assertEquals(!sound, GameSession.getInstance().soundEnabled);
        press(FIRE);
        assertEquals(sound, GameSession.getInstance().soundEnabled);

        PlayerData.setHonor(40);
        // On the second option, fire opens the reset question and the right soft key cancels it,
        // so honour stays 40 and state 4. Fire with the left soft key confirms and clears honour
        // to 0.
        press(DOWN, FIRE, RIGHT_SOFT);
        assertEquals(40, PlayerData.getHonor());
        assertEquals(4, state());
        press(FIRE, LEFT_SOFT);
        assertEquals(0, PlayerData.getHonor());
        // After a reset, a dialog is expected to show the success text until the right soft key
        // closes it.
        DialogBox dialog = (DialogBox) get(menu, "dialog");
        assertTrue(dialog.isShowing());
        assertEquals("Thành công.", get(dialog, "text"));
        press(RIGHT_SOFT);
        assertFalse(dialog.isShowing());
        assertEquals(4, state());
        press(UP);
        assertEquals(0, get(menu, "optionIndex"));
        press(RIGHT_SOFT);
        assertEquals(0, state());
    }

    @Test
    public void helpAndAboutScrollUpAndRestart() throws Exception {
        // With the canvas loop stopped, only the test's own paint calls move the scrolling text.
        GameHolder.getInstance().getCanvas().stop();
        int[] textPos = (int[]) get(menu, "textPos");
        // textPos holds the live array of the screen, so the changes the test makes are seen by
        // the next paint. The text starts two lines above the bottom.
        int bottom = ScreenCanvas.height - 2 * FontHolder.lineHeight;
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(1, state());
        paint();
        paint();
        // Each paint moves the text up 4 px, so two paints give bottom - 8.
        assertEquals(bottom - 8, textPos[1]);
        // Far above the screen, the next paint restarts the text at the bottom.
        textPos[1] = -5000;
        paint();
        assertEquals(bottom, textPos[1]);
        press(FIRE, RIGHT_SOFT);
        assertEquals(0, state());
        textPos[1] = 0;
        // The selection is still on the fourth entry, so DOWN and fire open state 3, and entering
        // it resets textPos[1] to the bottom.
        press(DOWN, FIRE);
        assertEquals(3, state());
        assertEquals(bottom, textPos[1]);
        press(RIGHT_SOFT);
        assertEquals(0, state());
    }

    @Test
    public void exitQuestionLeadsToTheClosingPage() throws Exception {
        // UP from the first entry wraps to the last, and fire there opens state 5.
        press(UP, FIRE);
        assertEquals(5, state());
        press(RIGHT_SOFT);
        assertEquals(0, state());
        press(FIRE, LEFT_SOFT);
        assertEquals(2, state());
        paint();
        press(RIGHT_SOFT);
        // The right soft key on the closing page is expected to build a new MenuScreen instead of
        // reusing this one. The new menu then ends the app through the last entry and two left
        // soft key presses.
        assertNotSame(menu, screen());
        assertTrue(screen() instanceof MenuScreen);
        menu = (MenuScreen) screen();
        press(UP, FIRE, LEFT_SOFT, LEFT_SOFT);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
