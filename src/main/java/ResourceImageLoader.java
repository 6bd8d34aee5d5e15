/*
 * Reads images out of one packed resource made of numbered chunks. The constructor reads only the
 * leading format flag. findChunk then either streams the resource again on each lookup or, after
 * cacheData, scans a copy held in memory until clearCache drops it. loadImage turns a found chunk
 * into an Image by wrapping its bytes in fixed leading and trailing bytes, and in format 1 records
 * the chunk's first two bytes in offsetX and offsetY for the caller to read after the call.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class ResourceImageLoader {

   private String resourcePath;
   private byte format;
   /**
    * Offsets of the last image loaded; a format other than 1 sets both to 0.
    */
   public byte offsetX;
   public byte offsetY;
   private static final byte[] pngHeader = new byte[]{(byte)137, (byte)80, (byte)78, (byte)71, (byte)13, (byte)10, (byte)26, (byte)10, (byte)0, (byte)0, (byte)0, (byte)13, (byte)73, (byte)72, (byte)68, (byte)82};
   private static final byte[] pngTrailer = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)73, (byte)69, (byte)78, (byte)68, (byte)174, (byte)66, (byte)96, (byte)130};
   private byte[] cachedData = null;

   public ResourceImageLoader(String path) throws Exception {
      this.resourcePath = path;
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(this.resourcePath));
      this.format = stream.readByte();
      stream.close();
   }

   // After a one-byte format flag, each chunk is a 2-byte little-endian length,
   // a 2-byte id and (length - 2) bytes of data.
   public byte[] findChunk(int id) throws Exception {
      int offset = 1;
      byte[] data = null;
      short chunkId;
      if(this.cachedData == null) {
         DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(this.resourcePath));
         stream.skip(1L);
         byte[] buffer = new byte[2];
         stream.read(buffer, 0, buffer.length);
         short length = (short)(buffer[1] << 8 | buffer[0] & 255);
         stream.read(buffer, 0, buffer.length);

         // The id just read belongs to the current chunk, so skipping length - 2 bytes reaches the
         // next chunk's length. A stream that ends before a full length field means the id is
         // absent, and null is returned.
         for(chunkId = (short)(buffer[1] << 8 | buffer[0] & 255); chunkId != id; chunkId = (short)(buffer[1] << 8 | buffer[0] & 255)) {
            if(id == 88) {
               System.out.println(chunkId);
            }

            if(length >= 2) {
               stream.skip((long)(length - 2));
            }

            if(stream.read(buffer, 0, buffer.length) < 2) {
               stream.close();
               buffer = null;
               data = null;
               System.gc();
               return null;
            }

            length = (short)(buffer[1] << 8 | buffer[0] & 255);
            stream.read(buffer, 0, buffer.length);
         }

         short dataLength = (short)(length - 2);
         data = new byte[dataLength];
         stream.read(data, 0, dataLength);
         stream.close();
         stream = null;
         buffer = null;
         System.gc();
      } else {
         // Same walk over the cached bytes: a chunk takes 2 + length bytes, so one at offset 1
         // with length 10 has its id at 3, eight data bytes from 5, and the next chunk at 13.
         int length = this.cachedData[offset + 1] << 8 | this.cachedData[offset] & 255;
         chunkId = (short)(this.cachedData[offset + 3] << 8 | this.cachedData[offset + 2] & 255);

         while(chunkId != id) {
            offset += 2 + length;
            if(offset >= this.cachedData.length) {
               data = null;
               System.gc();
               return null;
            }

            length = this.cachedData[offset + 1] << 8 | this.cachedData[offset] & 255;
            chunkId = (short)(this.cachedData[offset + 3] << 8 | this.cachedData[offset + 2] & 255);
         }

         short dataLength = (short)(length - 2);
         data = new byte[dataLength];
         System.arraycopy(this.cachedData, offset + 4, data, 0, dataLength);
         System.gc();
      }

      return data;
   }

   // Rebuilds a PNG from the chunk by adding the signature/IHDR prefix and the IEND trailer.
   // In format 1 the first two chunk bytes are the image offsets.
   public Image loadImage(int id) throws Exception {
   // Null when no chunk has the id.
   byte[] chunk = this.findChunk(id);
   int start = 0;
   byte x = 0;
   byte y = 0;
   if(chunk == null) {
     return null;
   } else {
     byte[] png;
     if(this.format == 1) {
        start = 2;
        // The two offset bytes are left out: a 100-byte chunk gives a 126-byte buffer with 98
        // chunk bytes at 16 and the trailer at 114.
        png = new byte[chunk.length + 26];
        x = chunk[0];
        y = chunk[1];
     } else {
        start = 0;
        png = new byte[chunk.length + 28];
     }

      System.arraycopy(pngHeader, 0, png, 0, 16);
      System.arraycopy(chunk, start, png, 16, png.length - 28);
      System.arraycopy(pngTrailer, 0, png, png.length - 12, 12);
      this.offsetX = x;
      this.offsetY = y;
      Image image = Image.createImage(png, 0, png.length);
      chunk = null;
      png = null;
      System.gc();
      return image;
   }
}

   /**
    * Grows the buffer by 1024 bytes each time it fills and trims it to the exact size at the end;
    * a 2500-byte resource passes through 1024, 2048 and 3072 bytes before the final 2500-byte
    * copy. cachedData holds the working buffer while this runs.
    */
   public void cacheData() throws Exception {
      int blockSize = 1024;
      byte[] buffer = new byte[blockSize];
      int total = 0;
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(this.resourcePath));

      int read;
      while((read = stream.read(buffer, total, buffer.length - total)) != -1) {
         total += read;
         if(total == buffer.length) {
            this.cachedData = new byte[buffer.length + blockSize];
            System.arraycopy(buffer, 0, this.cachedData, 0, total);
            buffer = this.cachedData;
         }

         System.gc();
      }

      stream.close();
      stream = null;
      this.cachedData = new byte[total];
      System.arraycopy(buffer, 0, this.cachedData, 0, total);
      buffer = null;
      System.gc();
   }

   public void clearCache() {
      this.cachedData = null;
      System.gc();
   }
}
