package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The overlay box drawn over a screen: a title and an image (the smiley
 * sheet, with the selected 16x16 cell marked). While it is shown, the
 * owner's soft keys are this overlay's commands and go to its listener;
 * closing it gives the owner its own soft keys back.
 */
public class SmilePicker {

    /** The selected smiley: a cell of the sheet, 8 a row. */
    public static int selected = 0;

    public MessageScreen owner;
    public boolean visible;
    /** Top-left of the image (the smiley sheet) on the screen. */
    public int x;
    public int y;

    protected final String title;
    protected final Image image;
    protected final Command leftCommand;
    protected final Command rightCommand;
    protected final CommandListener listener;

    /** Box bounds on the screen. */
    protected int boxX;
    protected int boxY;
    protected int boxW;
    protected int boxH;

    // The owner's soft keys from before the overlay took them.
    private Menu savedLeftButton;
    private Menu savedRightButton;
    private Command savedLeftCommand;
    private Command savedRightCommand;
    private CommandListener savedListener;

    public SmilePicker(MessageScreen owner, String title, Image image,
                       Command leftCommand, Command rightCommand, CommandListener listener) {
        this.owner = owner;
        this.title = title;
        this.image = image;
        this.leftCommand = leftCommand;
        this.rightCommand = rightCommand;
        this.listener = listener;
        // Layout runs before show so x and y are set before the first paint.
        layoutSheet();
        show(true);
    }

    public String getName() {
        return title;
    }

    /** true shows the overlay and gives it the owner's soft keys; false closes it. */
    public void show(boolean show) {
        // The overlay on screen now, read before any change, so a same-owner replacement can be
        // detected and so closing only restores keys when this picker is still the one shown.
        SmilePicker current = ScreenCanvas.getOverlay();
        if (show) {
            // A second show(true) would save the picker's own commands as the owner's and lose the
            // real ones, so it does nothing.
            if (visible) {
                return;
            }
            // Saving the owner's keys here would capture the other overlay's commands. So its
            // saved keys are taken over, and it is marked hidden so that its own show(false)
            // returns early and restores nothing.
            if (current != null && current != this && current.owner == owner && current.visible) {
                // Replacing another overlay of the same owner: keep the keys it saved.
                savedLeftButton = current.savedLeftButton;
                savedRightButton = current.savedRightButton;
                savedLeftCommand = current.savedLeftCommand;
                savedRightCommand = current.savedRightCommand;
                savedListener = current.savedListener;
                current.visible = false;
            } else {
                savedLeftButton = owner.leftButton;
                savedRightButton = owner.rightButton;
                savedLeftCommand = owner.leftCommand;
                savedRightCommand = owner.rightCommand;
                savedListener = owner.commandListener;
            }
            visible = true;
            // The owner's menus are closed before their buttons are cleared, so none stays open
            // with no soft key to reach it.
            if (owner.leftButton != null) {
                owner.leftButton.close();
            }
            if (owner.rightButton != null) {
                owner.rightButton.close();
            }
            owner.setLeftButton(null);
            owner.setRightButton(null);
            owner.leftCommand = leftCommand;
            owner.rightCommand = rightCommand;
            owner.commandListener = listener;
        } else {
            if (!visible) {
                return;
            }
            visible = false;
            // If another overlay has since taken over, it holds the saved keys and restores them
            // itself; restoring here would undo its commands.
            if (current == this) {
                owner.display.setOverlay(null);
                owner.setLeftButton(savedLeftButton);
                owner.setRightButton(savedRightButton);
                owner.leftCommand = savedLeftCommand;
                owner.rightCommand = savedRightCommand;
                owner.commandListener = savedListener;
            }
        }
        owner.repaintNeeded = true;
        owner.display.needsRepaint = true;
    }

    /** Sizes the box around the title and the sheet, and centres it. */
    private void layoutSheet() {
        Font font = Fonts.getBoldFont();
        // With no image, the sheet is 8 cells of 16 pixels: 128 wide, with rows rounded up. For
        // example, 20 smileys give (20 + 7) / 8 = 3 rows, which is 48 pixels.
        int sheetW = image != null ? image.getWidth() : 128;
        int sheetH = image != null ? image.getHeight()
                : ((FrameRenderer.smileTable.length + 7) / 8) * 16;
        int titleH = font.getHeight() + 4;
        // 8 adds a 4-pixel margin on each side of the wider of the sheet and the title.
        boxW = Math.max(sheetW, GraphicsUtil.stringWidth(font, title)) + 8;
        boxH = titleH + sheetH + 8;
        centreBox();
        // The sheet is centred across the box and starts 4 pixels below the title bar.
        x = boxX + (boxW - sheetW) / 2;
        y = boxY + titleH + 4;
    }

    /** Centres the box in the area between the title bar and the soft keys. */
    protected final void centreBox() {
        int screenW = owner.display.getWidth();
        int top = Fonts.getPlainFont().getHeight() + 2;
        int bottom = owner.display.getHeight() - Menu2.getBarAreaHeight();
        boxX = (screenW - boxW) / 2;
        boxY = top + (bottom - top - boxH) / 2;
        // A box taller than the free area is pinned under the title bar and runs past the soft
        // keys instead of above the top.
        if (boxY < top) {
            boxY = top;
        }
    }

    /** Draws the frame and the box's title, returns the y below the title bar. */
    protected final int paintBox(Graphics g, String heading) {
        g.setColor(Settings.panelColor);
        g.fillRect(boxX, boxY, boxW, boxH);
        int contentY = boxY;
        if (heading != null) {
            Font font = Fonts.getBoldFont();
            int titleH = font.getHeight() + 4;
            FrameRenderer.drawFrame(g, Settings.textColor, Settings.shadowColor, boxX, boxY, boxW, titleH);
            g.setFont(font);
            GraphicsUtil.drawOutlinedText(g, GraphicsUtil.ellipsize(heading, font, boxW - 4),
                    Settings.backColor, Settings.highlightColor, boxX + boxW / 2, boxY + 2, Graphics.TOP | Graphics.HCENTER);
            contentY += titleH;
        }
        g.setColor(Settings.headerColor);
        // drawRect covers width + 1 pixels, so boxW - 1 outlines exactly the filled box.
        g.drawRect(boxX, boxY, boxW - 1, boxH - 1);
        GraphicsUtil.drawCorners(g, Settings.panelColor, boxX, boxX + boxW - 1, boxY, boxY + boxH - 1);
        return contentY;
    }

    public void paintOverlay(Graphics g) {
        paintBox(g, title);
        if (image != null) {
            g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
        }
        // Cell n is at column n % 8 and row n / 8. For example, cell 9 is at (x + 16, y + 16).
        int cx = x + (selected % 8) * 16;
        int cy = y + (selected / 8) * 16;
        g.setColor(0xFF0000);
        // Two nested outlines, 16 and 14 pixels across, make a 2-pixel marker inside the cell.
        g.drawRect(cx, cy, 15, 15);
        g.drawRect(cx + 1, cy + 1, 13, 13);
    }
}
