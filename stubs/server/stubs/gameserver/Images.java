// Stand-in for the game server: placeholder PNG images for the image URLs in its answers.
package stubs.gameserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A small single-colour PNG per file name; the colour comes from the name, so different images
 * look different.
 */
class Images {

	static byte[] png(String name) {
		return png(colour(name), 48, 32);
	}

	/** The colour of a name: its hash, mixed so that names a letter apart differ in every channel, kept off black. */
	static int colour(String name) {
		int h = name.hashCode() * 0x9E3779B1;
		return (h ^ (h >>> 16)) | 0x404040;
	}

	static byte[] png(int rgb, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
