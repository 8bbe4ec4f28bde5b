/*
 * Loads and saves honour, upgrade levels and several flag arrays as one byte record in the store
 * "PlayerData". load fills the static fields at start-up, or calls resetData, which writes a fresh
 * save, when the store is empty. The getters return the live arrays, and most setters only change
 * memory; save writes everything. The record is 41 bytes: a 4-byte int, then 4 + 4 + 20 + 6 + 3
 * bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved game, kept in one record of an RMS record store. The state is static; an instance is
 * what the screens are built with.
 */
public final class PlayerData {
    private static final String STORE_NAME = "PlayerData";
    /**
     * setHonor changes only memory; the value reaches the store at the next save.
     */
    private static int honor;
    private static int[] upgradeLevels;
    private static byte[] purchasedFlags;
    private static byte[] unlockedUnits;
    private static byte[] abilityUnlocks;
    /**
     * Index 1 and 2: the help of the upgrade grid and of the unit guide is not yet shown.
     */
    public static byte[] helpFlags;

    /**
     * Reads the saved game, or starts a new one when nothing is saved.
     */
    public static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // Only record id 1 is used; save adds it when the store is empty, so it is the store's
            // first record.
            byte[] record = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            // The store is closed before parsing, so a bad record cannot leave it open.
            store.closeRecordStore();
            if (record == null) {
                resetData();
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            honor = in.readInt();
            // Levels are stored one byte each and read back signed, so a level stays correct only
            // within -128 to 127.
            upgradeLevels = new int[4];
            for (int i = 0; i < upgradeLevels.length; i++) {
                upgradeLevels[i] = in.readByte();
            }
            // These lengths are fixed here, and save writes whatever lengths the arrays have. The
            // arrays must keep lengths 4, 4, 20, 6 and 3, or the next load reads the fields out of
            // place.
            in.readFully(purchasedFlags = new byte[4]);
            in.readFully(unlockedUnits = new byte[20]);
            in.readFully(abilityUnlocks = new byte[6]);
            in.readFully(helpFlags = new byte[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The write order must match the read order in load.
            out.writeInt(honor);
            for (int i = 0; i < upgradeLevels.length; i++) {
                out.writeByte(upgradeLevels[i]);
            }
            out.write(purchasedFlags);
            out.write(unlockedUnits);
            out.write(abilityUnlocks);
            out.write(helpFlags);
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // An empty store gets a new record, which takes id 1; otherwise record 1 is
            // overwritten, so there is always at most one save.
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back to a new game: no honour, nothing bought or unlocked, every help still to show.
     */
    public static void resetData() {
        honor = 0;
        upgradeLevels = new int[4];
        purchasedFlags = new byte[4];
        unlockedUnits = new byte[20];
        abilityUnlocks = new byte[6];
        helpFlags = new byte[] { 1, 1, 1 };
        // Saving at once means a reset survives even if the app is killed before the next save.
        save();
    }

    public static int getHonor() {
        return honor;
    }

    public static void setHonor(int value) {
        honor = value;
    }

    /**
     * Callers get the live array, so their changes are saved by the next save.
     */
    public static int[] getUpgradeLevels() {
        return upgradeLevels;
    }

    /**
     * The passed array itself becomes the state and is written at once.
     */
    public static void saveUpgradeLevels(int[] levels) {
        upgradeLevels = levels;
        save();
    }

    public static byte[] getPurchasedFlags() {
        return purchasedFlags;
    }

    public static void savePurchasedFlags(byte[] flags) {
        purchasedFlags = flags;
        save();
    }

    public static byte[] getUnlockedUnits() {
        return unlockedUnits;
    }

    public static byte[] getAbilityUnlocks() {
        return abilityUnlocks;
    }

    /**
     * type indexes the 6-entry array, and the change is kept only in memory until save runs.
     */
    public static void setUnlocked(int type, int value) {
        abilityUnlocks[type] = (byte) value;
    }
}
