/*
 * Keeps the key codes treated as soft keys, select, clear and back in shared static fields.
 * initKeys first guesses them from the microedition.platform property, and onKeyPressed then
 * overwrites them as the canvas reports key names. mapKeyToAction and isSelectKey read these
 * fields to turn a raw code into a game action. Learning ENTER or a clear key can also switch on
 * settings in Yamee.config and save them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import main.Yamee;

public final class KeyCodes {
  /**
   * -9999 marks a code not yet assigned. backKey keeps it unless the platform is RIM or a key
   * named BACK or END is seen.
   */
  public static int backKey = -9999;

  public static int softKey1 = -9999;

  public static int softKey2 = -9999;

  public static int selectKey = -9999;

  public static int clearKey = -9999;

  /**
   * Set once a key named ENTER is seen; after that a key named C no longer counts as clear.
   */
  public static boolean enterSeen = false;

  /**
   * May already be true before initKeys runs, and then the RIM codes are applied whatever the
   * platform string says.
   */
  public static boolean rimPlatform = false;

  public static void initKeys() {
    String platform = System.getProperty("microedition.platform");
    platform = platform.toLowerCase();
    if (platform.indexOf("lg") != -1) {
      selectKey = -5;
      softKey1 = -202;
      softKey2 = -203;
      clearKey = -204;
    } else if (platform.indexOf("moto") != -1 || platform.indexOf("j2me") != -1) {
      selectKey = -20;
      softKey1 = -21;
      softKey2 = -22;
      clearKey = -8;
    } else {
      selectKey = -5;
      softKey1 = -6;
      softKey2 = -7;
      clearKey = -8;
    }
    // Runs after the chain above, so on RIM these values replace whichever branch was taken.
    if (platform.indexOf("rim") != -1 || rimPlatform) {
      rimPlatform = true;
      selectKey = -8;
      softKey1 = 10;
      softKey2 = 8;
      clearKey = 0x80000;
      backKey = 0x1B0000;
    }
  }

  public static boolean isSelectKey(Canvas canvas, int keyCode) {
    return (keyCode == selectKey
        || mapKeyToAction(canvas, keyCode) == Canvas.FIRE);
  }

  /**
   * Returns 0 for no action. Soft keys never map to an action, and digits and special keys map to
   * one only when numpadMode is on. selectKey becomes FIRE before the canvas is asked, and a code
   * that getGameAction rejects with an exception also yields 0.
   */
  public static int mapKeyToAction(Canvas canvas, int keyCode) {
    if (keyCode == softKey1 || keyCode == softKey2) {
      return 0;
    }
    if ((isDigit(keyCode) || FrameRenderer.isSpecialKey(keyCode))
        && Yamee.config.numpadMode == false) {
      return 0;
    }
    if (keyCode == selectKey) {
      return Canvas.FIRE;
    }
    int action = 0;
    try {
      action = canvas.getGameAction(keyCode);
    } catch (Exception e) {
    }
    return action;
  }

  public static boolean isDigit(int keyCode) {
    if (digitValue(keyCode) != -1) {
      return true;
    }
    return false;
  }

  /**
   * Only codes 48 to 57, the characters '0' to '9', give a value; for example 55 gives 7. On RIM
   * every code gives -1.
   */
  public static int digitValue(int keyCode) {
    if (rimPlatform) {
      return -1;
    } else if (keyCode >= '0' && keyCode <= '9') {
      return (keyCode - '0');
    }

    return -1;
  }

  /**
   * Returns the name upper-cased, or an empty string if the canvas call throws.
   */
  private static String getKeyName(Canvas canvas, int keyCode) {
    String keyName = "";
    try {
      keyName = canvas.getKeyName(keyCode).toUpperCase();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return keyName;
  }

  /**
   * Learns key codes from the name the canvas reports for each pressed key. An empty name changes
   * nothing, and any exception is swallowed.
   */
  public static void onKeyPressed(ScreenCanvas canvas, int keyCode) {

    try {
      String keyName = getKeyName(canvas, keyCode);
      if (keyName.length() == 0) {
        return;
      }
      if (rimPlatform) {
        if (keyName.startsWith("ENTER") || keyName.startsWith("SELECT")) {
          selectKey = keyCode;
          if (keyName.equals("ENTER")) {
            enterSeen = true;
            // The first ENTER marks the keypad as QWERTY, turns on confirmExit, saves once and
            // returns.
            if (!Yamee.config.qwertyKeypad) {
              Yamee.config.qwertyKeypad = true;
              Yamee.config.confirmExit = true;
              SettingsStore.saveSettings(Yamee.config);
              return;
            }
          }
        } else if (keyName.equals("CLEAR")
            || ((keyName.equals("C") && !enterSeen))
            || keyName.equals("BACKSPACE") || keyName.equals("BACK_SPACE")) {
          clearKey = keyCode;
          if (Yamee.config.confirmExit == false) {
            Yamee.config.confirmExit = true;
            SettingsStore.saveSettings(Yamee.config);
          }
        }
      } else {
        if (keyName.toUpperCase().startsWith("SOFT")) {
          if (keyName.equals("SOFT1") || keyName.equals("LEFT SOFTKEY")) {
            softKey1 = keyCode;
          }
          // SOFT3 is also taken as the second soft key.
          if (keyName.equals("SOFT2") || keyName.equals("RIGHT SOFTKEY")
              || keyName.equals("SOFT3")) {
            softKey2 = keyCode;
          }
        } else if (keyName.equals("CLEAR")
            || ((keyName.equals("C") && !enterSeen))
            || keyName.equals("BACKSPACE") || keyName.equals("BACK_SPACE")) {
          clearKey = keyCode;
          if (Yamee.config.confirmExit == false) {
            Yamee.config.confirmExit = true;
            SettingsStore.saveSettings(Yamee.config);
          }
        } else if (keyName.equals("BACK") || keyName.equals("END")) {
          backKey = keyCode;
        } else if (keyName.equals("ENTER") || keyName.equals("SELECT")) {
          selectKey = keyCode;
          if (keyName.equals("ENTER")) {
            enterSeen = true;
            if (!Yamee.config.qwertyKeypad) {
              Yamee.config.qwertyKeypad = true;
              Yamee.config.confirmExit = true;
              SettingsStore.saveSettings(Yamee.config);
            }
          }
        }
      }
    } catch (Exception e) {
    }
  }
}
