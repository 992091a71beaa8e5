package com.jaltania.celiangvat.util;

/**
 * BCD码转换
 */

public class BCDCode {

    /**
     * Packs 0 to 99 into one BCD byte, e.g. 42 becomes 0x42 (4*16+2 = 66). Values above 99 do not
     * fit in two digits.
     */
    public static byte decToHex(int dec) {
        return (byte) ((dec / 10 * 16) + (dec % 10));
    }
    public static int normalDecToHex(int dec) {
        return ((dec / 10 * 16) + (dec % 10));
    }
    /**
     * BCD码转成10进制
     *
     * @param bcdValue
     *            16进制
     * @return 10进制
     */
    public static int hexToDec(byte bcdValue) {
        // byte is signed, so the bits are taken unsigned first: 0x85 is 85, not a negative value.
        return hexToDec(bcdValue & 0xff);
    }

    /**
     * BCD码转成10进制
     *
     * @param bcdValue
     *            16进制
     * @return 10进制
     */
    public static int hexToDec(int bcdValue) {
        return (bcdValue / 16) * 10 + (bcdValue % 16);
    }
}
