public class BinUtil
{
	/*
	 *  Get a long value from a buffer at a given offset
	 */
	static long getLong(String buf, int offset)
	{
		short c3 = Short.parseShort(buf.substring(offset, offset+2), 16);
		offset += 2;
		short c2 = Short.parseShort(buf.substring(offset, offset+2), 16);
		offset += 2;
		short c1 = Short.parseShort(buf.substring(offset, offset+2), 16);
		offset += 2;
		short c = Short.parseShort(buf.substring(offset, offset+2), 16);
		offset += 2;
		return c3 | (c2 << 8) | (c1 << 16) | ((long) c << 24);
	}

	/*
	 *  Get a short value from a buffer at a given offset
	 */
	static short getShort(String buf, int offset)
	{
		short c2 = Short.parseShort(buf.substring(offset, offset+2), 16);
		offset += 2;
		short c1 = Short.parseShort(buf.substring(offset, offset+2), 16);
		offset += 2;
		return (short)(c2 | (c1 << 8));
	}

	/*
	 *  Get a byte value from a buffer at a given offset
	 */
	static byte getByte(String buf, int offset)
	{
		return (byte)Short.parseShort(buf.substring(offset, offset+2), 16);
	}

	private static short getUnsigned(byte num)
	{
		return (short)(num & 0xff);
	}
	/*
	 *  Get a boolean value from a buffer at a given offset
	 */
	static boolean getBool(String buf, int offset)
	{
		return ((byte)Short.parseShort(buf.substring(offset, offset+2), 16) != 0);
	}

	static long getBinaryLong(byte[] buf, int offset)
	{
		return (getUnsigned(buf[offset+3]) + 256 * getUnsigned(buf[offset+2]) +
			65536 * getUnsigned(buf[offset+1]) + 16777216 * getUnsigned(buf[offset])) & 0xFFFFFFFFL;
	}

	static short getBinaryShort(byte[] buf, int offset)
	{
		return (short) (getUnsigned(buf[offset+1]) + 256L * getUnsigned(buf[offset]));
	}

	static long cookieTo8ByteLong (byte[] value)
	{

		long result = 0;

		/* Convert each byte to an unsigned 8 bit format and add them together */
		for(int i = 0; i < 8; i++)
			result = (result << 8) | (value[i] & 0xFF);

		return result;
	}

}
