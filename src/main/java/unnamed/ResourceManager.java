/*
 * Keeps its own path-to-image table for shared sprite sheets, separate from the ImageUtil cache. A
 * sheet built again with the same path gets the same Image, until releaseAll empties the table.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Holds the images that shared sprite sheets load, so that a sheet built again finds its image,
 * until releaseAll.
 */
public final class ResourceManager {
    private static final ResourceManager instance = new ResourceManager();
    private final Hashtable images = new Hashtable();

    public static ResourceManager getInstance() {
        return instance;
    }

    public Image getImage(String path) throws IOException {
        return ImageUtil.loadImage(images, path);
    }

    public void releaseAll() {
        // Sheets that already hold an image keep it; only later loads read the file again.
        images.clear();
    }
}
