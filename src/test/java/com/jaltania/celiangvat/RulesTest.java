/*
 * Plain JUnit checks of the pure helpers, run without Robolectric. A command frame is 0xBB, then
 * each value's BCD bytes followed by its register, then a checksum and 0xEE. The checksum is the
 * last two decimal digits of the byte sum, written as BCD. The class also checks BCD conversions,
 * the hours-minutes-seconds text and where the endless pager adapter moves a position.
 */
package com.jaltania.celiangvat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jaltania.celiangvat.third.InfinitePagerAdapter;
import com.jaltania.celiangvat.util.BCDCode;
import com.jaltania.celiangvat.util.BCDUtil;
import com.jaltania.celiangvat.util.Command;
import com.jaltania.celiangvat.util.TimeFormat;

import org.junit.Test;

/**
 * The rules the jobs rest on: BCD frames and checksums, time texts, pager positions.
 */
public class RulesTest {

    @Test
    public void commandFrameIsBcdFieldsWithSumChecksum() {
        // 0xBB + 0x12 + 0x34 + 0xB0 = 187 + 18 + 52 + 176 = 433, checksum 33
        assertArrayEquals(new byte[]{(byte) 0xbb, 0x12, 0x34, (byte) 0xb0, 0x33, (byte) 0xee},
                BCDUtil.getCommandBytes(new Command(1234, 0xb0)));
        // Zero still takes one BCD byte; 187 + 0 + 208 = 395, so the checksum is 0x95.
        assertArrayEquals(new byte[]{(byte) 0xbb, 0x00, (byte) 0xd0, (byte) 0x95, (byte) 0xee},
                BCDUtil.getCommandBytes(new Command(0, 0xd0)));
        // two fields: 5 at B8, 1 at B9
        assertArrayEquals(new byte[]{(byte) 0xbb, 0x05, (byte) 0xb8, 0x01, (byte) 0xb9, 0x62, (byte) 0xee},
                BCDUtil.getCommandBytes(new Command(5, 0xb8), new Command(1, 0xb9)));
    }

    @Test
    public void queryChecksumIsTheSumOfItsBytes() {
        // 187 + 154 + 176 = 517
        assertArrayEquals(new byte[]{(byte) 0xbb, (byte) 0x9a, (byte) 0xb0, 0x17, (byte) 0xee}, BCDUtil.query(0xb0));
    }

    @Test
    public void intToBcdSplitsTwoDigitsAByteMostSignificantFirst() {
        // An odd digit count gets a leading zero, so 12345 fills three bytes.
        assertEquals(java.util.Arrays.asList(0x01, 0x23, 0x45), BCDUtil.intToBCD(12345));
        assertEquals(java.util.Arrays.asList(0x00), BCDUtil.intToBCD(0));
        // A negative number gives no bytes at all.
        assertTrue(BCDUtil.intToBCD(-5).isEmpty());
    }

    @Test
    public void bcdCodeConvertsBothWays() {
        assertEquals(0x42, BCDCode.decToHex(42));
        assertEquals(0x99, BCDCode.normalDecToHex(99));
        assertEquals(42, BCDCode.hexToDec((byte) 0x42));
        assertEquals(85, BCDCode.hexToDec((byte) 0x85));
        assertEquals(99, BCDCode.hexToDec(0x99));
    }

    @Test
    public void secondsFormatAsHoursMinutesSeconds() {
        assertEquals("01:02:05", TimeFormat.secToLong(3725));
        // Hours are not capped at two digits.
        assertEquals("100:00:00", TimeFormat.secToLong(360000));
    }

    @Test
    public void extendItemMovesToTheMiddleOnAWholeMultiple() {
        // 357913941 × 3 + 1 = 2^30, a whole multiple of 3 past position 1, so the page index mod 3
        // is kept.
        assertEquals(1 + 357913941 * 3, pager(3).getExtendItem(1));
        // With no real pages the position is returned unchanged.
        assertEquals(7, pager(0).getExtendItem(7));
    }

    /**
     * Only getRealCount matters here; the other overrides do nothing.
     */
    private InfinitePagerAdapter pager(final int realCount) {
        return new InfinitePagerAdapter() {
            @Override
            public int getRealCount() {
                return realCount;
            }

            @Override
            public void onPageSelected(int position, int extendPos) {
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return false;
            }
        };
    }
}
