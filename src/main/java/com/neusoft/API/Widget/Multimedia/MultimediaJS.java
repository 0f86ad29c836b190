/*
 * Reads and sets the music stream volume on a 0–10 scale for the page, holds the shared audio and
 * video playing flags, and stops both shared players on request. Fields use Dummy.context, so that
 * must be set before an instance is created.
 */
package com.neusoft.API.Widget.Multimedia;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.webkit.WebView;

import com.neusoft.API.common.Dummy;

import java.math.BigDecimal;

public class MultimediaJS extends MediaPlayer {
	

	private WebView webview = Dummy.webview;
	private Context mContext = Dummy.context;
	public int current;
	/**
	 * Field initializers run in order, so am must come before maxVolume, whose getMaxVolume call
	 * uses it.
	 */
	AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	public  int maxVolume =getMaxVolume();
	private static MultimediaJS multimedia=null;
	public static boolean isAudioPlaying = false;
	/**
	 * Last 0–10 value passed to setVolume; 0 means getVolume reads the system volume.
	 */
	public static int currentVolume = 0; 
	public static boolean isVideoPlaying =false;
	
	
	public boolean getIsAudioPlaying() {
		return isAudioPlaying;
	}

	public void setIsAudioPlaying(boolean isAudioPlaying) {
		MultimediaJS.isAudioPlaying = isAudioPlaying;
	}

	
	public boolean getIsVideoPlaying() {
		return isVideoPlaying;
	}
	public void setIsVideoPlaying(boolean isVideoPlaying){
		MultimediaJS.isVideoPlaying=isVideoPlaying;
	}
	
	
	//音量大小
	public  int getVolume(){
		if(currentVolume==0){
			current=am.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Integer division scales to 0–10 and rounds down: index 9 of max 15 gives 90/15 = 6,
			// and 7 of 15 gives 4.
			current=current*10/maxVolume;
		}						
		else
			current=currentVolume;
		return current;
	}
	public  int getMaxVolume(){
		int maxVolume=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return maxVolume;
	}
	
	//停止所有多媒体
	public void stopAll(){
		if(Dummy.audioPlayer!=null){
			Dummy.audioPlayer.stop();
		}
		if(Dummy.videoPlayer!=null){
			Dummy.videoPlayer.stop();
		}
	}

	/**
	 * Maps a 0–10 value to a stream index rounded half up: max 15 and value 3 give 4.5, which
	 * rounds to 5, with no UI flags.
	 */
	public void setVolume(int mLastProgress) {
		am.setStreamVolume(
				AudioManager.STREAM_MUSIC, 
				getRound(maxVolume*mLastProgress/10.0F),
				0
				);
		currentVolume = mLastProgress;
	}
	private static int getRound(double dSource){
		// BigDecimal with ROUND_HALF_UP rounds .5 away from zero, unlike integer truncation.
		int iRound = new BigDecimal(dSource).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
		    return iRound;
	}
}
