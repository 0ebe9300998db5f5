package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Vector;

/* Lớp đọc các gói YMSG từ luồng vào. */
public final class YmsgInputStream extends DataInputStream {

   // Phương thức khởi tạo.
   public YmsgInputStream( InputStream in ) {
      super( in );
   }


   // Đọc một gói: header 20 byte, rồi phần thân gồm các chuỗi UTF-8 ngăn cách bởi cặp byte 0xC0 0x80.
   // @return Gói đã đọc, hoặc null nếu luồng kết thúc.
   public final KeyValueTable readMessage() throws IOException, InterruptedIOException {
      // Header layout: bytes 0-3 hold the signature, 8-9 the body length, 10-11 the service, 12-15
      // the status and 16-19 the session id. Bytes 4-7 are not read.
      final KeyValueTable packet = new KeyValueTable();
      // Header 20 byte.
      final byte[] header = new byte[20];

      // A stream that ends anywhere inside the header gives null, since readBlock never returns 0
      // for a 20-byte array.
      if ( readBlock( header ) <= 0 ) return null;

      // 4 byte đầu là chữ ký "YMSG".
      packet.signature = new StringBuffer().append( (char)header[0] )
                                   .append( (char)header[1] )
                                   .append( (char)header[2] )
                                   .append( (char)header[3] )
                                   .toString();

      // Các số big-endian không dấu.
      packet.length = ( unsigned(header[8]) << 8 ) + unsigned(header[9]);
      packet.service = ( unsigned(header[10]) << 8 ) + unsigned(header[11]);
      // This is computed in int, so a top byte of 0x80 or more gives a negative value.
      packet.status = ( unsigned(header[12]) << 24 ) + ( unsigned(header[13]) << 16 ) + ( unsigned(header[14]) << 8 ) + unsigned(header[15]);
      packet.sessionId = ( unsigned(header[16]) << 24 ) + ( unsigned(header[17]) << 16 ) + ( unsigned(header[18]) << 8 ) + unsigned(header[19]);

      // A wrong signature throws, whereas end of stream returns null.
      if ( !packet.signature.equals( "YMSG" ) ) {
         throw new IOException( String.valueOf( "Bad YMSG9 header" ) );
      }

      final Vector elements = new Vector();

      // Phần thân dài packet.length byte.
      final byte[] data = new byte[packet.length];

      // A zero-length body reads 0 bytes and yields an empty entries array.
      if ( readBlock(data) < 0 ) return null;

      int start = 0, i;

      // The loop stops one short of the end so that data[i + 1] stays in bounds. Bytes after the
      // last separator are dropped: the body "1" C0 80 "abc" C0 80 "x" gives the entries "1" and
      // "abc".
      for ( i = 0; i < data.length - 1; ++i ) {
         if ( unsigned( data[i] ) == 0xC0
            && unsigned( data[i + 1] ) == 0x80 )
         {
            elements.addElement( new String( data, start, i - start, "UTF-8" ) );

            // Bỏ qua cặp byte ngăn cách.
            i++;

            start = i + 1;
         }
      } // ~ END for loop.

      packet.entries = new String[elements.size()];

      for ( i = 0; i < elements.size(); ++i )
         packet.entries[i] = (String)elements.elementAt(i);

      return packet;
   } /* ~ END readMessage. */



   // Giá trị không dấu của một byte.
   // @param b.
   private static int unsigned( byte b ) {
      // For example, (byte)0xC0 is -64, and masking gives 192.
      return 255 & b;
   }



   /* Đọc cho đầy mảng data.
   *
   @return Số byte đã đọc, hoặc -(số byte đã đọc + 1) nếu luồng kết thúc trước.
   @param data.
   @exception IOException
   @exception InterruptedIOException
   */
   private int readBlock( byte[] data ) throws IOException, InterruptedIOException {
      int totRead = 0;

      int primRead;

      // read may return fewer bytes than requested, so this loops until the array is full.
      while ( totRead < data.length ) {
         // An end after 5 bytes returns -6, and an end before any byte returns -1, so any early
         // end gives a negative result.
         if ( ( primRead = super.read( data, totRead, data.length - totRead ) ) < 0 )

            // Luồng kết thúc: trả về số âm.
            return ( totRead + 1 ) * -1;

         totRead += primRead;
      } /* ~ End while. */

      return totRead;
   } /* ~ END readBlock. */

} /* =============================== THE END YmsgInputStream Class ==================================== */
