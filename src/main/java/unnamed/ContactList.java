/*
 * Shows the signed-in user's contact groups and buddies as a scrolling list of rows, and turns
 * menu picks, dialog answers, key presses and session events into actions on the focused or
 * checked entries. refresh rebuilds every row from the session's groups. At the same time it fills
 * the static visibleItems vector with the matching group or buddy objects, and the other methods
 * map a focus index back to an entry through it. Incoming conference invitations and buddy
 * requests wait in pendingRequests. Only the head is shown, in a ConfirmDialog, and the "Cho phép"
 * or "Không cho" command handled in commandAction removes it. A conference-invite mode adds four
 * header rows, including a subject input, and shows check boxes on every buddy row. In that mode
 * row indexes are shifted by four against visibleItems.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import main.Yamee;

/**
 * Registers itself as the command listener in the constructor and is passed as the listener to
 * every Menu it builds. Menu picks therefore arrive in onItemSelected, and dialog and soft-key
 * commands arrive in commandAction.
 */
public final class ContactList extends MessageScreen implements SubmenuListener {
    /**
     * Rebuilt by buildMainMenu whenever the second soft key is pressed outside conference mode, so
     * its show/hide labels follow the current flags.
     */
    private Menu mainMenu;
    /**
     * Built once in the constructor; its labels are matched by exact text in onItemSelected.
     */
    private Menu actionMenu;
    /**
     * When false, refresh skips offline buddies. Conference mode forces it to true and keeps the
     * previous value in savedShowOffline.
     */
    public boolean showOffline = true;
    /**
     * When true, buddy rows get check boxes, and sending a message or buzz targets the checked
     * rows instead of the focused entry.
     */
    private boolean showMarked = false;
    public boolean inConference = false;
    /**
     * Queue of ChatItem invitations and Message buddy requests in arrival order. Only firstElement
     * is shown or answered. Reads of the head are done while holding the vector's own lock.
     */
    private Vector pendingRequests = new Vector();
    /**
     * Row index that refresh gives focus to. In conference mode it includes the four header rows.
     * It is static, so all instances of this class share it.
     */
    private static int selectedIndex=0;
    /**
     * Model objects parallel to the list rows: each group's NamedItemList, followed by the Buddy
     * objects shown under it. It is static and therefore shared across instances. Outside
     * conference mode its index equals the row index.
     */
    private static Vector visibleItems=new Vector();
    private boolean savedShowOffline = showOffline;
    /**
     * Name of the last focused group or buddy. refresh compares it with each rebuilt entry to find
     * the row to focus again.
     */
    private String selectedName = "";
    /**
     * While true, the next refresh clears the marked flag on every buddy it visits. It is set by
     * setConferenceMode and toggleMarked, and refresh sets it back to false at its end.
     */
    private boolean needsRefresh = true;
    /**
     * Created the first time refresh builds the conference rows, then reused, so text typed as the
     * subject survives later refreshes.
     */
    private ChatInput subjectField;
    // Constructor
    public ContactList(String title) {
        super(title);
        this.backColor = Settings.panelColor;
        this.cyclic = true;
        // Without this, commands raised by the list itself would not reach commandAction.
        this.commandListener = this;
        // Each builder also installs its menu on a soft button: the main menu on the right, the
        // action menu on the left.
        buildMainMenu();
        buildActionMenu();
    }
    
    /**
     * Switches between the normal list and conference-invite mode. Entering resets the subject
     * text, turns on check boxes and forces offline buddies visible after saving the user's
     * choice. Leaving restores that saved choice and turns marking off, because showMarked simply
     * follows the mode. Both ways reset the focus to the first row and rebuild the list.
     */
    private void setConferenceMode(boolean mode) {
        if (mode && subjectField != null) {
            subjectField.setInputText("Tham gia thao luan");
        }
                this.inConference = mode;
        showMarked = mode;
        if (this.inConference) {
            super.text = "Invite Conference";
            this.display.setTitle("Select contacts to invite for conference", "");
            // Saved only on entry, so leaving the mode gives back the value the user had before
            // it.
            savedShowOffline = showOffline;
            showOffline = true;
        } else {
            super.text = "Danh sách bạn bè";
            showOffline = savedShowOffline;
        }
        // Makes the rebuild clear every buddy's mark, so each invitation starts with nothing
        // checked and leaving the mode drops the selection.
        needsRefresh = true;
        selectedName = "";
        selectedIndex = 0;
        refresh();
    }
    
    // Method to add an invitation request
    public final void addInvite(ChatItem request) {
        String sender = request.getText();
        if (!sender.equals(Yamee.connection.session.userId)) {
            pendingRequests.addElement(request);
            this.display.pushScreen(1, false);
        }
    }
    
    // Method to add a nickname request
    public final void addNickRequest(Message request) {
        // Buddy requests are queued without any sender check.
        pendingRequests.addElement(request);
        this.display.pushScreen(1, false);
    }
    
    // Shows the next pending invitation or buddy request, otherwise sets the soft buttons
    private final void showPendingRequest() {
        // The soft buttons are cleared first, and they are only set again further down when no
        // dialog is shown. While a request dialog is up, this screen's menus are not on the
        // buttons.
        try {
            this.wrapFocus = true;
            this.setLeftButton(null);
            this.setRightButton(null);
            synchronized (pendingRequests) {
                if (pendingRequests.size() > 0 ) {
                    if (pendingRequests.firstElement() instanceof ChatItem ) {
                        ChatItem invite = (ChatItem) pendingRequests.firstElement();
                        // An invitation from the own user ID, or one with a null target, gets no
                        // dialog here and stays at the head of the queue. Control falls through to
                        // the button setup below.
                        if (!invite.getText().equals(Yamee.connection.session.userId) && invite.target != null) {
                            String message = new StringBuffer("Thảo luận được mời từ ").append(invite.getText()).toString();
                            ConfirmDialog dialog = new ConfirmDialog(this, message, ScreenCanvas.getCommand(6), ScreenCanvas.getCommand(7), this);
                            Yamee.getScreens().setOverlay(dialog);
                            return;
                        }
                    } else if (pendingRequests.firstElement() instanceof Message) {
                        Message request = (Message) pendingRequests.firstElement();
                        // The request's detail, when present, goes on a new line in quotes. A
                        // detail of hi makes the dialog text end with a line break followed by
                        // "hi" in quotes.
                        String protocolName = request.detail != null ? new StringBuffer("\n\"").append(request.detail).append("\"").toString() : "";
                        String message = new StringBuffer(String.valueOf(request.getText())).append(" muốn thêm nick bạn").append(protocolName).toString();
                        ConfirmDialog dialog = new ConfirmDialog(this, message, ScreenCanvas.getCommand(6), ScreenCanvas.getCommand(7), this);
                        Yamee.getScreens().setOverlay(dialog);
                        return;
                    }
                }
            }
            // A dialog this screen already shows, such as the delete confirmation, keeps the
            // buttons cleared.
            if (ScreenCanvas.getOverlay() != null && ScreenCanvas.getOverlay().owner == this) {
                return;
            }
            // Set left and right buttons
            if (this.inConference) {
                this.wrapFocus = false;
                this.leftCommand = ScreenCanvas.getCommand(4);
                this.rightCommand = ScreenCanvas.getCommand(2);
            } else {
                this.setLeftButton(actionMenu);
                this.setRightButton(mainMenu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // Builds the options menu for the selected contact
    public final void buildActionMenu() {
        Vector actionItems = new Vector();
        
        actionItems.addElement(new SubmenuItem("Gửi tin"));
        actionItems.addElement(new SubmenuItem("Gửi Buzz"));
        actionItems.addElement(new SubmenuItem("Gửi đến nick ngoài list"));
        actionItems.addElement(new SubmenuItem("Mời thảo luận"));
        actionItems.addElement(new SubmenuItem("Đổi Status"));
        actionItems.addElement(new SubmenuItem("Xem Profile"));
        
        Vector contactItems = new Vector();
        contactItems.addElement(new SubmenuItem("Thêm nick"));
        contactItems.addElement(new SubmenuItem("Xóa nick"));
        
        // The add/remove submenu uses the longer Menu constructor, which takes the screen size and
        // the display. It is then attached as a nested SubmenuItem.
        Menu contactMenu = new Menu("Thêm/Xóa nick", contactItems, this.width, this.height, this, true, Yamee.getScreens());
        actionItems.addElement(new SubmenuItem("Thêm/Xóa nick", contactMenu));
        actionItems.addElement(new SubmenuItem("Chạy ẩn "));
       
        this.actionMenu =  new Menu("Lựa chọn", actionItems, this);
        this.setLeftButton(this.actionMenu);
    }
    
    // Builds the main menu
    private void buildMainMenu() {
        Vector mainItems = new Vector();
        int count;
        // The "Đang chat" submenu is only added when at least one conversation exists. It holds
        // one item per conversation target, in index order, and onItemSelected uses its focusIndex
        // as the conversation index.
        if ((count = Yamee.getConversationCount()) > 0) {
            Vector chatItems = new Vector();
            for (int i = 0; i < count; ++i) {
                chatItems.addElement(new SubmenuItem(Yamee.conversations[i].target));
            }
            Menu chatMenu = new Menu("Đang chat", chatItems, this.width, this.height, this, true, Yamee.getScreens());
            mainItems.addElement(new SubmenuItem("Đang chat", chatMenu));
        }
        if (this.showOffline) {
            mainItems.addElement(new SubmenuItem("Ẩn nick Offline"));
        } else {
            mainItems.addElement(new SubmenuItem("Hiện nick Offline"));
        }
        if (this.showMarked) {
            mainItems.addElement(new SubmenuItem("Ẩn đánh dấu"));
        } else {
            mainItems.addElement(new SubmenuItem("Hiện đánh dấu"));
        }
        mainItems.addElement(new SubmenuItem("Cài đặt"));
        mainItems.addElement(new SubmenuItem("Tác giả"));
        mainItems.addElement(new SubmenuItem("Giúp"));
        mainItems.addElement(new SubmenuItem("Đăng xuất"));
        mainItems.addElement(new SubmenuItem("Thoát"));
        this.mainMenu = new Menu("Thêm", mainItems, this);
        this.setRightButton(this.mainMenu);
    }
    
    /**
     * Model list and row widgets are emptied together so that their indexes stay aligned for the
     * next rebuild.
     */
    private final void clearItems() {
        visibleItems.removeAllElements();
        visibleItems.setSize(0);
        this.clear();
    }
    
    /**
     * Rebuilds the list in this order: the conference header rows when in that mode, then for each
     * group a header row followed by its shown buddies. A header reads "name (online/total)". A
     * group of 5 buddies with 2 online shows "(2/5)", whether it is expanded or not. The focused
     * row is found again through selectedName and clamped to the last row. The method then clears
     * needsRefresh and lets showPendingRequest raise the next dialog or restore the soft buttons.
     */
    public final synchronized void refresh() {
        this.backColor = Settings.panelColor;
        try {
            this.clearItems();
            if (this.inConference) {
                // The value is the display width minus 2 minus the gauge width. It is passed both
                // to the spacers around the subject and to the subject input.
                int subjY = this.display.getWidth() - 2 - GaugePainter.getWidth();
                this.addSpacer(subjY, 5);
                this.appendItem(new TextItem("Tiêu đề : "));
                if (subjectField == null) {
                    // The substring drops the trailing space from the row label text to use as the
                    // input's own label.
                    subjectField = new ChatInput(1, subjY,
                        "Tiêu đề : ".substring(0, "Tiêu đề : ".length() - 1),
                        this.display, Yamee.getDisplay());
                    subjectField.configure(false, this);
                    subjectField.setInputMode(TextField.ANY, false);
                    subjectField.setInputText("Tham gia thao luan");
                }
                this.appendItem(subjectField);
                this.addSpacer(subjY, 5);
            }
            if (Yamee.connection != null && Yamee.connection.session != null) {
                try {
                    int i, j;
                    int groupCount, listCount, itemCount;
                    Widget nameItem;
                    IconItem presenceItem;
                    listCount = 0;
                    groupCount = 0;
                    NamedItemList[] groups;
                    // With no session groups, groupCount stays 0 and only the conference rows, if
                    // any, are built.
                    if ((groups = Yamee.connection.session.getGroups()) != null) {
                        groupCount = groups.length;
                    }
                    // In conference mode the subject rows come before the list, hence the offset of 4
                    for (i = 0; i < groupCount; ++i) {
                        // The group is added to visibleItems right before its header row is
                        // appended, which keeps the two lists aligned.
                        visibleItems.addElement(groups[i]);
                        String itemName = groups[i].name;
                        boolean itemNameEntry = groups[i].expanded;
                        // Icon 3 marks an expanded group. It is replaced by icon 2 when the group
                        // is collapsed.
                        nameItem = new IconItem(itemName, FrameRenderer.loadIcon(3));
                        if (!itemNameEntry) {
                            nameItem = new IconItem(itemName, FrameRenderer.loadIcon(2));
                        }
                       this.appendItem(nameItem);
                        if (itemName.equals(this.selectedName)) {
                            // size() - 1 is the index of the group just added to visibleItems.
                            this.selectedIndex = visibleItems.size() - 1 + (this.inConference ? 4 : 0);
                        }
                        // Counts this group's online buddies. Those hidden by a collapsed group
                        // are counted too, because the count is taken before the expanded check.
                        listCount = 0;
                        Vector items = groups[i].copyItems();
                        itemCount = items.size();
                        for (j = 0; j < itemCount; ++j) {
                            Buddy item = (Buddy)items.elementAt(j);
                            long presence = item.statusCode;
                            // The marks are cleared before they are copied into check boxes below,
                            // so the boxes start unchecked.
                            if (this.needsRefresh) {
                                item.marked = false;
                            }
                            if (ConnectionManager.isOnline(presence)) {
                                if (itemNameEntry) {
                                    // A busy buddy, or one whose status code is among those listed
                                    // here, gets icon 6. Otherwise code 999 gets icon 7 and every
                                    // other online code gets icon 5. The last argument shows a
                                    // check box always in conference mode, and otherwise only
                                    // while marking.
                                    if (!item.busy && presence != 2L && presence != 9L && presence != 1L && presence != 7L && presence != 8L && presence != 6L && presence != 4L && presence != 3L && presence != 5L) {
                                        presenceItem = (presence == 999L ? new IconItem(item.name, FrameRenderer.loadIcon(7), (!this.inConference) ? this.showMarked : true) : new IconItem(item.name, FrameRenderer.loadIcon(5), (!this.inConference) ? this.showMarked : true));
                                    } else {
                                        presenceItem = new IconItem(item.name, FrameRenderer.loadIcon(6), (this.inConference ? true : this.showMarked));
                                    }
                                    // Without check boxes the stored mark is cleared, so no old
                                    // mark carries into the next marking session. With check
                                    // boxes, the box starts from the stored mark.
                                    if (!this.inConference && !this.showMarked) {
                                        item.marked = false;
                                    } else {
                                        presenceItem.checked = item.marked;
                                    }
                                   this.appendItem(presenceItem);
                                    visibleItems.addElement(item);
                                    if (this.selectedName.equals(item.name)) {
                                        this.selectedIndex = visibleItems.size() - 1 + (this.inConference ? 4 : 0);
                                    }
                                }
                                listCount++;
                                continue;
                            }
                            // Offline buddies appear only when offline display is on and the group
                            // is expanded, and they use icon 4.
                            if (!this.showOffline || !itemNameEntry) continue;
                            presenceItem = new IconItem(item.name, FrameRenderer.loadIcon(4), (this.inConference ? true : this.showMarked));
                            if (!this.inConference && !this.showMarked) {
                                item.marked = false;
                            } else {
                                presenceItem.checked = item.marked;
                            }
                           this.appendItem(presenceItem);
                            visibleItems.addElement(item);
                            if (!this.selectedName.equals(item.name)) continue;
                            this.selectedIndex = visibleItems.size() - 1 + (this.inConference ? 4 : 0);
                        }
                        // The header text is set after the loop because the online and total
                        // counts are only known then.
                        nameItem.setText(new StringBuffer(String.valueOf(itemName)).append(" (").append(listCount).append("/").append(itemCount).append(")").toString());
                    }
                    // Clamps a stale index to the last row. With no rows at all this leaves -1.
                    if (this.selectedIndex >= this.items.size()) {
                        this.selectedIndex = this.items.size() - 1;
                    }
                    this.setFocus(this.selectedIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after an exception in the rebuild, so the marks are not cleared a second
        // time on the next refresh.
        this.needsRefresh = false;
        // Runs after the rows exist, so a queued request dialog or the normal soft buttons apply
        // to the new list.
        this.showPendingRequest();
        System.gc();
    }

    /**
     * Dispatches on the picked item's text, except the conversation submenu, which is matched by
     * its menu title because its items are conversation targets. The title test comes after the
     * fixed labels, so a target whose name equals a fixed label takes that label's branch. Actions
     * on an entry do nothing while the list is empty.
     */
    public final void onItemSelected(Menu sourceMenu, SubmenuItem selectedItem) {
        Buddy buddy;
        if (selectedItem.text.equals("Gửi Buzz")) {
            if (visibleItems.size() > 0) {
                this.sendBuzz();
            }
            return;
        } else if (selectedItem.text.equals("Gửi tin")) {
            if (visibleItems.size() > 0) {
                this.sendMessage();
            }
        } else {
            if (selectedItem.text.equals("Gửi đến nick ngoài list")) {
                // Opens an ID prompt, whatever entry is focused.
                ContactList.addByYahooId();
                return;
            } else if (selectedItem.text.equals("Mời thảo luận")) {
                if (visibleItems.size() > 0) {
                    this.setConferenceMode(true);
                }
            } else if (selectedItem.text.equals("Xem Profile")) {
                if (visibleItems.size() > 0) {
                    this.showProfile();
                }
            } else if (selectedItem.text.equals("Thêm nick")) {
                AddContactScreen screen;
                // Screen 4 is prepared with no request, as a blank add-contact form, before it is
                // pushed.
                screen = (AddContactScreen)this.display.getScreen(4);
                screen.setup(null);
                this.display.pushScreen(4);
            } else if (selectedItem.text.equals("Xóa nick")) {
                Object item;
                // The delete confirmation is only offered when the focused entry is a Buddy. The
                // user's answer comes back through commandAction.
                if (visibleItems.size() > 0 && (item = visibleItems.elementAt(this.focusIndex)) instanceof Buddy) {
                    buddy = (Buddy)item;
                    String name = buddy.name;
                    String message = new StringBuffer(String.valueOf(name)).append(" sẽ bị xóa đi, bạn có chắc không?").toString();
                    ConfirmDialog dialog = new ConfirmDialog(this, message, ScreenCanvas.getCommand(8), ScreenCanvas.getCommand(2), this);
                    this.display.setOverlay(dialog);
                }
            } else if (selectedItem.text.equals("Move to Group")) {
                // Ignored
            } else if (sourceMenu.title.equals("Đang chat")) {
                if (Yamee.conversations != null) {
                    // The submenu's focus index doubles as the conversation index, because
                    // buildMainMenu added the targets in the same order.
                    Yamee.selectConversation(sourceMenu.focusIndex);
                }
            } else if (selectedItem.text.equals("Chạy ẩn ")) {
                Yamee.runInBackground();
            } else if (selectedItem.text.equals("Ẩn nick Offline")) {
                // After rebuilding, the title is updated because hiding rows can change which
                // entry sits under the focus.
                this.showOffline = false;
                this.refresh();
                this.updateSelectionInfo();
                return;
            } else if (selectedItem.text.equals("Hiện đánh dấu")) {
                this.showMarked = true;
                this.refresh();
            } else if (selectedItem.text.equals("Ẩn đánh dấu")) {
                this.showMarked = false;
                this.refresh();
            } else if (selectedItem.text.equals("Hiện nick Offline")) {
                this.showOffline = true;
                this.refresh();
                this.updateSelectionInfo();
                return;
            } else if (selectedItem.text.equals("Đổi Status")) {
                StatusChooser screen;
                screen = (StatusChooser)this.display.getScreen(6);
                // The status chooser's list is rebuilt before screen 6 is pushed so it reflects
                // the current state.
                screen.buildList();
                this.display.pushScreen(6);
            } else if (selectedItem.text.equals("Tác giả")) {
                this.display.pushScreen(5);
            } else if (selectedItem.text.equals("Giúp")) {
                this.display.pushScreen(8);
            } else if (selectedItem.text.equals("Cài đặt")) {
                SettingsForm screen;
                screen = (SettingsForm)this.display.getScreen(2);
                // The settings form is reloaded with argument 1 before screen 2 is pushed.
                screen.reload(1);
                this.display.pushScreen(2);
            } else if (selectedItem.text.equals("Đăng xuất")) {
                // logout runs on its own thread, so the screen goes back to the login form without
                // waiting for the session to close.
                if (Yamee.connection != null && Yamee.connection.session != null) {
                    this.logout();
                }
                Yamee.cancelReconnect();
                this.clearItems();
                LoginScreen loginScreen = (LoginScreen)this.display.getScreen(0);
                loginScreen.buildForm();
                this.display.pushScreen(0);
            } else if (selectedItem.text.equals("Thoát")) {
                // The login screen is pushed first. Then the logout is sent on this thread,
                // followed by a 250 ms pause before the application quits. A failure is printed
                // and the quit still happens.
                this.display.pushScreen(0);
                if (Yamee.connection != null && Yamee.connection.session != null) {
                    try {
                        Yamee.connection.session.logout();
                        Thread.sleep(250);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Yamee.getInstance().quit();
            }
        }
    }

    /**
     * Dispatches on the command label, and every command, including the list's SELECT_COMMAND,
     * ends with a refresh. Because refresh ends in showPendingRequest, answering one request
     * brings up the next queued one.
     */
    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd != List.SELECT_COMMAND) {
            String label = cmd.getLabel();
            if ("Lùi".equals(label) || "Hủy".equals(label) || "No".equals(label)) {
                // An open soft-key menu is closed first. Only when no menu is open is an overlay
                // dismissed. Either way, cancel also leaves conference mode and clears the title.
                if (this.isButtonPressed()) {
                    this.closeMenus();
                    this.display.repaint();
                } else if (ScreenCanvas.getOverlay() != null) {
                    this.display.updateOverlay(false);
                }
                if (this.inConference) {
                    this.setConferenceMode(false);
                }
                this.display.setTitle("", "");
            } else if ("OK".equals(label)) {
                // OK only acts in conference mode. It closes any overlay and sends the
                // invitations.
                if (this.inConference) {
                    if (ScreenCanvas.getOverlay() != null) {
                        this.display.updateOverlay(false);
                    }
                    this.startConference();
                }
            } else if ("Xóa".equals(label)) {
                if (Yamee.connection != null && Yamee.connection.session != null) {
                    // Removal needs a live session. Without one the dialog is only closed.
                    this.removeFromGroup();
                }
                if (ScreenCanvas.getOverlay() != null) {
                    this.display.updateOverlay(false);
                }
            } else if ("Cho phép".equals(label)) {
                Message request = null;
                ChatItem invite = null;
                // Only the head is read under the lock. Accepting, which can block on the network,
                // happens after the lock is released.
                synchronized (pendingRequests) {
                    if (pendingRequests.size() > 0) {
                        if (pendingRequests.firstElement() instanceof ChatItem) {
                            invite = (ChatItem) pendingRequests.firstElement();
                        } else if (pendingRequests.firstElement() instanceof Message) {
                            request = (Message) pendingRequests.firstElement();
                        }
                    }
                }
                if (invite != null) {
                    if (ScreenCanvas.getOverlay() != null) {
                        this.display.updateOverlay(false);
                    }
                    // không vào được: lời mời vẫn chờ, người dùng được báo
                    try {
                        // The entry is removed only after the conference is accepted and its
                        // conversation opened with a joined notice, so a failure leaves the
                        // invitation at the head of the queue.
                        Yamee.connection.session.acceptConference(invite.target);
                        String sender = invite.getText();
                        String text = new StringBuffer(String.valueOf(sender)).append(" đã tham gia thảo luận").toString();
                        String chatName = new StringBuffer("Thảo luận:").append(invite.target.name).toString();
                        Yamee.addMessage(chatName, "", "", text, invite.target, false, false);
                        this.display.pushScreen(3);
                        pendingRequests.removeElement(invite);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.display.showMessage("Không tham gia được thảo luận", this, 3);
                    }
                } else if (request != null) {
                    if (ScreenCanvas.getOverlay() != null) {
                        this.display.updateOverlay(false);
                    }
                    // Looks for a group that already lists the requester's name. If one exists,
                    // the requester is added to that group directly. Otherwise the add-contact
                    // screen opens, prefilled from the request.
                    boolean part = false;
                    String contact = null;
                    if (Yamee.connection.session != null) {
                        int groupCount;
                        groupCount = 0;
                        NamedItemList[] contactMenu;
                        if ((contactMenu = Yamee.connection.session.getGroups()) != null) {
                            groupCount = contactMenu.length;
                        }
                        for (int i = 0; i < groupCount; ++i) {
                            if (contactMenu[i].indexOfName(request.getText()) < 0) continue;
                            contact = contactMenu[i].name;
                            part = true;
                            break;
                        }
                    }
                    if (part && contact != null) {
                        // không thêm được: lời xin vẫn chờ, người dùng được báo
                        try {
                            Yamee.connection.session.addToGroup(request.getText(), contact);
                            // Removed only after a successful add, so a failure keeps the request
                            // queued behind the error message.
                            pendingRequests.removeElement(request);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            this.display.showMessage(new StringBuffer("Không thêm được nick ").append(request.getText()).toString(), this, 3);
                        }
                    } else {
                        AddContactScreen toggled;
                        toggled = (AddContactScreen)this.display.getScreen(4);
                        toggled.setup(request);
                        this.display.pushScreen(4);
                        // This request is taken off the queue as soon as the form opens, whatever
                        // the user does there.
                        pendingRequests.removeElement(request);
                    }
                }
            } else if ("Không cho".equals(label)) {
                // Declining always removes the head entry. Network or state errors are only
                // printed, unlike the accept path, which keeps the entry on failure.
                if (ScreenCanvas.getOverlay() != null) {
                    this.display.updateOverlay(false);
                }
                Message request = null;
                ChatItem invite = null;
                synchronized (pendingRequests) {
                    if (pendingRequests.size() > 0) {
                        if (pendingRequests.firstElement() instanceof ChatItem) {
                            invite = (ChatItem) pendingRequests.firstElement();
                        } else if (pendingRequests.firstElement() instanceof Message) {
                            request = (Message) pendingRequests.firstElement();
                        }
                    }
                }
                if (invite != null) {
                    try {
                        Yamee.connection.session.declineConference(invite.target, "");
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (AppException e) {
                        e.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    pendingRequests.removeElement(invite);
                } else if (request != null) {
                    try {
                        Yamee.connection.session.rejectBuddy(request, "");
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (AppException e) {
                        e.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    pendingRequests.removeElement(request);
                }
            } else {
                // Labels not listed above are passed to the superclass handler.
                super.commandAction(cmd, disp);
            }
        }
        this.refresh();
    }


    
    /**
     * Handles keys only while neither menu is open and no overlay owned by this screen is showing.
     * In every other case the key goes to the superclass, and an unhandled select key is turned
     * into SELECT_COMMAND. The handled flag records whether this screen used the key.
     */
    public final void handleKey(int keyCode) {
        try {
            int action;
            action = KeyCodes.mapKeyToAction(this.display, keyCode);
            // The overlay test reduces to: there is no overlay, or it belongs to another screen.
            if (!this.mainMenu.active && !this.actionMenu.active && (ScreenCanvas.getOverlay() == null || ScreenCanvas.getOverlay() != null && ScreenCanvas.getOverlay().owner != this)) {
                // The main menu is rebuilt before the key is passed on, so its toggle labels match
                // the current flags.
                if (keyCode == KeyCodes.softKey2 && !this.mainMenu.active && !this.inConference) {
                    this.buildMainMenu();
                }
                // Key 0 is typed into the subject input when that has focus. Otherwise it toggles
                // offline display.
                if (keyCode == Canvas.KEY_NUM0) {
                    Widget widget;
                    if ((widget = this.getFocusedContent()) != null && widget instanceof ChatInput) {
                        
                        this.handled = widget.handleKey(keyCode, action);
                        return;
                    } else {
                        this.toggleOffline();
                        this.handled = true;
                        return;
                    }
                } else if (keyCode == Canvas.KEY_POUND && !this.inConference) {
                    if (!this.inConference) {
                        this.toggleMarked();
                        this.handled = true;
                        return;
                    }
                } else if (keyCode == Canvas.KEY_STAR && !this.inConference) {
                    if (!this.inConference) {
                        Yamee.nextConversation(false);
                        this.handled = true;
                        return;
                    }
                } else {
                    // Moving the focus also refreshes the title and remembers the index, so the
                    // next rebuild keeps the same row focused.
                    if (action == Canvas.UP) {
                        super.moveFocus(UP_KEY);
                        this.updateSelectionInfo();
                        this.selectedIndex = this.focusIndex;
                        this.handled = true;
                        return;
                    }
                    if (action == Canvas.DOWN) {
                        super.moveFocus(DOWN_KEY);
                        this.updateSelectionInfo();
                        this.selectedIndex = this.focusIndex;
                        this.handled = true;
                        return;
                    } else {
                         // Left collapses and right expands the group of the focused entry. Both
                         // are skipped on the subject input so they still move its cursor.
                         if (action == Canvas.LEFT && !(this.getFocusedContent() instanceof ChatInput)) {
                            this.setSelectedChecked(false);
                            this.handled = true;
                            return;
                        } else if (action == Canvas.RIGHT && !(this.getFocusedContent() instanceof ChatInput)) {
                            this.setSelectedChecked(true);
                            this.handled = true;
                            return;
                        } else if (action == Canvas.FIRE) {
                            Object item;
                            Widget widget;
                            if (visibleItems.size() > 0) {
                                int idx;
                                // Removes the four conference header rows to get the visibleItems
                                // index. A negative result means focus is on those header rows.
                                idx = this.focusIndex - (this.inConference ? 4 : 0);
                                if (idx >= 0) {
                                    item = visibleItems.elementAt(idx);
                                    widget = this.getFocusedContent();
                                    // Fire on a group header flips its expanded state. In plain
                                    // mode, fire on a buddy opens a conversation with it.
                                    if (item instanceof NamedItemList && widget instanceof IconItem) {
                                        this.setSelectedChecked(!((NamedItemList)item).expanded);
                                        this.handled = true;
                                        return;
                                    } else if (item instanceof Buddy && widget instanceof IconItem && !this.showMarked && !this.inConference) {
                                        Yamee.addMessage(((Buddy)item).name, Yamee.connection.session != null ? Yamee.connection.session.userId : "", "", false);
                                        this.handled = true;
                                        return;
                                    } else {
                                        super.handleKey(keyCode);
                                        if (this.handled) {
                                            // After the superclass has handled the key, the row's
                                            // check state is copied into the session's Buddy mark.
                                            // refresh reads the mark back, so the check survives a
                                            // rebuild.
                                            if (widget instanceof IconItem && item instanceof Buddy && (this.showMarked || this.inConference) && Yamee.connection.session != null) {
                                                Yamee.connection.session.getBuddy(((Buddy)item).name).marked = ((IconItem)widget).checked;
                                            }
                                            return;
                                        } else if (!this.handled && KeyCodes.isSelectKey(this.display, keyCode)) {
                                            // A select key that nothing handled is sent to the
                                            // command listener, which is this object, as the
                                            // list's select command.
                                            this.commandListener.commandAction(List.SELECT_COMMAND, this.display);
                                            this.handled = true;
                                            return;
                                        } else {
                                            return;
                                        }
                                    }
                                } else {
                                    super.handleKey(keyCode);
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                                
                                super.handleKey(keyCode);
                                if (!this.handled && KeyCodes.isSelectKey(this.display, keyCode)) {
                                    this.commandListener.commandAction(List.SELECT_COMMAND, this.display);
                                    this.handled = true;
                                    return;
                                } else {
                                    return;
                                }
                            }
                        }
                    }
            } else {
                super.handleKey(keyCode);
                if (!this.handled && KeyCodes.isSelectKey(this.display, keyCode)) {
                    this.commandListener.commandAction(List.SELECT_COMMAND, this.display);
                    this.handled = true;
                    return;

                }
            }
        } catch (OutOfMemoryError cme) {
            // When memory runs out, garbage collection is requested and the key is dropped.
            FrameRenderer.collectGarbage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Shows the conference hint or the selected entry's info in the title
    public final void updateTitle() {
        // Called from onAwayStatus only when this screen is the current one.
        if (this.inConference) {
            this.display.setTitle("Select contacts to invite for conference", "");
        } else {
            this.updateSelectionInfo();
        }
    }
    
    // Method to send a buzz
    private synchronized void sendBuzz() {
        if (visibleItems.size() <= 0) return;
        if (this.inConference) return;
        Object item = visibleItems.elementAt(this.focusIndex);
        String[] names = null;
        if (this.showMarked) {
            Vector selectedNames = new Vector();
            int count = this.items.size();
            for (int i = 0; i < count; i++) {
                Widget widget = this.getItem(i);
                // Only IconItem rows with a checked box count, and their row text is used as the
                // buddy name.
                if (widget == null || !(widget instanceof IconItem)) continue;
                IconItem iconItem = (IconItem) widget;
                if (!iconItem.checked) {
                    continue;
                }
                selectedNames.addElement(iconItem.text);
            }
            if (selectedNames.size() > 0) {
                names = new String[selectedNames.size()];
                selectedNames.copyInto(names);
            }
        } else if (item instanceof Buddy) {
            names = new String[1];
            names[0] = ((Buddy) item).name;
        } else if (item instanceof NamedItemList) {
            Vector groupItems = ((NamedItemList) item).copyItems();
            int size = groupItems.size();
            names = new String[size];
            for (int i = 0; i < size; i++) {
                Buddy buddy = (Buddy) groupItems.elementAt(i);
                names[i] = buddy.name;
            }
        }
        if (names != null && names.length > 0) {
            for (int i = 0; i < names.length; i++) {
                try {
                    if (names.length == 1) {
                        Yamee.addMessage(names[i], Yamee.connection.session.userId, false);
                    }
                    Yamee.connection.session.sendBuzz(names[i]);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // Leaving marking mode needs a rebuild, which also clears the buddies' stored marks.
            if (this.showMarked) {
                this.showMarked = false;
                this.refresh();
            }
        }
    }
    
    // Asks for a Yahoo ID outside the list to send to
    private static void addByYahooId() {
        ChatInputScreen requestScreen;
        requestScreen =  new ChatInputScreen("Yahoo ID", 3);
        requestScreen.show();
    }
    
    // Method to send a message
    private synchronized void sendMessage() {
        if (visibleItems.size() <= 0) return;
        if (this.inConference) return;
        String text = "";
        Object item = visibleItems.elementAt(this.focusIndex);
        String[] names = null;
        if (this.showMarked) {
            Vector selectedNames = new Vector();
            int count = this.items.size();
            for (int i = 0; i < count; i++) {
                Widget widget = this.getItem(i);
                if (widget == null || !(widget instanceof IconItem)) continue;
                IconItem iconItem = (IconItem) widget;
                if (!iconItem.checked) {
                    continue;
                }
                // A comma separator is added only before the second and later names.
                if (selectedNames.size() > 0) {
                    text = new StringBuffer(String.valueOf(text)).append(", ").toString();
                }
                text = new StringBuffer(String.valueOf(text)).append(iconItem.text).toString();
                selectedNames.addElement(iconItem.text);
            }
            if (selectedNames.size() > 0) {
                names = new String[selectedNames.size()];
                selectedNames.copyInto(names);
            }
        } else if (item instanceof Buddy) {
            names = new String[1];
            names[0] = ((Buddy) item).name;
            text = names[0];
        } else if (item instanceof NamedItemList) {
            Vector groupItems = ((NamedItemList) item).copyItems();
            text = new StringBuffer("group ").append(((NamedItemList) item).name).toString();
            names = new String[groupItems.size()];
            int size = groupItems.size();
            for (int i = 0; i < size; i++) {
                Buddy buddy = (Buddy) groupItems.elementAt(i);
                names[i] = buddy.name;
            }
        }
        if (names != null && names.length > 0) {
            ChatInputScreen requestScreen;
            String title = new StringBuffer("Gửi đến ").append(text).toString();
            requestScreen =  new ChatInputScreen(title, text, names);
            requestScreen.show();
            if (this.showMarked) {
                this.showMarked = false;
                this.refresh();
            }
        }
    }
    
    // Method to show profile
    private void showProfile() {
        if (visibleItems.size() <= 0) return;
        String title = "";
        StringBuffer message = new StringBuffer();
        Object item = visibleItems.elementAt(this.focusIndex);
        if (item instanceof Buddy) {
            Buddy buddy = (Buddy) item;
            title = new StringBuffer("ID : ").append(buddy.name).toString();
            String status;
            // An empty custom status text falls back to the text ConnectionManager derives from
            // the numeric status code.
            if (FrameRenderer.isEmpty(status = buddy.statusText)) {
                status = ConnectionManager.statusText(buddy.statusCode);
            }
            message.append(new StringBuffer("Status : ").append(status).toString());
        } else if (item instanceof NamedItemList) {
            NamedItemList group = (NamedItemList) item;
            title = new StringBuffer("Tên nhóm : ").append(group.name).toString();
        }
        String dialogMessage = new StringBuffer(String.valueOf(title)).append("\n").append(message.toString()).toString();
        ConfirmDialog confirmDialog;
        confirmDialog = new ConfirmDialog(this, dialogMessage, null, ScreenCanvas.getCommand(1), this);
        this.display.setOverlay(confirmDialog);
    }
        
    // Method to remove from group
    private void removeFromGroup() {
        if (visibleItems.size() <= 0) return;
        Object item = visibleItems.elementAt(this.focusIndex);
        if (item instanceof Buddy) {
            String name = ((Buddy)item).name;
            for (int i = this.focusIndex; i >= 0; --i) {
                Object group = visibleItems.elementAt(i);
                if (!(group instanceof NamedItemList)) continue;
                String groupName = ((NamedItemList)group).name;
                try {
                    Yamee.connection.session.removeBuddy(name, groupName);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
            }
        } else if (item instanceof NamedItemList) {
            Vector groupItems = ((NamedItemList)item).copyItems();
            String groupName = ((NamedItemList)item).name;
            int size = groupItems.size();
            for (int i = 0; i < size; ++i) {
                Buddy buddy = (Buddy)groupItems.elementAt(i);
                try {
                    Yamee.connection.session.removeBuddy(buddy.name, groupName);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    // Method to start conference
    private void startConference() {
        int count = this.items.size();
        if (count <= 0) return;
        String subject = "Tham gia thao luan";
        Vector selectedNames = new Vector();
        for (int i = 0; i < count; ++i) {
            Widget widget = this.getItem(i);
            if (widget != null && widget instanceof ChatInput) {
                ChatInput subjectField = (ChatInput)widget;
                subject = subjectField.getText();
                continue;
            }
            if (widget == null || !(widget instanceof IconItem)) continue;
            IconItem iconItem = (IconItem)widget;
            if (!iconItem.checked) continue;
            selectedNames.addElement(iconItem.text);
        }
        // With no session or nobody checked the method returns and conference mode stays on.
        // Otherwise the invitations are sent, and conference mode is left even when sending
        // throws.
        if (Yamee.connection == null || Yamee.connection.session == null || selectedNames.size() <= 0) return; {
            String[] names = new String[selectedNames.size()];
            selectedNames.copyInto(names);
            try {
                Yamee.connection.session.inviteConference(names, subject);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (UiException e) {
                e.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            this.setConferenceMode(false);
        }
    }
    
    // Expands or collapses the group of the selected entry
    private void setSelectedChecked(boolean visible) {
        // The parameter is the new expanded state: true expands, false collapses.
        if (visibleItems.size() <= 0 || this.focusIndex < 0) return;
        int idx = this.focusIndex;
        int offset = this.inConference ? 4 : 0;
        if (this.inConference) {
            idx -= offset;
        }
        if (idx >= 0) {
            Object item = visibleItems.elementAt(idx);
            if (item instanceof Buddy) {
                // A buddy's group is the nearest header at or before its index. In conference mode
                // a header at visibleItems index 2 gives selectedIndex 6 once the four header rows
                // are added back.
                for (int i = idx; i >= 0; --i) {
                    Object group = visibleItems.elementAt(i);
                    if (!(group instanceof NamedItemList)) continue;
                    NamedItemList named = (NamedItemList)group;
                    this.selectedName = named.name;
                    // The list is rebuilt only when the state actually changes. selectedName is
                    // updated either way, so the next refresh focuses the group.
                    if (named.expanded != visible) {
                        named.expanded = visible;
                        this.selectedIndex = i + offset;
                        this.refresh();
                    }
                    return;
                }
            } else if (item instanceof NamedItemList) {
                this.selectedIndex = idx + offset;
                NamedItemList named = (NamedItemList)item;
                this.selectedName = named.name;
                if (named.expanded != visible) {
                    named.expanded = visible;
                    this.refresh();
                }
            }
        }
    }
    
    // Method to update selection information
    private void updateSelectionInfo() {
        try {
            if (this.focusIndex < 0) {
                this.display.setTitle("", "");
                return;
            }
            if (visibleItems.size() <= 0) return;
            if (this.inConference) return;
            Object item = visibleItems.elementAt(this.focusIndex);
            if (item instanceof Buddy) {
                Buddy buddy = (Buddy)item;
                String status;
                if (FrameRenderer.isEmpty(status = buddy.statusText)) {
                    status = ConnectionManager.statusText(buddy.statusCode);
                }
                this.selectedName = buddy.name;
                String title = new StringBuffer(String.valueOf(this.selectedName)).append(" :").toString();
                this.display.setTitle(title, status);
            } else {
                // Any entry that is not a Buddy is cast to NamedItemList, since refresh puts only
                // these two types into visibleItems.
                NamedItemList group = (NamedItemList)item;
                this.selectedName = group.name;
                this.display.setTitle("Nhóm :", this.selectedName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // Method to toggle offline nicks visibility
    private void toggleOffline() {
        // Bound to key 0. The title is updated after the rebuild because the focused entry may
        // have changed.
        this.showOffline = !this.showOffline;
        this.refresh();
        this.updateSelectionInfo();
    }
   
    private void toggleMarked() {
        // Marks are cleared on the rebuild, so every switch of marking starts with no buddy
        // checked.
        this.needsRefresh = true;
        this.showMarked = !this.showMarked;
        this.refresh();
    }

    // Các sự kiện của phiên (DispatchThread gọi).
    public final void onLogoff(Message who) {
        if (who.title == null) {
            Yamee.cancelReconnect();
            this.display.clearStack();
            ((LoginScreen)this.display.getScreen(0)).showMessage("Bạn đã bị đăng xuất", false);
            return;
        }
        this.onAwayStatus();
    }

    /**
     * Synchronized like refresh. Status changes and buddy additions and removals all route here:
     * the list is rebuilt, the title updated only when this screen is the current one, and the
     * display repainted.
     */
    public final synchronized void onAwayStatus() {
        this.refresh();
        if (this.display.currentScreen() == this) {
            this.updateTitle();
        }
        this.display.repaint();
    }

    /**
     * The message's title serves both as the conversation name and as the sender.
     */
    public final void onMessage(Message message) {
        Yamee.addMessage(message.title, message.title, "", message.getText(), null, true, false);
    }

    /**
     * New-mail notices show a dialog only when e-mail notification is enabled in the
     * configuration.
     */
    public final void onNewMail(MailNotice mail) {
        if (Yamee.config.email) {
            String text = new StringBuffer("Bạn có ").append(mail.count).append(" email mới").toString();
            this.display.setOverlay(new ConfirmDialog(this, text, null, ScreenCanvas.getCommand(1), this));
        }
    }

    /**
     * Buddy requests and conference invitations from the session go into the same pending queue.
     */
    public final void onNewContact(Message request) {
        this.addNickRequest(request);
    }

    public final void onConferenceInvite(ChatItem invite) {
        this.addInvite(invite);
    }

    /**
     * Joins, declines and departures each add a line to the conference's conversation through
     * conferenceNotice.
     */
    public final void onConferenceLogon(ChatItem item) {
        this.conferenceNotice(item, " đã tham gia thảo luận");
    }

    public final void onConferenceDecline(ChatItem item) {
        this.conferenceNotice(item, " không tham gia thảo luận");
    }

    public final void onConferenceLogoff(ChatItem item) {
        this.conferenceNotice(item, " đã rời thảo luận");
    }

    public final void onConferenceMessage(ChatItem item) {
        // getText gives the sender and detail gives the message text. The conversation name is
        // "Thảo luận:" plus the conference target's name.
        Yamee.addMessage(new StringBuffer("Thảo luận:").append(item.target.name).toString(), item.getText(), "", item.detail, item.target, true, false);
    }

    private void conferenceNotice(ChatItem item, String what) {
        // Appends the event wording to the sender's text and adds it to the conference
        // conversation with no sender.
        String text = new StringBuffer(String.valueOf(item.getText())).append(what).toString();
        Yamee.addMessage(new StringBuffer("Thảo luận:").append(item.target.name).toString(), "", "", text, item.target, true, false);
    }

    public final void onTypingNotice(TypingNotice notice) {
        if (notice.isTyping()) {
            // The typing notice is shown over whatever screen is current, with argument 6. When
            // typing stops, the notice is hidden.
            this.display.showMessage(new StringBuffer(String.valueOf(notice.title)).append(" đang gõ").toString(), this.display.currentScreen(), 6);
        } else {
            this.display.hideMessage(true);
        }
    }

    public final void onAddBuddy(WidgetGroup added) {
        this.onAwayStatus();
    }

    public final void onRemoveBuddy() {
        this.onAwayStatus();
    }

    public final void onRejectContact(Message refusal) {
        // A refusal of the user's buddy request is shown as a one-button dialog naming the person
        // who refused.
        String text = new StringBuffer(String.valueOf(refusal.getText())).append(" không cho bạn thêm nick").toString();
        this.display.setOverlay(new ConfirmDialog(this, text, null, ScreenCanvas.getCommand(1), this));
    }

    public final void onStatusUpdate(StatusItem error) {
        // Only the item's detail text is shown, in a one-button dialog.
        this.display.setOverlay(new ConfirmDialog(this, error.detail, null, ScreenCanvas.getCommand(1), this));
    }

    public final void onStatusChange(Message offline) {
        // The message goes to a conversation named "offline message", with the message's title as
        // sender.
        Yamee.addMessage("offline message", offline.title, "", offline.getText(), null, true, false);
    }

    public final void onBuddyInfo(Message buzz) {
        // Adds to the conversation named by the message title, with that title as sender, and
        // passes true as the flag.
        Yamee.addMessage(buzz.title, buzz.title, true);
    }

    /**
     * Runs logout, disconnect and close on a new thread, with a 100 ms pause after disconnect and
     * after close. Any exception is printed, and the caller never waits.
     */
    private void logout() {
        // Logout method
        Thread logoutThread;
        logoutThread= new Thread() {
            public final void run() {
                try {
                    Yamee.connection.session.logout();
                    Yamee.connection.session.disconnect();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {}
                    Yamee.connection.session.close();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {}
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // Started and not joined, so the login screen can appear before the session has closed.
        logoutThread.start();
    }
    
}
