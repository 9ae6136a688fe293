/*
 * Unit checks of the helpers that the other jobs build on, run without the server: how a jid
 * splits into bare jid, name, resource and a room flag, Base64 encoding and decoding of images,
 * wrapping text into lines that fit a width, and the round trip of the profile form's date field
 * between text and Date.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/**
 * rules the jobs rest on: jid parts, Base64 of images, line wrapping, dates of the profile form
 */
public class CoreTest extends Harness {
	@Test
	public void jidPartsAndRooms() {
		// A jid whose domain starts with conference and has a node is a room, and its resource is
		// the occupant's nick.
		Jid occupant = new Jid("lounge@conference.localhost/bob");
		assertEquals("lounge@conference.localhost", occupant.bareJid);
		assertEquals("lounge", occupant.name);
		assertEquals("bob", occupant.resource);
		assertTrue(occupant.room);
		Jid user = new Jid("bob@localhost");
		assertEquals("bob", user.name);
		assertNull(user.resource);
		assertFalse(user.room);
		// A conference domain without a node part is not a room.
		assertFalse(new Jid("conference.localhost").room);
	}

	@Test
	public void base64PadsLikeTheStandardAndBadImagesDecodeToNull() {
		byte[] data = { (byte) 0xfb, (byte) 0xff, 0, 1, 127 };
		// Prefix lengths 0 to 5 cover remainders 0, 1 and 2 modulo 3 twice each, so the output
		// must match the JDK encoder with no padding, two '=' and one '=' (one byte gives 4
		// characters ending "==").
		for (int length = 0; length <= data.length; length++) {
			byte[] part = new byte[length];
			System.arraycopy(data, 0, part, 0, length);
			assertEquals(Base64.getEncoder().encodeToString(part), new String(ImageUtils.encode(part)));
		}
		// Text that does not decode to an image, and null, both give null rather than an
		// exception.
		assertNull(ImageUtils.decode("bm90IGFuIGltYWdl"));
		assertNull(ImageUtils.decode(null));
	}

	@Test
	public void wrapBreaksAtSpacesLineBreaksAndInsideLongWords() {
		Font font = Font.getDefaultFont();
		// The width is exactly that of "hello world", so the next space would overflow and the
		// line must break there.
		int width = font.stringWidth("hello world");
		ContactList lines = TextItem.wrap("hello world again\nx " + "y".repeat(40), font, width);
		assertEquals("hello world", lines.elementAt(0));
		assertEquals("again", lines.elementAt(1));
		assertEquals("x", lines.elementAt(2));
		for (int i = 3; i < lines.size; i++) {
			assertTrue(font.stringWidth((String) lines.elementAt(i)) <= width);
		}
		// Empty text gives no lines, so a TextItem with empty text adds no line height.
		assertEquals(0, TextItem.wrap("", font, width).size);
	}

	@Test
	public void birthDateTextRoundTripsAndBadTextIsTheEpoch() {
		DateField field = new DateField("Tanggal Lahir:", 100, 0);
		field.setText("1990-05-17");
		// Writing back the parsed date must give the same text.
		field.setDate(field.getDate());
		assertEquals("1990-05-17", field.getText());
		field.setText("soon");
		// Text that is not a date reads as time 0.
		assertEquals(0, field.getDate().getTime());
	}
}
