package com.torrazo.controls;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.prirara.java.elemnts.TileList;
import com.torrazo.core.CoreApplication;
import com.torrazo.unipaas.gui.ImageStyle;
import com.torrazo.unipaas.gui.low.ImageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The image lists of the controls: an image list file is a strip of square images side by side (each as
 * wide as the strip is high); the list holds one drawable for each image.
 */
public class ImageListCache {
	private static final ImageListCache instance = new ImageListCache();
	private final Map<ImageListDescriptor, TileList> lists = new HashMap<ImageListDescriptor, TileList>();

	public static ImageListCache getInstance() {
		return instance;
	}

	/** the images of the list, or null if the file holds no image */
	public synchronized TileList getImageList(ImageListDescriptor descriptor) {
		TileList list = lists.get(descriptor);
		// Lists are cached per descriptor. An empty file name is never loaded and gives null. A
		// file that fails to load is not cached, so it is tried again next time.
		if (list == null && descriptor.fileName.length() > 0) {
			BitmapDrawable strip = ImageUtils.getCachedDrawable(descriptor.fileName, false, 0, 0,
					ImageStyle.CTRL_IMAGE_STYLE_COPIED, true);
			if (strip == null || strip.getBitmap() == null)
				return null;
			list = split(strip.getBitmap());
			lists.put(descriptor, list);
		}
		return list;
	}

	private static TileList split(Bitmap strip) {
		TileList list = new TileList();
		// Each image is as wide as the strip is high: a 64 by 16 strip gives four 16 by 16 images.
		int size = Math.max(1, strip.getHeight());
		int count = Math.max(1, strip.getWidth() / size);
		// A strip narrower than twice its height gives one image of its full width: 20 by 16 stays
		// one 20 by 16 image.
		int width = count == 1 ? strip.getWidth() : size;
		for (int i = 0; i < count; i++) {
			Bitmap tile = Bitmap.createBitmap(strip, i * width, 0, width, strip.getHeight());
			list.add(new BitmapDrawable(CoreApplication.getInstance().getResources(), tile));
		}
		return list;
	}

	/**
	 * Both methods are synchronized, so the map is used by one thread at a time.
	 */
	public synchronized void clear() {
		lists.clear();
	}
}
