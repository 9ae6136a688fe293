package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Base64 of image bytes, as the server keeps them
 */
public final class ImageUtils {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * @return Base64 text of the bytes, as ASCII bytes
	 */
	public static byte[] encode(byte[] data) {
		byte[] out = new byte[(data.length + 2) / 3 * 4];
		for (int i = 0, o = 0; i < data.length; i += 3, o += 4) {
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) {
				n |= (data[i + 1] & 0xff) << 8;
			}
			if (i + 2 < data.length) {
				n |= data[i + 2] & 0xff;
			}
			for (int k = 0; k < 4; k++) {
				out[o + k] = (byte) ((i + k - 1 < data.length) ? ALPHABET
						.charAt((n >> (18 - 6 * k)) & 63) : '=');
			}
		}
		return out;
	}

	/**
	 * @return the image in the Base64 text, or null when the text is no image
	 */
	public static Image decode(String text) {
		try {
			byte[] data = new byte[text.length() * 3 / 4];
			int n = 0, bits = 0, length = 0;
			for (int i = 0; i < text.length(); i++) {
				int value = ALPHABET.indexOf(text.charAt(i));
				// padding and line breaks carry no bits
				if (value < 0) {
					continue;
				}
				n = (n << 6) | value;
				bits += 6;
				if (bits >= 8) {
					bits -= 8;
					data[length++] = (byte) (n >> bits);
				}
			}
			return Image.createImage(data, 0, length);
		} catch (Exception ex) {
			return null;
		}
	}
}
