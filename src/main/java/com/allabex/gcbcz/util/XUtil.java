/*
 * Converts between int or long values and little-endian byte arrays using ByteBuffer.
 */
package com.allabex.gcbcz.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class XUtil
{
	// char->2Byte
	// short->2Byte
	// int->4Byte
	// float->4Byte
	// double->8Byte
	// long->8Byte
	// byte->1Byte
	public static int ByteToInt(byte[] byt)
	{
		// A null or empty array yields 0. Otherwise the first four bytes are read, and fewer than
		// four throws BufferUnderflowException.
		if (byt == null || byt.length < 1) { return 0; }
		// ByteBuffer.wrap(byt).asIntBuffer().get() Why not okay ?
		return ByteBuffer.wrap(byt).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}
	
	public static byte[] IntToByte(int length, int s)
	{
		// length must be at least 4. Any bytes past the fourth stay zero.
		return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN).putInt(s).array();
	}
	
	public static byte[] LongToByte(int length, long s)
	{
		// length must be at least 8 for putLong.
		return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN).putLong(s).array();
	}
}
