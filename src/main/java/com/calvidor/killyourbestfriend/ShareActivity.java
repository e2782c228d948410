/*
 * Shows the saved snapshot from MainActivity.picture and opens a share chooser for it as soon as
 * the activity is created. The same intent is given to the action bar share provider when the menu
 * is built.
 */
package com.calvidor.killyourbestfriend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ShareActionProvider;

import java.io.File;

public class ShareActivity extends Activity {

	private ImageView imageView;
	private Intent shareIntent;
	private ShareActionProvider mShareActionProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_menu);
		imageView = (ImageView) findViewById(R.id.capture_image);
		File snapshot = MainActivity.picture("KillYourBestFriend_snapshot.png");
		Bitmap bitmap = BitmapFactory.decodeFile(snapshot.getPath());
		// A missing or unreadable file leaves the image view empty, but the chooser still opens
		// with the file's URI.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
			shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		Uri imageUri= Uri.fromFile(snapshot);
		// setType clears the data set just before, so receivers get the image through
		// EXTRA_STREAM.
		shareIntent.setData(imageUri);
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.calvidor.killyourbestfriend");
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		startActivity(Intent.createChooser(shareIntent, "Share via"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem item = menu.findItem(R.id.menu_item_share);
		mShareActionProvider = (ShareActionProvider) item.getActionProvider();
		// onCreate has already built shareIntent by the time the options menu is created.
		if (mShareActionProvider != null) {
			mShareActionProvider
					.setShareIntent(shareIntent);
		}
		return true;
	}

}
