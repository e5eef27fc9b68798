/*
 * Robolectric tests that open the app through Start.launch, press its buttons and check what
 * follows: the "n/50" label, the shown bitmap, files in external storage, toasts, the share dialog
 * and the intents started. Pictures are told apart by one sampled pixel, not by file names.
 */
package com.mironia.vd1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.algonyx.birthdayfacebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * Save writes inside a vd1 folder here, while the email and Facebook paths write straight into
	 * this root.
	 */
	private final File storage = Environment.getExternalStorageDirectory();

	/** Fails unless the bitmap has picture n's colour (JPEG re-encoding moves it a little). */
	private static void assertPicture(int n, Activity activity, Bitmap bitmap) throws Exception {
		InputStream asset = activity.getAssets().open("images/vd" + n + ".jpg");
		// Each channel at pixel (10,10) may differ by at most 7: a wanted red of 200 passes with
		// 193 and fails with 192.
		int want = BitmapFactory.decodeStream(asset).getPixel(10, 10);
		int got = bitmap.getPixel(10, 10);
		assertTrue("picture " + n, Math.abs(Color.red(want) - Color.red(got)) < 8
				&& Math.abs(Color.green(want) - Color.green(got)) < 8
				&& Math.abs(Color.blue(want) - Color.blue(got)) < 8);
	}

	private static void assertShows(int n, Activity activity) throws Exception {
		// Picture 2 must read "2/50"; the cast after it fails if the view holds anything other
		// than a BitmapDrawable.
		assertEquals(n + "/50", ((TextView) activity.findViewById(R.id.imageNumberTextViewId))
				.getText().toString());
		ImageView image = activity.findViewById(R.id.currentImageViewId);
		assertPicture(n, activity, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	private static Dialog openShareDialog(Activity activity) {
		activity.findViewById(R.id.shareButtonId).performClick();
		// The dialog the share button just opened, which the tests then inspect or click.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void firstLaunchShowsPictureOneAndSettings() throws Exception {
		Activity activity = Start.launch().get();
		assertShows(1, activity);
		RoboMenu menu = new RoboMenu(activity);
		// Called directly so the menu is inflated into RoboMenu without any visible action bar.
		activity.onCreateOptionsMenu(menu);
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle().toString());
	}

	@Test
	public void nextAndPreviousWrapAround() throws Exception {
		Activity activity = Start.launch().get();
		activity.findViewById(R.id.nextButtonId).performClick();
		assertShows(2, activity);
		activity.findViewById(R.id.previousButtonId).performClick();
		// From 2, two steps back go 2→1→50, and one step forward from 50 returns to 1, so both
		// ends wrap.
		activity.findViewById(R.id.previousButtonId).performClick();
		assertShows(50, activity);
		activity.findViewById(R.id.nextButtonId).performClick();
		assertShows(1, activity);
	}

	@Test
	public void newLaunchResumesOnTheLastPicture() throws Exception {
		ActivityController<Activity> first = Start.launch();
		first.get().findViewById(R.id.previousButtonId).performClick();
		// Going back from 1 shows 50; a fresh instance must show 50 too, so the position outlives
		// the destroyed activity.
		first.pause().stop().destroy();
		assertShows(50, Start.launch().get());
	}

	@Test
	public void saveWritesTheJpegAndAddsItToTheGallery() throws Exception {
		Activity activity = Start.launch().get();
		activity.findViewById(R.id.nextButtonId).performClick();
		activity.findViewById(R.id.saveButtonId).performClick();
		// For picture 2 the expected file is vd12.jpg inside vd1, and its pixels must match
		// picture 2.
		File file = new File(storage, "vd1/vd12.jpg");
		assertPicture(2, activity, BitmapFactory.decodeStream(new FileInputStream(file)));
		// The first insert seen by the shadow resolver must target the external images table; that
		// insert is how the file reaches the gallery.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity
				.getContentResolver()).getInsertStatements().get(0).getUri());
		assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveReportsWhenTheFolderOrTheFileCannotBeMade() throws Exception {
		Activity activity = Start.launch().get();
		File folder = new File(storage, "vd1");
		// A plain file where the folder belongs: the picture can't be written into it.
		assertTrue(folder.createNewFile());
		activity.findViewById(R.id.saveButtonId).performClick();
		// "Failed" is the file-write message, distinct from the folder message checked below.
		assertEquals("Failed", ShadowToast.getTextOfLatestToast());

		// A plain file in place of the storage folder: nothing can be made under it.
		assertTrue(folder.delete() && storage.delete() && storage.createNewFile());
		activity.findViewById(R.id.saveButtonId).performClick();
		assertEquals("Make Directory failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareDialogOffersEmailFacebookAndCancel() throws Exception {
		Activity activity = Start.launch().get();
		Dialog dialog = openShareDialog(activity);
		assertEquals("Share via", shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialogCancelButtonId).performClick();
		// Cancel only dismisses; no intent is started.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void emailSendsThePictureAndDeletesItWhenMailReturns() throws Exception {
		Activity activity = Start.launch().get();
		activity.findViewById(R.id.nextButtonId).performClick();
		Dialog dialog = openShareDialog(activity);
		dialog.findViewById(R.id.dialogEmailButtonId).performClick();
		assertFalse(dialog.isShowing());

		// Email starts a chooser for a result; the mail intent itself travels in the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("Email", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("image/jpeg", email.getType());
		assertEquals("Happy Valentine's Day", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// Unlike save, the email copy goes to the storage root with no folder.
		File file = new File(storage, "vd2.jpg");
		assertEquals(Uri.fromFile(file), email.getParcelableExtra(Intent.EXTRA_STREAM));
		assertPicture(2, activity, BitmapFactory.decodeStream(new FileInputStream(file)));

		// Delivering RESULT_OK for the chooser request is what makes the activity delete the copy.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		assertFalse(file.exists());
	}

	@Test
	public void facebookHandsTheShownPictureToTheFacebookApp() throws Exception {
		Activity activity = Start.launch().get();
		activity.findViewById(R.id.previousButtonId).performClick();
		openShareDialog(activity).findViewById(R.id.dialogShareFacebookButtonId).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
		// Previous from 1 shows 50, and 50 is passed on, so the extra is the shown 1-based number.
		assertEquals(50, started.getIntExtra(Constants.KEY_IMAGE_COUNT, 0));

		// Built from the exact intent the main activity started; create() runs onCreate, where the
		// whole send happens.
		Activity facebook = Robolectric.buildActivity(FacebookActivity.class, started).create().get();
		Intent share = shadowOf(facebook).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertEquals("com.facebook.katana", share.getPackage());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is a file URI, so its path is the file on disk; picture 50's asset is read
		// through the main activity.
		assertPicture(50, activity, BitmapFactory.decodeStream(new FileInputStream(stream.getPath())));
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void facebookReportsAPictureThatCannotBeRead() {
		// 51 is one past the 50 pictures, so opening its asset fails.
		Intent intent = new Intent().putExtra(Constants.KEY_IMAGE_COUNT, 51);
		Activity facebook = Robolectric.buildActivity(FacebookActivity.class, intent).create().get();
		assertEquals("Failed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(facebook).getNextStartedActivity());
		// finish still runs after the failure toast.
		assertTrue(facebook.isFinishing());
	}
}
