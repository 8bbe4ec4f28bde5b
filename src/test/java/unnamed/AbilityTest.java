/*
 * Checks a tactic's life cycle, its drawing, and the size of the message log. Flare is a minimal
 * subclass of Ability with type 3 that starts on activate. Each test starts the phone runtime,
 * resets the saved game so every tactic is locked, and builds a fresh Flare on a new Board. The
 * state numbers checked are the ones Ability keeps in its state field.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class AbilityTest {
    /**
     * The ARGB value that getRGB is expected to return inside the tactic's icon.
     */
    private static final int ICON = 0xff3060a0;

    /** A tactic as the board's code writes one. */
    static final class Flare extends Ability {
        int applied;

        Flare(Board board) {
            super(board);
            // Type 3 selects abilityUnlocks[3] for the lock and the icon cell at x 60 of the
            // strip.
            typeId = 3;
            description = "Pháo sáng";
        }

        public void activate() {
            start();
        }

        public void apply(ByteReader data) {
            applied = data.readNext();
        }
    }

    private Flare flare;

    @Before
    public void setUp() throws Exception {
        // The runtime is started before anything creates images or opens the record store.
        Phone.start();
        PlayerData.resetData();
        flare = new Flare(new Board());
    }

    @Test
    public void lifecycleRunsCooldownThenDuration() {
        flare.cooldown = 2;
        flare.duration = 2;
        flare.effect = new Effect();
        // start is expected to fail and stay in state 0 while abilityUnlocks[3] is still 0.
        assertFalse(flare.start());
        assertEquals(0, flare.state);

        PlayerData.setUnlocked(3, 1);
        Effect effect = flare.effect;
        // Once unlocked, the first start succeeds, and a second start while running is refused.
        assertTrue(flare.start());
        assertFalse(flare.start());
        flare.tick();
        flare.tick();
        // After two ticks with cooldown 2, cancel is expected to leave state 1. The next tick ends
        // the cooldown, moves to state 2, finishes the saved effect, and clears the field.
        flare.cancel();
        assertEquals(1, flare.state);
        flare.tick();
        assertEquals(2, flare.state);
        assertTrue(effect.finished);
        assertNull(flare.effect);
        // With duration 2, the tactic stays in state 2 for one tick and returns to 0 on the next.
        flare.tick();
        assertEquals(2, flare.state);
        flare.tick();
        assertEquals(0, flare.state);

        flare.effect = new Effect();
        flare.start();
        flare.tick();
        flare.tick();
        flare.tick();
        // Three ticks reach state 2, and a cancel there returns straight to state 0.
        flare.cancel();
        assertEquals(0, flare.state);

        // With duration 0, cancel in state 2 changes nothing, and the next tick returns to 0.
        flare.duration = 0;
        flare.state = 2;
        flare.cancel();
        assertEquals(2, flare.state);
        flare.tick();
        assertEquals(0, flare.state);

        // With cooldown 0, a single tick ends the run and drops the effect, and the tactic can
        // start again at once.
        flare.cooldown = 0;
        flare.effect = new Effect();
        assertTrue(flare.start());
        flare.tick();
        assertEquals(0, flare.state);
        assertNull(flare.effect);
        assertTrue(flare.start());
    }

    @Test
    public void iconDescriptionAndPreviewAreDrawn() {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        flare.duration = 4;
        // Drawn at (100, 100), the icon pixel is expected one pixel in from its corner.
        flare.drawIcon(g, 100, 100);
        assertEquals(ICON, pixel(image, 101, 101));
        flare.state = 2;
        // In state 2 with duration 4, the icon's left edge is expected to turn black.
        flare.drawIcon(g, 100, 100);
        assertEquals(0xff000000, pixel(image, 100, 101));
        flare.drawPreview(g, 50, 40);
        assertEquals(ICON, pixel(image, 55, 45));

        Image locked = Image.createImage(240, 320);
        // The description is compared pixel by pixel with a text box of the expected message: the
        // locked message at first, and after unlocking the tactic's own description.
        flare.drawDescription(locked.getGraphics(), 12, 70, 216, 220);
        Image expected = Image.createImage(240, 320);
        ImageUtil.drawTextBox(expected.getGraphics(), 12, 70, 216, 220, "Chiến thuật này chưa mở");
        assertArrayEquals(pixels(expected), pixels(locked));
        PlayerData.setUnlocked(3, 1);
        Image unlocked = Image.createImage(240, 320);
        flare.drawDescription(unlocked.getGraphics(), 12, 70, 216, 220);
        expected = Image.createImage(240, 320);
        ImageUtil.drawTextBox(expected.getGraphics(), 12, 70, 216, 220, "Pháo sáng");
        assertArrayEquals(pixels(expected), pixels(unlocked));
    }

    @Test
    public void messageLogKeepsSixteenMessages() throws Exception {
        for (int i = 0; i < 20; i++) {
            MessageLog.addMessage("tin " + i);
        }
        // messages is private, so it is read through reflection; null works as the target because
        // the field is static.
        Field field = MessageLog.class.getDeclaredField("messages");
        field.setAccessible(true);
        Vector messages = (Vector) field.get(null);
        assertEquals(16, messages.size());
        // After 20 adds, the log is expected to hold 16 entries with "tin 14" last.
        assertEquals("tin 14", messages.lastElement());
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    private static int[] pixels(Image image) {
        // The scan length equals the width, so the whole 240 x 320 image fits in one row-major
        // array.
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }
}
