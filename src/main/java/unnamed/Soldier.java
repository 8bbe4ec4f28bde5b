/*
 * One soldier record read from a ByteReader, with count shared by all soldiers.
 */
package unnamed;

/**
 * One unit of /2.soldier. The file is a 4-byte tag, a version byte, a two-byte record size, the
 * soldier count byte, then per soldier its type byte and two-byte life and speed.
 */
public final class Soldier {
    public static int count;
    public int type;
    public int life;
    public int speed;

    public void read(ByteReader reader) {
        // The reader must be on a soldier's type byte; the first one follows the 8 header bytes.
        // The type is signed, and life and speed are signed 16-bit values.
        type = reader.readByte();
        life = reader.readNext();
        speed = reader.readNext();
    }
}
