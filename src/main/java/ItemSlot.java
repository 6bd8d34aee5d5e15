/**
 * Chest slot entry; the shop stores an item's kind in row, its level in count, and a payload byte
 * in column.
 */
public class ItemSlot
{
    public byte row;
    public byte count;
    public byte column;
    
    /**
     * Byte order is row, count, column; fromBytes and getSize rely on it.
     */
    public byte[] toBytes() {
        final byte[] array = new byte[3];
        array[0] = this.row;
        array[1] = this.count;
        array[2] = this.column;
        return array;
    }
    
    /**
     * Rejects fewer than 3 bytes; bytes beyond the third are ignored.
     */
    public void fromBytes(final byte[] array) throws Exception {
        if (array.length < 3) {
            throw new Exception("CItempro load error");
        }
        this.row = array[0];
        this.count = array[1];
        this.column = array[2];
    }
    
    public int getSize() {
        return 3;
    }
}
