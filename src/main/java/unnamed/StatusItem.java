package unnamed;

public final class StatusItem extends Message {
   public int statusCode;

   // Phương thức khởi tạo; tham số id không được dùng.
   public StatusItem( Object id, String status, int statusCode ) {
      // The id argument is ignored, and the status text goes into the inherited detail field.
      this.detail = status;
      this.statusCode = statusCode;
   }

} /* ============================= THE END StatusItem Class ================================== */
