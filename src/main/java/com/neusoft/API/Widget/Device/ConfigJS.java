/*
 * Converts the ringer and notification stream volumes between the device's own scale and a 0 to 10
 * scale for scripts, and reports the ringer vibrate setting as ON or OFF text.
 */
package com.neusoft.API.Widget.Device;

import android.content.Context;
import android.media.AudioManager;

import com.neusoft.API.common.Dummy;

public class ConfigJS {

	public int ringtoneVolume;
	public int msgRingtoneVolume;

	public String vibrationSetting;
	AudioManager am;
	public int maxRingVolume;
	public int maxMsgVolume;

	public ConfigJS() {
		am = (AudioManager) Dummy.context
				.getSystemService(Context.AUDIO_SERVICE);
		// The maxima are read once here, and every later scaling in either direction uses these
		// cached values.
		maxRingVolume = getRingMaxVolume();
		maxMsgVolume = getMsgMaxVolume();
	}

	public int getMsgRingtoneVolume() {

		msgRingtoneVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		// Integer scaling to tenths: with a maximum of 7 and a current level of 5, 5 * 10 / 7
		// gives 7.
		msgRingtoneVolume = msgRingtoneVolume * 10 / maxMsgVolume;
		return msgRingtoneVolume;
	}

	public int getRingtoneVolume() {
		ringtoneVolume = am.getStreamVolume(AudioManager.STREAM_RING);
		ringtoneVolume = ringtoneVolume * 10 / maxRingVolume;
		// div result maybe is 0.~,so it set zero
		return ringtoneVolume;

	}

	public int getRingMaxVolume() {
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_RING);

		return maxVolume;
	}

	public int getMsgMaxVolume() {
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

		return maxVolume;
	}

	public String getVibrationSetting() {
		int vibrate = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		// Only-in-silent counts as OFF; a value that matches none of the three branches leaves the
		// field as it was, which is null before the first match.
		if (vibrate == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
			vibrationSetting = "OFF";
		} else if (vibrate == AudioManager.VIBRATE_SETTING_OFF) {
			vibrationSetting = "OFF";
		} else if (vibrate == AudioManager.VIBRATE_SETTING_ON) {
			vibrationSetting = "ON";
		}

		return vibrationSetting;
	}

	public void setVibrationSetting(int vibrationSetting) {

		am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				vibrationSetting);

	}

	public void setRingtoneVolume(int ringtoneVolume) {
		// The reverse mapping also truncates: level 7 with a maximum of 7 sets the stream to 7 * 7
		// / 10 = 4.
		am.setStreamVolume(AudioManager.STREAM_RING,
				maxRingVolume * ringtoneVolume / 10, 0);

	}

	public void setMsgRingtoneVolume(int msgRingtoneVolume) {
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, maxMsgVolume
				* msgRingtoneVolume / 10, 0);
	}

}
