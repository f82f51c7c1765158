package com.allabex.gcbcz.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push channel's frames: little-endian int32 heads (io/PushController). */
@RunWith(RobolectricTestRunner.class)
public class XUtilTest {
    @Test
    public void frameHeadsAreLittleEndianAndReadBack() {
        byte[] head = XUtil.IntToByte(4, 0x01020304);
        assertArrayEquals(new byte[]{4, 3, 2, 1}, head);
        assertEquals(0x01020304, XUtil.ByteToInt(head));
        assertEquals(0, XUtil.ByteToInt(new byte[0]));
        assertEquals(0, XUtil.ByteToInt(null));
    }
}
