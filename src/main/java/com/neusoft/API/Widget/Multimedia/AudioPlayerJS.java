/*
 * A MediaPlayer that plays one file path and reports every state change to the page by posting
 * audioplayercallback('<state>') to Dummy.webview. open only records the path; play resets the
 * player if needed, loads that path, prepares it synchronously and starts it. Pause, resume and
 * stop keep their own paused flag and the shared MultimediaJS.isAudioPlaying flag in step with the
 * player, so each call acts only from the state it expects.
 */
package com.neusoft.API.Widget.Multimedia;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.neusoft.API.common.Dummy;

import java.io.IOException;

public class AudioPlayerJS extends MediaPlayer {
    private Handler mHandler = new Handler();
    /**
     * Guards Pause; the code shown never sets it to true.
     */
    private boolean bIsReleased = false;
    /**
     * Tracks a pause made by Pause, which MediaPlayer.isPlaying cannot tell apart from a stopped
     * player.
     */
    private boolean bIsPaused = false;
    private String path = "";

    /**
     * Null until the first play, which play uses to tell whether the player still needs a reset.
     */
    public String state; // play, pause, resume, stop
    public  Object AudioOnStateChange = null;

    /**
     * Only stores the path; nothing is loaded until play.
     */
    public void open(String strpath) {
        path = strpath;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        super.setVolume(leftVolume, rightVolume);
    }

    public void stop() {

        // Acts only when playing or paused, so a second stop sends no extra callback.
        if (this.isPlaying() || bIsPaused) {
            state = "stop";
            // reset rather than MediaPlayer.stop returns the player to the idle state, so the next
            // play can call setDataSource at once.
            this.reset();
            bIsPaused = false;
            MultimediaJS.isAudioPlaying = false;
            mHandler.post(new Runnable() {
                public void run() {
                    Dummy.webview
                            .loadUrl("javascript:audioplayercallback('stop')");
                }

            });
        }


    }

    public void resume() {
        if (bIsPaused) {
            this.start();
            bIsPaused = false;
            state = "resume";
            MultimediaJS.isAudioPlaying = true;
            mHandler.post(new Runnable() {
                public void run() {
                    Dummy.webview
                            .loadUrl("javascript:audioplayercallback('resume')");
                }

            });
        }
    }

    /**
     * Capital P keeps this apart from MediaPlayer.pause, which it calls; a second call while
     * paused does nothing.
     */
    public void Pause() {
        if (this != null && !bIsReleased && !bIsPaused) {
            this.pause();
            bIsPaused = true;
            state = "pause";
            MultimediaJS.isAudioPlaying = false;
            mHandler.post(new Runnable() {
                public void run() {
                    Dummy.webview
                            .loadUrl("javascript:audioplayercallback('pause')");
                }

            });

        }
    }

    public void play(int loops) {

        try {
            // After the first play, state is never null again, so every later play resets first;
            // setDataSource is only allowed on an idle player.
            if (this.isPlaying() || state != null) {
                this.reset();
                bIsPaused = false;
            }
            this.setDataSource(path);
            this.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare blocks the calling thread until the file is ready; an IOException here is
            // caught below, and no 'play' callback is sent.
            this.prepare();
            this.start();

            MultimediaJS.isAudioPlaying = true;
            // On completion only the 'completed' callback is posted; state and isAudioPlaying keep
            // their 'play' values.
            this.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mPlayer) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            Dummy.webview
                                    .loadUrl("javascript:audioplayercallback('completed')");
                        }

                    });

                }
            });
            state = "play";
            mHandler.post(new Runnable() {
                public void run() {
                    Dummy.webview
                            .loadUrl("javascript:audioplayercallback('play')");
                }

            });

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
