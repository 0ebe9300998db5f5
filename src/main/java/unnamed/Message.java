/*
 * Holds a message's title, text, optional detail and date. Each constructor chains to the shorter
 * one and adds one field.
 */
package unnamed;

import java.util.Date;

/**
 * A message with a title, a text, an optional detail and an
 * optional date.
 */
public class Message {
	public String title   = null;
	
	public String text    = null;
	public String detail  = null;
	
	public Date   date;
	public long   time    = 0;
	
	public Message() {}
	
	public Message(Object source, String title, String text) {
		this();
		
		this.title  = title;
		this.text   = text;
		
	}
	
	public Message(Object source, String title, String text, String detail) {
		this(source, title, text);
		this.detail = detail;
	}
	
	public Message(Object source, String title, String text, String detail,
	                                    String time) {
		this(source, title, text, detail);
		try {
			// The time string counts seconds, scaled to milliseconds, so "90" gives 90000.
			// Non-numeric input leaves date null.
			this.date = new Date(Long.parseLong(time) * 1000);
		} catch (NumberFormatException nfx) {
			this.date = null;
		}
	}

	public String getText() {
		return text;
	}
}
