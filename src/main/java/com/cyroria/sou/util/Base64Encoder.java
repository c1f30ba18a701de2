/*
 * Encodes bytes as Base64 text using the standard alphabet and '=' padding, on one line with no
 * breaks. Each full 3-byte group is packed into a 24-bit value and split into four 6-bit indexes.
 * A trailing 1 or 2 bytes are handled once after the loop.
 */
package com.cyroria.sou.util;

import java.util.Arrays;

/**
 * 进行base64编码的工具类
 */
public final class Base64Encoder {

    /** String of alphabet characters. */
    private static final char[] ALPHABET =
        ("ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz" + "0123456789" + "+/").toCharArray();

    /** Integer array of alphabet characters, in ASCII order. */
    private static final int[]  decodeTable       = new int[256];
    static {
        // 将decodeTable的元素都预填充成-1
        Arrays.fill(decodeTable, -1);
        // 以字符的码值为索引，存入该字符在ALPHABET中的位置
        for (int i = 0, sizeI = ALPHABET.length; i < sizeI; i++) {
            decodeTable[ALPHABET[i]] = i;
        }
        // 等号'='的码值为61，对应的值设置成0
        decodeTable[61] = 0; // aka the '='
    }

    /**
     * Encodes the given bytes as Base64 characters.
     */
    private static char[] encodeChars(byte[] data) {
        // A null or empty input returns an empty array, so encode(null) gives "".
        final int length = (data != null) ? data.length : 0;

        if (length == 0) {
            return new char[0];
        }
        // 每3个字节（不足3个按3个计）编码成4个字符，<<2相当于乘以4
        char[] target = new char[0 + ((length - 1) / 3 + 1 << 2)];

        // end is the length rounded down to a multiple of 3; for example, 7 bytes give end 6, a
        // 12-character output, and one byte left for the tail.
        int end = length / 3 * 3;
        int index = 0;
        int eIndex = 0;
        // 每3个字节进行一次循环，得到4个base64编码的字符
        while (index < end) {
            // 将3个字节合成24位的值
            int val = (((data[index++] & 0xff) << 16)
                       | ((data[index++] & 0xff) << 8)
                       | (data[index++] & 0xff));

            // 从高到低依次截取4组6位有效值，转成编码表字符
            target[eIndex++] = ALPHABET[(val >>> 18) & 0x3f];
            target[eIndex++] = ALPHABET[(val >>> 12) & 0x3f];
            target[eIndex++] = ALPHABET[(val >>> 6) & 0x3f];
            target[eIndex++] = ALPHABET[val & 0x3f];
        }

        // Copy remaining 0 to 2 elements into bits, if applicable.
        index = length - end;
        if (index > 0) {
            // The first tail byte goes to bits 17 to 10 and a second one to bits 9 to 2, so three
            // 6-bit groups are read as in a full group. For example, bytes 0x4D 0x61 give val
            // 0x13584, indexes 19, 22 and 4, and the output "TWE=".
            int val = (((data[end] & 0xFF) << 10)
                       | ((index == 2) ? ((data[length - 1] & 0xFF) << 2) : 0));

            // 剩余的字节转成编码表字符，不足部分用'='补齐
            target[target.length - 4] = ALPHABET[val >> 12];
            target[target.length - 3] = ALPHABET[(val >>> 6) & 0x3f];
            // With one tail byte, only two characters carry data and the last two are '='.
            target[target.length - 2] = (index == 2) ? ALPHABET[val & 0x3f] : '=';
            target[target.length - 1] = '=';
        }
        return target;
    }

    public static final String encode(byte[] data) {
        return new String(encodeChars(data));
    }
}
