package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One XML element: name, attributes, child elements and text. Stanzas extend it, and toString
 * writes it back as escaped XML text for the connection.
 */
public class XmlElement {
	/**
	 * tag name
	 */
	private String name;

	/**
	 * attribute name -> value
	 */
	private Hashtable attributes;

	/**
	 * child elements, null when there is none
	 */
	public Vector children;

	/**
	 * body text, null when there is none
	 */
	private String text;

	/**
	 * create element
	 * 
	 * @param name
	 *            tag name
	 * @param attributes
	 *            attributes to start with, or null
	 * @param children
	 *            child elements to start with, or null
	 */
	public XmlElement(String name, Hashtable attributes, Vector children) {
		this.name = name;
		this.attributes = (attributes == null) ? new Hashtable() : attributes;
		this.children = children;
	}

	public final String getName() {
		return name;
	}

	/**
	 * @return attribute value, or null when not set
	 */
	public final String getAttribute(String key) {
		return (String) attributes.get(key);
	}

	/**
	 * set attribute; a null value removes it
	 */
	public final void setAttribute(String key, String value) {
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	/**
	 * @return first child with the given name, or null
	 */
	public final XmlElement getChild(String childName) {
		if (children != null) {
			Enumeration e = children.elements();
			while (e.hasMoreElements()) {
				XmlElement child = (XmlElement) e.nextElement();
				if (child.name.equals(childName)) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * @return body text, "" when there is none
	 */
	public final String getText() {
		return (text == null) ? "" : text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void addChild(XmlElement child) {
		if (children == null) {
			children = new Vector();
		}
		children.addElement(child);
	}

	/**
	 * @return this element as XML text
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append('<').append(name);
		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			buffer.append(' ').append(key).append("=\"");
			escape(buffer, (String) attributes.get(key));
			buffer.append('"');
		}
		if (text == null && children == null) {
			return buffer.append("/>").toString();
		}
		buffer.append('>');
		if (text != null) {
			escape(buffer, text);
		}
		if (children != null) {
			Enumeration e = children.elements();
			while (e.hasMoreElements()) {
				buffer.append(e.nextElement().toString());
			}
		}
		return buffer.append("</").append(name).append('>').toString();
	}

	/**
	 * append text with the five XML special characters escaped
	 */
	private static void escape(StringBuffer buffer, String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				buffer.append("&amp;");
				break;
			case '<':
				buffer.append("&lt;");
				break;
			case '>':
				buffer.append("&gt;");
				break;
			case '"':
				buffer.append("&quot;");
				break;
			case '\'':
				buffer.append("&apos;");
				break;
			default:
				buffer.append(c);
			}
		}
	}
}
