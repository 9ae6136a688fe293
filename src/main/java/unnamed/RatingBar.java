/*
 * Row one font line high: five 10-pixel squares 12 pixels apart, filled up to the integer average,
 * then the average and vote count at x + 64.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * five stars filled to the average rating: rate divided by div votes
 */
public final class RatingBar extends FormItem {
	private final int rate;

	private final int div;

	public RatingBar(int rate, int div) {
		this.rate = rate;
		this.div = div;
	}

	public final int getHeight() {
		return Font.getDefaultFont().getHeight();
	}

	public final void paint(Graphics g, int x, int y) {
		// Integer division rounds down and zero votes give 0; e.g. rate 14 over 4 votes fills 3
		// squares.
		int average = (div == 0) ? 0 : rate / div;
		g.setColor(0xff9900);
		for (int i = 0; i < 5; i++) {
			if (i < average) {
				g.fillRect(x + i * 12, y + 2, 10, 10);
			} else {
				g.drawRect(x + i * 12, y + 2, 9, 9);
			}
		}
		g.setColor(0);
		g.setFont(Font.getDefaultFont());
		g.drawString(average + " (" + div + ")", x + 64, y, Graphics.TOP
				| Graphics.LEFT);
	}
}
