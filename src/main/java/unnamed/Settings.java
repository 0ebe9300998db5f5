/*
 * Holds the user's option flags per instance and one palette of nineteen RGB colors shared as
 * statics. A static initializer fills the palette first, and applyTheme overwrites every color for
 * themes 0 to 3. SettingsStore persists all fourteen flags plus theme in its own fixed order,
 * which differs from the declaration order here. Adding a field here therefore means adding it at
 * the same position in both the write list and the read list there.
 */
package unnamed;

public final class Settings {

   // Các cờ cài đặt, được lưu bởi SettingsStore.
   public boolean rememberLogin = false;
   /**
    * A fresh instance keeps these defaults, and loadSettings returns them unchanged when no stored
    * record exists.
    */
   public boolean autoLogin = false;
   public boolean hiddenLogin = false;
   public boolean soundEnabled = true;
   public boolean autoReconnect = true;
   public boolean notifyWindow = true;
   public boolean vibrateEnabled = false;
   public boolean screenFlash = false;
   public boolean confirmExit = false;
   public boolean qwertyKeypad = false;
   public boolean numpadMode = false;
   public boolean useSmallFonts = true;
   public boolean email = true;
   public boolean chatHistory = true;

   // Cỡ font.
   public byte theme = 0;

   // Cấu hình màu.
   public static int backColor;
   /**
    * These colors are static, so every Settings instance and every reader shares one palette.
    * applyTheme changes it without reading or updating any instance's theme byte. Each value is
    * written as 0xRRGGBB with no alpha byte.
    */
   public static int highlightColor;
   public static int borderColor;
   public static int shadowColor;
   public static int textColor;
   public static int linkColor;
   public static int selectionColor;
   public static int headerColor;
   public static int disabledColor;
   public static int panelColor;
   public static int iconColor;
   public static int errorColor;
   public static int accentColor;
   public static int separatorColor;
   public static int footerColor;
   public static int warningColor;
   public static int caretColor;
   public static int mutedColor;
   public static int foregroundColor;

   // Màu ban đầu: giống chủ đề 0, trừ accentColor.
   static {
      // Until applyTheme runs, accentColor holds 0x072B68, which matches theme 1's accent. Theme 0
      // itself sets it to 0xF8F8F8.
      backColor = 0xF8F8F8;
      highlightColor = 0xFF2222;
      borderColor = 0xF8F8F8;
      shadowColor = 0x0;

      textColor = 0xDCE9FF;
      linkColor = 0xEDF2FA;
      selectionColor = 0x817D7D;

      headerColor = 0x5691F0;
      disabledColor = 0x0;
      panelColor = 0xF8F8F8;

      iconColor = 0x9FC3FC;

      errorColor = 0x0;
      accentColor = 0x072B68;

      separatorColor = 0x8DB4F2;

      footerColor = 0x5691F0;
      warningColor = 0x0;
      caretColor = 0xFFFFFF;

      mutedColor = 0x8A8A8A;
      foregroundColor = 0xFFFFFF;
   } /* ~ END static block. */



   // Áp dụng một chủ đề màu (0 - 3); giá trị khác không làm gì.
   public static void applyTheme( final int theme ) {
      // Each branch assigns all nineteen colors, so no color from the previous theme survives a
      // switch between 0 and 3.
      if ( theme == 0 ) {

         backColor = 0xF8F8F8;
         highlightColor = 0xFF2222;
         borderColor = 0xF8F8F8;
         shadowColor = 0x0;

         textColor = 0xDCE9FF;
         linkColor = 0xEDF2FA;
         selectionColor = 0x817D7D;

         headerColor = 0x5691F0;
         disabledColor = 0x0;
         panelColor = 0xF8F8F8;

         iconColor = 0x9FC3FC;

         errorColor = 0x0;
         accentColor = 0xF8F8F8;

         separatorColor = 0x8DB4F2;
         footerColor = 0x5691F0;
         warningColor = 0x0;
         caretColor = 0xFFFFFF;

         mutedColor = 0x8A8A8A;
         foregroundColor = 0xFFFFFF;
      }
      else if ( theme == 1 ) { // Chủ đề 1.

         headerColor = 0x5691F0;
         disabledColor = 0x0;
         panelColor = 0xBBDAFB;

         iconColor = 0x9FC3FC;
         errorColor = 0x0;
         accentColor = 0x072B68;

         backColor = 0x0;
         highlightColor = 0xF8F8F8;
         borderColor = 0x0;
         shadowColor = 0x74A6F9;
         textColor = 0x1985F7;
         linkColor = 0xB2CFFF;
         selectionColor = 0xB2CFFF;

         separatorColor = 0x8DB4F2;
         footerColor = 0x5691F0;
         warningColor = 0x0;

         caretColor = 0xE3F0FD;

         mutedColor = 0x8A8A8A;
         foregroundColor = 0xFFFFFF;
      }
      else if ( theme == 2 ) { // Chủ đề 2.
         backColor = 0xF8F8F8;
         highlightColor = 0xFF2222;
         borderColor = 0x0;
         shadowColor = 0x2F772A;
         textColor = 0x33FF23;

         linkColor = 0xB0F947;
         selectionColor = 0x7BE888;

         headerColor = 0x69DA05;
         disabledColor = 0x0;
         panelColor = 0xCCFBB8;

         iconColor = 0x98F96F;
         errorColor = 0x0;
         accentColor = 0x114503;

         separatorColor = 0x8ECD81;
         footerColor = 0x72DB5E;
         warningColor = 0x0;

         caretColor = 0xFFFFFF;
         mutedColor = 0x8A8A8A;
         foregroundColor = 0xFFFFFF;
      }
      else if ( theme == 3 ) { // Chủ đề 3.
         backColor = 0x0;
         highlightColor = 0xF8F8F8;
         borderColor = 0xF8F8F8;
         shadowColor = 0xFCB318;
         textColor = 0x845D0A;
         linkColor = 0xEDF2FA;
         selectionColor = 0xF9E221;
         headerColor = 0xEB9D06;

         disabledColor = 0x0;
         panelColor = 0xFCF6EA;
         // iconColor must be assigned before separatorColor copies it below. Otherwise the
         // separator would keep the previous theme's icon color, for example 0x98F96F after theme
         // 2.
         iconColor = 0xFDE5B4;
         errorColor = 0x0;
         accentColor = 0x595857;

         separatorColor = iconColor; // Dùng chung màu với iconColor.
         footerColor = 0xEB9D06;
         warningColor = 0x0;

         caretColor = 0xFCEED2;
         mutedColor = 0x8A8A8A;
         foregroundColor = 0xFFFFFF;
      }
   } /* ~ END applyTheme. */
} /* ======================== THE END Settings Class ========================== */
