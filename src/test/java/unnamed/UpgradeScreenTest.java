/*
 * Exercises the upgrade screen through the emulated phone. Each test restarts the game, resets the
 * player data and clears two help flags. It then opens the screen with fire, presses keys, and
 * checks the screen's private fields, the dialog's text and what PlayerData still holds after a
 * reload.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class UpgradeScreenTest {
    private UpgradeScreen upgrades;
    private DialogBox dialog;

    @Before
    public void startGame() throws Exception {
        start();
        PlayerData.resetData();
        // With both flags cleared, help dialogs stay away unless a test sets a flag back to 1.
        PlayerData.helpFlags[1] = 0;
        PlayerData.helpFlags[2] = 0;
    }

    private void open() throws Exception {
        press(FIRE);
        upgrades = (UpgradeScreen) screen();
        // The dialog is read once here and reused, so later checks assume the screen keeps the
        // same DialogBox object.
        dialog = (DialogBox) get(upgrades, "dialog");
    }

    private int at(String name) throws Exception {
        return ((Integer) get(upgrades, name)).intValue();
    }

    /**
     * Requires a showing dialog with exactly this text, then dismisses it with fire.
     */
    private void assertNotice(String text) throws Exception {
        assertTrue(dialog.isShowing());
        assertEquals(text, get(dialog, "text"));
        press(FIRE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openingLoadsEverythingAndShowsTheGridHelpOnce() throws Exception {
        PlayerData.helpFlags[1] = 1;
        open();
        assertEquals(20, ((Object[]) get(upgrades, "soldiers")).length);
        Object[] sheets = (Object[]) get(upgrades, "soldierSprites");
        for (int i = 0; i < sheets.length; i++) {
            assertNotNull(sheets[i]);
        }
        assertEquals(5, get(GameHolder.getLoadingProgress(), "done"));
        // The last byte is nonzero, so the array check proves loadBytes returns the whole
        // 40000-byte resource. The file is written next to Phone.class so that it is found on the
        // classpath.
        byte[] large = new byte[40000];
        large[39999] = 7;
        File file = new File(new File(getClass().getResource("Phone.class").toURI()).getParent(), "large.soldier");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(large);
        out.close();
        Method loadBytes = UpgradeScreen.class.getDeclaredMethod("loadBytes", String.class);
        loadBytes.setAccessible(true);
        assertArrayEquals(large, (byte[]) loadBytes.invoke(upgrades, "/unnamed/large.soldier"));
        paint();
        assertTrue(dialog.isShowing());
        // Reloading while the help is still showing proves the flag was already cleared and saved.
        PlayerData.load();
        assertEquals(0, PlayerData.helpFlags[1]);
        press(FIRE);
        assertFalse(dialog.isShowing());
        paint();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cursorStaysOnTheGrid() throws Exception {
        open();
        // Five rights stop at column 4 and four downs at row 3. After moving left to column 3, one
        // more down reaches row 4. Six ups stop at row -1, above the grid.
        press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(4, at("selectedColumn"));
        press(DOWN, DOWN, DOWN, DOWN);
        assertEquals(3, at("selectedRow"));
        press(LEFT, DOWN, RIGHT);
        assertEquals(3, at("selectedColumn"));
        assertEquals(4, at("selectedRow"));
        paint();
        press(LEFT, LEFT, LEFT, LEFT);
        assertEquals(0, at("selectedColumn"));
        press(UP, UP, UP, UP, UP, UP);
        assertEquals(-1, at("selectedRow"));
        paint();
    }

    @Test
    public void levelsAreBoughtInOrderWithHonour() throws Exception {
        // Row 1 is refused until row 0 is bought. Two right-soft presses on row 0 leave honour at
        // 24, while right-soft then left-soft buys it for 10, leaving 14. The new level survives a
        // reload. Row 1 then needs 15, more than 14.
        PlayerData.setHonor(24);
        open();
        press(DOWN, RIGHT_SOFT);
        assertNotice("Chưa mở");
        press(UP, RIGHT_SOFT, RIGHT_SOFT);
        assertFalse(dialog.isShowing());
        assertEquals(24, PlayerData.getHonor());
        press(RIGHT_SOFT, LEFT_SOFT);
        assertEquals(1, PlayerData.getUpgradeLevels()[0]);
        assertEquals(14, PlayerData.getHonor());
        PlayerData.load();
        assertEquals(14, PlayerData.getHonor());
        assertEquals(1, PlayerData.getUpgradeLevels()[0]);
        press(RIGHT_SOFT);
        assertNotice("Đã được nâng cấp trên");
        press(DOWN, RIGHT_SOFT);
        assertNotice("Cần tôn vinh15. Danh dự là không đủ!");
    }

    @Test
    public void rightColumnNeedsEveryColumnAndIsBoughtOnce() throws Exception {
        // With levels 4,1,1,2 and 100 honour, column 4 row 0 costs 15 (100 to 85) and sets
        // purchasedFlags[0]. Its row 1 is refused, and buying it again gives a notice. Back in
        // column 0, row 4 raises level 0 from 4 to 5 for 30, leaving 55.
        int[] levels = PlayerData.getUpgradeLevels();
        levels[0] = 4;
        levels[1] = 1;
        levels[2] = 1;
        levels[3] = 2;
        PlayerData.setHonor(100);
        open();
        press(RIGHT, RIGHT, RIGHT, RIGHT, DOWN, RIGHT_SOFT);
        assertNotice("Chưa mở !");
        press(UP, RIGHT_SOFT, FIRE);
        assertEquals(1, PlayerData.getPurchasedFlags()[0]);
        assertEquals(85, PlayerData.getHonor());
        press(RIGHT_SOFT);
        assertNotice("Đã được nâng cấp từ!");
        press(LEFT, LEFT, LEFT, LEFT, DOWN, DOWN, DOWN, DOWN, RIGHT_SOFT, FIRE);
        assertEquals(5, PlayerData.getUpgradeLevels()[0]);
        assertEquals(55, PlayerData.getHonor());
    }

    @Test
    public void guideBrowsesTheUnits() throws Exception {
        PlayerData.helpFlags[2] = 1;
        PlayerData.getUnlockedUnits()[1] = 1;
        open();
        // From row -1, right switches to mode 1. Left from index 0 wraps to 19, and two rights go
        // from 19 through 0 to 1. Up then left returns to mode 0 with subMode -1.
        press(UP, RIGHT);
        assertEquals(1, at("mode"));
        paint();
        assertNotice(((String[]) get(upgrades, "helpMessages"))[1]);
        press(DOWN, LEFT);
        assertEquals(19, at("selectedIndex"));
        paint();
        assertEquals(0, at("frameTick"));
        press(RIGHT, RIGHT);
        assertEquals(1, at("selectedIndex"));
        paint();
        assertEquals(1, at("frameTick"));
        press(UP, LEFT);
        assertEquals(-1, at("subMode"));
        assertEquals(0, at("mode"));
    }

    @Test
    public void leavingSavesUnlocksAndReturnsToTheMenu() throws Exception {
        int[] levels = PlayerData.getUpgradeLevels();
        levels[0] = 5;
        levels[1] = 5;
        levels[2] = 4;
        levels[3] = 5;
        PlayerData.getPurchasedFlags()[2] = 1;
        PlayerData.setHonor(33);
        open();
        Player music = (Player) get(GameSession.getInstance(), "music");
        // Left soft returns to the menu, and the music player is stopped and replaced. The restart
        // below shows that the honour, levels, purchased flags, unlocked abilities and help flags
        // were all saved.
        press(LEFT_SOFT);
        assertTrue(screen() instanceof MenuScreen);
        assertTrue(music.getState() != Player.STARTED);
        assertNotSame(music, get(GameSession.getInstance(), "music"));

        start();
        assertEquals(33, PlayerData.getHonor());
        assertArrayEquals(new int[] { 5, 5, 4, 5 }, PlayerData.getUpgradeLevels());
        assertArrayEquals(new byte[] { 0, 0, 1, 0 }, PlayerData.getPurchasedFlags());
        assertArrayEquals(new byte[] { 0, 0, 0, 1, 1, 1 }, PlayerData.getAbilityUnlocks());
        assertArrayEquals(new byte[] { 1, 0, 0 }, PlayerData.helpFlags);
    }
}
