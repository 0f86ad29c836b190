/*
 * Polls a server in the background and sounds an alert when the server reports more items than
 * were last recorded. onStart clears the stop flag in the "pushServicePreference" store and puts
 * one repeating task on the timer. Each run waits "interval" minutes, POSTs "data" to "url"
 * through requestByPost, and adds up every count value in the reply. That total is compared with
 * the number kept in the settled config file, or with the "num" setting when the file is absent.
 * When the total is higher, the file is rewritten with it, and if "notify" is 0 the default
 * notification sound plays. The service and StartUp share this preference store, and every setting
 * is read through preferenceForKey, so a missing value reads as "undefined".
 */
package com.neusoft.API.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.sun.mail.iap.ProtocolException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {
	private static final String TAG = "PushService";
	public static final String PRENAME = "pushServicePreference";
	/**
	 * A daemon timer, so its thread does not keep the process alive; every task runs on this one
	 * thread, and once onDestroy cancels it, the timer accepts no more tasks.
	 */
	private Timer mTimer = new Timer(true);
	private TimerTask mTimerTask;
	NotificationManager mNM;

	// The default time interval is 1 minitte.
	private int timerInterval = 1;

	/**
	 * Written by the task on every run; inside the else branch a local variable of the same name
	 * hides it.
	 */
	String sinterval = null;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		// Binding gives no interface, so the service is driven only through start requests such as
		// the one StartUp sends.
		return null;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		mTimer.cancel();
		this.stopSelf();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		Log.d(TAG, "onStart");
		// Writing "0" undoes a stop request left from before, so the new task keeps polling;
		// StartUp also checks for this same "0" before starting the service.
		setPreferenceForKey("stopflag", "0");

		// Cancelling the old task first means repeated start requests leave only one polling task
		// on the shared timer.
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new TimerTask() {
			@Override
			public void run() {

				sinterval = preferenceForKey("interval");
				if (!sinterval.equals("undefined")) {
					timerInterval = Integer.parseInt(sinterval);
				}
				
				Log.d(TAG, "timerInterval is:" + timerInterval);

				String stopFlag = preferenceForKey("stopflag");
				// A "1" written by other code stops polling: the task cancels itself here, so the
				// timer never runs it again and no request is made.
				if (stopFlag.equals("1")) {
					if (mTimerTask != null) {
						mTimerTask.cancel();
					}
				} else {

					try {
						// The cast makes the product a long; in int arithmetic, 35792 minutes
						// would give 2,147,520,000 ms, which is past Integer.MAX_VALUE and wraps
						// negative.
						long lMilliSeconds = (long) timerInterval * 1000 * 60;
						Thread.sleep(lMilliSeconds);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}

					// The settings are read again after the sleep, so changes made during the wait
					// apply to this request.
					String url = preferenceForKey("url");
					String data = preferenceForKey("data");
					String sinterval = preferenceForKey("interval");
					String snum = preferenceForKey("num");
					String snotify = preferenceForKey("notify");

					if (!(sinterval.equals("undefined"))) {

						String strCount[] = new String[6];
						int interval = Integer.parseInt(sinterval);
						int num = Integer.parseInt(snum);
						int notify = Integer.parseInt(snotify);
						// A request is made only when all five settings are set.
						if (!url.equals("undefined")
								&& !data.equals("undefined")
								&& !sinterval.equals("undefined")
								&& !snum.equals("undefined")
								&& !snotify.equals("undefined")) {

							Log.d(TAG, "processStart");

							// Request server by url and data
							String retServerStr = null;

							try {

								// On an I/O failure retServerStr stays null, so the count loop is
								// skipped and this poll neither writes the file nor plays a sound.
								retServerStr = PushService.requestByPost(url,
										data, interval);

							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (ProtocolException e1) {
								e1.printStackTrace();
							}

							String strForSearching = retServerStr;

							strCount[0] = "0";
							strCount[1] = "0";
							strCount[2] = "0";
							strCount[3] = "0";
							strCount[4] = "0";
							strCount[5] = "0";

							int TotalCount = 0;
							if (null != strForSearching) {
								int CountNumIndx = 0;
								// Scans the reply for every count field in turn. For example,
								// count&quot;:&quot;3&quot; followed by count&quot;:&quot;4&quot;
								// gives TotalCount 7. strCount has six slots, so the reply may
								// carry at most six count fields.
								while (true) {

									// The marker is the HTML-escaped form of count":", so the
									// reply is expected to carry the quotes as &quot; entities.
									String strCountFlag = "count&quot;:&quot;";

									int indx = strForSearching
											.indexOf(strCountFlag);
									// No marker is left, so TotalCount is final; the compare and
									// alert below run once per poll, and then the loop breaks.
									if (-1 == indx) {

										String path = "/data/data/com.neusoft.widgetmanager/files/config/settledConfig.txt";

										// get unsettledNum
										File file = new File(path);
										// When the file exists, the number it holds replaces the
										// "num" setting as the base for the comparison.
										if (file.exists()) {
											num = 0;
											try {
												num = getUnsettledNum();
												Log
														.d(TAG,
																"The unsettled num is:"
																		+ num);
											} catch (IOException e) {
												e.printStackTrace();
											}
										} else {
											Log
													.d(TAG,
															"settledConfig does'nt exists");
										}

										// The test is strictly greater. For example, a stored 5
										// and a total of 7 sound the alert and store 7, so the
										// next poll that totals 7 stays silent.
										if (TotalCount > num) {

											Log.d(TAG, "start alarm");

											String path1 = "/data/data/com.neusoft.widgetmanager/files/config/settledConfig.txt";
											File file1 = new File(path1);
											if (file1.exists()) {
												// The old file is deleted first because "rw" mode
												// does not truncate, and a longer old line would
												// otherwise leave trailing bytes after the new text.
												file1.delete();
											}

											RandomAccessFile rFile;
											try {
												rFile = new RandomAccessFile(
														file1, "rw");

												try {
													// The line ends with '{' followed by the total,
													// which is the layout getUnsettledNum parses; the
													// newline lets readLine return the line without it.
													String totalNumStr = "W3Neu"
															+ "CEAIR01MOA"
															+ "{" + TotalCount
															+ "\n";
													rFile.write(totalNumStr
															.getBytes());

													rFile.close();

												} catch (IOException e) {
													e.printStackTrace();
												}

											} catch (FileNotFoundException e) {
												e.printStackTrace();
											}

											// Only a notify value of 0 plays a sound; any other
											// value updates the file silently.
											if (notify == 0) {
												Uri alert = RingtoneManager
														.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
												MediaPlayer mMediaPlayer = new MediaPlayer();

												try {
													mMediaPlayer
															.setDataSource(
																	getApplicationContext(),
																	alert);
												} catch (IllegalArgumentException e) {
													e.printStackTrace();
												} catch (SecurityException e) {
													e.printStackTrace();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
												final AudioManager mAudioManager = (AudioManager) PushService.this
														.getSystemService(Context.AUDIO_SERVICE);
												// When the alarm stream is muted, the player is
												// released at once and never started.
												if (mAudioManager
														.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
													mMediaPlayer
															.setAudioStreamType(AudioManager.STREAM_ALARM);
													mMediaPlayer
															.setLooping(false);
													try {
														mMediaPlayer.prepare();
													} catch (IllegalStateException e) {
														e.printStackTrace();
													} catch (IOException e) {
														e.printStackTrace();
													}
													// The player releases itself when playback ends, so
													// each alert frees its own player.
													mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
														public void onCompletion(MediaPlayer mp) {
															mp.release();
														}
													});
													mMediaPlayer.start();
												} else {
													mMediaPlayer.release();
												}
											}
										}

										break;
									} else {

										// cut out the substring of diff kind of
										// data.
										int nStartIndex = indx
												+ strCountFlag.length();
										int nEndIndex = 0;
										if (nStartIndex > 0) {

											String temp = strForSearching
													.substring(nStartIndex);
											nEndIndex = temp.indexOf("&quot;")
													+ nStartIndex;

										}

										String count = strForSearching
												.substring(nStartIndex,
														nEndIndex);
										strCount[CountNumIndx] = count;
										// An empty value, from two quotes in a row, is stored in
										// strCount but adds nothing to the total.
										if (!count.equals("")) {
											TotalCount += Integer.parseInt(count);
										}

										// The remaining text starts at the closing &quot;, so the
										// next indexOf finds the following marker and not the same
										// one again.
										strForSearching = strForSearching
												.substring(nEndIndex);

										++CountNumIndx;
									}
								}

							}

						} else {
							Log.d(TAG, "undefiend , skip.");
						}

					} else {
						Log.d(TAG, "undefiend , sinterval.");
					}

				}

			}
		};
		// Timer runs its tasks on one thread, each starting 1 ms after the previous run ends. The
		// interval's sleep plus the request time is what spaces the polls apart.
		mTimer.schedule(mTimerTask, 0, 1);

	}

	/**
	 * Sends strSendData as the request body in the platform default charset with an XML content
	 * type, then reads the reply line by line and joins the lines with no separator; readLine
	 * drops the line ends, which the count scan does not rely on.
	 */
	protected static String requestByPost(String strServerURL,
			String strSendData, int interVal) throws IOException,
			ProtocolException {
		URLConnection conn = null;
		URL url = null;
		try {
			url = new URL(strServerURL);
		} catch (MalformedURLException e1) {

			e1.printStackTrace();
		}

		try {
			Log.d(TAG, url.toString());
			conn = url.openConnection();
			Log.d(TAG, conn.toString());

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// post
		byte[] b = strSendData.getBytes();
		// The URL must use http or https, because the connection is cast to HttpURLConnection.
		HttpURLConnection con = (HttpURLConnection) conn;
		// The length is the byte count of the encoded body, not its character count.
		con.setRequestProperty("Content-Length", String.valueOf(b.length));
		con.setRequestProperty("Content-Type", "text/xml ; charset=UTF-8");
		con.setRequestProperty("user-agent", "Apache CXF 2.3.0");
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setDoInput(true);

		// A failed connection throws here, and the poll that called this catches it.
		OutputStream out = con.getOutputStream();
		if (out == null) {
			Log.d(TAG, "outputStream is null!");
		}

		try {
			out.write(b);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			out.flush();
			out.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		InputStreamReader isr = new InputStreamReader(con.getInputStream());

		BufferedReader in = new BufferedReader(isr);
		String inputLine;
		StringBuffer result = new StringBuffer();

		try {
			while ((inputLine = in.readLine()) != null) {
				result.append(inputLine);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	private void showNotification() {
	}

	/**
	 * Missing and empty values both come back as "undefined", so callers test for that word, and a
	 * stored "" cannot be told apart from an absent key.
	 */
	public String preferenceForKey(String key) {

		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences(PushService.PRENAME, MODE_PRIVATE);
		String str = settings.getString(key, "");
		if (str.equals("")) {

			str = "undefined";
			return str;

		} else {

			return str;

		}

	}

	/**
	 * After writing, the value is read back, and if it reads as empty the key is removed, so later
	 * reads see "undefined" either way.
	 */
	public void setPreferenceForKey(String key, String preference) {

		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences(PushService.PRENAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, preference);
		editor.commit();

		String reValue = settings.getString(key, "");
		if (reValue.equals("")) {
			editor.remove(key);
			editor.commit();
		}

	}

	/**
	 * Parses the digits after the first '{' on the file's first line. If there is no '{', indexOf
	 * gives -1 and the whole line is parsed; an empty file yields 0. A missing file throws
	 * FileNotFoundException, an IOException, to the caller.
	 */
	public int getUnsettledNum() throws IOException {

		String path = "/data/data/com.neusoft.widgetmanager/files/config/settledConfig.txt";

		BufferedReader reader = new BufferedReader(new FileReader(path));
		BufferedReader in = new BufferedReader(new FileReader(path));
		String str;
		int retNum = 0;

		if ((str = in.readLine()) != null) {
			retNum = Integer.parseInt(str.substring(str.indexOf('{') + 1));
		}
		reader.close();
		in.close();
		return retNum;

	}

}
