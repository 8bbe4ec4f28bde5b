/*
 * Plays one short tone when the sound switch in GameSession is on, and does nothing otherwise.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.control.ToneControl;

/**
 * Short sounds: a tone sound semitones above middle C, lasting length tenths of a second.
 */
public final class SoundPlayer {

    public static void play(int sound, int length) {
        if (!GameSession.getInstance().soundEnabled) {
            return;
        }
        try {
            // ToneControl.C4 is MIDI note 60, so sound 7 plays note 67. Length 3 lasts 300 ms, at
            // volume 100, the maximum.
            Manager.playTone(ToneControl.C4 + sound, length * 100, 100);
        } catch (Exception e) {
            System.out.println("sound: " + e);
        }
    }
}
