package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import main.Yamee;

/**
 * Settings are kept as one record in store KEY_SETTINGS. Channel entries go in a per-user store
 * named from Yamee.userName plus "_dbch", with one record per key/value pair.
 */
public final class SettingsStore {

   // Tên RecordStore chứa cài đặt.
   private static final String KEY_SETTINGS = "db_set";


   // Phương thức ghi lưu cài đặt vào RMS.
   // @param settings - Thể hiện của lớp Settings.
   public static final void saveSettings( final Settings settings ) {
      // Khởi tạo byteArrayOutputStream + đầu ra dữ liệu nhị phân.
      final ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
      final DataOutputStream output = new DataOutputStream( byteArray );

      // The record is 15 bytes: 14 booleans, with the theme byte at offset 7. New fields belong at
      // the end. An older, shorter record then fails to read in loadSettings and is rewritten with
      // defaults for the missing fields.
      try {
         // Thứ tự ghi phải khớp với thứ tự đọc trong loadSettings().
         output.writeBoolean( settings.rememberLogin );
         output.writeBoolean( settings.autoLogin );
         output.writeBoolean( settings.hiddenLogin );
         output.writeBoolean( settings.autoReconnect );
         output.writeBoolean( settings.notifyWindow );
         output.writeBoolean( settings.vibrateEnabled );
         output.writeBoolean( settings.soundEnabled );
         output.writeByte( settings.theme );
         output.writeBoolean( settings.screenFlash );
         output.writeBoolean( settings.email );
         output.writeBoolean( settings.chatHistory );
         output.writeBoolean( settings.confirmExit );
         output.writeBoolean( settings.qwertyKeypad );
         output.writeBoolean( settings.numpadMode );
         output.writeBoolean( settings.useSmallFonts );

         output.flush();

         // writeRecord only prints storage errors, so the caller gets no sign that saving failed.
         writeRecord( byteArray.toByteArray() );
      }
      // Duyệt ngoại lệ.
      catch ( final IOException ioe ) {
         ioe.printStackTrace();
      }
   } /* ~ END saveSettings. */


   // Phương thức ghi bản ghi cài đặt vào RMS.
   // @param data - Byte dữ liệu.
   private static final synchronized void writeRecord( final byte[] data ) {
      RecordStore recordStore = null;

      try {
         // Nếu đã có bản ghi thì cập nhật, còn lại thêm mới.
         RecordEnumeration recordEnum = null;

         // true creates the store on the first save.
         recordStore = RecordStore.openRecordStore( KEY_SETTINGS, true );
         recordEnum = recordStore.enumerateRecords( null, null, false );

         // The store is kept to one record, because addRecord is used only on an empty store.
         // Enumeration order is unspecified, so if there are several records, which one gets
         // overwritten is not defined.
         if ( recordEnum.hasNextElement() )
             recordStore.setRecord( recordEnum.nextRecordId(), data, 0, data.length );
         else
            recordStore.addRecord( data, 0, data.length ); // Một bản ghi mới.
      } // ~ End try.

      // Duyệt ngoại lệ.
      catch ( final RecordStoreFullException e ) {
         e.printStackTrace();
      }
      catch ( final RecordStoreNotFoundException e ) {
         e.printStackTrace();
      }
      catch ( final RecordStoreException e ) {
         e.printStackTrace();
      }
      finally {
         // Đóng recordStore nếu đã được mở.
         if ( recordStore != null ) {
            try {
               recordStore.closeRecordStore();
            } catch ( final Exception e ) {}
         }
      }
   } /* ~ END writeRecord. */



   // Phương thức tải cài đặt được lưu trong RMS.
   //    @return Thể hiện của lớp Settings.
   public static Settings loadSettings() {
      final Settings s = new Settings();
      RecordStore recordStore = null;

      try {
         RecordEnumeration recordEnum = null;

         // false means a missing store throws RecordStoreNotFoundException. That exception is
         // ignored below, and the defaults are returned.
         recordStore = RecordStore.openRecordStore( KEY_SETTINGS, false );
         recordEnum = recordStore.enumerateRecords( null, null, false );

         // Chỉ đọc khi đã có bản ghi.
         if ( recordEnum.hasNextElement() ) {
            final byte[] data = recordStore.getRecord( recordEnum.nextRecordId() );

            // Khởi tạo byteArrayInputStream + đầu vào dữ liệu nhị phân.
            final ByteArrayInputStream byteArray = new ByteArrayInputStream( data );
            final DataInputStream input = new DataInputStream( byteArray );

            // Fields read before a failure keep their stored values, and the rest keep their
            // defaults. A short record raises EOFException, which lands in the catch below.
            try {
               s.rememberLogin = input.readBoolean();
               s.autoLogin = input.readBoolean();
               s.hiddenLogin = input.readBoolean();
               s.autoReconnect = input.readBoolean();
               s.notifyWindow = input.readBoolean();
               s.vibrateEnabled = input.readBoolean();
               s.soundEnabled = input.readBoolean();
               s.theme = input.readByte();
               s.screenFlash = input.readBoolean();
               s.email = input.readBoolean();
               s.chatHistory = input.readBoolean();
               s.confirmExit = input.readBoolean();
               s.qwertyKeypad = input.readBoolean();
               s.numpadMode = input.readBoolean();
               s.useSmallFonts = input.readBoolean();
            } // ~ End try.

            // Bản ghi không đọc hết được: xóa RecordStore rồi ghi lại cài đặt hiện có.
            catch ( final Exception e ) {
               // The store must be closed before deleteRecordStore can remove it. saveSettings
               // then recreates the store holding the recovered values.
               if ( recordStore != null )
                   recordStore.closeRecordStore();

               deleteStore( KEY_SETTINGS );
               saveSettings( s );
            }
         }
      }

      // Duyệt ngoại lệ.
      catch ( final RecordStoreFullException e ) {
         e.printStackTrace();
      }
      catch ( final RecordStoreNotFoundException e ) {}
      catch ( final RecordStoreException e ) {
         e.printStackTrace();
      }
      finally {
         // Đóng recordStore nếu đã được mở.
         if ( recordStore != null ) {
            // The recovery path may already have closed or deleted the store, so a failing close
            // here is ignored.
            try {
               recordStore.closeRecordStore();
            } catch ( final Exception e ) {}
         }
      }

      // This is never null: a missing store, an empty store or an unreadable record all give the
      // defaults.
      return s;
   } /* ~ END loadSettings. */



   // Phương thức xóa RecordStore.
   // @param recordStoreName - Tên RecordStore.
   public static void deleteStore( final String recordStoreName ) {
      try {
         // A missing store is not treated as an error.
         RecordStore.deleteRecordStore( recordStoreName );
      }
      catch ( final RecordStoreNotFoundException e ) {}
      catch ( final RecordStoreException e ) {
         e.printStackTrace();
      }
   } /* ~ END deleteStore. */



   /* Phương thức ghi dữ liệu vào một RecordStore mới (RecordStore cũ cùng tên bị xóa trước).
   *
   @param data - Dữ liệu; null được ghi như mảng rỗng.
   @param recordStoreName [String] - Tên của RMS.
   @return Kích thước RecordStore, -2 nếu RecordStore đầy, -1 nếu lỗi khác.
   */
   public static int writeStore( byte[] data, final String recordStoreName ) {
      RecordStore recordStore = null;
      int recordSize = 0;

      try {
         if ( data == null )
            data = new byte[0];

         // Xóa bỏ RecordStore trước khi lưu.
         deleteStore( recordStoreName );

         // The old store has already been deleted at this point. Any failure from here on returns
         // -1 or -2, and the previous data is lost. A fresh store gives its single record id 1,
         // which readRecord depends on.
         recordStore = RecordStore.openRecordStore( recordStoreName, true );

         recordStore.addRecord( data, 0, data.length );

         // This is the store's total size including overhead, not data.length.
         recordSize = recordStore.getSize();

         recordStore.closeRecordStore();

         if ( recordSize < 0 )
            deleteStore( recordStoreName );
      } // ~ End try.

      // Duyệt ngoại lệ.
      catch ( final RecordStoreFullException ex ) {
         recordSize = -2;
      }
      catch ( final RecordStoreException re ) {
         recordSize = -1;
      }
      finally {
         // Ghi lỗi: đóng recordStore nếu đã được mở.
         if ( recordSize < 0 && recordStore != null ) {
            try {
               recordStore.closeRecordStore();
            } catch ( final Exception e ) {}
         }
      }

      return recordSize;
   } /* ~ END writeStore. */



   /* Đọc bản ghi số 1 của RecordStore.
   Nếu RecordStore mở được mà không có bản ghi thì nó bị xóa.
   *
   @param recordStoreName - Tên của RMS.
   @return Dữ liệu, hoặc null.
   */
   public static synchronized byte[] readRecord( final String recordStoreName ) {
      byte[] data = null;
      RecordStore recordStore  = null;
      // Có xóa RecordStore rỗng hay không.
      boolean doDelete = true;

      try {
         recordStore = RecordStore.openRecordStore( recordStoreName, false );

         // Record 1 is the record writeStore creates in a new store.
         if ( recordStore.getNumRecords() > 0 )
            data = recordStore.getRecord( 1 );

         recordStore.closeRecordStore();
      }

      // Duyệt ngoại lệ.
      catch ( final RecordStoreFullException e ) {
         e.printStackTrace();
         doDelete = false;
      }
      catch ( final RecordStoreNotFoundException e ) {
         // A missing store leaves nothing to delete.
         doDelete = false;
         data = null;
      }
      catch ( final RecordStoreException e ) {
         e.printStackTrace();
         doDelete = false;
         data = null;
      }
      finally {
         // Đóng recordStore nếu đã được mở.
         if ( recordStore != null ) {
            try {
               recordStore.closeRecordStore();
            } catch ( final Exception e ) {}
         }
      }

      // doDelete is still true only if the store opened but had no records, or if record 1 was
      // empty. getRecord returns null for an empty record, which is the case for writeStore with
      // null data. Such a store is deleted.
      if ( data == null && doDelete )
         deleteStore( recordStoreName );

      return data;
   } /* ~ END readRecord. */



   // Phương thức lưu một cặp (chatName, user) vào RecordStore riêng của người dùng.
   // @param chatName - Khóa của mục.
   // @param user - Giá trị của mục.
   // @return false nếu RecordStore đầy, true trong các trường hợp khác.
   public static synchronized boolean saveChannelEntry( String chatName, String user ) {
      RecordStore recordStore = null;
      // Tên RMS dựa vào tên người dùng.
      final String channelStoreName = new StringBuffer( String.valueOf( Yamee.userName ) ).append( "_" ).append( "dbch" ).toString();

      try {
         final ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
         final DataOutputStream output = new DataOutputStream( byteArray );

         // The layout is the key, then the value, each written by writeUTF. A string longer than
         // 65535 encoded bytes throws UTFDataFormatException, which is printed, and the method
         // still returns true.
         output.writeUTF( chatName );
         output.writeUTF( user );

         // Mở hoặc tạo mới RecordStore.
         recordStore = RecordStore.openRecordStore( channelStoreName, true );
         // Each call adds a record and duplicates are not checked, so loadChannelEntries returns a
         // repeated pair twice.
         recordStore.addRecord( byteArray.toByteArray(), 0, byteArray.toByteArray().length );

         byteArray.close();
         output.close();
      }

      // Duyệt ngoại lệ.
      catch ( final IOException ioe ) {
         ioe.printStackTrace();
      }
      catch ( final RecordStoreFullException e ) {
         return false;
      }
      catch ( final RecordStoreException e ) {
         e.printStackTrace();
      }
      finally {
         // Đóng recordStore nếu đã được mở.
         if ( recordStore != null ) {
            try {
               recordStore.closeRecordStore();
            } catch ( final Exception e ) {}
         }
      }

      return true;
   } /* ~ END saveChannelEntry. */



   /* Phương thức lấy mọi giá trị đã lưu với khóa channelName.
   * @param channelName - Khóa cần tìm.
   @return Mảng giá trị, hoặc null nếu không có hay có lỗi.
   */
   public static String[] loadChannelEntries( final String channelName ) {
      // An absent key and a key with no match both give null, never an empty array.
      if ( channelName == null || channelName.length() == 0 )
         return null;

      RecordStore recordStore = null;
      String[] entries = null;
      // Tên RMS dựa vào tên người dùng.
      final String channelStoreName = new StringBuffer( String.valueOf( Yamee.userName ) ).append( "_" ).append( "dbch" ).toString();

      try {
         recordStore = RecordStore.openRecordStore( channelStoreName, false );
         final RecordEnumeration recordEnum = recordStore.enumerateRecords( null, null, false );
         final Vector vec = new Vector();

         while ( recordEnum.hasNextElement() ) {
            final int rid = recordEnum.nextRecordId();
            final int recordSize = recordStore.getRecordSize( rid );
            final byte[] data = new byte[recordSize];
            // The stream wraps the array before getRecord fills it. ByteArrayInputStream reads
            // from that same array, so it sees the record bytes.
            final ByteArrayInputStream byteArray = new ByteArrayInputStream( data );
            final DataInputStream input = new DataInputStream( byteArray );

            recordStore.getRecord( rid, data, 0 );

            // Giá trị chỉ được đọc khi khóa khớp.
            final String name = input.readUTF();

            // The value is read only on a match. Each record has its own stream, so leaving the
            // value unread does not matter.
            if ( name.equals( channelName ) )
                vec.addElement( input.readUTF() );
         }

         if ( vec.size() > 0 ) {
            entries = new String[vec.size()];
            vec.copyInto( entries );
         }
      }

      // Duyệt ngoại lệ.
      catch ( final IOException ioe ) {
         // One unreadable record aborts the whole lookup with null, even if other records matched.
         ioe.printStackTrace();

         return null;
      }
      catch ( final RecordStoreNotFoundException e ) {
         return null;
      }
      catch ( final Exception e ) {
         e.printStackTrace();

         return null;
      }
      finally {
         // Đóng recordStore nếu đã được mở.
         if ( recordStore != null ) {
            try {
               recordStore.closeRecordStore();
            } catch ( final Exception e ) {
               e.printStackTrace();
            }
         }
      } /* ~ END try catch finally. */

      return entries;
   } /* ~ END loadChannelEntries. */



   /* Phương thức xóa mọi mục có khóa channelName, chạy trên một luồng riêng.
   *
   @param channelName - Khóa cần xóa.
   */
   public static void removeChannelEntries( final String channelName ) {
      // The method returns before the deletion runs, so an immediate loadChannelEntries may still
      // see the entries. This thread is not synchronized with saveChannelEntry.
      final Thread thread = new Thread() {
         public final void run() {
            RecordStore recordStore = null;
            // Tên RMS dựa vào tên người dùng.
            final String channelStoreName = new StringBuffer( String.valueOf( Yamee.userName ) ).append( "_" ).append( "dbch" ).toString();

            try {
               recordStore = RecordStore.openRecordStore( channelStoreName, false );
               // keepUpdated is false, so deleting the current record does not disturb the
               // iteration.
               final RecordEnumeration recordEnum = recordStore.enumerateRecords( null, null, false );

               while ( recordEnum.hasNextElement() ) {
                  final int rid = recordEnum.nextRecordId();
                  final int recordSize = recordStore.getRecordSize( rid );
                  final byte[] data = new byte[recordSize];
                  final ByteArrayInputStream bytes = new ByteArrayInputStream( data );
                  final DataInputStream input = new DataInputStream( bytes );

                  recordStore.getRecord( rid, data, 0 );

                  // Khóa, rồi giá trị (bỏ qua).
                  final String chName = input.readUTF();
                  input.readUTF();

                  if ( chName.equals( channelName ) )
                     recordStore.deleteRecord( rid );
               }
            }
            // Duyệt ngoại lệ.
            catch ( final Exception e ) {
               // Any failure ends the pass, and records after it are not examined.
               e.printStackTrace();
            }
            finally {
               // Đóng recordStore nếu đã được mở.
               if ( recordStore != null ) {
                  try {
                     recordStore.closeRecordStore();
                  } catch ( final Exception e ) {
                     e.printStackTrace();
                  }
               }
            }
         } /* ~ End run. */
      }; /* ~ End Thread Anonymous. */

      // Chạy với độ ưu tiên thấp nhất.
      thread.setPriority( Thread.MIN_PRIORITY );

      thread.start();
   } /* ~ END removeChannelEntries. */

} /* =================================== THE END SettingsStore Class ==================================== */
