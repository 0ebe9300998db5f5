package unnamed;

import java.util.TimerTask;

import main.Yamee;

// TimerTask gọi Yamee.connect().
public final class YameeTimerTask extends TimerTask {
   public Yamee yamee;

   // Phương thức khởi tạo.
   // @param yamee [Yamee]
   public YameeTimerTask( Yamee yamee ) {
      this.yamee = yamee;
   }

   public final void run() {
      try {
         // Exceptions are printed and swallowed, because one escaping this run would end the Timer
         // thread and cancel its other tasks.
         Yamee.connect();
      }
      // Duyệt ngoại lệ - exception.
      catch ( Exception e ) {
         e.printStackTrace();
      }
   }

} /* ============================== THE END YameeTimerTask Class =============================== */
