// Stand-in for the runtime library's byte collection: a fixed run of bytes.
package com.melbevan.etis.runtime.utils.io;

import java.util.Arrays;

public class ByteCollection {

    private final byte[] bytes;

    public ByteCollection(int length) {
        this((byte) 0, length);
    }

    public ByteCollection(byte value, int length) {
        bytes = new byte[length];
        Arrays.fill(bytes, value);
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
