/*
 * Drives device requests that FormBridge and GuiCommandQueue make from a worker thread while the
 * test thread runs the main looper. Each test starts the request as a FutureTask on its own
 * thread, polls until the window starts an activity or asks for a permission, checks what was
 * sent, feeds a result back through the shadow activity or the window's callback, and reads the
 * worker's answer. Covered are camera, crop, gallery, permission, location and the progress box.
 */
package com.torrazo.unipaas.gui.low;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.torrazo.core.CoreApplication;
import com.torrazo.core.EmptyWindow;
import com.torrazo.unipaas.FormBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device services that the runtime asks for from its worker thread (camera, gallery, crop, location,
 * permissions, progress box): the request leaves the window with its content and the answer that the window
 * receives comes back to the waiting worker.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
	/**
	 * Set as CoreApplication's current activity, so the requests start their activities from it.
	 */
	private EmptyWindow window;
	/**
	 * Records the activities started for a result and the permission requests, and delivers
	 * results back to the window.
	 */
	private ShadowActivity shadow;

	@Before
	public void openWindow() {
		// setup() takes the activity through its start-up lifecycle so it can start activities and
		// receive results.
		window = Robolectric.buildActivity(EmptyWindow.class).setup().get();
		CoreApplication.getInstance().currentActivity = window;
		shadow = shadowOf(window);
	}

	/** runs the request on a worker thread, as the runtime does, while this thread runs the main looper */
	private static <T> FutureTask<T> onWorker(Callable<T> request) {
		FutureTask<T> task = new FutureTask<T>(request);
		// The request waits on its thread for the window's answer, so it cannot run on the test
		// thread, which must keep the main looper going.
		new Thread(task).start();
		return task;
	}

	private static <T> T idleUntilDone(FutureTask<T> task) throws Exception {
		// Each pass runs the messages queued on the main looper, where the request and the answer
		// are handled, then gives the worker 10 ms; 500 passes allow about five seconds.
		for (int i = 0; i < 500 && !task.isDone(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// get() returns the worker's value or rethrows its exception wrapped in an
		// ExecutionException.
		return task.get();
	}

	private IntentForResult idleUntilStarted() throws Exception {
		IntentForResult started = null;
		// Polls the shadow for the next activity started for a result; null after about five
		// seconds means none was started.
		for (int i = 0; i < 500 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadow.getNextStartedActivityForResult();
			Thread.sleep(10);
		}
		return started;
	}

	@Test
	public void aPhotoTakenWithTheCameraIsReturnedAndACancelledCropGivesNothing() throws Exception {
		FutureTask<String> camera = onWorker(new Callable<String>() {
			public String call() {
				return FormBridge.getPrimaryImagePath();
			}
		});
		IntentForResult capture = idleUntilStarted();
		// The camera gets a content URI under the authority my.application.full.provider that
		// names a file camera.jpg.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		assertEquals("my.application.full.provider", output.getAuthority());
		assertTrue(output.getPath().endsWith("/camera.jpg"));
		// The test writes a small JPEG at the URI's path, as a camera would, before answering
		// RESULT_OK; the worker then returns that path.
		FileOutputStream photo = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		photo.close();
		shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertEquals(output.getPath(), idleUntilDone(camera));

		final String source = output.getPath();
		FutureTask<String> crop = onWorker(new Callable<String>() {
			public String call() {
				return FormBridge.getDestinationPath(source);
			}
		});
		IntentForResult cropping = idleUntilStarted();
		// Cropping is a separate request with code 6709 that reads the source file and asks for a
		// 1:1 aspect into crop.jpg.
		assertEquals(6709, cropping.requestCode);
		assertEquals(Uri.fromFile(new File(source)), cropping.intent.getData());
		assertEquals(1, cropping.intent.getIntExtra("aspect_x", 0));
		assertEquals(1, cropping.intent.getIntExtra("aspect_y", 0));
		Uri destination = cropping.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(destination.getPath().endsWith("/crop.jpg"));
		// A cancelled crop gives an empty path rather than the source.
		shadow.receiveResult(cropping.intent, Activity.RESULT_CANCELED, null);
		assertEquals("", idleUntilDone(crop));
	}

	@Test
	public void theGalleryOffersAChooserOfImagesAndReturnsACopyOfThePickedOne() throws Exception {
		// Read access is granted up front so that the request goes to the chooser.
		shadowOf(CoreApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Callable<String> pick = new Callable<String>() {
			public String call() {
				return FormBridge.getSecondaryImagePath();
			}
		};
		FutureTask<String> gallery = onWorker(pick);
		IntentForResult chooser = idleUntilStarted();
		// The chooser is started with request code 1 and wraps a GET_CONTENT intent for any image
		// type.
		assertEquals(1, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		assertEquals("image/*", content.getType());
		shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals("", idleUntilDone(gallery));

		File picked = File.createTempFile("picked", ".jpg");
		Files.write(picked.toPath(), new byte[] { 1, 2, 3 });
		PickedImages.path = picked.getPath();
		Robolectric.setupContentProvider(PickedImages.class, "media");
		gallery = onWorker(pick);
		chooser = idleUntilStarted();
		shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The answer is a copy named gallery.jpg holding the picked file's bytes, at a path of its
		// own.
		String copy = idleUntilDone(gallery);
		assertTrue(copy.endsWith("/gallery.jpg"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(copy).toPath()));
	}

	/** the media store of the device, answering the file of the picked image */
	public static class PickedImages extends ContentProvider {
		/**
		 * Read by query on each call; set before the provider is registered.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Answers any query with one row holding the file path in the DATA column, whatever
			// the URI or projection.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes are not used by the gallery request: insert returns null, and delete and update
		 * report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void aPermissionRequestWaitsForTheUsersAnswer() throws Exception {
		// With the camera denied, requestPermission must ask the window and wait.
		shadowOf(CoreApplication.getInstance()).denyPermissions(Manifest.permission.CAMERA);
		FutureTask<Boolean> asked = onWorker(new Callable<Boolean>() {
			public Boolean call() {
				return FormBridge.requestPermission(Manifest.permission.CAMERA);
			}
		});
		PermissionsRequest request = null;
		// Polls until the window records a permission request, in the same way as
		// idleUntilStarted.
		for (int i = 0; i < 500 && request == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			request = shadow.getLastRequestedPermission();
			Thread.sleep(10);
		}
		assertEquals(201, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.CAMERA }, request.requestedPermissions);
		// The answer goes through the window's result callback with code 201, which releases the
		// worker with false.
		window.onRequestPermissionsResult(201, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertFalse(idleUntilDone(asked));

		// Once the permission is granted the call returns true without the test answering any
		// request.
		shadowOf(CoreApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(idleUntilDone(onWorker(new Callable<Boolean>() {
			public Boolean call() {
				return FormBridge.requestPermission(Manifest.permission.CAMERA);
			}
		})));
	}

	@Test
	public void theLocationComesFromTheGpsAndATimeoutGivesNone() throws Exception {
		shadowOf(CoreApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) CoreApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		// With fine location granted and GPS enabled, getLocation registers for GPS updates; the
		// loop waits for that registration before a fix is simulated.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		FutureTask<Location> fix = onWorker(new Callable<Location>() {
			public Location call() {
				return GuiCommandQueue.getInstance().getLocation(false, 20);
			}
		});
		for (int i = 0; i < 500 && shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(32.08);
		location.setLongitude(34.78);
		shadowOf(manager).simulateLocation(location);
		Location received = idleUntilDone(fix);
		assertEquals(32.08, received.getLatitude(), 0.0001);
		assertEquals(34.78, received.getLongitude(), 0.0001);
		// After the first fix the GPS registration is removed.
		assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

		// With no fix simulated and 1 as the last argument instead of 20, getLocation gives null.
		assertNull(idleUntilDone(onWorker(new Callable<Location>() {
			public Location call() {
				return GuiCommandQueue.getInstance().getLocation(false, 1);
			}
		})));
	}

	@Test
	public void theProgressBoxOpensAndCloses() {
		GuiCommandQueue queue = GuiCommandQueue.getInstance();
		// Opening returns true; the dialog shows once the main looper has run.
		assertTrue(queue.showProgressDialog(true, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CoreApplication.getInstance().getProgressDialog().isShowing());
		// A second open while it shows returns false.
		assertFalse(queue.showProgressDialog(true, 0));

		android.app.Dialog dialog = CoreApplication.getInstance().getProgressDialog();
		// Closing returns true and has dismissed the dialog before it returns, with no looper
		// pass, and clears the application's reference.
		assertTrue(queue.showProgressDialog(false, 0));
		assertFalse(dialog.isShowing());
		assertNull(CoreApplication.getInstance().getProgressDialog());
	}
}
