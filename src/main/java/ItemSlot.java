/**
 * Chest slot entry; the shop stores an item's kind, its level and a payload byte.
 */
public class ItemSlot
{
    public byte kind;
    public byte level;
    public byte payload;
    
    /**
     * Byte order is kind, level, payload; fromBytes and getSize rely on it.
     */
    public byte[] toBytes() {
        final byte[] array = new byte[3];
        array[0] = this.kind;
        array[1] = this.level;
        array[2] = this.payload;
        return array;
    }
    
    /**
     * Rejects fewer than 3 bytes; bytes beyond the third are ignored.
     */
    public void fromBytes(final byte[] array) throws Exception {
        if (array.length < 3) {
            throw new Exception("CItempro load error");
        }
        this.kind = array[0];
        this.level = array[1];
        this.payload = array[2];
    }
    
    public int getSize() {
        return 3;
    }
}
