package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * plain XMPP stream over a socket: writes stanzas, reads the server's stanzas and hands each one
 * to ChatClient.handleStanza
 */
public final class XmppConnection {
	/**
	 * stream to the server
	 */
	public Writer writer;

	/**
	 * stream from the server
	 */
	public Reader reader;

	public ConnectionState state = new ConnectionState();

	private final ChatClient client;

	private StreamConnection socket;

	public XmppConnection(ChatClient client) {
		this.client = client;
	}

	/**
	 * connect to ChatClient.host:port and open the stream
	 */
	public final void open() throws IOException {
		socket = (StreamConnection) Connector.open("socket://" + ChatClient.host
				+ ":" + ChatClient.port);
		writer = new OutputStreamWriter(socket.openOutputStream(), "UTF-8");
		reader = new InputStreamReader(socket.openInputStream(), "UTF-8");
		write("<?xml version='1.0'?><stream:stream to='" + ChatClient.host
				+ "' xmlns='jabber:client'"
				+ " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
		state.connected = true;
	}

	/**
	 * write raw text and flush it
	 */
	final synchronized void write(String text) throws IOException {
		writer.write(text);
		writer.flush();
	}

	/**
	 * send stanza; throws when the connection is gone
	 */
	public final void send(XmlElement stanza) throws IOException {
		try {
			write(stanza.toString());
		} catch (IOException ex) {
			// the caller reconnects, so this stream's reader must not do it again
			state.connected = false;
			throw ex;
		}
	}

	/**
	 * read stanzas until the stream ends; an end that nobody asked for (the client still running
	 * and this connection not closed) is reported to onConnectionClosed
	 */
	public final void read() {
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(reader);
			// stream header
			parser.nextTag();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				XmlElement stanza = parse(parser, true);
				try {
					client.handleStanza(stanza);
				} catch (RuntimeException ex) {
					// a reply the client cannot read is dropped; the stream goes on
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			// the stream is broken: same as its end
		}
		if (client.running && state.connected) {
			state.connected = false;
			client.onConnectionClosed();
		}
	}

	/**
	 * read the element at the parser's start tag, with its attributes, text and children
	 * 
	 * @param stanza
	 *            true for a top level element, which becomes an iq, presence or message stanza
	 */
	private static XmlElement parse(KXmlParser parser, boolean stanza)
			throws Exception {
		String name = parser.getName();
		XmlElement element;
		if (stanza && name.equals("iq")) {
			element = new IqStanza(null, null, null);
		} else if (stanza && name.equals("presence")) {
			element = new PresenceStanza();
		} else if (stanza && name.equals("message")) {
			element = new MessageStanza();
		} else {
			element = new XmlElement(name, null, null);
		}
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			element.setAttribute(parser.getAttributeName(i), parser
					.getAttributeValue(i));
		}
		StringBuffer text = null;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				element.addChild(parse(parser, false));
			} else if (event == XmlPullParser.TEXT) {
				(text = (text == null) ? new StringBuffer() : text).append(parser
						.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("stream ended");
			}
		}
		if (text != null) {
			element.setText(text.toString());
		}
		return element;
	}

	/**
	 * end the stream and close the socket
	 */
	public final void disconnect() {
		state.connected = false;
		try {
			write("</stream:stream>");
		} catch (IOException ex) {
		}
		try {
			reader.close();
			writer.close();
			socket.close();
		} catch (IOException ex) {
		}
	}
}
