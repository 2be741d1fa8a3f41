package com.jaldavan.rocketvpn.logic.imc.attributes;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Writes big-endian integers and length-prefixed UTF-8 strings for the attribute encodings.
 */
final class EncodingWriter {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Writes the lowest `bytes` bytes of value, most significant first.
     */
    EncodingWriter putInt(long value, int bytes) {
        for (int shift = (bytes - 1) * 8; shift >= 0; shift -= 8) {
            out.write((int) (value >>> shift));
        }
        return this;
    }

    EncodingWriter putString(String value) {
        byte[] data = utf8(value);
        out.write(data, 0, data.length);
        return this;
    }

    /**
     * A length of `bytes` bytes, then the UTF-8 value. A null value is written as empty, and a
     * value longer than the length field can express is cut to fit.
     */
    EncodingWriter putLengthAndString(String value, int bytes) {
        byte[] data = utf8(value);
        data = Arrays.copyOf(data, (int) Math.min(data.length, (1L << (8 * bytes)) - 1));
        putInt(data.length, bytes);
        out.write(data, 0, data.length);
        return this;
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }

    private static byte[] utf8(String value) {
        return value == null ? new byte[0] : value.getBytes(UTF_8);
    }
}
