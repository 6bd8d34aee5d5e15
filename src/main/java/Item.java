/**
 * Holds three header bytes and a payload, and converts them to and from one array laid out as
 * kind, level, flags, then the payload. fromBytes rejects arrays of three bytes or fewer, so a
 * loaded payload has at least one byte.
 */
public class Item {
    public byte flags;
    public byte kind;
    public byte level;
    public byte[] payload;

    public byte[] toBytes() {
        byte[] bArr = new byte[(this.payload.length + 3)];
        bArr[0] = this.kind;
        bArr[1] = this.level;
        bArr[2] = this.flags;
        System.arraycopy(this.payload, 0, bArr, 3, this.payload.length);
        return bArr;
    }

    public void fromBytes(byte[] bArr) throws Exception {
        if (bArr.length <= 3) {
            throw new Exception("CItem load error");
        }
        this.kind = bArr[0];
        this.level = bArr[1];
        this.flags = bArr[2];
        this.payload = new byte[(bArr.length - 3)];
        System.arraycopy(bArr, 3, this.payload, 0, this.payload.length);
    }
}
