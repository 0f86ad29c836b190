/*
 * Lets the user draw on a gesture overlay. On Done, it renders the overlay into a bitmap, writes
 * it as a PNG file and reports the result to the widget before closing. Clear wipes the drawing,
 * and Cancel closes without saving or reporting.
 */
package com.neusoft.widgetmanager.activity;

import android.app.Activity;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.neusoft.API.Widget.Device.NeusoftWidget;
import com.neusoft.API.common.Dummy;
import com.neusoft.widgetmanager.R;
import com.neusoft.widgetmanager.common.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad. Done saves the drawing as a PNG under Constants.singalPath and hands it to the
 * widget: through NeusoftWidget.handWriteDone when started with the String extra "callback"
 * (status 0, or 1 when the file could not be written), else to the page's
 * handWriteDoneCallBack(path).
 */
public class handwrite extends Activity {
	private static final String TAG = "handwrite";

	private GestureOverlayView mGestureView = null;

	/** The page function named by the widget; null when none was given. */
	private String mCallback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handwrite);
		// Read once here; done() picks the reporting path by whether it is null.
		mCallback = getIntent().getStringExtra("callback");
		mGestureView = (GestureOverlayView) findViewById(R.id.GestureOverlayView01);

		findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				done();
			}
		});
		findViewById(R.id.Buttonclean).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// false clears without the fade-out animation.
				mGestureView.clear(false);
			}
		});
		findViewById(R.id.Button02).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void done() {
		// The bitmap takes the overlay's current size, so the view must be laid out; a zero width
		// or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(mGestureView.getWidth(), mGestureView.getHeight(), Bitmap.Config.ARGB_8888);
		mGestureView.draw(new Canvas(bitmap));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

		int status = 0;
		File dir = new File(Constants.singalPath);
		// The result of mkdirs is not checked. If the folder is missing, the file open below fails
		// and is reported as status 1.
		dir.mkdirs();
		// The file is named by the current time in milliseconds.
		String path = new File(dir, System.currentTimeMillis() + ".png").getAbsolutePath();
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(png.toByteArray());
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "done|ex=" + e);
			status = 1;
			path = "";
		}

		if (mCallback != null) {
			// The PNG is sent as Base64 even when writing the file failed; only status and path
			// show the failure.
			NeusoftWidget.getDefault().handWriteDone(mCallback, status,
					Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), path);
		} else {
			Dummy.webview.loadUrl("javascript:handWriteDoneCallBack('" + path + "')");
		}
		finish();
	}
}
