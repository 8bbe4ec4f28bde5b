/*
 * Keeps one shared static list of messages, seeded with one entry; addMessage() appends only while
 * it holds 15 or fewer.
 */
package unnamed;

import java.util.Vector;

public final class MessageLog {
    private static Vector messages = new Vector();
    static {
        messages.addElement("1 nút xuống, di chuyển lên 3 phím , rõ ràng màn hình, phím 0 ,");
    }

    public static void addMessage(String message) {
        if (messages.size() <= 15) {
            messages.addElement(message);
        }
    }
    
}
