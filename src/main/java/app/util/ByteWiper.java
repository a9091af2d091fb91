package app.util;

import java.util.Arrays;

public final class ByteWiper {

    /** Fills the array with zeros. */
    public static void wipe(byte[] data) {
        Arrays.fill(data, (byte) 0);
    }
}
