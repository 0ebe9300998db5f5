/*
 * Turns marked-up chat text into a tree of MarkupNode objects, and render returns the root's
 * toText. parse scans the characters once with a stack whose top is the node that new children
 * join: opening tags push a node, closing forms pop back to a matching type, and plain text is
 * gathered and attached as a TEXT node before each tag. Each handler leaves pos on the last
 * character it consumed, and the loop's increment steps past it.
 */
package unnamed;

import java.util.Stack;

public final class MarkupParser {
  /**
   * Synchronized because chars, pos, text and stack are instance fields shared by every call; they
   * are reset here before scanning.
   */
  private synchronized MarkupNode parse(String text) 
  {
	  
    this.chars = text.toCharArray();            	
    this.text.setLength(0);
    stack.removeAllElements();
    pos = 0;

    MarkupNode root = new MarkupNode(-1); // root
    stack.push(root);

    for  (; pos<chars.length; ++pos) {    
    	// Specific tags are tested before the bare '<' so their handlers win; matchesAt lowercases
    	// A-Z in the input, so "<FONT " is also taken.
    	if(matchesAt("<font ")){
    		openFont();
    	}else if(matchesAt("<fade ")) {
    		openFade();
    	} else if(matchesAt("<alt ")) {
    		openAlt();    		
    	}else if(matchesAt("\033[")) {
    		readEscape();
    	} else if(matchesAt("</font>")){
    		closeFont();
    	} else if(matchesAt("</fade>")) {
    		closeFade();
    	} else if(matchesAt("</alt>")) {
    		closeAlt();		
    	} else if (matchesAt("<")) {
    		readTag();
    	} else {
    		this.text.append(chars[pos]);
		}
    }
    flushText();
    return root;
  }
  
  public final String render(String text) {
	    MarkupNode root = parse(text);
	    return root.toText();    
	  }  
  private void openFont() {
    flushText();
    
    // Skip "<font "; the id is everything up to the first '>' outside double quotes, or up to the
    // end of input if there is none, which also ends the loop.
    pos += 6;
    int i = indexOfUnquoted('>');
    String id = new String(chars, pos, i-pos);
    MarkupNode newNode = new MarkupNode(5, id); // font
    pushNode(newNode);    
    pos = i;
  }  
  private void openFade() {
    flushText();

    pos += 6;
    int i = indexOfUnquoted('>');
    String id = new String(chars, pos, i-pos);
    MarkupNode newNode = new MarkupNode(6, id); // fade
    pushNode(newNode);
    
    pos = indexOfUnquoted('>');   
  }
  private void openAlt() {
    flushText();

    pos += 5;
    int i = indexOfUnquoted('>');
    String id = new String(chars, pos, i-pos);
    MarkupNode newNode = new MarkupNode(7, id); // alt
    
    pushNode(newNode);
    
    pos = indexOfUnquoted('>');        
  }
  private void readEscape() {
    flushText();

    pos += 2;
    if (pos >= chars.length) {
      return;
    }
    MarkupNode node = null;
    char ch = chars[pos];
    
    // Digits 1, 2 and 4 open bold, italic and underline; 3 takes the single next character as its
    // color value.
    if (ch >= 0x31 && ch <= 0x34) { // '1' - '4' => style
      switch(ch) {
        case '1':
          node = new MarkupNode(1); // bold
          break;
        case '2':
          node = new MarkupNode(2); // italic
          break;
        case '3':
          if (pos + 1 < chars.length) {
            node = new MarkupNode(3, new StringBuffer().append(chars[pos+1]).toString()); // color
          }
          break;
        case '4':
          node = new MarkupNode(4); // underline
          break;          
      }

      if (node != null) {
        pushNode(node);
      }
    }
    else if (ch == 'x') { // 'x'
      // ESC[x followed by 1, 2 or 4 closes that style; any other character closes nothing.
      pos++;

      // close style
      int type = -1;
    
      switch(pos < chars.length ? chars[pos] : '\0') {
        case '1':
          type = 1;
          break;
        case '2':
          type = 2;
          break;
        case '4':
          type = 4;
          
          break;
      }

      if (type > -1) {
        popTag(type); // roll back until get open node
      }
    }   
    else if (ch == '#') {
        pos++;
        if (pos + 6 <= chars.length) {
          String color = new String(chars, pos, 6);
          MarkupNode newNode = new MarkupNode(8, color); // hex color
          pushNode(newNode);
        }
     }
    // Whatever the sequence was, parsing resumes at the next unquoted 'm', or stops if there is
    // none.
    pos = indexOfUnquoted('m');    
  }
  private void closeFont() {
    flushText();

    pos += 6;
    popTag(5);    
  }
  private void closeFade() {
    flushText();

    pos += 6;
    popTag(6);    
  }
  private void closeAlt() {
    flushText();

    pos += 5;
    popTag(7);    
  }
  private void readTag() {
    flushText();

    pos++;
    int i = indexOfUnquoted('>');
    String name = new String(chars, pos, i-pos).toLowerCase();
    int code = MarkupNode.tagCode(name);
    if (code >= 0) {
      MarkupNode newNode = new MarkupNode(MarkupNode.IMAGE, code); // image
      pushNode(newNode);
      pos = i;
      return;
    } 

    if (name.equals("b")) {
      pushNode(new MarkupNode(1));

      // pos sat on 'b', so one step lands on the '>' of "<b>"; the closing forms step two, over
      // the slash and the letter.
      pos++;
      return;
    }
    if (name.equals("/b")) {
      popTag(1);

      pos += 2;
      return;
    }
    if (name.equals("i")) {
      pushNode(new MarkupNode(2));
      
      pos++;
      return;
    }
    if (name.equals("/i")) {
      popTag(2);

      pos += 2;
      return;
    }
    if (name.equals("u")) {
      pushNode(new MarkupNode(4));

      pos++;
      return;
    }
    if (name.equals("/u")) {
      popTag(4);

      pos += 2;
      return;
    }
    
    // A closing tag whose name has an image code pops back to the nearest IMAGE node; other
    // unknown closing tags are dropped.
    if (name.length() > 1 && name.charAt(0) == '/') {
      String tagBody = name.substring(1);
      
      code = MarkupNode.tagCode(tagBody);
      if (code >= 0) {
        popLinkTag(MarkupNode.IMAGE); // roll back until get open node
      }

      pos = i;
      return;
    }
    
    if (name.startsWith("#")) {
      String hex = name.substring(1);
      MarkupNode newNode = new MarkupNode(8, hex);
      pushNode(newNode);
            
      pos = i;
      return;
    }

    // not a tag: keep '<' as text
    text.append('<');
    // Stepping back onto the '<' lets the loop resume right after it, so the following characters
    // are scanned again as ordinary input.
    pos--;
  }
  private void pushNode(MarkupNode node) {
    MarkupNode current = (MarkupNode)stack.peek();
    current.addChild(node);
    stack.push(node);
  }
  private void popTag(int type) {
    // Pops down to and including the nearest node of the given type, never the root; with no such
    // node everything but the root is popped. E.g. stack root, b, i with </b> pops i then b.
    if (stack.size() > 1) { // not root
      MarkupNode last;
      int size = stack.size();
      
      do {
        last = (MarkupNode)stack.pop();
        size--;        
      } while (last.type != type && size > 1);
    }
  }
  private void popLinkTag(int type) {
    if (stack.size() > 1) { // not root
      MarkupNode last;
      int size = stack.size();
      
      do {
        last = (MarkupNode)stack.pop();
        size--;
        
      } while (last.type != type && size > 1);
    }
  }
  /**
   * Each tag handler calls this first, so text lands under the node that was open while it was
   * read.
   */
  private void flushText() {
    if (text.length() > 0) {
      MarkupNode current = (MarkupNode)stack.peek();
      current.addChild(new MarkupNode(MarkupNode.TEXT, text.toString())); // text
      text = new StringBuffer();
    }
  }
  private boolean matchesAt(String part) {
    for (int i = 0; i < part.length(); i++) {
    	if(pos+i>=chars.length) {
    		return false;
    	}    	
    	char ch = chars[pos+i];    	
    	if((ch>=65)&&(ch<=90)) ch=(char)(ch+32);
    	if(ch!=part.charAt(i)) return false;    
    	
    }
    return true;
  }
  
  /**
   * Toggles a flag at each '"' so the target is ignored inside quotes, e.g. <font a=">"> stops at
   * the last '>'; returns chars.length when not found.
   */
  private int indexOfUnquoted(char ch) {
    boolean escape = false;
    int i;
    
    for (i = pos; i < chars.length && (chars[i] != ch || escape); i++) {      
      if (chars[i] == '"') {
        escape = !escape;
      }
    }

    return i;
  }

  public StringBuffer text = new StringBuffer();
  public char[] chars;
  public int pos;
  public Stack stack = new Stack();          			// Stack<MarkupNode>


}
