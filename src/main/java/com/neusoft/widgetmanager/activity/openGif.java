/*
 * Plays an animated GIF from the file named by the "filePath" intent extra. onCreate stores the
 * path in a static field that the nested view reads in its constructor, so the field must be set
 * before the view is built. The view reads the file into bytes and decodes them as a Movie. It
 * centres the movie when it fits inside the screen size kept by WebWidgetView and keeps redrawing
 * to advance the frames.
 */
package com.neusoft.widgetmanager.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;

public class openGif extends Activity {

	/**
	 * Static so the static nested view can read it; each new activity overwrites it.
	 */
	private static String filepath = null;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filepath = this.getIntent().getExtras().getString("filePath");
		setContentView(new SampleView(this));
	}
	
	/**
	* SampleView extends View ,it is for showing the Gif .
	*/
	static class SampleView extends View {
		private Movie mMovie;
		private long mMovieStart;
		private int drowWidth = 0;
		private int drowHeight = 0;

		public SampleView(Context context) {
			super(context);
			setFocusable(true);
			String path = filepath;
			InputStream is = null;
			try {
				is = this.getFileBytes(new File(path));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failed open gives an empty array; the null checks below cover a Movie that could
			// not be decoded.
			byte[] array = is == null ? new byte[0] : streamToBytes(is); // 把读取到的输入流转换成字节数组
			mMovie = Movie.decodeByteArray(array, 0, array.length);

			int Width = WebWidgetView.displayMetricsWidth;
			int Height = WebWidgetView.displayMetricsHeight;
			int mWidth = mMovie == null ? 0 : mMovie.width();
			int mHeight = mMovie == null ? 0 : mMovie.height();
			// Centred only if smaller in both dimensions: a 200x100 GIF on a 480x800 screen is
			// drawn at (140, 350); otherwise it is drawn at (0, 0).
			if (mWidth < Width && mHeight < Height) {
				drowWidth = Width / 2 - mWidth / 2;
				drowHeight = Height / 2 - mHeight / 2;
			}
		}

		private static byte[] streamToBytes(InputStream is) {
			ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int len;
			try {
				// Reads 1024-byte chunks until read returns -1; an IOException stops reading and
				// keeps the bytes read so far.
				while ((len = is.read(buffer)) >= 0) {
					os.write(buffer, 0, len);
				}
			} catch (java.io.IOException e) {
			}
			return os.toByteArray();
		}

		private InputStream getFileBytes(File downloadFile) throws IOException {
			DataSource ds = new FileDataSource(downloadFile) {
				public String getContentType() {
					return "*/*";
				}
			};
			DataHandler data = new DataHandler(ds);
			InputStream in = data.getInputStream();
			return in;
		}

		protected void onDraw(Canvas canvas) {
			canvas.drawColor(0xFFCCCCCC);

			Paint p = new Paint();
			p.setAntiAlias(true);
			long now = SystemClock.uptimeMillis();
			// Set the startTime
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			if (mMovie != null) {
				int dur = mMovie.duration();
				// A zero duration is treated as 1000 ms so the modulo below never divides by zero.
				if (dur == 0) {
					dur = 1000;
				}

				// With 2500 ms elapsed and a 1000 ms duration the movie is set to 500 ms, so
				// playback loops.
				int relTime = (int) ((now - mMovieStart) % dur);
				mMovie.setTime(relTime);
				mMovie.draw(canvas, drowWidth, drowHeight);
				// Invalidating inside onDraw schedules the next draw, so the animation keeps
				// running while the view is shown.
				invalidate();
			}
		}
	}
}
