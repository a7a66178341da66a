package com.torrazo.unipaas.gui.low;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.torrazo.core.CoreApplication;
import com.torrazo.richclient.cache.CacheReader;
import com.torrazo.unipaas.gui.ImageStyle;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the images of the controls (from a file path or the application's cache), keeps them decoded,
 * and resizes image files keeping their EXIF metadata (read and written with sanselan).
 */
public class ImageUtils {
	/**
	 * Keyed by the name alone, or by name, size and style for a scaled image; guarded by the class
	 * lock.
	 */
	private static final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	private ImageUtils() {
	}

	/**
	 * the image of the file, scaled into width x height by the style when scaled is asked; a stateless
	 * request gets a drawable of its own over the shared bitmap
	 */
	public static synchronized BitmapDrawable getCachedDrawable(String name, boolean scaled, int width, int height,
			ImageStyle style, boolean isStateless) {
		// For example, logo.png scaled into 100x50 is keyed logo.png@100x50: followed by the
		// style.
		String key = scaled ? name + "@" + width + "x" + height + ":" + style : name;
		Bitmap bitmap = bitmaps.get(key);
		if (bitmap == null) {
			Bitmap source = decodeFile(name);
			if (source == null)
				return null;
			// A scaled request with a size that is not positive caches the unscaled image under
			// the scaled key.
			bitmap = scaled && width > 0 && height > 0 ? scale(source, width, height, style) : source;
			bitmaps.put(key, bitmap);
		}
		// Each call gets a new drawable, while the bitmap stays shared through the cache.
		BitmapDrawable drawable = new BitmapDrawable(CoreApplication.getInstance().getResources(), bitmap);
		// Mutating gives this drawable its own state, so changes such as alpha do not reach other
		// drawables of the bitmap.
		if (!isStateless)
			drawable.mutate();
		return drawable;
	}

	/**
	 * Null when the stream holds no decodable image; nothing is cached.
	 */
	public static BitmapDrawable decodeStream(InputStream stream) {
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		return bitmap != null ? new BitmapDrawable(CoreApplication.getInstance().getResources(), bitmap) : null;
	}

	public static synchronized void clearCache() {
		bitmaps.clear();
	}

	/** the file of the image: the path itself, or the file in the application's cache */
	static File resolveFile(String name) {
		File file = new File(name);
		// If neither the path nor the cache has the file, the missing path is returned, so callers
		// check exists().
		if (!file.exists()) {
			String cached = CacheReader.getFilePath(name);
			if (cached != null)
				file = new File(cached);
		}
		return file;
	}

	private static Bitmap decodeFile(String name) {
		// The file name is trimmed here, but the cache key keeps the name as given.
		File file = resolveFile(name.trim());
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	private static Bitmap scale(Bitmap source, int width, int height, ImageStyle style) {
		// Fit takes the smaller ratio so the whole image fits: 200x100 into 100x100 gives 0.5, so
		// 100x50. Fill takes the larger ratio (1.0, so 200x100) to cover the box.
		float ratio = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
		if (style == ImageStyle.CTRL_IMAGE_STYLE_SCALE_FILL)
			ratio = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
		// Distorted stretches to the exact size, ignoring the proportions.
		if (style == ImageStyle.CTRL_IMAGE_STYLE_DISTORTED)
			return Bitmap.createScaledBitmap(source, width, height, true);
		// At least 1 pixel each way, since createScaledBitmap rejects a zero width or height.
		int w = Math.max(1, Math.round(source.getWidth() * ratio));
		int h = Math.max(1, Math.round(source.getHeight() * ratio));
		return Bitmap.createScaledBitmap(source, w, h, true);
	}

	/**
	 * the EXIF metadata of a JPEG file as a set that can be written to another file, without the field of
	 * the given tag (a negative tag keeps every field); null if the file has none
	 */
	public static TiffOutputSet readExifMetadata(File file, int droppedTag) throws IOException, ImageReadException, ImageWriteException {
		IImageMetadata metadata = Sanselan.getMetadata(file);
		// A file that is not a JPEG yields null, like a JPEG without EXIF.
		if (!(metadata instanceof JpegImageMetadata))
			return null;
		TiffImageMetadata exif = ((JpegImageMetadata) metadata).getExif();
		if (exif == null)
			return null;
		TiffOutputSet set = exif.getOutputSet();
		if (set != null && droppedTag >= 0)
			set.removeField(droppedTag);
		return set;
	}

	/**
	 * writes the EXIF set into the destination JPEG, whose image data comes from the source file (the
	 * destination itself when no source is given); false if there is no image to write
	 */
	public static boolean writeExifMetadata(TiffOutputSet set, File destination, File source) throws IOException, ImageReadException, ImageWriteException {
		// Without a source the destination is rewritten in place. Its bytes are read in full
		// before it is opened for writing.
		File from = source != null ? source : destination;
		if (set == null || !from.exists())
			return false;
		byte[] image = readBytes(from);
		// The extra 1024 bytes only size the buffer; it grows if the metadata needs more.
		ByteArrayOutputStream out = new ByteArrayOutputStream(image.length + 1024);
		new ExifRewriter().updateExifMetadataLossless(image, out, set);
		writeBytes(destination, out.toByteArray());
		return true;
	}

	/**
	 * scales the image file to fit in width x height (keeping its proportions) and writes it back as a JPEG of
	 * the given quality, keeping its EXIF metadata; false if the file holds no image
	 */
	public static boolean resizeImageFile(String path, int width, int height, int quality) {
		File file = new File(path);
		// A missing file or a size that is not positive returns false without touching the file.
		if (!file.exists() || width <= 0 || height <= 0)
			return false;
		try {
			byte[] image = readBytes(file);
			// The image is decoded from bytes read before the file is overwritten below.
			Bitmap source = BitmapFactory.decodeByteArray(image, 0, image.length);
			if (source == null)
				return false;
			TiffOutputSet exif = null;
			try {
				// EXIF is read before the rewrite because Bitmap.compress writes no metadata. An
				// unreadable EXIF block only means the resize goes on without it.
				exif = readExifMetadata(file, -1);
			} catch (ImageReadException e) {
				exif = null;
			}
			Bitmap scaled = scale(source, width, height, ImageStyle.CTRL_IMAGE_STYLE_SCALE_FIT);
			OutputStream out = new FileOutputStream(file);
			try {
				// A quality outside 1 to 100 becomes 90.
				scaled.compress(Bitmap.CompressFormat.JPEG, quality > 0 && quality <= 100 ? quality : 90, out);
			} finally {
				out.close();
			}
			// The metadata goes back into the new JPEG in place.
			if (exif != null)
				writeExifMetadata(exif, file, null);
			return true;
		} catch (IOException e) {
			return false;
		} catch (ImageReadException e) {
			return false;
		} catch (ImageWriteException e) {
			return false;
		}
	}

	private static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The file length only sizes the buffer.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void writeBytes(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
