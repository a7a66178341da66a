/*
 * Checks that ImageUtils.resizeImageFile shrinks a JPEG in place to fit a bounding box while
 * keeping its EXIF orientation tag, and that it returns false for a file holding no image.
 */
package com.torrazo.unipaas.gui.low;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Resizing an image file (the ImageFile function) keeps the image's EXIF metadata.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
	@Test
	public void aResizedPhotoFitsTheSizeAndKeepsItsExifData() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		// Native graphics mode makes the bitmap, its JPEG encoding and the decode below produce
		// real pixels and sizes.
		Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		TiffOutputSet exif = new TiffOutputSet();
		// The orientation tag is written into the file first, so the test can see it survive the
		// resize.
		exif.getOrCreateRootDirectory().add(TiffOutputField.create(TiffConstants.TIFF_TAG_ORIENTATION, exif.byteOrder, Integer.valueOf(6)));
		assertTrue(ImageUtils.writeExifMetadata(exif, photo, null));

		// A 400x200 image fitted into 100x100 keeps its 2:1 ratio: the larger side scales down by
		// 4, giving 100x50.
		assertTrue(ImageUtils.resizeImageFile(photo.getPath(), 100, 100, 80));

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the header is decoded, which reads the size without loading the pixels.
		bounds.inJustDecodeBounds = true;
		byte[] resized = java.nio.file.Files.readAllBytes(photo.toPath());
		BitmapFactory.decodeByteArray(resized, 0, resized.length, bounds);
		assertEquals(100, bounds.outWidth);
		assertEquals(50, bounds.outHeight);
		JpegImageMetadata metadata = (JpegImageMetadata) Sanselan.getMetadata(photo);
		assertEquals(6, metadata.findEXIFValue(TiffConstants.TIFF_TAG_ORIENTATION).getIntValue());
	}

	@Test
	public void aFileWithoutAnImageIsNotResized() throws Exception {
		// An empty file holds no image, so nothing is resized and the call returns false.
		File empty = File.createTempFile("empty", ".jpg");
		assertFalse(ImageUtils.resizeImageFile(empty.getPath(), 100, 100, 80));
	}
}
