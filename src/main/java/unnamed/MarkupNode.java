package unnamed;

import java.util.Vector;

/**
 * A node of the tree MarkupParser builds from a YMSG message text: a piece
 * of plain text, or a formatting span holding child nodes.
 */
public final class MarkupNode {
  public static final int TEXT = 0;
  /**
   * Type of nodes for the tags listed in TAGS.
   */
  public static final int IMAGE = 9;       // other known tag, code = tagCode

  /** The other tags a message may hold; a tag's code is its index here. */
  private static final String[] TAGS = { "a", "s", "span", "p", "div", "font", "br" };

  /**
   * Index of "br" in TAGS; keep the two in step.
   */
  private static final int TAG_BR = 6;

  public int type;
  public String value;
  public int code = -1;
  /**
   * Created on the first addChild; null means the node has no children.
   */
  public Vector children;

  public MarkupNode(int type) {
    this.type = type;
  }

  public MarkupNode(int type, String value) {
    this.type = type;
    this.value = value;
  }

  public MarkupNode(int type, int code) {
    this.type = type;
    this.code = code;
  }

  public final void addChild(MarkupNode child) {
    if (children == null) {
      children = new Vector();
    }
    children.addElement(child);
  }

  /** The code of a tag from its text between '<' and '>' (lower case,
      attributes allowed, no leading '/'), or -1 if it is not a known tag. */
  public static int tagCode(String name) {
    int end = 0;
    // Reads only the tag word. "font color=x" gives "font" (5) and "br/" gives "br" (6). A leading
    // space gives -1, and matching is case-sensitive.
    while (end < name.length() && name.charAt(end) > ' ' && name.charAt(end) != '/') {
      end++;
    }
    if (end == 0) {
      return -1;
    }
    String word = name.substring(0, end);
    for (int i = 0; i < TAGS.length; i++) {
      if (TAGS[i].equals(word)) {
        return i;
      }
    }
    return -1;
  }

  /** The plain text of this node and its children, formatting dropped. */
  public final String toText() {
    StringBuffer sb = new StringBuffer();
    appendText(sb);
    return sb.toString();
  }

  private void appendText(StringBuffer sb) {
    if (type == TEXT) {
      if (value != null) {
        sb.append(value);
      }
      return;
    }
    // A br tag becomes a newline and otherwise adds no text.
    if (type == IMAGE && code == TAG_BR) {
      sb.append('\n');
    }
    if (children != null) {
      for (int i = 0; i < children.size(); i++) {
        ((MarkupNode) children.elementAt(i)).appendText(sb);
      }
    }
  }
}
