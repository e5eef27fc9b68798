/*
 * Copies the chosen bundled JPEG from assets into a file at the root of external storage and sends
 * it in an ACTION_SEND intent limited to the Facebook app's package. All the work runs inside
 * onCreate, and finish is reached on success and on failure, so the activity never stays on
 * screen.
 */
package com.algonyx.birthdayfacebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.mironia.vd1.Constants;
import com.mironia.vd1.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hands the picture whose 1-based number MainActivity passes to the Facebook app, which posts it.
 */
public class FacebookActivity extends Activity {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra falls back to picture 1; number 50 reads images/vd50.jpg and writes
		// vd50.jpg.
		int imageNumber = getIntent().getIntExtra(Constants.KEY_IMAGE_COUNT, 1);

		FileOutputStream fOut = null;
		try {
			InputStream istr = getAssets().open("images/vd" + imageNumber + ".jpg");
			Bitmap bitmap = BitmapFactory.decodeStream(istr);
			istr.close();

			File file = new File(Environment.getExternalStorageDirectory(), "vd"
					+ imageNumber + ".jpg");
			fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			shareIntent.setPackage(FACEBOOK_PACKAGE);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			startActivity(shareIntent);
		} catch (IOException e) {
			// Reached when the asset is absent (number 51, for example) or the file can't be
			// written; no intent is sent.
			Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} finally {
			MainActivity.closeStream(fOut);
		}

		finish();
	}
}
