/*
 * Gathers small static helpers: an object label builder, a cursor column lookup, hex encoding and
 * decoding, index checks that throw with descriptive messages, and a SHA256 digest over several
 * files. The shared primary instance also hands out a new ConcurrentSkipListMap from a().
 */
package helpers;

import android.database.Cursor;
import android.util.Base64;

import i3.za;

import j3.p_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

import m3.u1_2;

import r4.i_2;

public final class ByteUtils implements u1_2, i_2 {
    public static final ByteUtils primary = new ByteUtils();

    public static void appendObjectName(Object obj, StringBuilder sb) {
        if (obj == null) {
            sb.append("null");
            return;
        }
        // Anonymous classes have an empty simple name, so the full name is cut after its last dot
        // (46 is '.'). For example, com.x.Outer$1 becomes Outer$1.
        String name = obj.getClass().getSimpleName();
        if (name.length() <= 0) {
            name = obj.getClass().getName();
            int lastDot = name.lastIndexOf(46);
            if (lastDot > 0) {
                name = name.substring(lastDot + 1);
            }
        }
        // Appends the name, an opening brace and the identity hash in hex, but no closing brace.
        sb.append(name).append('{').append(Integer.toHexString(System.identityHashCode(obj)));
    }

    public static int getColumnIndex(Cursor cursor, String name) {
        int columnIndex = cursor.getColumnIndex(name);
        // A missing column is retried with backticks around the name. If that also fails,
        // getColumnIndexOrThrow throws IllegalArgumentException.
        return columnIndex >= 0 ? columnIndex : cursor.getColumnIndexOrThrow("`" + name + "`");
    }

    public static byte[] fromHex(String hex) {
        int length = hex.length();
        if (length % 2 != 0) {
            throw new IllegalArgumentException("Hex string has odd number of characters");
        }
        byte[] bytes = new byte[length / 2];
        for (int pos = 0; pos < length; pos += 2) {
            // Each pair is parsed in base 16, so "0aFF" gives {0x0A, (byte) 0xFF}. A non-hex pair
            // throws NumberFormatException.
            bytes[pos / 2] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
        }
        return bytes;
    }

    public static final char[] upperHexDigits = "0123456789ABCDEF".toCharArray();
    public static final char[] lowerHexDigits = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length + bytes.length];
        int pos = 0;
        for (int index = 0; index < bytes.length; index++) {
            // Masking with 255 turns a negative byte into 0..255 before it is split into high and
            // low nibbles. The output is always lower case, so {-1, 10} gives "ff0a".
            int value = bytes[index] & 255;
            int next = pos + 1;
            char[] digits = lowerHexDigits;
            chars[pos] = digits[value >>> 4];
            pos = next + 1;
            chars[next] = digits[value & 15];
        }
        return new String(chars);
    }

    public static int checkElementIndex(int index, int size) {
        if (index >= 0 && index < size) {
            return index;
        }
        String message;
        // If the index is out of range but not negative, it is at least size. A negative size is
        // reported as IllegalArgumentException instead.
        if (index >= 0) {
            if (size < 0) {
                throw new IllegalArgumentException(
                        new StringBuilder(26).append("negative size: ").append(size).toString());
            }
            message = p_2.a("%s (%s) must be less than size (%s)", "index", index, size);
        } else {
            message = p_2.a("%s (%s) must not be negative", "index", index);
        }
        throw new IndexOutOfBoundsException(message);
    }

    public static int checkPositionIndex(int index, int size) {
        // Unlike an element index, a position may equal size. For size 3, index 3 passes and index
        // 4 throws.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(badPositionIndex(index, size, "index"));
        }
        return index;
    }

    public static String badPositionIndex(int index, int size, String desc) {
        if (index < 0) {
            return p_2.a("%s (%s) must not be negative", desc, index);
        }
        if (size < 0) {
            throw new IllegalArgumentException(
                    new StringBuilder(26).append("negative size: ").append(size).toString());
        }
        return p_2.a("%s (%s) must not be greater than size (%s)", desc, index, size);
    }

    public static void checkPositionIndexes(int start, int end, int size) {
        // Requires 0 <= start <= end <= size. The message blames start first, then end, and only
        // then their order, so start 2, end 1 and size 5 reports the order.
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(
                    (start < 0 || start > size) ? badPositionIndex(start, size, "start index")
                            : (end < 0 ||
                            end > size) ? badPositionIndex(end, size, "end index") :
                            p_2.a("end index (%s) must not be less than start index (%s)",
                                    Integer.valueOf(end), Integer.valueOf(start)));
        }
    }

    public static String digestFiles(List<File> files)
            throws IOException, NoSuchAlgorithmException {
        // A single digest runs over every file in list order, so the result depends on that order
        // and file boundaries are not marked. An empty list gives the digest of no bytes.
        MessageDigest instance = MessageDigest.getInstance("SHA256");
        byte[] buffer = new byte[8192];
        for (File file : files) {
            try (InputStream stream = new FileInputStream(file)) {
                int read;
                do {
                    read = stream.read(buffer);
                    if (read > 0) {
                        instance.update(buffer, 0, read);
                    }
                } while (read != -1);
            }
        }
        // Flag 11 combines NO_PADDING, NO_WRAP and URL_SAFE, which gives a single-line, unpadded,
        // URL-safe string.
        return Base64.encodeToString(instance.digest(), 11);
    }

    @Override
    public Object a() {
        // Each call returns a new, empty map.
        return new ConcurrentSkipListMap();
    }

    @Override
    public Object zza_2() {
        return za.q.zza().b();
    }
}
