/*
 * Full-screen MIDP canvas that hosts a fixed set of numbered screens, keeps a stack of screen ids
 * for navigation, and sends key and pointer input to the screen on top. Screens live in a static
 * array and are built on first use; a screen can be released only while its id is not on the
 * stack. paint draws the scrolling title strip, the header, the content, the soft keys and the
 * footer, then the temporary message box and the overlay. Further repaints come from EventWorker
 * calling scrollBy and from MessageTimer calling advanceMessageDots. While the static paused flag
 * is true, only a splash image is painted and all key input is ignored.
 */
package unnamed;

import java.io.IOException;
import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Yamee;

public final class ScreenCanvas extends Canvas {
    /**
     * Indexed by screen id 0..8 and filled by createScreen through getScreen; being static, it is
     * shared by every canvas instance.
     */
    public static MessageScreen[] screens = new MessageScreen[9];
    /**
     * Lazily filled by getCommand; slots that were never requested stay null, and removeCommands
     * skips them.
     */
    private static Command[] commands = new Command[11];
    /**
     * Painted only when it is visible and its owner is the screen now on top.
     */
    private static SmilePicker overlay;

    private Stack screenStack;
    private String messageText;
    private boolean messageDirty;
    private int dotPhase;
    private MessageTimer messageTimer;
    /**
     * Time of the most recent keyPressed or handleKey; keyRepeated measures its 850 ms and 80 ms
     * delays from this value.
     */
    private long scrollEndTime;
    public boolean needsRepaint;
    private EventWorker eventWorker;
    private int textX;
    private boolean scrollTextDirty;
    /**
     * paint sets this to 140 ms while a busy WaitScreen is on top, and to 80 ms in every other
     * case.
     */
    public long repaintInterval;
    /**
     * Time of the last forced full repaint, used by the 400 ms rule in paint.
     */
    private long startTime;
    /**
     * Starts at 0, so the first scrollBy call already refreshes the footer text; after that it
     * refreshes once every 60 s.
     */
    private long scrollStartTime;
    /**
     * When true, the next paint reloads cachedText from FrameRenderer.footerText and runs a full
     * redraw.
     */
    private boolean stampScrollText;
    public boolean forcePaint;
    private String cachedText;
    private StringBuffer scrollBuffer;
    /**
     * Set when a held digit was typed from keyRepeated, so that keyReleased does not handle the
     * same key a second time.
     */
    private boolean keyDown;
    /**
     * Starts true, so the canvas shows the splash screen until some other code clears the flag.
     */
    public static boolean paused = true;

    public ScreenCanvas() {
        repaintInterval = 80L;
        startTime = 0L;
        stampScrollText = true;
        forcePaint = false;
        cachedText = FrameRenderer.footerText();
        scrollBuffer = new StringBuffer();
        keyDown = false;

        setFullScreenMode(true);
        screenStack = new Stack();
        messageText = EMPTY;
        // Phase 2 gives three dots (2 % 3), so a new message first appears as "...".
        dotPhase = 2;
        messageTimer = null;
        // The worker is started only after the other fields are set, because it calls back into
        // this canvas.
        eventWorker = new EventWorker(this);
        eventWorker.start();
        // Forces a full redraw on the first paint after the canvas is unpaused.
        needsRepaint = true;
    }

    public final void setTitle(String s, String s1) {
        // Compares the concatenated pair with the last one stored; for example, calling
        // setTitle("A","B") twice makes the second call a no-op. A null part becomes the text
        // "null" in this comparison.
        if(!scrollBuffer.toString().equals((new StringBuffer(String.valueOf(s))).append(s1).toString())) {
            eventWorker.setText(s, s1);
            // A new title restarts the scroll 5 px from the left edge.
            resetScroll();
            scrollBuffer.setLength(0);
            scrollBuffer.append(s);
            scrollBuffer.append(s1);
        }
    }

    public final void keyRepeated(int i) {
        if(ScreenCanvas.paused) {
            return;
        }
        try {
            int j = KeyCodes.mapKeyToAction(this, i);
            // A held digit types its raw key code as a character, but only after 850 ms have
            // passed since the last press. After that, keyDown stops keyReleased from handling it
            // again.
            if(KeyCodes.isDigit(i) && !KeyCodes.enterSeen && !keyDown) {
                if(System.currentTimeMillis() >= scrollEndTime + 850L) {
                    MessageScreen basechatcanvas = currentScreen();
                    // A ChatScreen2 takes the character directly; any other screen takes it only
                    // when its focused content is a ChatInput.
                    if(basechatcanvas instanceof ChatScreen2)
                        ((ChatScreen2)basechatcanvas).typeChar((char)i);
                    else
                    if((basechatcanvas.getFocusedContent() instanceof ChatInput))
                        ((ChatInput)basechatcanvas.getFocusedContent()).typeChar((char)i);
                    repaint();
                    keyDown = true;
                } else {
                    return;
                }
            } else
            if(j == UP || j == DOWN || j == LEFT || j == RIGHT || i == KeyCodes.clearKey) {
                if(System.currentTimeMillis() >= scrollEndTime + 80L) {
                    keyPressed(i);
                    return;
                }
            } else {
                return;
            }
            return;
        }catch(OutOfMemoryError ex){
            FrameRenderer.collectGarbage();
        }catch(Throwable ex) {
        }
    }

    public final void keyReleased(int i)
    {
        if(ScreenCanvas.paused)
            return;
        try
        {
            // Digits and special keys are acted on at release, not at press. If such a key was
            // already consumed by a repeat, only the flag is cleared.
            if((!KeyCodes.isDigit(i) && !FrameRenderer.isSpecialKey(i)) || keyDown)
            {
                keyDown = false;
                return;
            }
            handleKey(i);
            keyDown = false;
        }
        catch(OutOfMemoryError _ex)
        {
            FrameRenderer.collectGarbage();
        }
    }

    public final void keyPressed(int i)
    {
        if(ScreenCanvas.paused)
            return;
        // Stamped before anything else so that keyRepeated's delays count from this press.
        scrollEndTime = System.currentTimeMillis();
        KeyCodes.onKeyPressed(this, i);
        try
        {
            // Digits and special keys wait for keyReleased, so that holding one can turn into
            // typed input in keyRepeated.
            if(KeyCodes.isDigit(i) || FrameRenderer.isSpecialKey(i))
            {
                return;
            }
            handleKey(i);
        }
        catch(OutOfMemoryError _ex)
        {
            FrameRenderer.collectGarbage();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void sizeChanged(int i, int j) {
        synchronized(this) {
            repaint();
        }
    }

    public final void paint(Graphics g) {
        if(ScreenCanvas.paused) {
            paintSplash(g);
            return;
        }
        // Drops the splash image once the canvas has left the paused state.
        imgBg = null;
        MessageScreen basechatcanvas;
        if((basechatcanvas = currentScreen()) == null) {
            return;
        }
        try {
            int padding = getTitleBarHeight();
            // Forces a full redraw every 400 ms, except on a ContactList that is not in a
            // conference; RIM platforms are forced regardless.
            if(System.currentTimeMillis() - startTime >= 400L && (!(basechatcanvas instanceof ContactList) || ((ContactList)basechatcanvas).inConference || KeyCodes.rimPlatform)) {
                startTime = System.currentTimeMillis();
                needsRepaint = true;
            }

            // The full redraw runs only when some flag asks for it; other paints refresh only the
            // message box and the scroll strip, if those are dirty.
            if(needsRepaint || basechatcanvas.repaintNeeded || stampScrollText || forcePaint || KeyCodes.rimPlatform)
            {
                if(stampScrollText)
                {
                    cachedText = FrameRenderer.footerText();
                    stampScrollText = false;
                }
                if(forcePaint)
                {
                    basechatcanvas.repaintNeeded = true;
                    forcePaint = false;
                }

                int reservH = 0;
                   // Screens with a null text get no header, and reservH stays 0.
                   if(basechatcanvas.text != null) {
                    reservH = getHeaderHeight();
                    int values;
                    FrameRenderer.drawFrame(g, Settings.textColor, Settings.shadowColor, 0, padding, values = super.getWidth(), reservH);
                    g.setColor(Settings.linkColor);
                    g.drawLine(0, padding, values, padding);
                    g.setColor(Settings.selectionColor);
                    g.drawLine(0, (padding + reservH) - 1, values, (padding + reservH) - 1);
                    g.setFont(MessageScreen.defaultFont());
                    g.setColor(Settings.backColor);
                    basechatcanvas.paintTitle(g, 0, padding, values, reservH);
                }
                int i1 = basechatcanvas.scrollY;
                // Example: height 320, bar area 30, header 20, scrollY 0 and title bar 14 give 256
                // px of content starting at y=34.
                int contentH = (super.getHeight() - Menu2.getBarAreaHeight()) - reservH - i1 - padding;
                basechatcanvas.paintIn(g, 0, padding + reservH + i1, super.getWidth(), contentH);
                basechatcanvas.paintSoftKeys(g);
                // A busy WaitScreen stays marked for redraw and uses the slower 140 ms interval,
                // so it keeps animating.
                if(basechatcanvas instanceof WaitScreen)
                {
                    if(!((WaitScreen)basechatcanvas).busy)
                    {
                        basechatcanvas.repaintNeeded = false;
                        repaintInterval = 80L;
                    } else
                    {
                        basechatcanvas.repaintNeeded = true;
                        repaintInterval = 140L;
                    }
                } else
                {
                    basechatcanvas.repaintNeeded = false;
                    repaintInterval = 80L;
                }
                g.setFont(Fonts.getPlainFont());
                // The footer is centred and placed 3 px below the top of the bottom bar.
                GraphicsUtil.drawOutlinedText(g, cachedText, Settings.backColor, Settings.highlightColor, super.getWidth() / 2, (super.getHeight() - Menu2.getBarHeight()) + 3, Graphics.TOP | Graphics.HCENTER);
            }
            // These are drawn after the content so they stay on top of it. The scroll text fills
            // the title strip from y=0 down to the title bar height.
            paintMessage(g);
            paintScrollText(g, 0, padding);
            if(overlay != null && overlay.visible && overlay.owner == basechatcanvas) {
                overlay.paintOverlay(g);
            }
        }catch(OutOfMemoryError error){
            FrameRenderer.collectGarbage();
        }
        catch(Exception exception){
            exception.printStackTrace();
        }
        // Cleared after the try block, so it is reset even when painting threw an exception that
        // was caught.
        needsRepaint = false;
    }
    public final MessageScreen currentScreen() {
        return getScreen(currentScreenId());
    }

    public final int currentScreenId() {
        int j;
        try {
            j = ((Integer)screenStack.peek()).intValue();
        } catch(EmptyStackException emptystackexception) {
            // An empty stack falls back to id 1, the contact list.
            j = 1;
        }
        return j;
    }

    public final MessageScreen getScreen(int i) {
        // Ids at or beyond the array length return null instead of creating a screen.
        if(i >= screens.length) {
            return null;
        }
        if(screens[i] == null) {
            createScreen(i);
        }
        return screens[i];
    }

    /**
     * Does nothing when no overlay has been set.
     */
    public final void updateOverlay(boolean flag) {
        if(overlay != null) {
            overlay.show(flag);
            needsRepaint = true;
            repaint();
        }
    }

    public static SmilePicker getOverlay() {
        return overlay;
    }

    public final void setOverlay(SmilePicker p) {
        overlay = p;
        repaint();
    }

    public final void removeCommands() {
        for(int i = 0; i < commands.length; i++) {
            Command command;
            if((command = commands[i]) != null) {
                removeCommand(command);
            }
        }

    }

    /**
     * Push chat screen ke stack navigasi.
     */
    public final void pushScreen(int screenId, boolean showDisplay) {
        synchronized(screenStack) {
            // If the id is already on the stack, everything from its first occurrence upward is
            // removed, so it moves to the top. Example: [1,5,3] plus pushScreen(5) becomes [1],
            // then [1,5].
            for(int i = 0; i < screenStack.size(); i++) {
                if(((Integer)screenStack.elementAt(i)).intValue() == screenId) {
                    while(screenStack.size() > i) {
                        screenStack.removeElementAt(i);
                    }
                }
            }

            screenStack.push(new Integer(screenId));
        }
        MessageScreen basechatcanvas;
        (basechatcanvas = getScreen(screenId)).refresh();
        basechatcanvas.showTitle();
        // A message box owned by another screen is stopped, but its text is kept.
        if(messageTimer != null && messageTimer.owner != basechatcanvas) {
            hideMessage(false);
        }
        if(showDisplay) {
            Yamee.getDisplay().setCurrent(this);
        }
        repaint();
    }

    public final void pushScreen(int i) {
        pushScreen(i, true);
    }

    public final void setListener(MessageScreen basechatcanvas) {
        // The screen is made its own command listener and is also registered as the canvas
        // listener.
        basechatcanvas.commandListener = basechatcanvas;
        super.setCommandListener(basechatcanvas);
    }

    private static void createScreen(int i) {
        switch(i)
        {
        default:
            break;
        case 0:
            screens[i] = new LoginScreen();
            break;

        case 1:
            screens[i] = new ContactList("Danh sách");
            break;

        case 2:
            screens[i] = new SettingsForm();
            break;

        case 3:
            // Id 3 takes the current conversation from Yamee instead of creating a new instance.
            screens[i] = Yamee.getCurrentConversation();
            break;

        case 4:
            screens[i] = new AddContactScreen();
            break;

        case 5:
            screens[i] = new ChatScreen();
            break;

        case 6:
            screens[i] = new StatusChooser();
            break;

        case 7:
            screens[i] = new WaitScreen("Làm ơn đợi");
            break;

        case 8:
            screens[i] = new HelpScreen();
            break;
        }
    }

    /**
     * Once the stack is cleared, currentScreenId falls back to id 1.
     */
    public final void clearStack() {
        screenStack.removeAllElements();
    }

    /**
     * Screens whose ids are on the stack survive; releaseScreen skips them.
     */
    public final void releaseAll() {
        for(int i = 0; i < screens.length; i++) {
            releaseScreen(i);
        }
        System.gc();
    }

    /**
     * Releases every screen except the current one. Pushing it again refreshes it and, through
     * pushScreen, leaves it on the stack as the top entry.
     */
    public final void releaseInactive() {
        System.gc();
        int j = currentScreenId();
        for(int i = 0; i < screens.length; i++) {

            if(j == i) {
                continue;
            }
            releaseScreen(i);
        }

        System.gc();
        pushScreen(j);
    }

    private static boolean isLoaded(int i) {
        if(i < 0 || i >= screens.length) {
            return false;
        }
        if(screens[i] != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only loaded screens whose ids are not on the stack are nulled out; getScreen will rebuild
     * them on the next use.
     */
    private void releaseScreen(int i) {
        if(isLoaded(i)) {
            if(isInStack(i)) {
                return;
            }
            screens[i] = null;
        }
    }

    private boolean isInStack(int i) {
        // Stack.search returns a 1-based position or -1, and Integer equality compares by value.
        if(screenStack.search(new Integer(i)) > -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pop screen teratas dari stack navigasi.
     */
    public final void popScreen() {
        int top = 1;
        try {
            // Popping an empty stack is ignored.
            screenStack.pop();
        } catch(EmptyStackException e) {
            // stack kosong, fallback ke contact list
        }
        try {
            top = ((Integer)screenStack.peek()).intValue();
        } catch(EmptyStackException e) {
            // fallback ke contact list (id 1)
        }
        // pushScreen sees that top is already on the stack and puts it back in place, so [1,5,3]
        // becomes [1,5], and screen 5 is refreshed and shown. An empty stack pushes id 1.
        pushScreen(top);
    }

    private int getHeaderHeight() {
        MessageScreen basechatcanvas = currentScreen();
        // A null screen is passed on as a null text.
        return MessageScreen.reservedWidth(basechatcanvas != null ? basechatcanvas.text : null);
    }

    private int getTitleBarHeight() {
        int padding = 0;
        if(eventWorker != null) {
            // The strip is one plain-font line plus 2 px, and it is 0 when there is no worker.
            padding = Fonts.getPlainFont().getHeight() + 2;
        }
        return padding;
    }

    private void paintMessage(Graphics g) {
        // Drawn only while the timer exists and the text is non-empty, and only on a paint that is
        // full, dirty or on RIM.
        if((needsRepaint || messageDirty || KeyCodes.rimPlatform) && !FrameRenderer.isEmpty(messageText) && messageTimer != null) {

            Font font = Fonts.getPlainFont();
            int padding = font.getHeight() / 2;
            // The width of "..." is reserved, so the box width stays the same while the dots cycle
            // between one and three.
            int maxWidth = (super.getWidth() - padding * 2) - GraphicsUtil.stringWidth(font, "...");
            String text = GraphicsUtil.fitPrefix(messageText, font, maxWidth);
            int boxWidth = GraphicsUtil.stringWidth(font, (new StringBuffer(String.valueOf(text))).append("...").toString()) + padding * 2;

            // The phase mod 3 picks the dots: 0 gives ".", 1 gives "..", 2 gives "...".
            switch(dotPhase % 3) {
            default:
                break;

            case 0:
                text = (new StringBuffer(String.valueOf(text))).append(".").toString();
                break;

            case 1:
                text = (new StringBuffer(String.valueOf(text))).append("..").toString();
                break;

            case 2:
                text = (new StringBuffer(String.valueOf(text))).append("...").toString();
                break;

            }
            int boxHeight = font.getHeight() + 4;
            // The box is aligned to the right edge with 1 px to spare, and sits one box height
            // below the header.
            int boxX = (super.getWidth() - boxWidth) - 1;
            int boxY = getHeaderHeight() + 1 + boxHeight;

            g.setFont(font);
            int arcSize = FrameRenderer.cornerArc(font);
            g.setColor(7104873);
            // Three filled shapes are layered: one shifted by 1 px, an outer one, and an inner one
            // inset by 1 px on each side.
            g.fillRoundRect(boxX + 1, boxY + 1, boxWidth, boxHeight, arcSize, arcSize);
            g.setColor(5673456);
            g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, arcSize, arcSize);
            g.setColor(16711422);
            g.fillRoundRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2, arcSize, arcSize);
            g.setColor(0);
            GraphicsUtil.drawText(g, text, boxX + padding, boxY + 2);
            messageDirty = false;
        }

    }

    public final int getContentHeight() {
        // Screen height minus the bar area, the title bar, the bar height and one more pixel.
        return (((super.getHeight() - Menu2.getBarAreaHeight()) - getTitleBarHeight()) - Menu2.getBarHeight()) - 1;
    }

    private void paintScrollText(Graphics g, int pad, int height) {
        if((needsRepaint || scrollTextDirty || KeyCodes.rimPlatform) && eventWorker.segments != null) {
            int i = textX;
            int j = super.getWidth();
            g.setFont(Fonts.getPlainFont());
            g.setColor(Settings.errorColor);
            // The strip is cleared before the parts are drawn, so parts from the previous frame do
            // not remain.
            g.fillRect(0, pad, j, height);
            Vector vector = eventWorker.segments;
            int j1 = vector.size();
            // Lines stop once x passes the right edge, but each line that has started is walked to
            // its end.
            for(int k = 0; k < j1 && i < j; k++) {
                Object[] line = (Object[])vector.elementAt(k);
                int l1 = line != null ? line.length : 0;

                for(int i2 = 0; i2 < l1; i2++) {
                    // each part is { (width << 16) | color index, text }
                    Object[] part = (Object[])line[i2];
                    int k2 = ((Integer)part[0]).intValue();
                    // The high 16 bits hold the part width and the low 12 bits hold a palette
                    // index. For example, 0x00280005 gives width 40 and index 5.
                    int l = k2 >> 16;
                    // Parts lying wholly left of x=0 are skipped, but x still advances by their
                    // width.
                    if(i + l > 0) {
                        g.setColor(FrameRenderer.paletteColor(k2 & 0xfff));
                        GraphicsUtil.drawText(g, part[1].toString(), i, pad);
                    }
                    i += l;
                }

            }

            scrollTextDirty = false;
        }
    }

    private final void setMessage(String s) {
        messageText = s;
        repaint();
    }

    /**
     * Show temporary message overlay on screen.
     */
    public final void showMessage(String text, Menu2 owner, int durationSeconds) {
        // Ignored while the canvas is not on display.
        if(!super.isShown()) {
            return;
        }
        setMessage(text);
        // A running timer is reused, so in that case its owner and duration stay as they were and
        // only the text changes.
        if(messageTimer == null || (messageTimer != null && messageTimer.finished)) {
            messageTimer = new MessageTimer(this, owner, durationSeconds * 1000);
            messageTimer.start();
        }
        // Each new message restarts at three dots.
        dotPhase = 2;
    }

    public final void hideMessage(boolean flag) {
        if(messageTimer != null) {
            messageTimer.cancel();
        }
        messageTimer = null;
        // With false, the timer stops but the text stays; paintMessage then skips it because there
        // is no timer.
        if(flag) {
            setMessage(null);
        }
    }

    public final void advanceMessageDots() {
        // Moving on from the three-dot phase also requests a full repaint.
        if(dotPhase == 2) {
            needsRepaint = true;
        }
        dotPhase++;
        messageDirty = true;
        repaint();
    }

    private void resetScroll() {
        textX = 5;
    }

    public final void centerScroll() {
        textX = super.getWidth() / 2;
    }

    /**
     * Moves the text 3 px left when flag is set. Once its end (textX + i) reaches 0, it wraps to
     * the right edge: with width 240 and i=300, textX=-300 becomes 239.
     */
    public final void scrollBy(int i, boolean flag) {
        if(flag) {
            textX -= 3;
        }
        if(textX + i <= 0) {
            textX = super.getWidth() - 1;
        }
        scrollTextDirty = true;
        if(System.currentTimeMillis() - scrollStartTime >= 60000L) {
            stampScrollText = true;
            scrollStartTime = System.currentTimeMillis();
        }
        repaint();
    }

    private void handleKey(int i) {
        // Also stamps the time here, because handleKey is reached from keyReleased as well as from
        // keyPressed.
        scrollEndTime = System.currentTimeMillis();
        MessageScreen basechatcanvas;
        if((basechatcanvas = currentScreen()) == null) {
            return;
        }
        // Back closes an open menu first; with no menu open, it sends the Back command to the
        // screen with a null displayable.
        if(i == KeyCodes.backKey) {
            if(basechatcanvas.isButtonPressed()) {
                basechatcanvas.closeMenus();
                repaint();
                return;
            }
            basechatcanvas.commandAction(getCommand(1), null);
            return;
        }
        KeyCodes.mapKeyToAction(this, i);
        basechatcanvas.processKey(i);
        repaint();
    }

    public final void pointerReleased(int i, int j) {
        try {
            // Only pointer release is acted on; press and drag are empty handlers.
            if(!super.hasPointerEvents()) {
                return;
            }
            handlePointer(i, j);
        }
        catch(OutOfMemoryError _ex)
        {
            FrameRenderer.collectGarbage();
        }
        catch(Throwable t)
        {
        }
    }

    public final void pointerPressed(int i, int j)
    {
    }

    public final void pointerDragged(int i, int j)
    {
    }

    private void handlePointer(int pointerX, int pointerY) {
        MessageScreen screen = currentScreen();

        Menu dlgLeft = screen.leftButton;
        Menu dlgRight = screen.rightButton;

        boolean menuTouched = false;
        // Taps in the bottom bar act as soft keys: left of leftSoftKeyEnd, right from
        // rightSoftKeyStart, and between them they close menus.
        if(pointerY > super.getHeight() - Menu2.getBarAreaHeight()) {
            // Soft key area
            if(pointerX <= screen.leftSoftKeyEnd) {
                keyPressed(KeyCodes.softKey1);
            } else if(pointerX >= screen.rightSoftKeyStart) {
                keyPressed(KeyCodes.softKey2);
            } else {
                screen.closeMenus();
            }
            menuTouched = true;
        } else if(dlgRight != null && dlgRight.active) {
            // An open menu takes the tap with y shifted up by the title bar and the bar area
            // heights; the right menu is checked before the left.
            dlgRight.handlePointer(pointerX, pointerY - getTitleBarHeight() - Menu2.getBarAreaHeight());
            menuTouched = true;
        } else if(dlgLeft != null && dlgLeft.active) {
            dlgLeft.handlePointer(pointerX, pointerY - getTitleBarHeight() - Menu2.getBarAreaHeight());
            menuTouched = true;
        }

        if(!menuTouched) {
            if(screen instanceof ChatScreen2) {
                ChatScreen2 chat = (ChatScreen2)screen;
                if(chat.isPickingSmile()) {
                    screen.handlePointer(pointerX, pointerY);
                } else if(getOverlay() == null) {
                    // In a chat, a tap in the top band switches conversation. With
                    // rightSoftKeyStart 160, x<80 selects the previous one, x>240 the next, and
                    // taps in between do nothing.
                    if(pointerY <= getTitleBarHeight() + Menu2.getBarAreaHeight()) {
                        if(pointerX < screen.rightSoftKeyStart / 2) {
                            int prev = Yamee.currentIndex - 1;
                            Yamee.selectConversation(prev);
                        } else if(pointerX > screen.rightSoftKeyStart + screen.rightSoftKeyStart / 2) {
                            int next = Yamee.currentIndex + 1;
                            Yamee.selectConversation(next);
                        }
                    } else {
                        // Content taps are shifted by the header and the title bar so that y
                        // starts at the screen's own content.
                        screen.handlePointer(pointerX, pointerY - MessageScreen.reservedWidth(screen.text) - getTitleBarHeight());
                    }
                }
            } else if(getOverlay() == null) {
                screen.handlePointer(pointerX, pointerY - MessageScreen.reservedWidth(screen.text) - getTitleBarHeight());
            }
        }
        // Every tap marks the screen for a full redraw.
        screen.repaintNeeded = true;
        repaint();
    }

    public static final Command getCommand(int i) {
        if(i < 0 || i > 11) {
            return null;
        }
        // Commands are created once per id and cached; ids 1 and 10 are BACK type, id 2 is CANCEL
        // and id 3 is EXIT.
        if(commands[i] == null) {
            switch(i) {
            case 0:
                commands[i] = new Command("Lựa chọn", Command.OK, 1);
                break;

            case 1:
                commands[i] = new Command("Lùi", Command.BACK, 2);
                break;

            case 5:
                commands[i] = new Command("Đăng nhập", Command.OK, 2);
                break;

            case 2:
                commands[i] = new Command("Hủy", Command.CANCEL, 2);
                break;

            case 9:
                commands[i] = new Command("Chọn", Command.OK, 2);
                break;

            case 10:
                commands[i] = new Command("Xóa", Command.BACK, 2);
                break;

            case 6:
                commands[i] = new Command("Cho phép", Command.OK, 2);
                break;

            case 7:
                commands[i] = new Command("Không cho", Command.OK, 2);
                break;

            case 8:
                commands[i] = new Command("Xóa", Command.OK, 2);
                break;

            case 3:
                commands[i] = new Command("Thoát", Command.EXIT, 2);
                break;

            case 4:
                commands[i] = new Command("OK", Command.OK, 2);
                break;
            }
        }
        return commands[i];
    }

    public final void hideNotify() {
        MessageScreen basechatcanvas;
        if((basechatcanvas = currentScreen()) == null) {
            return;
        } else {
            // Marks the screen so that it is fully redrawn when the canvas is shown again.
            basechatcanvas.repaintNeeded = true;
            return;
        }
    }

    public final void showNotify() {
        Yamee.active = true;
    }

    private void paintSplash(Graphics g) {
        try {
            // The image is loaded only once, from the application resources. If loading fails,
            // only the background fill is drawn.
            if(imgBg == null)
                imgBg = Image.createImage("/ff.png");
        }
        catch(IOException ioexception) { ioexception.printStackTrace(); }
        g.setColor(16711422);
        g.fillRect(0, 0, super.getWidth(), super.getHeight());
        if(imgBg != null)
            g.drawImage(imgBg, super.getWidth() / 2, super.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * The splash image; paint sets it to null once the canvas is unpaused.
     */
    private Image imgBg;
    /**
     * Initial message text; FrameRenderer.isEmpty decides whether the box is drawn.
     */
    private static final String EMPTY = "";
}
