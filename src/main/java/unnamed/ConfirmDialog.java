package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An overlay box with a wrapped message instead of an image; its soft keys
 * (leftCommand may be null) go to the listener like the SmilePicker's.
 */
public class ConfirmDialog extends SmilePicker {

    private String[] lines;

    public ConfirmDialog(MessageScreen owner, String message,
                         Command leftCommand, Command rightCommand, CommandListener listener) {
        super(owner, message, null, leftCommand, rightCommand, listener);
        layoutMessage();
    }

    private void layoutMessage() {
        Font font = Fonts.getPlainFont();
        int screenW = owner.display.getWidth();
        // The box keeps 8 px on each side, and the text another 5 px inside. Example: on a 176 px
        // screen the box is 160 px and the text wraps at 150 px.
        boxW = screenW - 16;
        lines = GraphicsUtil.wrapText(font, title, boxW - 10);
        // One font line per wrapped line, plus 5 px padding top and bottom.
        boxH = lines.length * font.getHeight() + 10;
        centreBox();
        // Set after centreBox, because the text origin depends on boxX and boxY.
        x = boxX + 5;
        y = boxY + 5;
    }

    public void paintOverlay(Graphics g) {
        paintBox(g, null);
        Font font = Fonts.getPlainFont();
        g.setFont(font);
        g.setColor(Settings.disabledColor);
        for (int i = 0; i < lines.length; i++) {
            GraphicsUtil.drawText(g, lines[i], x, y + i * font.getHeight());
        }
    }
}
