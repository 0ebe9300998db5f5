/*
 * A single text input widget for a canvas UI. Key presses go through an internal editor whose text
 * is mirrored in inputText, while FIRE hands editing to a native TextBox whose OK command copies
 * the result back. paint draws a bevelled or focus-framed box and renders the text into an
 * offscreen image, scrolled so the cursor stays visible. It also blinks the cursor and shows small
 * picker popups above the box after the 1, star or pound keys. The dirty flag and the charWidths
 * cache tie key handling to painting: any text change sets dirty, so the next paint re-measures
 * the characters.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import main.Yamee;

public final class ChatInput extends Widget implements CommandListener {
    private MessageScreen parent;
    /**
     * Set whenever the text may have changed; paint re-measures charWidths while it is set and
     * clears it at the end of every paint.
     */
    private boolean dirty = true;
    /**
     * Pixel width of each character of the displayed text, indexed like the string; paint sums the
     * entries before editor.cursor to place the cursor.
     */
    private int[] charWidths;
    private int lineCount;
    private boolean multiLine;
    private String title;
    private ScreenCanvas canvas;
    private Display display;
    private String inputText;
    private String hintText;
    private String[] lines;
    private String[] hintLines;
    /**
     * Width the text was last wrapped for; paint re-wraps only when its width argument differs
     * from this value.
     */
    private int lastWidth;
    public Menu2 listener;
    public Font inputFont;
    private TextBox textBox;
    private Command okCommand;
    public Command cancelCommand;
    private int maxSize;
    private int inputMode;
    private boolean modeLocked;
    public boolean highlighted;
    
    private T9TextEditor editor = new T9TextEditor("");
    
    /**
     * Time of the last key press. It is passed to the editor on the next digit or star key before
     * being updated, so the editor receives the previous press time.
     */
    public long lastKeyTime = 0;
    private boolean cursorEnabled = true;
    private boolean cursorOn = true;
    private boolean symbolPicker = false;
    private boolean charPicker = false;
    /**
     * Number of cursor blink toggles since a picker was shown; paint hides the symbol picker after
     * more than 3 and the character picker after more than 1.
     */
    private int blinkCount = 0;
    private long lastBlinkTime = System.currentTimeMillis();
    
    /**
     * Which character row drawCharPicker shows: 0 for the row of the 1 key, 1 for the row of the
     * star key.
     */
    public byte pickerKind = 0;

    public ChatInput(int lines, int lineHeight, String title, ScreenCanvas canvas, Display display) {
        this(null, lines, lineHeight, title, canvas, display);
    }

    /**
     * parent may be null, since the other constructor passes null, so the picker methods check it
     * before touching parent.display. The lineHeight argument is stored in super.width, which
     * refresh passes to wrapText.
     */
    public ChatInput(MessageScreen parent, int lines, int lineHeight, String title, ScreenCanvas canvas, Display display) {
        super(parent);
        this.parent = parent;
        this.multiLine = false;
        this.listener = null;
        this.inputFont = Fonts.getPlainFont();
        // Character limit handed to the native TextBox opened on FIRE.
        this.maxSize = 2048;
        this.inputMode = TextField.ANY;
        this.modeLocked = false;
        this.highlighted = false;
        this.lineCount = lines;
        super.width = lineHeight;
        this.title = title;
        this.canvas = canvas;
        this.display = display;
        this.inputText = "";
        this.lines = new String[0];
        this.okCommand = new Command("OK", Command.OK, 1);
        this.cancelCommand = new Command("Hủy", Command.CANCEL, 2);
    }

    public final String getText() {
        return this.inputText == null ? "" : this.inputText;
    }

    public final Font getFont() {
        return this.inputFont;
    }

    /**
     * Grows past lineCount only in multi-line mode, when wrapped text plus hint lines exceed it,
     * adding one extra line whenever hints exist. For example, lineCount 2 with three text lines
     * and one hint line gives 5 lines, so the height is 5 font heights plus 10 pixels of padding.
     */
    public final int getHeight() {
        int lines = this.lineCount;
        if (this.multiLine && this.lines.length + this.getHintLineCount() > this.lineCount) {
            lines = this.lines.length + this.getHintLineCount();
            if (this.getHintLineCount() > 0) {
                ++lines;
            }
        }
        return this.inputFont.getHeight() * Math.max(1, lines) + 10;
    }

    /**
     * refresh wraps only once multi-line is on and a listener is set, so this must be called
     * before refresh for wrapping to occur.
     */
    public final void configure(boolean multiLine, Menu2 listener) {
        this.multiLine = multiLine;
        this.listener = listener;
    }

    /**
     * null becomes the empty string, and the editor is reset to the same text so that later key
     * handling continues from it.
     */
    public final void setInputText(String s) {
        this.inputText = s != null ? s : "";
        this.refresh();
        this.dirty = true;
        editor.setText(this.inputText);
    }

    /**
     * Unlike setInputText, this inserts at the editor's position and does not call refresh, so no
     * rewrap or repaint is requested here.
     */
    public final void insertText(String text) {
        editor.insertText(text);
        this.inputText = editor.getText();
        this.dirty = true;
        this.enableCursor();
    }

    public final void setInputFont(Font font) {
        this.inputFont = font;
    }

    /**
     * modeLocked changes only when the mode is PASSWORD. A locked password mode opens the native
     * TextBox as ANY, while paint still shows the masked text.
     */
    public final void setInputMode(int mode, boolean locked) {
        this.inputMode = mode;
        if (mode == TextField.PASSWORD) {
            this.modeLocked = locked;
        }
    }

    /**
     * Also restarts the blink cycle with the cursor visible, so the cursor shows right after each
     * edit or move.
     */
    public final void refresh() {
        if (this.multiLine && this.listener != null) {
            this.wrapText(super.width);
        }
        this.canvas.needsRepaint = true;
        this.cursorOn = true;
        this.lastBlinkTime = System.currentTimeMillis();
    }

    /**
     * Only OK copies the TextBox string back. Both OK and cancel return the display to the canvas
     * and repaint it; other commands are ignored.
     */
    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == this.okCommand) {
            this.setInputText(this.textBox.getString());
        }
        if (cmd == this.okCommand || cmd == this.cancelCommand) {
            this.display.setCurrent(this.canvas);
            this.canvas.repaint();
        }
    }

    /**
     * Wraps to width minus 10, matching the 5 pixel inset paint uses. Hint lines are re-wrapped
     * but never grow beyond the count from the previous wrap, and with no hint text the hint lines
     * are dropped.
     */
    private void wrapText(int width) {
        int wrapWidth = width - 10;
        this.lastWidth = width;
        this.lines = GraphicsUtil.wrapText(this.inputFont, this.inputText, wrapWidth);
        if (this.hintText != null) {
            int oldCount = -1;
            if (this.hintLines != null) {
                oldCount = this.hintLines.length;
            }
            this.hintLines = GraphicsUtil.wrapText(this.inputFont, this.hintText, wrapWidth);
            // keep the previous number of hint lines, ending the last one with "..."
            if (oldCount != -1 && oldCount < this.hintLines.length) {
                String[] truncated = new String[oldCount];
                for (int i = 0; i < oldCount; ++i) {
                    truncated[i] = this.hintLines[i];
                }
                // Example: with 2 earlier hint lines and 3 now, the first two are kept and the
                // second is cut to fit before the ellipsis is appended.
                truncated[oldCount - 1] = GraphicsUtil.truncateText(this.hintLines[oldCount - 1], this.inputFont, wrapWidth) + "...";
                this.hintLines = truncated;
            }
        } else {
            this.hintLines = null;
        }
    }

    private int getHintLineCount() {
        return this.hintLines == null ? 0 : this.hintLines.length;
    }

    /**
     * The frame depends on focus. Text is drawn into an offscreen image placed 5 pixels in and 4
     * pixels down, so anything past the image edge is clipped.
     */
    public final void paint(Graphics g, int x, int y, int width, int height, Widget focused) {
        if (width != this.lastWidth) {
            this.wrapText(width);
        }
        g.setFont(this.inputFont);
        g.setColor(0xFFFFFF);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        // Unfocused: a sunken bevel, with darker grey along the top and left, lighter grey along
        // the bottom and right, and a light inner line.
        if (this != focused) {
            int bottom = y + height - 1;
            int top = y + 1;
            int right = x + width - 1;
            int left = x + 1;
            g.setColor(0xB3B3B3);
            g.drawLine(right, top, right, bottom);
            g.drawLine(left, bottom, right, bottom);
            g.setColor(0x808080);
            g.drawLine(left, top, right, top);
            g.drawLine(left, top, left, bottom);
            g.setColor(0xE7E7E7);
            bottom = y + height - 2;
            top = y + 2;
            right = x + width - 2;
            left = x + 2;
            g.drawLine(left, top, right, top);
            g.drawLine(left, top, left, bottom);
            g.setColor(0xD9D9D9);
            g.drawLine(left, top, left, top);
        } else {
            g.setColor(Settings.headerColor);
            g.drawRect(x + 1, y + 1, width - 2, height - 2);
            g.setColor(Settings.headerColor);
            g.drawRect(x, y, width, height);
            GraphicsUtil.drawCorners(g, Settings.headerColor, x, x + width, y, y + height);
            g.setColor(0xF8F8F8);
            g.drawRect(x - 1, y - 1, width + 2, height + 2);
        }
        int textY = y + 4;
        String displayText;
        // Password mode shows the editor's masked text, and the condition below re-measures it on
        // every paint.
        if (this.inputMode == TextField.PASSWORD) {
            displayText = editor.getMaskedText();
        } else {
            displayText = this.inputText;
        }
        
        if (this.dirty || this.inputMode == TextField.PASSWORD) {
            this.charWidths = this.measureChars(displayText);
        }
        
        int shiftMillis;
        int scrollX;
        int cursorX;
        int textPos;
        if (this == focused) {
            int cursorSum = 0;
            scrollX = 0;
            int maxX = width - 10;
            cursorX = height - 6;
            Image textImg = Image.createImage(maxX + 2, cursorX);
            Graphics textG = textImg.getGraphics();
            textG.setFont(this.inputFont);
            textG.setColor(0xFFFFFF);
            textG.fillRect(0, 0, maxX + 2, cursorX);
            textPos = 0;
            // shift the text left so the cursor stays inside the visible area
            for (int i = 0; i < this.charWidths.length; ++i) {
                // textPos ends as the pixel x of the cursor within the full text. On the last
                // character, any overflow past maxX shifts cursorSum left. Example: 15 characters
                // of 10 px, cursor at 12, maxX 100 gives textPos 120, cursorSum -20, and the
                // cursor drawn at 100. With empty text both stay 0.
                if (i < editor.cursor) {
                    textPos += this.charWidths[i];
                }
                if (textPos > maxX && i == this.charWidths.length - 1) {
                    cursorSum -= textPos - maxX;
                }
                scrollX = cursorSum + textPos;
                if (scrollX < 0) {
                    cursorSum += scrollX;
                    scrollX = 0;
                }
            }
            textG.setColor(this.highlighted ? 0x8C8C8C : 0);
            GraphicsUtil.drawText(textG, displayText, cursorSum, 0);
            
            // Toggles the cursor every 400 ms, but only when paint runs; each toggle while a
            // picker is up counts toward its auto-hide.
            if (System.currentTimeMillis() - this.lastBlinkTime >= 400L) {
                this.lastBlinkTime = System.currentTimeMillis();
                this.cursorOn = !this.cursorOn;
                if (this.symbolPicker || this.charPicker) {
                    ++this.blinkCount;
                }
            }
            if (this.cursorOn && this.cursorEnabled) {
                textG.setColor(0);
                textG.drawLine(scrollX, 0, scrollX, this.inputFont.getHeight() - 1);
            }
            g.drawImage(textImg, x + 5, textY, Graphics.TOP | Graphics.LEFT);
            
            // A nonzero shiftMillis means a picker has been up long enough: more than 3 toggles
            // (at least about 1.6 s) for the symbol picker, or more than 1 for the character
            // picker. The picker is still drawn this time before hidePickers clears it.
            shiftMillis = 0;
            if (this.symbolPicker || this.charPicker) {
                if (this.symbolPicker) {
                    if (this.blinkCount > 3) {
                        shiftMillis = 1;
                    }
                    this.drawSymbolPicker(g, x, y, width);
                }
                if (this.charPicker) {
                    if (this.blinkCount > 1) {
                        shiftMillis = 1;
                    }
                    this.drawCharPicker(g, x, y, width);
                }
                if (shiftMillis != 0) {
                    this.hidePickers();
                }
            }
        } else {
            // Unfocused text starts at x 0 with no scroll, so text wider than the image is clipped
            // and no cursor is drawn.
            Image textImg = Image.createImage(width - 8, height - 10);
            Graphics textG = textImg.getGraphics();
            textG.setFont(this.inputFont);
            textG.setColor(0xFFFFFF);
            textG.fillRect(0, 0, width - 10, height - 10);
            textG.setColor(this.highlighted ? 0x8C8C8C : 0);
            GraphicsUtil.drawText(textG, displayText, 0, 0);
            g.drawImage(textImg, x + 5, textY, Graphics.TOP | Graphics.LEFT);
        }
        // Cleared only after a full paint, so charWidths matches the text just drawn.
        this.dirty = false;
    }
    
    /**
     * Measures each character with the input font; an empty string yields an empty array.
     */
    private int[] measureChars(String s) {
        int[] widths = new int[s.length()];
        for (int i = 0; i < s.length(); ++i) {
            widths[i] = this.inputFont.charWidth(s.charAt(i));
        }
        return widths;
    }

    /**
     * Builds a new TextBox each time with the reused OK and cancel commands, sends them to the
     * given listener (this, from handleKey), and makes it the current screen until commandAction
     * switches back.
     */
    private void openEditor(CommandListener listener) {
        int actualInputMode = this.inputMode == TextField.PASSWORD && this.modeLocked ? TextField.ANY : this.inputMode;
        this.textBox = new TextBox(this.title, this.inputText, this.maxSize, actualInputMode);
        this.textBox.addCommand(this.okCommand);
        this.textBox.addCommand(this.cancelCommand);
        this.textBox.setCommandListener(listener);
        this.display.setCurrent(this.textBox);
    }

    /**
     * Records the key time before inserting, then refreshes so the cursor is visible after the new
     * character.
     */
    public final void typeChar(char c) {
        this.lastKeyTime = System.currentTimeMillis();
        editor.insertChar(c);
        this.inputText = editor.getText();
        this.dirty = true;
        this.refresh();
    }

    /**
     * Returns true when the key was consumed. Each call first marks dirty, reloads the editor from
     * inputText, hides any picker and re-enables the cursor. Then FIRE opens the native editor;
     * digits, star and pound use multi-tap handling unless KeyCodes.enterSeen is set; and the
     * clear key deletes.
     */
    public final boolean handleKey(int keyCode, int action) {
        this.dirty = true;
        editor.replaceAll(this.inputText);
        if (this.symbolPicker || this.charPicker) {
            this.hidePickers();
        }
        if (!this.cursorEnabled) {
            this.enableCursor();
        }
        if (action == Canvas.FIRE) {
            this.openEditor(this);
            return true;
        }
        
        // In numpad mode, digits, pound, star and printable keys are swallowed without editing.
        if (KeyCodes.isDigit(keyCode) && !KeyCodes.enterSeen) {
            if (Yamee.config.numpadMode) {
                return true;
            }
            // Key 1 outside numeric mode also shows its character row. The editor then receives
            // the previous press time before lastKeyTime is updated.
            if (KeyCodes.digitValue(keyCode) == 1 && !editor.isNumericMode()) {
                this.showCharPicker((byte)0);
            }
            editor.handleKey(keyCode, this.lastKeyTime);
            this.lastKeyTime = System.currentTimeMillis();
            this.inputText = editor.getText();
            this.refresh();
            return true;
        }
        
        // Vertical moves are left unhandled by returning false to the caller.
        if (action == Canvas.UP || action == Canvas.DOWN) {
            return false;
        }
        if (action == Canvas.LEFT) {
            if (this.editor != null) {
                editor.moveLeft();
            }
            this.refresh();
            return true;
        }
        if (action == Canvas.RIGHT) {
            if (this.editor != null) {
                editor.moveRight();
            }
            this.refresh();
            return true;
        }
        // Pound cycles the editor's input mode and pops up the mode label (123, ABC or abc) above
        // the field.
        if (keyCode == Canvas.KEY_POUND && !KeyCodes.enterSeen) {
            if (Yamee.config.numpadMode) {
                return true;
            }
            if (this.editor != null) {
                editor.cycleInputMode();
            }
            this.showSymbolPicker();
            return true;
        }
        // Star is handled by the editor first, and then its row is shown with pickerKind 1.
        if (keyCode == Canvas.KEY_STAR && !KeyCodes.enterSeen) {
            if (Yamee.config.numpadMode) {
                return true;
            }
            editor.handleKey(keyCode, this.lastKeyTime);
            this.lastKeyTime = System.currentTimeMillis();
            this.inputText = editor.getText();
            this.showCharPicker((byte)1);
            this.refresh();
            return true;
        }
        if (keyCode == KeyCodes.clearKey) {
            editor.deleteChar();
            this.inputText = editor.getText();
            this.refresh();
            return true;
        }
        // With enterSeen set, digits skip the multi-tap branch and any code of 32 or more is
        // inserted as a character.
        if (keyCode >= 32 && KeyCodes.enterSeen) {
            if (Yamee.config.numpadMode) {
                return true;
            }
            editor.insertChar(keyCode);
            this.lastKeyTime = System.currentTimeMillis();
            this.inputText = editor.getText();
            this.refresh();
            return true;
        }
        return false;
    }

    public final void enableCursor() {
        this.cursorEnabled = true;
    }

    public final void disableCursor() {
        this.cursorEnabled = false;
    }

    /**
     * Clears both flags and sets the parent's forcePaint to true; showing a picker sets it to
     * false, so the two calls stay paired.
     */
    public final void hidePickers() {
        this.charPicker = false;
        this.symbolPicker = false;
        if (this.parent != null) {
            this.parent.display.forcePaint = true;
        }
    }

    /**
     * Only one picker shows at a time, and the blink count restarts so the auto-hide in paint
     * counts from now.
     */
    private void showSymbolPicker() {
        if (this.parent != null) {
            this.parent.display.forcePaint = false;
        }
        this.symbolPicker = true;
        this.charPicker = false;
        this.blinkCount = 0;
    }

    private void showCharPicker(byte kind) {
        this.pickerKind = kind;
        if (this.parent != null) {
            this.parent.display.forcePaint = false;
        }
        this.charPicker = true;
        this.symbolPicker = false;
        this.blinkCount = 0;
    }

    /**
     * The box is the width of ABC in the widget font plus 6, right-aligned to the field and drawn
     * just above it (y minus the box height), with the label centred inside.
     */
    private void drawSymbolPicker(Graphics g, int x, int y, int width) {
        String image = null;
        if (editor.isNumericMode()) {
            image = "123";
        } else if (editor.isUpperCase()) {
            image = "ABC";
        } else {
            image = "abc";
        }
        int boxHeight = super.font.getHeight() + 6;
        int padding = GraphicsUtil.stringWidth(super.font, "ABC") + 6;
        x += width - padding;
        y -= boxHeight;
        g.setColor(0);
        g.fillRoundRect(x, y, padding, boxHeight, 2, 2);
        g.setColor(0xF8F8F8);
        g.fillRoundRect(x + 2, y + 2, padding - 4, boxHeight - 4, 2, 2);
        g.setColor(0);
        width = padding / 2;
        g.drawString(image, x + width, y + 3, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Cells are as wide as the widest character in the row, and at least the width of A, with at
     * most 9 shown. Kind 0 uses the row of the 1 key; kind 1 uses row 11 in numeric mode and row
     * 10 otherwise.
     */
    private void drawCharPicker(Graphics g, int x, int y, int width) {
        char[] image = null;
        int w = this.inputFont.charWidth('A');
        int charCount = 0;
        int numShow = 9;
        if (this.pickerKind == 0) {
            image = editor.keyTable[1];
            charCount = image.length;
            for (int i = 0; i < charCount; ++i) {
                int cw = this.inputFont.charWidth(image[i]);
                if (cw > w) {
                    w = cw;
                }
            }
        } else if (this.pickerKind == 1) {
            if (editor.isNumericMode()) {
                image = editor.keyTable[11];
                charCount = image.length;
            } else {
                image = editor.keyTable[10];
                charCount = image.length;
            }
            for (int i = 0; i < charCount; ++i) {
                int cw = this.inputFont.charWidth(image[i]);
                if (cw > w) {
                    w = cw;
                }
            }
        }
        if (numShow > charCount) {
            numShow = charCount;
        }
        int pickerHeight = super.font.getHeight() + 6;
        int pickerWidth = numShow * w + 10;
        x += width - pickerWidth;
        y -= pickerHeight;
        g.setColor(0);
        g.fillRoundRect(x, y, pickerWidth, pickerHeight, 2, 2);
        g.setColor(0xF8F8F8);
        g.fillRoundRect(x + 2, y + 2, pickerWidth - 4, pickerHeight - 4, 2, 2);
        g.setColor(0);
        // window of at most numShow characters around the current choice
        int start = editor.cycleIndex;
        // Example: 12 characters with cycleIndex 5 give start 3 and end 12, so the current choice
        // sits in slot 2.
        if (start > charCount - numShow) {
            start = charCount - numShow;
        }
        int end = start + numShow;
        if (end > charCount) {
            end = charCount;
        }
        int slot = 0;
        for (int i = start; i < end; ++i) {
            // Characters are centred at w, 2w and so on from the box's left edge; the current
            // choice gets a filled black cell with white text.
            int drawX = x + w + slot * w;
            ++slot;
            if (editor.cycleIndex == i) {
                g.setColor(0);
                g.fillRect(drawX - w / 2, y + 2, w, pickerHeight - 4);
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0);
            }
            if (this.pickerKind == 0) {
                g.drawChar(editor.keyTable[1][i], drawX, y + 3, Graphics.TOP | Graphics.HCENTER);
            } else if (this.pickerKind == 1) {
                if (editor.isNumericMode()) {
                    g.drawChar(editor.keyTable[11][i], drawX, y + 3, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawChar(editor.keyTable[10][i], drawX, y + 3, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
    }
}
