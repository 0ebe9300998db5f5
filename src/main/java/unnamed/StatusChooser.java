/*
 * Shows a selectable list of presence states, with the current one in a header row, and applies
 * the user's choice to the live session. The constructor sets the soft commands, registers itself
 * as listener and builds the list. The select key and the "Chọn" command both reach commandAction.
 * It matches the focused row's text against fixed labels to get a numeric status code, a free-text
 * status or a custom-status input screen. The labels in buildList and commandAction must stay
 * identical, or the row falls through to code 0.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import main.Yamee;

/* Màn hình chọn trạng thái.
 */
public final class StatusChooser extends MessageScreen {

   // Phương thức khởi tạo.
   public StatusChooser() {
      super( "Chọn Status" );

      this.cyclic = true;
      this.leftCommand = ScreenCanvas.getCommand( 9 );
      this.rightCommand = ScreenCanvas.getCommand( 2 );
      // Tự xử lý lệnh của mình.
      this.commandListener = this;

      // Runs after commandListener is set, so the screen is fully wired before its items exist.
      buildList();
   }

   // Dựng lại danh sách trạng thái; dòng đầu hiển thị trạng thái hiện tại.
   public final void buildList() {
      clear();

      // Every row and spacer gets this width. For example, a 240-pixel screen with a 10-pixel
      // gauge gives 240 - 2 - 10 = 228.
      final int rightMargin = Yamee.getScreens().getWidth() - 2 - GaugePainter.getWidth();
      String statusText = "Available";

      // With no session the header keeps "Available". Otherwise code 99 shows the session's own
      // text, 12 shows "Invisible", and other codes use ConnectionManager's text.
      if ( Yamee.connection.session != null ) {
         final long status = Yamee.connection.session.status;

         // 99: status tự viết, 12: ẩn.
         if ( status == 99 )
            statusText = Yamee.connection.session.statusText;
         else if ( status == 12 )
            statusText = "Invisible";
         else
            statusText = ConnectionManager.statusText( status );
      }

      // Bỏ phần địa chỉ web ở cuối status.
      final int yahuStatusLen;

      // Requiring an index above 0 keeps a status that begins with the web suffix intact. The
      // "[Yahu]" row's label, found at index 6, is cut to "[Yahu]".
      if ( ( yahuStatusLen = statusText.indexOf( " http://chatclient.example" ) ) > 0 )
         statusText = statusText.substring( 0, yahuStatusLen );

      // Dòng tiêu đề với trạng thái hiện tại.
      final TextItem header = new TextItem( new StringBuffer( "Status Hiện tại: " ).append( statusText ).toString(), rightMargin );
      // Making the header focusable lets it be highlighted, so commandAction must ignore it by its
      // prefix.
      header.selectable = true;

      appendItem( header );

      addSpacer( rightMargin, 2 );

      // "Available" has no branch in commandAction, so choosing it sends status code 0.
      appendItem( new IconItem( "Available", FrameRenderer.loadIcon( 5 ) ) );

      addSpacer( rightMargin, 2 );

      appendItem( new IconItem( "[Yahu] http://chatclient.example", FrameRenderer.loadIcon( 5 ) ) );

      addSpacer( rightMargin, 2 );

      appendItem( new IconItem( "I'm Mobile", FrameRenderer.loadIcon(5) ) );

      addSpacer( rightMargin, 2 );

      appendItem( new IconItem( "Busy", FrameRenderer.loadIcon(6) ) );

      addSpacer( rightMargin, 2 );

      appendItem( new IconItem( "Be right back", FrameRenderer.loadIcon(6) ) );

      addSpacer( rightMargin, 2 );

      appendItem( new IconItem( "Out to lunch", FrameRenderer.loadIcon(6) ) );

      addSpacer( rightMargin, 2 );

      appendItem( new IconItem( "Not in office", FrameRenderer.loadIcon(6) ) );

      addSpacer( rightMargin, 2 );

      appendItem( new IconItem( "On vacation", FrameRenderer.loadIcon(6) ) );

      addSpacer( rightMargin, 2 );

      appendItem( new IconItem( "Invisible", FrameRenderer.loadIcon(4) ) );

      addSpacer( rightMargin, 2 );

      appendItem( new IconItem( "<Viết status riêng>", FrameRenderer.loadIcon(5) ) );

      addSpacer( rightMargin, 2 );

      appendItem( new IconItem( "<Viết status riêng (bận)>", FrameRenderer.loadIcon(6) ) );

      addSpacer( rightMargin, 2 );

      this.wrapFocus = true;
   } /* ~ END buildList. */



   // Xử lý lệnh của màn hình.
   // @param c [Command] - Lệnh được chọn.
   // @param d [Displayable] - Màn hình phát lệnh.
   public final void commandAction( final Command c, final Displayable d ) {
      try {
         final String label = c.getLabel();

         // Back first closes open menus, then hides an overlay if one is shown, and only otherwise
         // leaves the screen.
         if ( "Back".equals( label ) || "Hủy".equals( label ) ) {
            if ( isButtonPressed() ) {
               closeMenus();

               Yamee.getScreens().repaint();
            }
            else if ( ScreenCanvas.getOverlay() != null )
               this.display.updateOverlay( false );
            else Yamee.getScreens().popScreen();
         }
         else if ( "Chọn".equals( label ) || c == List.SELECT_COMMAND ) {
            final String menu = getFocusedContent().text;

            // Dòng tiêu đề không chọn được.
            if ( menu.startsWith( "Status Hiện tại: " ) )
               return;

            // Stays 0 for "Available" and for any text not matched below.
            long status = 0;

            if ( menu.equals( "Busy" ) ) {
               status = 2;
            }
            else if ( menu.equals( "Be right back" ) ) {
               status = 1;
            }
            else if ( menu.equals( "Not in office" ) ) {
               status = 5;
            }
            else if ( menu.equals( "Out to lunch" ) ) {
               status = 8;
            }
            else if ( menu.equals( "On vacation" ) ) {
               status = 7;
            }
            else if ( menu.equals( "Invisible" ) ) {
               status = 12;
            }
            else if ( menu.equals( "<Viết status riêng>" ) ) {
               // Four labels map to 99. The two custom entries open an input screen, and the other
               // two are sent as literal status text.
               status = 99;
            }
            else if ( menu.equals( "<Viết status riêng (bận)>" ) ) {
               status = 99;
            }
            else if ( menu.equals( "I'm Mobile" ) ) {
               status = 99;
            }
            else if ( menu.equals( "[Yahu] http://chatclient.example" ) ) {
               status = 99;
            }

            // 99: status dạng chữ; hai mục "Viết status riêng" mở màn hình nhập.
            if ( status == 99 ) {
               // The chooser is not popped here, so it remains under the input screen.
               if ( menu.equals( "<Viết status riêng>" ) ) {
                  final ChatInputScreen chatInputScreen = new ChatInputScreen( "<Viết status riêng>", 1 );
                  chatInputScreen.show();
               } else if ( menu.equals( "<Viết status riêng (bận)>" ) ) {
                  final ChatInputScreen chatInputScreen = new ChatInputScreen( "<Viết status riêng (bận)>", 2 );
                  chatInputScreen.show();
               } else {
                  if ( Yamee.connection.session != null )
                      Yamee.connection.session.setStatus( menu, false );

                  Yamee.getScreens().popScreen();
               }
            }
            else {
               // Numeric codes go through the single-argument setStatus. With no session the
               // choice is dropped, but the screen still closes.
               if ( Yamee.connection.session != null )
                   Yamee.connection.session.setStatus( status );

               Yamee.getScreens().popScreen();
            }
         }
      } // ~ End try.
      // Duyệt ngoại lệ.
      catch ( final OutOfMemoryError e ) {
         // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch to
         // trigger garbage collection.
         FrameRenderer.collectGarbage();
      }
      catch ( Exception e ) {
         e.printStackTrace();
      }
   } /* ~ END COMMANDACTION. */



   // Xử lý phím; phím chọn kích hoạt lệnh chọn một lần.
   // @param keyCode [int]
   public final void handleKey( final int keyCode ) {
      try {
         super.handleKey( keyCode );

         // Firing only when the superclass left the key unhandled keeps a select key press from
         // acting twice.
         if ( this.handled || !KeyCodes.isSelectKey( this.display, keyCode ) )
            return;

         this.commandListener.commandAction( List.SELECT_COMMAND, this.display );
         // Marks the key consumed so later handling of the same event skips it.
         this.handled = true;
      }
      // Duyệt ngoại lệ.
      catch ( final OutOfMemoryError e ) {
         FrameRenderer.collectGarbage();
      }
      catch ( Exception e ) {
         e.printStackTrace();
      }
   } /* ~ END handleKey. */

} /* ============================== THE END StatusChooser Class ================================== */
