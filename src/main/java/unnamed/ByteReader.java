/*
 * Reads a byte array in order through one cursor that every read and skip advances.
 */
package unnamed;

/**
 * Reads the project's data files: single bytes, and two-byte big-endian values (readNext).
 */
public final class ByteReader {
    private final byte[] data;
    private int position;

    public ByteReader(byte[] data) {
        this.data = data;
    }

    public void skip(int count) {
        position += count;
    }

    public byte readByte() {
        return data[position++];
    }

    public int readNext() {
        // The high byte keeps its sign, so values run from -32768 to 32767; bytes 0xFF 0x10 give
        // (-1 << 8) | 0x10 = -240.
        int high = data[position++];
        return (high << 8) | (data[position++] & 0xff);
    }
}
