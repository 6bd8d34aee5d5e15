/**
 * Packs five public fields into a fixed 11-byte record and reads them back: an int at bytes 0-3,
 * single bytes at 4 and 5, an int at 6-9 and a byte at 10, with both int conversions done by
 * HellKing helpers.
 */
public class Guest
{

	public byte[] toBytes()
	{
		byte bytes[] = new byte[11];
		System.arraycopy(HellKing.intToBytes(firstValue), 0, bytes, 0, 4);
		bytes[4] = firstFlag;
		bytes[5] = variant;
		System.arraycopy(HellKing.intToBytes(arrivalTime), 0, bytes, 6, 4);
		bytes[10] = thirdFlag;
		return bytes;
	}

	public void fromBytes(byte data[])
		throws Exception
	{
		// Shorter arrays are rejected before any field changes; bytes past index 10 are ignored.
		if(data.length < 11)
			throw new Exception("CGuest load error");
		byte buffer[] = new byte[4];
		System.arraycopy(data, 0, buffer, 0, 4);
		firstValue = HellKing.bytesToInt(buffer);
		firstFlag = data[4];
		variant = data[5];
		System.arraycopy(data, 6, buffer, 0, 4);
		arrivalTime = HellKing.bytesToInt(buffer);
		thirdFlag = data[10];
	}

	public int getLength()
	{
		return 11;
	}

	public int firstValue;
	public byte firstFlag;
	public byte variant;
	public int arrivalTime;
	public byte thirdFlag;

	public Guest()
	{
	}
}
