public class SaveData {
    public Guest guest = new Guest();
    public ItemSlot[] rooms = new ItemSlot[5];
    public ItemSlot[] slots = rooms;
    public int startTime;
    public byte duration;
    public byte dirtLevel;
    public byte state;

    /**
     * Layout is five room records, guest, 4-byte startTime, duration, dirtLevel, state. Example:
     * rooms of 10 and a guest of 20 give 50 + 20 + 7 = 77 bytes, startTime at 70, state at 76.
     */
    public byte[] toBytes() {
        byte[] bArr = new byte[getSize()];
        int i = 0;
        for (int i2 = 0; i2 < 5; i2++) {
            try {
                System.arraycopy(this.rooms[i2].toBytes(), 0, bArr, i, this.rooms[i2].getSize());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If a room fails to serialize, its span stays zero, but the offset still advances so
            // later fields keep their positions.
            i += this.rooms[i2].getSize();
        }
        System.arraycopy(this.guest.toBytes(), 0, bArr, i, this.guest.getLength());
        i += this.guest.getLength();
        System.arraycopy(HellKing.intToBytes(this.startTime), 0, bArr, i, 4);
        i += 4;
        bArr[i++] = this.duration;
        bArr[i++] = this.dirtLevel;
        bArr[i] = this.state;
        return bArr;
    }

    public void fromBytes(byte[] bArr) throws Exception {
        for (int i = 0; i < 5; i++) {
            // Rooms are created before the size check because getSize reads rooms[0].
            this.rooms[i] = new ItemSlot();
        }
        // Longer input is accepted; bytes past getSize() are ignored.
        if (bArr.length < getSize()) {
            throw new Exception("CRoom load error");
        }
        int i2 = 0;
        // One buffer serves all five rooms, so every room must have rooms[0]'s size.
        byte[] bArr2 = new byte[this.rooms[0].getSize()];
        for (int i3 = 0; i3 < 5; i3++) {
            System.arraycopy(bArr, i2, bArr2, 0, this.rooms[i3].getSize());
            this.rooms[i3].fromBytes(bArr2);
            i2 += this.rooms[i3].getSize();
        }
        byte[] guestBytes = new byte[this.guest.getLength()];
        System.arraycopy(bArr, i2, guestBytes, 0, this.guest.getLength());
        this.guest.fromBytes(guestBytes);
        i2 += this.guest.getLength();
        byte[] startTimeBytes = new byte[4];
        System.arraycopy(bArr, i2, startTimeBytes, 0, 4);
        i2 += 4;
        this.startTime = HellKing.bytesToInt(startTimeBytes);
        this.duration = bArr[i2++];
        this.dirtLevel = bArr[i2++];
        this.state = bArr[i2];
    }

    public int getSize() {
        try {
            // All five rooms are taken as long as rooms[0]; 7 is 4 startTime bytes plus 3 single
            // bytes. Returns 0 if this throws, for example while rooms[0] is null.
            return this.rooms[0].getSize() * 5 + this.guest.getLength() + 7;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
