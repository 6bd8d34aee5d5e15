/**
 * Pairs a label and value text with a two-byte buffer made at construction.
 */
public class DialogEntry {
   public String label;
   public String value;
   public byte[] valueBytes;

   public DialogEntry() {
      this.valueBytes = new byte[2];
   }
}
