/*
 * Photo and blog jobs driven through the emulated phone: uploading, previewing, rating, editing,
 * setting a default and deleting a photo, and writing, reading, commenting on and deleting blogs.
 * Images are small PNG files written into the emulator's file system, and their file URLs are
 * typed into the upload prompts. A second user checks what the server stored through its photo and
 * blog services.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.ZoneOffset;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * jobs 15 to 18: photos, photo actions, blogs, blog actions
 */
public class PhotoBlogTest extends Harness {
	/**
	 * Blog and comment lines show dates in UTC as year-month-day, so the expected texts are built
	 * from today's UTC date.
	 */
	static final String TODAY = LocalDate.now(ZoneOffset.UTC).toString();

	/**
	 * a PNG in the phone's file system
	 * 
	 * @return its file:/// URL
	 */
	static String image(String name) throws Exception {
		File file = new File(System.getProperty("user.home") + "/.microemulator/filesystem/" + name);
		file.getParentFile().mkdirs();
		// A blank 24 by 16 RGB image; its height of 16 is checked later on the profile form.
		ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "png", file);
		return "file:///" + name;
	}

	@Test
	public void photoUploadPreviewRateEditDefaultDelete() throws Exception {
		ChatScreen screen = behindCheck("alice", "alice123");
		// The prompt fields are title, description and file URL, and the photo list shows each
		// title with its rating in brackets.
		menu("Upload Photo", "Beach", "At the sea", image("beach.png"));
		fire("Beach (0)");
		shows("alice's Photo");
		assertHas("Beach\nAt the sea\n", texts(shows("At the sea")));
		// Rating the photo changes its list entry from "(0)" to "(4)".
		menu("Rate", "4");
		fire("Beach (4)");
		shows("At the sea");
		menu("Edit", "Sunset", "Evening");
		fire("Sunset (4)");
		shows("Evening");
		Peer bob = new Peer("bob", "bob123", "pc");
		bob.send("<iq type='get' id='p' to='profile.localhost'><query xmlns='tykom:iq:photo:browse'>"
				+ "<photo to='alice@localhost' page='1'/></query></iq>");
		// Bob's browse result must carry the edited title and the rating of 4, followed by the
		// image data.
		bob.expect("id='p'.*<title>Sunset</title><image id='\\d+' rate='4'>iVBOR");
		menu("Set Default");
		alert("Photo", "Your Photo has been set as preview in profile");
		key(CommandBar.SOFT_LEFT);
		back();
		menu("My Profile");
		// The profile's first item must have the photo's height of 16, which shows the default
		// photo is used there.
		waitFor("profile photo", () -> screen.currentForm != null
				&& screen.currentForm.title.equals("My Profile")
				&& ((FormItem) screen.currentForm.items.elementAt(0)).getHeight() == 16);
		back();
		menu("My Photos");
		fire("Sunset (4)");
		shows("Evening");
		menu("Delete");
		// Deleting the only photo returns to alice's photo list with no items.
		waitFor("no photo", () -> display() == screen && screen.currentForm != null
				&& screen.currentForm.title.equals("alice's Photos") && screen.currentForm.items.size == 0);
	}

	@Test
	public void blogWriteReadCommentAndDelete() throws Exception {
		ChatScreen screen = behindCheck("alice", "alice123");
		menu("Write Blog", "Day one", "Hello world", image("day.png"));
		shows("Day one");
		back();
		// An empty file URL writes a blog without an image.
		menu("Write Blog", "Day two", "No picture", "");
		assertHas("[photo]", texts(shows("Day two")));
		fire("Day one");
		shows("Day one " + TODAY + " Hello world");
		assertTrue(screen.currentTab.hasImage);
		// The open blog's id lets bob address his comment to it.
		int id = screen.currentTab.photoId;
		menu("Comment", "Nice!");
		shows("[alice " + TODAY + "]: Nice!");
		Peer bob = new Peer("bob", "bob123", "pc");
		// Bob comments through the xtra service, and the comment shows on the phone after the next
		// reload of the blog.
		bob.send("<iq type='get' id='c' to='xtra.localhost'><query xmlns='tykom:iq:blog:comment'><blog id='" + id
				+ "'>Lovely</blog></query></iq>");
		bob.expect("id='c'");
		menu("Delete Photo");
		shows("Lovely");
		// Deleting the photo must clear the image flag of the open tab.
		assertEquals(false, screen.currentTab.hasImage);
		menu("Delete");
		// After the delete, only the blog without an image is left, listed with today's date.
		waitFor("one blog left", () -> screen.currentForm.title.equals("alice's Blog")
				&& texts(screen.currentForm).equals("alice's Blog\nDay two " + TODAY + "\n"));
	}
}
