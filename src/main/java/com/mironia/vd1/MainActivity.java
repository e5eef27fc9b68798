/*
 * Shows one of a fixed set of bundled JPEG assets at a time and lets the user step through them
 * with wrapping previous and next buttons, save the shown picture to external storage and the
 * media gallery, or share it by email or through FacebookActivity. The 1-based position lives in
 * imageCounter, which every navigation, save and share step reads. It is restored from shared
 * preferences in onCreate and written back in onPause. The email path writes a temporary JPEG and
 * launches a chooser with MAIL_RQST, and onActivityResult deletes that file when the chooser
 * returns.
 */
package com.mironia.vd1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.algonyx.birthdayfacebook.FacebookActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "Main";

	/**
	 * Used in asset names, saved-file names and the temporary share file, so changing it changes
	 * all three naming schemes at once.
	 */
	private final String filePrefix = "vd";

	/**
	 * Highest image number; imageCounter stays between 1 and this value inclusive, matching assets
	 * images/vd1.jpg to images/vd50.jpg.
	 */
	public static final int MAX_IMAGE = 50;
	private Button saveButton, shareButton;
	private Button previousBtn, nextBtn;
	private TextView imageNumberTv;

	private int imageCounter;
	private ImageView currentIv;
	private Bitmap currentBitmap;

	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	/**
	 * Lets onActivityResult tell the email chooser's return apart from any other result.
	 */
	private static final int MAIL_RQST = 88;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		preferences = this.getSharedPreferences(Constants.PREFS_NAME,
				Activity.MODE_PRIVATE);
		editor = preferences.edit();
		// Defaults to 1 on first launch, before onPause has ever stored a position.
		imageCounter = preferences.getInt(Constants.IMAGE_INDEX, 1);

		initView();

	}

	private void initView() {
		nextBtn = findViewById(R.id.nextButtonId);
		previousBtn = findViewById(R.id.previousButtonId);
		saveButton = findViewById(R.id.saveButtonId);
		shareButton = findViewById(R.id.shareButtonId);
		imageNumberTv = findViewById(R.id.imageNumberTextViewId);
		currentIv = findViewById(R.id.currentImageViewId);

		nextBtn.setOnClickListener(this);
		previousBtn.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// Runs after imageCounter is restored, so the screen opens on the last viewed picture; if
		// the asset cannot be loaded the bitmap is null and the view shows nothing.
		currentBitmap = getBitmapFromAsset(imageCounter);
		currentIv.setImageBitmap(currentBitmap);
		imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);

	}

	@Override
	public void onClick(View v) {
		// Only the four buttons registered in initView reach here; any other id matches no case
		// and does nothing.
		switch (v.getId()) {

		case R.id.saveButtonId:
			saveImage();
			break;
		case R.id.shareButtonId:
			showShareDialog();
			break;
		case R.id.previousButtonId:
			showPreviousImage();

			break;
		case R.id.nextButtonId:
			showNextImage();

			break;
		}

	}

	private void showPreviousImage() {
		// Wraps around, so pressing previous on image 1 jumps to image 50 instead of stopping.
		if (imageCounter > 1) {
			imageCounter--;

			currentBitmap = getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);

			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);

		} else // go to last image
		{
			imageCounter = MAX_IMAGE;
			currentBitmap = getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);

		}

	}

	private void showNextImage() {
		// Wraps the other way, e.g. 49 goes to 50 and then to 1.
		if (imageCounter < MAX_IMAGE) {
			imageCounter++;

			currentBitmap = getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);

		}

		else // goto first image
		{
			imageCounter = 1;
			currentBitmap = getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);

		}
	}

	private void saveImage() {

		// create a path
		String path = Environment.getExternalStorageDirectory().toString();

		// Create directory if does not exist
		File directory = new File(path, "/" + filePrefix + "1");

		if (!directory.exists()) {
			if (!directory.mkdirs()) {
				Toast.makeText(this, "Make Directory failed", Toast.LENGTH_LONG)
						.show();
				return;
			}

		}

		// The name is the prefix, a literal 1 and the counter, inside the vd1 folder; image 7
		// becomes vd1/vd17.jpg, and saving the same image again overwrites it.
		File file = new File(path, "/" + filePrefix + "1/" + filePrefix + "1" + imageCounter
				+ ".jpg");

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);

			// Re-encodes the decoded bitmap as JPEG at quality 85 instead of copying the asset
			// bytes.
			currentBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();
			// Copies the file into the system gallery; insertImage can throw
			// FileNotFoundException, which lands in the first catch and shows Failed instead of
			// Saved.
			MediaStore.Images.Media.insertImage(getContentResolver(),
					file.getAbsolutePath(), file.getName(), file.getName());

			Toast.makeText(this, "Saved!", Toast.LENGTH_LONG).show();

		} catch (FileNotFoundException e) {
			Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();

			e.printStackTrace();
		} finally {
			// Covers the case where compress or flush throws before the explicit close; closing a
			// FileOutputStream that is already closed has no effect.
			closeStream(fOut);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stores the position so the same picture returns after the activity is recreated; commit
		// writes synchronously.
		editor.putInt(Constants.IMAGE_INDEX, imageCounter);
		editor.commit();

	}

	/**
	 * Each call builds a new dialog; the buttons are looked up after setContentView so the
	 * dialog's findViewById can find them.
	 */
	private void showShareDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.shareVia));
		dialog.setContentView(R.layout.share_dialog);
		dialog.show();
		Button emailBtn = dialog.findViewById(R.id.dialogEmailButtonId);
		emailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FileOutputStream fOut = null;
				try {
					String path = Environment.getExternalStorageDirectory()
							.toString();
					// The temporary file goes in the external storage root as prefix plus counter,
					// e.g. image 12 becomes vd12.jpg, apart from the vd1 folder used by saveImage.
					File file = new File(path, filePrefix + imageCounter + ".jpg");
					fOut = new FileOutputStream(file);

					currentBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
					fOut.flush();
					fOut.close();
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("image/jpeg");
					// The attachment is a file Uri to that temporary file, so the file must still
					// exist when the receiving app reads it.
					emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							"Happy Valentine's Day");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "");

					// Started for a result so that onActivityResult can remove the temporary file
					// afterwards.
					startActivityForResult(
							Intent.createChooser(emailIntent, "Email"),
							MAIL_RQST);
				} catch (FileNotFoundException e) {
					Toast.makeText(MainActivity.this, "Failed", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(MainActivity.this, "Failed", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} finally {
					closeStream(fOut);
				}

				// The dialog closes whether or not the write succeeded.
				dialog.cancel();

			}
		});

		Button facebookBtn = dialog
				.findViewById(R.id.dialogShareFacebookButtonId);
		facebookBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				post2FaceBook();
				dialog.cancel();

			}

		});
		Button cancelBtn = dialog
				.findViewById(R.id.dialogCancelButtonId);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}

		});

	}

	private void post2FaceBook() {
		Intent intent = new Intent(this, FacebookActivity.class);
		
		// The receiving activity gets only the image number under KEY_IMAGE_COUNT, not the bitmap.
		intent.putExtra(Constants.KEY_IMAGE_COUNT, imageCounter);
		startActivity(intent);

	}

	/**
	 * Maps an image number to an asset path, e.g. 3 opens images/vd3.jpg; returns null when the
	 * asset cannot be opened or decoded.
	 */
	private Bitmap getBitmapFromAsset(int imageNumber) {
		AssetManager assetManager = getAssets();

		InputStream istr;
		Bitmap bitmap = null;
		try {
			istr = assetManager.open("images/" + filePrefix + imageNumber + ".jpg");
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();

		} catch (IOException e) {
			Log.d(TAG, "Image Not Found: " + "images/" + filePrefix + imageNumber
					+ ".jpg");
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Closes a picture's output stream that a failed write left open; null when it was never opened.
	 */
	public static void closeStream(FileOutputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Deletes the temporary image written for the mail attachment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any resultCode, including a cancelled chooser; the name is rebuilt from
		// imageCounter, so it matches the file written in showShareDialog while the counter keeps
		// its value from sending.
		if (requestCode == MAIL_RQST) {
			String path = Environment.getExternalStorageDirectory().toString();
			File file = new File(path, filePrefix + imageCounter + ".jpg");
			file.delete();
		}

	}
}
