/*
 * Shows one conversation as a scrolling list of message items with an input bar drawn beneath it,
 * and routes commands, keys and pointer taps to sending text or buzzes, a smiley-picker overlay,
 * history display and moving between conversations. The options menu is rebuilt from current state
 * (target, group mode, time and history toggles, config) whenever one of them changes, because its
 * labels depend on them. History lines are read from SettingsStore on a background thread at
 * construction; showHistory either builds items from them or leaves a loading placeholder, which
 * the thread replaces when it finishes. A target of "offline message" makes the screen read-only:
 * no input bar, no typing and a reduced menu.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import main.Yamee;

public final class ChatScreen2 extends MessageScreen implements SubmenuListener {
    /**
     * Conference mode: hides Buzz and the history submenu, stops saving to history and makes
     * appendMessage alternate shading by sender.
     */
    private boolean groupMode = false;
    /**
     * Set when the picker is opened; isPickingSmile also needs the overlay to be up, so this flag
     * alone is not enough.
     */
    public boolean pickingSmile = false;
    private boolean historyShown = false;
    /**
     * Holds the value last passed to setShowTime; it picks which time label the menu offers and is
     * handed to every new MessageItem.
     */
    private boolean timeHidden = false;
    public String target;
    /**
     * Non-null means a conference: sendText goes to this invite instead of target, and no typing
     * notifications are sent.
     */
    private PendingInvite peer;
    /**
     * Filled by the loader thread; null until it finishes or when there is no stored history, and
     * treated as zero lines.
     */
    private String[] historyLines;
    private ChatInput input;
    /**
     * True while the input bar owns the cursor; in that state star does not switch conversation
     * and left/right switch only when the input is empty.
     */
    private boolean typing = false;
    private boolean cursorEnabled = false;
    /**
     * Blink state for paintArrows, used only while cursorEnabled is true.
     */
    private long lastBlinkTime = System.currentTimeMillis();
    private boolean cursorOn = true;
    /**
     * Prevents showHistory from parsing historyLines while the loader thread is still filling
     * them.
     */
    private boolean loadingHistory = false;

    public Menu menu;
    public Command defaultCommand;
    /**
     * Current shading of sender lines; flipped or set in appendMessage.
     */
    private boolean alternate = false;
    /**
     * Sender of the previous non-system message, compared in group and offline chats to decide
     * when to flip shading.
     */
    private StringBuffer lastSender = new StringBuffer();
    /**
     * Forces the next paintIn to redo layout even when the drawing area has not changed.
     */
    private boolean needsRedraw = false;

    public ChatScreen2(String title) {
        super(title);
        this.backColor = Settings.panelColor;
        this.commandListener = this;
        this.rightCommand = ScreenCanvas.getCommand(1);
        // target must be set before the next two calls, since the loader thread reads it as the
        // storage channel and buildMenu branches on it.
        this.target = title;
        this.loadHistoryAsync();
        this.buildMenu();
        this.wrapFocus = false;
        // The input bar is 5 px narrower than the screen.
        this.input = new ChatInput(this, 1, this.width - 5, "Input Text", this.display, Yamee.getDisplay());
        this.input.configure(false, this);
        this.input.setInputMode(TextField.ANY, false);
    }

    public final void paintArrows(Graphics g, int left, int top, int right, int height) {
        // Without the blink, arrows draw every frame; with it they show only during the on phase.
        if (!this.cursorEnabled) {
            super.paintArrows(g, left, top, right, height);
        } else {
            if (this.cursorOn) {
                super.paintArrows(g, left, top, right, height);
            }

            // The phase flips only when painting happens, so the blink rate depends on repaints
            // arriving at least every 500 ms.
            if (System.currentTimeMillis() - this.lastBlinkTime > 500L) {
                this.lastBlinkTime = System.currentTimeMillis();
                this.cursorOn = !this.cursorOn;
            }

            // Red lines along the top and bottom of the strip mark it as focused while the input
            // bar is not.
            g.setColor(0xFF0000);
            g.drawLine(left, top + height - 2, right, top + height - 2);
            g.drawLine(left, top, right, top);
        }
    }

    public final void paintIn(Graphics g, int x, int y, int right, int height) {
        this.backColor = Settings.panelColor;
        // The offline screen paints only the message list, with no input bar and no typing state.
        if (this.target.equals("offline message")) {
            if (this.repaintNeeded) {
                if (this.needsRedraw) {
                    this.invalidate();
                    this.needsRedraw = false;
                }

                super.paintIn(g, x, y, right, height);
            }

        } else {
            // leave room for the input bar below the messages
            height -= Menu2.getBarHeight() + 1;
            if (this.repaintNeeded) {
                Rect area = new Rect(x, y, right, height);
                // Layout is recomputed only when the usable area moves or resizes or a redraw was
                // forced, so ordinary repaints reuse the previous layout.
                if (!this.bounds.equals(area) || this.needsRedraw) {
                    this.bounds = area;
                    this.layoutDirty = true;
                    this.needsRedraw = false;
                }

                this.paint(g);
            }

            if (this.input != null) {
                // The input bar is drawn on every call, even when the list itself was not
                // repainted.
                this.input.paint(g, 0, y + height - 1, right - 1, Menu2.getBarHeight() + 1, this.input);
            }

            this.repaintNeeded = false;
            // Exactly one of the input bar and the arrow strip shows a cursor: the input bar while
            // typing, the blinking arrows otherwise.
            if (this.typing) {
                this.input.enableCursor();
                this.cursorEnabled = false;
            } else {
                this.cursorEnabled = true;
            }

        }
    }

    /**
     * Requires all four conditions at once: an overlay exists, this screen owns it, its name is
     * the picker's label, and the flag is set.
     */
    public final boolean isPickingSmile() {
        return ScreenCanvas.getOverlay() != null && 
               ScreenCanvas.getOverlay().owner == this && 
               ScreenCanvas.getOverlay()
               .getName().equals("Chèn Smile") && 
               this.pickingSmile;
    }

    /**
     * Both buttons are cleared first; while this screen owns the current overlay they stay
     * cleared, otherwise the menu and defaultCommand are put back.
     */
    private void restoreMenu() {
        this.setLeftButton(null);
        this.setRightButton(null);
        if (ScreenCanvas.getOverlay() == null || ScreenCanvas.getOverlay().owner != this) {
            if (this.isPickingSmile()) {
                this.leftCommand = ScreenCanvas.getCommand(9);
                this.rightCommand = ScreenCanvas.getCommand(2);
            } else {
                this.setLeftButton(this.menu);
                this.rightCommand = this.defaultCommand;
            }
        }
    }

    /**
     * Called again whenever target, group mode, time or history toggles change, because item
     * labels and presence come from that state.
     */
    private void buildMenu() {
        Vector items = new Vector();
        Vector historyItems;
        if (!this.target.equals("offline message")) {
            items.addElement(new SubmenuItem("Gửi tin nhắn"));
            items.addElement(new SubmenuItem("Viết tin"));
            items.addElement(new SubmenuItem("Chèn Smile"));
            if (!this.groupMode) {
                items.addElement(new SubmenuItem("Buzz"));
            }

            if (this.timeHidden) {
                items.addElement(new SubmenuItem("Ẩn Thời gian"));
            } else {
                items.addElement(new SubmenuItem("Hiện thời gian"));
            }

            // The history submenu offers show or hide depending on historyShown, plus delete; it
            // appears only in one-to-one chats with history enabled in config.
            if (!this.groupMode && Yamee.config.chatHistory) {
                (historyItems = new Vector()).addElement(this.historyShown ? new SubmenuItem("Ẩn Lịch sử chat") : new SubmenuItem("Hiện Lịch sử chat"));
                historyItems.addElement(new SubmenuItem("Xóa Lịch sử chat"));
                Menu historyMenu = new Menu("Lịch sử chat", historyItems, this.width, this.height, this, true, Yamee.getScreens());
                items.addElement(new SubmenuItem("Lịch sử chat", historyMenu));
            }

            items.addElement(new SubmenuItem("Xóa nội dung"));
            // With exit confirmation on, the right command is command 1 and there is no "Lùi"
            // item; otherwise "Lùi" is added and the right command becomes command 10.
            if (Yamee.config.confirmExit) {
                this.defaultCommand = ScreenCanvas.getCommand(1);
            } else {
                items.addElement(new SubmenuItem("Lùi"));
                this.defaultCommand = ScreenCanvas.getCommand(10);
            }

            items.addElement(new SubmenuItem("Đóng lại"));
            
        } else {
            // The offline screen gets only the time toggle and "Đóng lại".
            if (this.timeHidden) {
                items.addElement(new SubmenuItem("Ẩn Thời gian"));
            } else {
                items.addElement(new SubmenuItem("Hiện thời gian"));
            }

            items.addElement(new SubmenuItem("Đóng lại"));
            this.defaultCommand = ScreenCanvas.getCommand(1);
        }

        this.menu = new Menu("Lựa chọn", items, this);
        this.setLeftButton(this.menu);
        this.rightCommand = this.defaultCommand;
    }

    public final void setTarget(String newTarget, boolean group) {
        // An empty name keeps the current title and target, but the group flag is still applied
        // and the menu rebuilt.
        if (!FrameRenderer.isEmpty(newTarget)) {
            super.text = newTarget;
            this.target = newTarget;
        }

        this.groupMode = group;
        this.buildMenu();
    }

    /**
     * Switches to conference mode without rebuilding the menu, so menu items keep their old set
     * until the next buildMenu.
     */
    public final void setPeer(PendingInvite invite) {
        this.peer = invite;
        this.groupMode = true;
    }

    public final void appendMessage(String sender, String time, String text, boolean incoming) {
        this.appendMessage(sender, time, text, incoming, false);
    }

    public final void appendMessage(String sender, String time, String text, boolean incoming, boolean buzz) {
        if (buzz) {
            // A buzz always shows as "BUZZ!!!", whatever text was passed.
            text = "BUZZ!!!";
        }

        // An empty time is replaced with the current time.
        if (FrameRenderer.isEmpty(time)) {
            time = FrameRenderer.formatTime(System.currentTimeMillis());
        }

        MessageItem item = new MessageItem(sender, time, text, this.timeHidden);
        // An empty sender marks a system line: always shaded, and it does not update lastSender or
        // the shading sequence.
        if (sender.length() == 0) {
            item.alternate = true;
        } else {
            // One-to-one chats shade by direction: incoming unshaded, outgoing shaded.
            if (this.peer == null && !this.target.equals("offline message")) {
                if (incoming) {
                    this.alternate = false;
                } else {
                    this.alternate = true;
                }
            } else if (!this.lastSender.toString().equals(sender)) {
                if (this.alternate) {
                    this.alternate = false;
                } else {
                    this.alternate = true;
                }
            }

            this.lastSender.setLength(0);
            this.lastSender.append(sender);
            item.buzzEnabled = buzz;
            item.alternate = this.alternate;
        }

        this.appendItem(item);
        this.focusItem(item);
        // Saved only for non-empty sender and text, outside conferences, with history enabled, and
        // never for buzzes.
        if (sender.length() > 0 && text.length() > 0 && !this.groupMode && Yamee.config.chatHistory && !buzz) {
            // The "nick(time): text" form is what showHistory and the loader thread parse back.
            String entry = (new StringBuffer(String.valueOf(sender))).append("(").append(time).append("): ").append(text).toString();
            String channel = this.target;
            // Incoming lines are stored under the sender's channel, outgoing ones under this
            // screen's target.
            if (incoming) {
                channel = sender;
            }

            SettingsStore.saveChannelEntry(channel, entry);
        }
    }

    public final void refresh() {
        this.repaintNeeded = true;
        this.showLeftArrow = false;
        this.showRightArrow = false;
        if (!FrameRenderer.isEmpty(this.target)) {
            int index = Yamee.indexOfConversation(this.target);
            int count = Yamee.getConversationCount();
            // An unknown target (index -1) shows no arrows; index 0 of 3 shows only the right
            // arrow, index 2 of 3 only the left.
            if (index >= 0 && index < count) {
                if (index > 0) {
                    this.showLeftArrow = true;
                }

                if (index < count - 1) {
                    this.showRightArrow = true;
                }
            }
        }

        this.restoreMenu();
    }

    public final void refreshFonts() {
        int size = this.items.size();

        for(int index = 0; index < size; ++index) {
            Widget widget;
            if ((widget = this.getItem(index)) != null && widget instanceof MessageItem) {
                ((MessageItem)widget).refreshFont();
            }
        }

        this.repaintNeeded = true;
    }

    public final void commandAction(Command command, Displayable displayable) {
        try {
            // Select inserts the chosen smiley while the picker is open; otherwise it sends
            // non-empty input or hands FIRE to the input, and does nothing on the offline screen.
            if (command == List.SELECT_COMMAND) {
                if (this.isPickingSmile()) {
                    this.display.updateOverlay(false);
                    this.input.insertText(smileCode(SmilePicker.selected));
                    this.repaintNeeded = true;
                } else if (!this.target.equals("offline message")) {
                    if (this.input.getText().length() > 0) {
                        this.sendText(this.input.getText());
                        this.input.setInputText("");
                    } else {
                        this.input.handleKey(0, Canvas.FIRE);
                    }
                }

                // The picker flag is cleared on every select, even when no overlay was open.
                this.pickingSmile = false;
                return;
            }

            String label;
            // Any label other than "Lùi" or "Hủy" falls into the branches below; those two labels
            // take the back path further down.
            if (!"Lùi".equals(label = command.getLabel()) && !"Hủy".equals(label)) {
                if ("Chọn".equals(label)) {
                    if (this.isPickingSmile()) {
                        this.display.updateOverlay(false);
                        this.input.insertText(smileCode(SmilePicker.selected));
                    }

                    this.pickingSmile = false;
                    return;
                }

                if ("Xóa".equals(label)) {
                    if (this.input != null) {
                        this.input.handleKey(KeyCodes.clearKey, 0);
                    }

                    return;
                }

                super.commandAction(command, displayable);
                return;
            }

            // Back closes the first thing open, in this order: open menus, the smiley picker, any
            // other overlay this screen owns, and only then leaves to screen 1.
            if (this.isButtonPressed()) {
                this.closeMenus();
                Yamee.getScreens().repaint();
                return;
            }

            if (this.isPickingSmile()) {
                this.display.updateOverlay(false);
                this.pickingSmile = false;
                this.restoreMenu();
                return;
            }

            if (ScreenCanvas.getOverlay() != null && ScreenCanvas.getOverlay().owner == this) {
                this.display.updateOverlay(false);
                this.restoreMenu();
                return;
            }

            Yamee.getScreens().pushScreen(1);
        } catch (OutOfMemoryError error) {
            FrameRenderer.collectGarbage();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void handleKey(int keyCode) {
        try {
            int action = KeyCodes.mapKeyToAction(this.display, keyCode);
            // Star moves to the next conversation only when not typing; while a menu button is
            // pressed it falls through to later handling.
            if (keyCode == Canvas.KEY_STAR && !this.isButtonPressed()) {
                if (!this.typing) {
                    Yamee.nextConversation(true);
                    this.handled = true;
                }
            } else if (action == Canvas.LEFT && !this.isButtonPressed()) {
                if (this.isPickingSmile()) {
                    // Left steps back one smiley and wraps from the first to the last entry in
                    // smileTable.
                    if (--SmilePicker.selected < 0) {
                        SmilePicker.selected = FrameRenderer.smileTable.length - 1;
                    }

                    this.handled = true;
                } else if (!this.typing || this.input.getText().length() == 0) {
                    int index = Yamee.indexOfConversation(this.target);
                    if (index > 0) {
                        --index;
                        Yamee.selectConversation(index);
                    }

                    this.handled = true;
                }
            } else if (action == Canvas.RIGHT && !this.isButtonPressed()) {
                if (this.isPickingSmile()) {
                    if (++SmilePicker.selected > FrameRenderer.smileTable.length - 1) {
                        SmilePicker.selected = 0;
                    }

                    this.handled = true;
                } else if (!this.typing || this.input.getText().length() == 0) {
                    int index = Yamee.indexOfConversation(this.target);
                    if (index < Yamee.getConversationCount() - 1) {
                        ++index;
                        Yamee.selectConversation(index);
                    }

                    this.handled = true;
                }
            } else if (action == Canvas.UP && !this.isButtonPressed()) {
                if (this.isPickingSmile()) {
                    // Up steps back one picker row of 8; results from -7 to -1 get
                    // smileTable.length - 1 added, anything lower jumps to the last entry.
                    if ((SmilePicker.selected -= 8) < 0) {
                        if (SmilePicker.selected >= -7) {
                            SmilePicker.selected += FrameRenderer.smileTable.length - 1;
                        } else {
                            SmilePicker.selected = FrameRenderer.smileTable.length - 1;
                        }
                    }

                    this.handled = true;
                } else if (this.typing) {
                    this.typing = false;
                    this.input.disableCursor();
                    this.repaintNeeded = true;
                    this.display.needsRepaint = true;
                    this.handled = true;
                }
            } else if (action == Canvas.DOWN && !this.isButtonPressed()) {
                if (this.isPickingSmile()) {
                    // Down steps one row of 8 forward; overshoots smaller than 8 subtract
                    // smileTable.length - 1, larger ones reset to the first entry.
                    if ((SmilePicker.selected += 8) > FrameRenderer.smileTable.length - 1) {
                        if (SmilePicker.selected < FrameRenderer.smileTable.length + 8 - 1) {
                            SmilePicker.selected -= FrameRenderer.smileTable.length - 1;
                        } else {
                            SmilePicker.selected = 0;
                        }
                    }

                    this.handled = true;
                } else if (!this.typing && !this.target.equals("offline message")) {
                    this.typing = true;
                    this.input.enableCursor();
                    this.repaintNeeded = true;
                    this.display.needsRepaint = true;
                    this.handled = true;
                }
            }

            if (!this.handled) {
                super.handleKey(keyCode);
                // A select key the base class did not consume is turned into the SELECT command,
                // so it sends or inserts as commandAction does.
                if (!this.handled && KeyCodes.isSelectKey(this.display, keyCode)) {
                    this.input.hidePickers();
                    this.commandListener.commandAction(List.SELECT_COMMAND, this.display);
                    this.handled = true;
                }
            }

            if (!this.handled) {
                // The input gets the key last; if it consumes it, typing mode starts and, in
                // one-to-one chats with a session, a typing notice is sent to the target.
                this.handled = this.input.handleKey(keyCode, action);
                if (this.handled && !this.target.equals("offline message")) {
                    if (!this.typing) {
                        this.repaintNeeded = true;
                    }

                    this.typing = true;
                    if (this.peer == null && Yamee.connection.session != null) {
                        Yamee.connection.session.notifier.startTyping(this.target, Yamee.connection.session.userId);
                    }
                    return;
                }
            } else {
                // Any key handled before the input closes its pickers.
                this.input.hidePickers();
                return;
            }

        } catch (OutOfMemoryError error) {
            FrameRenderer.collectGarbage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void typeChar(char ch) {
        if (this.input != null) {
            this.input.typeChar(ch);
            // The first typed character sets repaintNeeded so paintIn moves the cursor into the
            // input bar.
            if (!this.typing) {
                this.repaintNeeded = true;
            }

            this.typing = true;
        }
    }

    public final void handlePointer(int x, int y) {
        Rect track;
        if (this.isPickingSmile()) {
            int left = ScreenCanvas.getOverlay().x;
            int top = ScreenCanvas.getOverlay().y;
            int sheetWidth = loadSmileSheet().getWidth();
            int sheetHeight = loadSmileSheet().getHeight();
            if (x >= left && y >= top && x < left + sheetWidth && y < top + sheetHeight) {
                // the smiley sheet is a grid of 16x16 cells, 8 per row
                SmilePicker.selected = (x - left) / 16 + (y - top) / 16 * 8;
                this.display.updateOverlay(false);
                this.input.insertText(smileCode(SmilePicker.selected));
                this.pickingSmile = false;
                this.repaintNeeded = true;
            } else {
                // A tap outside the sheet runs command 2 through commandAction.
                this.commandAction(ScreenCanvas.getCommand(2), this.display);
            }
        } else {
            track = this.scrollBar.bounds;
            // Taps within 5 px left of the scroll track, or on it, scroll one step when above or
            // below the track; taps beside the track itself do nothing.
            if (this.needsScrollBar() && track.x > 0 && x >= track.x - 5) {
                if (y < track.y) {
                    this.moveFocus(UP_KEY);
                } else if (y > track.y + track.height) {
                    this.moveFocus(DOWN_KEY);
                }

            } else {
                if (!this.typing) {
                    this.repaintNeeded = true;
                }

                // Any other tap enters typing mode and acts as select, which sends non-empty
                // input.
                this.typing = true;
                this.input.hidePickers();
                this.commandAction(List.SELECT_COMMAND, this.display);
            }
        }
    }

    public final void onItemSelected(Menu source, SubmenuItem item) {
        if (item.text.equals("Gửi tin nhắn")) {
            // With empty input this item does nothing.
            if (this.input.getText().length() > 0) {
                this.sendText(this.input.getText());
                this.input.setInputText("");
                return;
            }
        } else {
            if (item.text.equals("Viết tin")) {
                this.input.handleKey(0, Canvas.FIRE);
                return;
            }

            if (item.text.equals("Buzz")) {
                this.sendBuzz();
                return;
            }

            if (item.text.equals("Chèn Smile")) {
                // The flag is set before the overlay is shown so isPickingSmile is true as soon as
                // the overlay is up.
                this.pickingSmile = true;
                SmilePicker picker = new SmilePicker(this, "Chèn Smile", loadSmileSheet(), ScreenCanvas.getCommand(9), ScreenCanvas.getCommand(2), this);
                Yamee.getScreens().setOverlay(picker);
                return;
            }

            if (item.text.equals("Hiện Lịch sử chat")) {
                this.showHistory();
                return;
            }

            if (item.text.equals("Ẩn Lịch sử chat")) {
                this.hideHistory();
                return;
            }

            if (item.text.equals("Hiện thời gian")) {
                this.setShowTime(true);
                return;
            }

            if (item.text.equals("Ẩn Thời gian")) {
                this.setShowTime(false);
                return;
            }

            if (item.text.equals("Xóa Lịch sử chat")) {
                // Drops the cached lines and the items on screen, then deletes the stored entries
                // for this target.
                this.historyLines = null;
                this.hideHistory();
                SettingsStore.removeChannelEntries(this.target);
                return;
            }

            if (item.text.equals("Xóa nội dung")) {
                this.clear();
                this.refresh();
                return;
            }

            if (item.text.equals("Lùi")) {
                Yamee.getScreens().pushScreen(1);
                return;
            }

            if (item.text.equals("Đóng lại")) {
                // The conference is left before the conversation is removed; afterwards the
                // current conversation is shown, or screen 1 when none remain.
                this.leaveConference();
                Yamee.removeConversation(this.target);
                if (Yamee.getConversationCount() > 0) {
                    Yamee.selectConversation(Yamee.currentIndex);
                    return;
                }

                Yamee.getScreens().pushScreen(1);
                return;
            }
        }

    }

    public final void leaveConference() {
        // Runs only in a conference with a peer and a live session; a failure in closePeer is
        // printed, but the mode and peer are still reset.
        if (this.groupMode && this.peer != null && Yamee.connection.session != null) {
            try {
                Yamee.connection.session.closePeer(this.peer);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.groupMode = false;
            this.peer = null;
        }
    }

    private void hideHistory() {
        if (this.historyShown) {
            this.historyShown = false;
            // History items sit at the top and end in a marker line ("-- End History --", "-- No
            // History --" or the loading placeholder); the first marker found bounds the
            // removeRange from index 0.
            synchronized(this.items) {
                int size = this.items.size();

                for(int index = 0; index < size; ++index) {
                    Widget widget;
                    if ((widget = this.getItem(index)) == null || widget != null && !widget.text.equals("-- End History --")) {
                        if (!widget.text.equals("-- No History --") && !widget.text.equals("Đang tải..")) {
                            continue;
                        }
                    }

                    this.removeRange(0, index);
                    break;
                }

            }

            // Rebuilt so the submenu offers showing history again.
            this.buildMenu();
        }
    }

    private void setShowTime(boolean show) {
        // The flag takes the passed value directly and each message item gets the same value
        // through setShowNick.
        this.timeHidden = show;
        synchronized(this.items) {
            int size = this.items.size();

            for(int index = 0; index < size; ++index) {
                Widget widget;
                if ((widget = this.getItem(index)) != null && widget instanceof MessageItem) {
                    ((MessageItem)widget).setShowNick(show);
                }
            }
        }

        this.buildMenu();
        this.repaintNeeded = true;
        // Forces a relayout on the next paintIn, since bounds alone would not change.
        this.needsRedraw = true;
    }

    private void showHistory() {
        if (!this.historyShown) {
            this.historyShown = true;
            // The menu switches to the hide label right away, even while the history is still
            // loading.
            this.buildMenu();
            if (!this.loadingHistory) {
                Widget first;
                if ((first = this.getItem(0)) != null && first.text.equals("Đang tải..")) {
                    this.removeItem(0);
                }

                int count = this.historyLines != null ? this.historyLines.length : 0;

                // Each line is inserted at index 0, so order reverses: stored lines L1, L2 end up
                // as L2 above L1, above the current messages.
                for(int index = 0; index < count; ++index) {
                    // stored lines look like "nick(time): text"
                    String line;
                    int colon;
                    // Example: "bob(10:05): hi" has ": " at 10 and parentheses at 3 and 9, giving
                    // nick "bob", time "10:05" and text "hi"; a line without ": " keeps its whole
                    // text, an empty nick and time "- - -".
                    String nick = (colon = (line = this.historyLines[index]).indexOf(": ")) > 0 ? line.substring(0, colon) : "";
                    String time = "- - -";
                    String text = colon > 0 ? line.substring(colon + 2) : line;
                    int open = line.indexOf("(");
                    int close = line.indexOf(")");
                    if (open >= 0 && open < close && open < colon) {
                        nick = line.substring(0, open);
                        time = line.substring(open + 1, close);
                    }

                    MessageItem item;
                    (item = new MessageItem(nick, time, text, this.timeHidden)).buzzEnabled = text.equals("BUZZ!!!");
                    this.insertItemAt(item, 0, false);
                }

                // The marker goes at index count, right after the inserted history lines and above
                // the live messages; hideHistory looks for it.
                if (count == 0) {
                    this.insertItem(new MessageItem("-- No History --", 1), count);
                } else {
                    this.insertItem(new MessageItem("-- End History --", 1), count);
                }

                this.setFocus(0);
            } else {
                Widget first;
                // While loading, a single placeholder is put at the top for the loader thread to
                // find and remove.
                if ((first = this.getItem(0)) == null || first != null && !first.text.equals("Đang tải..")) {
                    this.insertItem(new MessageItem("Đang tải..", 1), 0);
                }

            }
        }
    }

    private void sendBuzz() {
        if (!this.groupMode && !FrameRenderer.isEmpty(this.target)) {
            try {
                // The buzz is shown locally first, under the user id or "sender" when there is no
                // session, and is sent only if a session exists; appendMessage replaces "<ding>"
                // with "BUZZ!!!".
                this.appendMessage(Yamee.connection.session != null ? Yamee.connection.session.userId : "sender", "", "<ding>", false, true);
                if (Yamee.connection.session == null) {
                    return;
                }

                Yamee.connection.session.sendBuzz(this.target);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void sendText(String text) {
        try {
            // One-to-one messages go to target, conference messages to peer; in both cases the
            // local echo happens before sending.
            if (this.peer == null) {
                if (!FrameRenderer.isEmpty(this.target)) {
                    this.appendMessage(Yamee.connection.session != null ? Yamee.connection.session.userId : "sender", "", text, false);
                    if (Yamee.connection.session == null) {
                        return;
                    }

                    Yamee.connection.session.sendText(this.target, text);
                    return;
                }

                return;
            }

            if (this.peer == null) {
                return;
            }

            this.appendMessage(Yamee.connection.session != null ? Yamee.connection.session.userId : "sender", "", text, false);
            if (Yamee.connection.session == null) {
                return;
            }

            Yamee.connection.session.sendText(this.peer, text);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one after the local echo, shows an alert with level 3.
            this.display.showMessage("Không gửi được tin nhắn", this, 3);
        }

    }

    public final void showTitle() {
        if (this.target.equals("offline message")) {
            this.display.setTitle("offline message", "");
        } else if (this.groupMode && this.peer != null) {
            this.display.setTitle(this.target, "");
        } else if (Yamee.connection.session != null) {
            Buddy buddy;
            if ((buddy = Yamee.connection.session.getBuddy(this.target)) == null) {
                this.display.setTitle("Khong co trong list", "");
            } else {
                String status;
                // Without custom status text, the title shows the text ConnectionManager gives for
                // the buddy's status code.
                if (FrameRenderer.isEmpty(status = buddy.statusText)) {
                    status = ConnectionManager.statusText(buddy.statusCode);
                }

                this.display.setTitle((new StringBuffer(String.valueOf(buddy.name))).append(" :").toString(), status);
            }
        } 
    }

    private static Image loadSmileSheet() {
        // The sheet is loaded once and cached in FrameRenderer; if loading fails it stays null,
        // null is returned and the next call tries again.
        if (FrameRenderer.smileSheet == null) {
            try {
                FrameRenderer.smileSheet = Image.createImage("/ss.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return FrameRenderer.smileSheet;
    }

    private static String smileCode(int index) {
        // Column 0 of a smileTable row is the text inserted into the input for that smiley.
        return FrameRenderer.smileTable[index][0];
    }

    public static Image cropSmile(int index) {
        // Index 10 gives column 10 % 8 = 2 and row 10 / 8 = 1, so the 16x16 cell at (32, 16) is
        // cropped.
        int x = 16 * (index % 8);
        int y = 16 * (index / 8);
        Image image = null;

        try {
            image = Image.createImage(loadSmileSheet(), x, y, 16, 16, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    private void loadHistoryAsync() {
        if (Yamee.config.chatHistory) {
            // đang tải từ trước khi luồng chạy, để showHistory không dựng lịch sử lần nữa
            this.loadingHistory = true;
            Thread loader;
            (loader = new Thread() {
                public final ChatScreen2 owner;

                {
                    this.owner = ChatScreen2.this;
                }

                // Runs at priority 2, below Thread.NORM_PRIORITY (5), so reading the store does
                // not compete with the UI thread.
                public final void run() {
                    this.owner.loadingHistory = true;
                    this.owner.historyLines = SettingsStore.loadChannelEntries(this.owner.target);
                    this.owner.loadingHistory = false;
                    // Items are built here only if history was shown while loading; otherwise
                    // showHistory builds them later from historyLines.
                    if (this.owner.historyShown) {
                        Widget first;
                        // Removes the placeholder showHistory added; the parsing and marker steps
                        // below match showHistory's.
                        if ((first = this.owner.getItem(0)) != null && first.text.equals("Đang tải..")) {
                            this.owner.removeItem(0);
                        }

                        int count = this.owner.historyLines != null ? this.owner.historyLines.length : 0;

                        for(int index = 0; index < count; ++index) {
                            // stored lines look like "nick(time): text"
                            String line;
                            int colon;
                            String nick = (colon = (line = this.owner.historyLines[index]).indexOf(": ")) > 0 ? line.substring(0, colon) : "";
                            String time = "- - -";
                            String text = colon > 0 ? line.substring(colon + 2) : line;
                            int open = line.indexOf("(");
                            int close = line.indexOf(")");
                            if (open >= 0 && open < close && open < colon) {
                                nick = line.substring(0, open);
                                time = line.substring(open + 1, close);
                            }

                            MessageItem item;
                            (item = new MessageItem(nick, time, text, this.owner.timeHidden)).buzzEnabled = text.equals("BUZZ!!!");
                            this.owner.insertItemAt(item, 0, false);
                        }

                        if (count == 0) {
                            this.owner.insertItem(new MessageItem("-- No History --", 1), count);
                        } else {
                            this.owner.insertItem(new MessageItem("-- End History --", 1), count);
                        }

                        this.owner.historyShown = true;
                        // Rebuilt so the submenu offers hiding, and repaint requested so the new
                        // items appear.
                        this.owner.buildMenu();
                        this.owner.repaintNeeded = true;
                    }

                }
            }).setPriority(2);
            loader.start();
        }

    }
}
