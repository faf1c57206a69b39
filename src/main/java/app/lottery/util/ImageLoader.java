package app.lottery.util;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads images from the resources by path and keeps them, since widgets load them on every
 * paint. Returns null when the resource cannot be read, like LotteryUtils.loadImage.
 */
public class ImageLoader {

	private Hashtable images = new Hashtable();

	public Image load(String path) {
		Image image = (Image) images.get(path);
		if (image == null) {
			image = LotteryUtils.loadImage(path);
			// A failed load is not cached, so a missing image is read again on every call.
			if (image != null) {
				images.put(path, image);
			}
		}
		return image;
	}

	public Image getImage(String path) {
		return load(path);
	}
}
