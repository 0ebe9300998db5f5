/*
 * Chat row that formats one message as label, optional nick and body, wraps it to the widget width
 * and paints it. setShowNick rebuilds the text and re-wraps it, which also sets the height; paint
 * draws a background band and the label in blue, then drawSegments swaps smiley strings for cached
 * icons and hands text runs to drawText, which shows "BUZZ!!!" red and bold when buzzEnabled.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Yamee;

public final class MessageItem extends Widget {

    private String label = "";   // label is empty for system message
    private String nick = "";    // source nick for room message
    private String message = "";   // message
    private int align = Graphics.LEFT;
    private boolean showNick = false;
    public boolean alternate = true;
    public boolean buzzEnabled = false;

    private Font messageFont;
    private String[] lines;					// one message is divided into array of lines that can be fit to screen width
    /**
     * Khoi tao doi tuong hien thi tin nhan
     * @param label
     * @param nick
     * @param msg
     * @param showNick
     */
    public MessageItem(String label, String nick, String msg, boolean showNick) {
    	super("");
        this.label = label;
        this.nick = nick;
        this.message = msg;        
		
    	setupLayout();
        setShowNick(showNick);
    }
    /**
     * Tin nhan he thong
     */
    public MessageItem(String system, int align) {
    	// A system message has an empty label, so its text is the message alone and is painted in
    	// the muted color.
    	super(system);
    	setupLayout();
        this.message = system;
        this.align = align;
        
        setShowNick(false);
    }    
    private void setupLayout() {
    	messageFont = Fonts.getPlainFont();
    	width = Yamee.getScreens().getWidth()-10;
    	
    	selectable = false;
    }    
    public final void refreshFont() {
    	messageFont = Fonts.getPlainFont();
    	
    	wrapLines();
    }    
    public final void setShowNick(boolean showNick) {
        this.showNick = showNick;
        // E.g. label A, nick b and message hi give "A (b): hi" with the nick shown and "A: hi"
        // without; an empty nick or label drops its separator.
        if(showNick)
        	text = label + (FrameRenderer.isEmpty(nick) ? "" : (" (" + nick + "): ")) + message;    				    		
        else
        	text = label + (FrameRenderer.isEmpty(label) ? "" : ": ") + message;
        
        wrapLines();
    }    
    private void wrapLines() {
    	lines = GraphicsUtil.wrapText(messageFont, text, width-3);
        height = messageFont.getHeight() + 2; // 2 for padding label
        if (height < 12)
        	height = 12;
        // Each line reserves the font height plus 2, with at least one line reserved; e.g. 3 lines
        // at height 14 give 48.
        height = Math.max(lines.length, 1) * (messageFont.getHeight() + 1 + 1);    	
    }    
    public final void paint(Graphics g, int xTrans, int yTrans, int y0, int y1, Widget focus) {
      paintLines(g, xTrans, yTrans);
    }    
    private final void paintLines(Graphics g, int xTrans, int yTrans) {
    	if (!alternate)
    		g.setColor(Settings.iconColor);
    	else
    		g.setColor(Settings.panelColor);
    		
    	g.fillRect(xTrans, yTrans, width + 10, height);    	
    	
    	g.setFont(messageFont);
    	g.setColor (label.length() == 0 ? Settings.mutedColor : Settings.disabledColor);    	
    	
    	int ly = yTrans;
    	boolean hasLabel = false;
    	
    	for (int i=0; i<lines.length; i++) {
    		// Reset for every line because label drawing and drawText leave other colors set.
    		g.setColor (label.length() == 0 ? Settings.mutedColor : Settings.disabledColor);
    		
    		// Until the separator is found, a line's leading part is drawn in blue, split after
    		// the ')' of "):" when the nick is shown, else after the ':'; a line without it is all
    		// blue and the next is searched. Other lines go to drawSegments, centred when align is
    		// HCENTER: width 230 and a 100-pixel line start 65 pixels in.
    		if(!hasLabel && label.length() > 0) {
    			
    			int ix;
    			if(showNick)
    				ix = lines[i].indexOf("):");
    			else
    				ix = lines[i].indexOf(":");
    			
    			String content = lines[i];
    			int x0 = xTrans;
    			
    			if(ix>=0) {
    				content = lines[i].substring(0, ix + 1);
    				hasLabel = true;
    			}
    				
    			g.setColor(0x0606c0);
    			g.drawString(content, xTrans, ly, Graphics.TOP|Graphics.LEFT);
    			int lx = x0 + GraphicsUtil.stringWidth(messageFont, content);
	    		
	    		if(ix>=0 && ix<lines[i].length()) {
	    			content = lines[i].substring(ix+1);
	    			
	    			g.setColor (label.length() == 0 ? Settings.mutedColor : Settings.disabledColor);
	    			drawSegments(g, lx, ly, content);
	    		}
    		}
    		else
    			// continuation line or system message
    			drawSegments(g, align == Graphics.HCENTER ? xTrans + (width - GraphicsUtil.stringWidth(messageFont, lines[i])) / 2 : xTrans, ly, lines[i]);
    		
    		ly += messageFont.getHeight();
    	}    	    	    	    	    	
    }    
    /**
     * E.g. font height 16 and icon height 12 put the icon 2 pixels below the line top.
     */
    private void drawIcon(Graphics g, Image icon, int x, int y) {
  	  
  	  // the y param is the top of the text line, the icon is centered vertically on it
  	 g.drawImage(icon, x, y +(messageFont.getHeight()-icon.getHeight())/2, Graphics.LEFT | Graphics.TOP);
    }
    /**
     * Finds the earliest smiley string left in the line, the longer one winning when two start at
     * the same index, draws the text before it and then its icon, and repeats until none remains;
     * the tail is drawn as plain text.
     */
    private void drawSegments (Graphics g, int x, int y, String line) {
    	
        // find smilies
        int m0;
        int matchCol;
        do {
            m0 = line.length();

            // search for smiley icons
            int matchRow = -1;
            matchCol = -1;
            int index;
            for (int i = 0; i < FrameRenderer.smileTable.length; ++i) {
                for (int j = 0; j < FrameRenderer.smileTable[i].length;++j) {
                    if ((index = line.indexOf(FrameRenderer.smileTable[i][j])) >= 0) {
                        if ((index < m0)
                            || (matchCol >= 0 && index == m0 &&
                                FrameRenderer.smileTable[i][j].length() >
                                FrameRenderer.smileTable[matchRow][matchCol].length())
                        ) {
                            m0 = index;
                            matchRow = i;
                            matchCol = j;
                        }
                    }
                }
            }

            if(matchCol>=0)
            {

                // draw text before smiley
                String before = line.substring(0, m0);
                drawText(g, x, y, before);

                // get smiley icon
                if (FrameRenderer.smileIcons[matchRow] == null) {
                    // Icons are cut out on first use and cached in FrameRenderer.smileIcons by
                    // table row, so every string in one row shares an icon.
                    FrameRenderer.smileIcons[matchRow] = ChatScreen2.cropSmile(matchRow);
                }

                // update position
                x += GraphicsUtil.stringWidth(messageFont, before);
                if (FrameRenderer.smileIcons[matchRow] == null) {
                    // no icon: the rest of the line is drawn as text
                    line = line.substring(m0);
                    matchCol = -1;
                }
                else {
                    // draw smiley icon
                    drawIcon(g, FrameRenderer.smileIcons[matchRow], x, y);

                    // update position
                    x += FrameRenderer.smileIcons[matchRow].getWidth();
                    line = line.substring(m0 + FrameRenderer.smileTable[matchRow][matchCol].length());
                }
            }
        }
        while (line.length() > 0 && matchCol>=0);    	
        
      if (line.length() > 0) {
          drawText(g, x, y, line);
      } 
    }    
    private void drawText(Graphics g, int x, int y, String text) {
        // Only the first BUZZ!!! is split out; everything from it to the end is drawn red and
        // bold, offset by the plain-font width of the text before it.
        int boldTag = text.indexOf("BUZZ!!!");
  	  	if (boldTag != -1 && buzzEnabled) {
  	  		String before = text.substring(0, boldTag);
  	  		g.drawString(before, x, y, Graphics.TOP|Graphics.LEFT);
  	  		g.setColor(0xff0000);
  	  		g.setFont(Fonts.getBoldFont());
  	  		g.drawString(text.substring(boldTag), x + Fonts.getPlainFont().stringWidth(before), y, Graphics.TOP | Graphics.LEFT);
  	  		return;
  	  	}    	
      // Plain runs restore the row's text color and the plain font, since a buzz or label draw may
      // have changed them.
      g.setColor (label.length() == 0 ? Settings.mutedColor : Settings.disabledColor);
      g.setFont(Fonts.getPlainFont());
      
	  g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }}
