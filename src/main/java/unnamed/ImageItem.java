/*
 * Form item for an image set later: it takes no height and draws nothing until setImage gives it
 * one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * image, or nothing while it has none
 */
public final class ImageItem extends FormItem {
	private Image image;

	public final void setImage(Image image) {
		this.image = image;
	}

	public final int getHeight() {
		return (image == null) ? 0 : image.getHeight();
	}

	public final void paint(Graphics g, int x, int y) {
		if (image != null) {
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
