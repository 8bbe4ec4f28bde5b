/*
 * Reads a frame table from the .dat file when built, then draws any frame by its animation and
 * frame index. Each frame is kept as {x, y, w, h, px, py}, and drawing puts the reference point at
 * the given position. release drops the image and table, so the sheet must not be drawn
 * afterwards; a shared image still stays in the ResourceManager.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image dir/name.png and its frames in dir/name.dat: the animation count byte, then per
 * animation its frame count byte and per frame six shorts, the rectangle x, y, w, h in the image
 * and the reference point px, py inside it. A shared sheet takes its image from the
 * ResourceManager, where it stays for the next sheet of that name until releaseAll.
 */
public final class SpriteSheet {
    private Image image;
    private short[][][] frames;

    public SpriteSheet(String dir, String name, boolean shared) throws IOException {
        String path = dir + "/" + name;
        // An unshared sheet loads its own image, outside both caches.
        image = shared ? ResourceManager.getInstance().getImage(path + ".png") : Image.createImage(path + ".png");
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path + ".dat"));
        // Count bytes are read signed, so each count can be at most 127.
        frames = new short[in.readByte()][][];
        for (int a = 0; a < frames.length; a++) {
            // Each frame takes exactly six shorts, 12 bytes, in the order given above.
            frames[a] = new short[in.readByte()][6];
            for (int f = 0; f < frames[a].length; f++) {
                for (int i = 0; i < 6; i++) {
                    frames[a][f][i] = in.readShort();
                }
            }
        }
        in.close();
    }

    public int getAnimationCount() {
        return frames.length;
    }

    public int getFrameCount(int animation) {
        return frames[animation].length;
    }

    public int[] getFrameSize(int animation, int frame) {
        short[] f = frames[animation][frame];
        // A new array is made on each call, so callers may keep or change it.
        return new int[] { f[2], f[3] };
    }

    public int[] getFramePoint(int animation, int frame) {
        short[] f = frames[animation][frame];
        return new int[] { f[4], f[5] };
    }

    /**
     * Draws the frame with its reference point at (x, y).
     */
    public void drawFrame(Graphics g, int animation, int frame, int x, int y) {
        short[] f = frames[animation][frame];
        // The top-left corner is the target minus the reference point: a frame with px 10, py 30
        // drawn at (100, 200) starts at (90, 170).
        g.drawRegion(image, f[0], f[1], f[2], f[3], Sprite.TRANS_NONE, x - f[4], y - f[5], Graphics.TOP | Graphics.LEFT);
    }

    public void release() {
        // This only drops this sheet's references; the ResourceManager still holds a shared image.
        image = null;
        frames = null;
    }
}
