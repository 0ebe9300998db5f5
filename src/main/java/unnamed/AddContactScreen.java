package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import main.Yamee;

/**
 * Screen 4, "Thêm nick": a Yahoo ID and a group; OK adds the buddy to
 * that group, Lùi goes back without adding.
 */
public final class AddContactScreen extends MessageScreen {

    private ChatInput idField;
    private ChatInput groupField;
    private TextItem infoLabel;
    /** The add request being answered, or null for a fresh add. */
    private Message request;

    public AddContactScreen() {
        super("Th\u00eam nick");
        ((Menu2) this).rowGap = 4;
        ((Menu2) this).commandListener = this;
        ((Menu2) this).leftCommand = ScreenCanvas.getCommand(4);
        ((Menu2) this).rightCommand = ScreenCanvas.getCommand(1);
        setup(null);
    }

    /**
     * Builds the fields.
     * @param request null for a fresh add, else an add request whose
     *                getText() is the requester's Yahoo ID
     */
    public final void setup(Message request) {
        this.request = request;
        ((Menu2) this).clear();
        handleClick(((Displayable) ((Menu2) this).display).getWidth(), 5);
        int inputWidth = ((((Displayable) ((Menu2) this).display).getWidth() - GaugePainter.getStepCount()) - 5);
        Font labelFont = Fonts.getPlainFont();
        String lbl1 = "Yahoo ID : ";
        String lbl2 = "Nh\u00f3m : ";
        int lbl1w = GraphicsUtil.stringWidth(labelFont, lbl1);
        int lbl2w = GraphicsUtil.stringWidth(labelFont, lbl2);
        int labelWidth = Math.max(lbl1w, lbl2w);
        int actualLabelWidth = Math.min(labelWidth, inputWidth);
        boolean stackedLayout = actualLabelWidth > (((Menu2) this).width * 6) / 10;
        int fieldWidth = (!stackedLayout) ? actualLabelWidth + 4 : 0;
        int fieldWidth2 = inputWidth - fieldWidth;
        byte fieldInsets = (byte) (stackedLayout ? 2 : 4);
        int labelAlign = stackedLayout ? 4 : 8;

        if (request != null) {
            TextItem askLabel = new TextItem(new StringBuffer(String.valueOf(request.getText()))
                    .append(" mu\u1ed1n th\u00eam b\u1ea1n v\u00e0o danh s\u00e1ch. Th\u00eam l\u1ea1i nick n\u00e0y?").toString(),
                    ((Menu2) this).width - GaugePainter.getStepCount() - 7);
            askLabel.selectable = false;
            ((Menu2) this).appendItem(askLabel);
            handleClick(((Displayable) ((Menu2) this).display).getWidth(), 5);
        }

        TextItem idLabel = new TextItem(GraphicsUtil.ellipsizeWithSuffix(lbl1, labelFont, actualLabelWidth + 1, ":"), labelFont);
        idLabel.fixedWidth = actualLabelWidth;
        idLabel.alignment = labelAlign;
        ((Menu2) this).appendItem(idLabel);
        idField = new ChatInput(this, 1, fieldWidth2, lbl1.substring(0, lbl1.length() - 1), ((Menu2) this).display, Yamee.getDisplay());
        idField.configure(false, this);
        idField.setInputMode(0, false);
        if (request != null && request.getText() != null) {
            idField.setText2(request.getText());
        }
        idField.refresh();
        ((Menu2) this).addItem(idField, fieldInsets);

        TextItem groupLabel = new TextItem(GraphicsUtil.ellipsizeWithSuffix(lbl2, labelFont, actualLabelWidth + 1, ":"), labelFont);
        groupLabel.fixedWidth = actualLabelWidth;
        groupLabel.alignment = labelAlign;
        ((Menu2) this).appendItem(groupLabel);
        groupField = new ChatInput(this, 1, fieldWidth2, lbl2.substring(0, lbl2.length() - 1), ((Menu2) this).display, Yamee.getDisplay());
        groupField.configure(false, this);
        groupField.setInputMode(0, false);
        groupField.setText2(defaultGroup());
        groupField.refresh();
        ((Menu2) this).addItem(groupField, fieldInsets);

        handleClick(((Displayable) ((Menu2) this).display).getWidth(), 5);
        infoLabel = new TextItem("", ((Menu2) this).width - GaugePainter.getStepCount() - 7);
        infoLabel.selectable = false;
        ((Menu2) this).appendItem(infoLabel);

        ((Menu2) this).focusItem(idField);
        ((Menu2) this).invalidate();
        ((Menu2) this).repaintNeeded = true;
    }

    /** The first group of the session, or "Friends". */
    private static String defaultGroup() {
        try {
            if (Yamee.connection != null && Yamee.connection.session != null) {
                NamedItemList[] groups = Yamee.connection.session.getGroups();
                if (groups != null) {
                    for (int i = 0; i < groups.length; i++) {
                        if (groups[i] != null && groups[i].name != null && groups[i].name.length() > 0) {
                            return groups[i].name;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Friends";
    }

    private void showInfo(String message) {
        infoLabel.setText(message);
        infoLabel.setWidth(((Menu2) this).width - GaugePainter.getStepCount() - 7);
        ((Menu2) this).invalidate();
        ((Menu2) this).repaintNeeded = true;
        ((Menu2) this).display.showMessage(message, this, 3);
        ((Canvas) ((Menu2) this).display).repaint();
    }

    public final void commandAction(Command command, Displayable displayable) {
        try {
            String label = command.getLabel();
            if ("OK".equals(label)) {
                String[] fields = readFields();
                String id = fields[0];
                String group = fields[1];
                if (id.length() == 0) {
                    showInfo("H\u00e3y nh\u1eadp Yahoo ID");
                    ((Menu2) this).focusItem(idField);
                    return;
                }
                if (id.indexOf(' ') != -1) {
                    showInfo("Yahoo ID kh\u00f4ng \u0111\u01b0\u1ee3c c\u00f3 d\u1ea5u c\u00e1ch");
                    ((Menu2) this).focusItem(idField);
                    return;
                }
                if (group.length() == 0) {
                    group = defaultGroup();
                }
                if (Yamee.connection == null || Yamee.connection.session == null) {
                    showInfo("Ch\u01b0a \u0111\u0103ng nh\u1eadp");
                    return;
                }
                Yamee.connection.session.addToGroup(id, group);
                request = null;
                ((Menu2) this).display.popScreen();
            } else if ("L\u00f9i".equals(label) || "H\u1ee7y".equals(label)) {
                if (((Menu2) this).isButtonPressed()) {
                    release();
                    ((Canvas) ((Menu2) this).display).repaint();
                } else if (ScreenCanvas.getOverlay() != null && ScreenCanvas.getOverlay().owner == this) {
                    ((Menu2) this).display.updateOverlay(false);
                } else {
                    request = null;
                    ((Menu2) this).display.popScreen();
                }
            }
        } catch (OutOfMemoryError e) {
            FrameRenderer.collectGarbage();
        } catch (Exception e) {
            e.printStackTrace();
            showInfo("L\u1ed7i: kh\u00f4ng th\u00eam \u0111\u01b0\u1ee3c nick");
        }
    }

    /** @return { trimmed Yahoo ID, trimmed group } */
    private String[] readFields() {
        String id = idField.getText();
        String group = groupField.getText();
        return new String[] { id == null ? "" : id.trim(), group == null ? "" : group.trim() };
    }

    public final void getVisibleHeight() {
        super.alignFocus(Settings.panelColor);
        super.getVisibleHeight();
    }
}
