/*
 * Boots the game MIDlet in a headless MicroEmulator on a 240x320 device, or restarts it in the
 * running emulator, and then drives it from tests. Tests press keys, paint the canvas into an
 * offscreen image, and read private fields by reflection. Call start first: press, paint and
 * screen all go through MIDletBridge's current MIDlet or GameHolder's instance.
 */
package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import game.GameMIDlet;

/**
 * Runs the game in MicroEmulator as its README starts it, and presses its keys.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Starts the game anew, as a phone does after it was closed; the saved game stays.
     */
    static GameMIDlet start() throws Exception {
        // Only the first call boots the emulator; later calls reuse it and reinitialise the
        // MIDlet, so every test begins from a fresh start.
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "game.GameMIDlet" });
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        return (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Presses keys on the running game's display, each handled before the next is pressed.
     */
    static void press(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(keyCode);
            display.keyReleased(keyCode);
            // A callSerially runnable is queued behind the events already pending, so its notify
            // signals that the key was handled. The lock is taken before queuing, so the notify
            // cannot come before wait begins. The 2000 ms timeout stops a stuck game from hanging
            // the test.
            final Object done = new Object();
            synchronized (done) {
                Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                    public void run() {
                        synchronized (done) {
                            done.notify();
                        }
                    }
                });
                done.wait(2000);
            }
        }
    }

    /**
     * Paints the canvas as the phone does, into an image that is returned.
     */
    static Image paint() {
        Image image = Image.createImage(240, 320);
        GameHolder.getInstance().getCanvas().paint(image.getGraphics());
        return image;
    }

    static BaseScreen screen() {
        return GameHolder.getInstance().current;
    }

    /**
     * Looks only at fields declared on the object's own class; an inherited field throws
     * NoSuchFieldException.
     */
    static Object get(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
