/*
 * Plays a video for page scripts over a widget page and reports each change back to the page. A
 * script calls open, then setWindow or setFullScreen, then play. play places and shows a
 * SurfaceView and registers for its surface events. Playback starts in playVideo once the surface
 * exists. playVideo builds a MediaPlayer and prepares and starts it on a worker thread. Pause,
 * resume, stop and changeProgress act on that player. Each action and player event loads a
 * javascript: URL into Dummy.webview, calling videoplayercallback or videoplayerProgressChanged.
 * The player, surface holder, path and window geometry are static, so every instance of this class
 * shares them.
 */
package com.neusoft.API.Widget.Multimedia;

import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AbsoluteLayout;

import com.neusoft.API.common.Dummy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoPlayerJS implements SurfaceHolder.Callback,MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnSeekCompleteListener{

  /**
   * Null until playVideo builds a player and again after stop releases it; a non-null value makes
   * playVideo do nothing.
   */
  public static MediaPlayer mMediaPlayer;
  SurfaceView sv;
  
  private SurfaceView mSurfaceView;
  public static  SurfaceHolder mSurfaceHolder;
  public static int mVideoWidth;
  public static int mVideoHeight;
  private Handler mHandler = new Handler();
  /**
   * Unlike the player, these flags are per instance, so the instance that started playback is not
   * the one whose flags the script's Pause, resume or stop checks.
   */
  private boolean bIsPaused = false;
  private boolean bIsReleased = false;
  private String currentTempFilePath="";
  /**
   * Set by open; static so the callback instance made in play sees the same path.
   */
  private static String strVideoPath = "";
  private String strVideoURL = "";
  public Object VideoOnStateChange = null;
  public String state;
  AbsoluteLayout layout;
  int screenWidth;
  int screenHeight;
  
  private static final String LOG_TAG = "WebViewDemo";
  
  /**
   * Window origin set by setWindow; play reads it, with mVideoWidth and mVideoHeight, only when
   * not full screen.
   */
  public static int x;
  public static int y;
  /**
   * Last fraction passed to changeProgress; onSeekComplete echoes it to the page.
   */
  private static Number curpercent;

  public VideoPlayerJS() {}

  /**
   * The video is shown on a SurfaceView laid over the widget page, which WebView lays out as an
   * AbsoluteLayout; it stays hidden until play.
   */
  public VideoPlayerJS(AbsoluteLayout page) {
    mSurfaceView = new SurfaceView(page.getContext());
    mSurfaceView.setVisibility(View.GONE);
    page.addView(mSurfaceView, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
  }

  /**
   * Only records the path; nothing is loaded or checked until the surface is ready.
   */
  public void open(String url) {
    strVideoPath = url;
     
  }
  
  /**
   * isVideoPlaying is set at once, before the posted layout work runs on the handler's thread.
   */
  public void play(int times) {
    MultimediaJS.isVideoPlaying = true;
    mHandler.post(new Runnable() {
      public void run() {
        Dummy.webviewActivity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)mSurfaceView.getLayoutParams();
        mSurfaceHolder = mSurfaceView.getHolder();
        if(Dummy.FullScreen)
        {
          Dummy.webviewActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
          WindowManager wm = (WindowManager) Dummy.webviewActivity.getWindowManager();
          Display display = wm.getDefaultDisplay();
          screenWidth  = display.getWidth();
          screenHeight = display.getHeight();
          lp.x = 0;
          lp.y = 0;
          lp.width  = screenWidth;
          lp.height = screenHeight;
          // The buffer size is fixed separately from the view size, so the view scales those
          // frames to fill the screen.
          mSurfaceHolder.setFixedSize(176, 144);
          mSurfaceView.setLayoutParams(lp);
        }
        else
        {
          lp.x = x;
          lp.y = y;
          lp.width  = mVideoWidth;
          lp.height = mVideoHeight;
          mSurfaceView.setLayoutParams(lp);
        }
        // This registers a fresh instance as the callback. It plays the same video only because
        // strVideoPath, mMediaPlayer and mSurfaceHolder are static.
        mSurfaceHolder.addCallback(new VideoPlayerJS());
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.setVisibility(View.VISIBLE);
        // Dummy.reVideo becomes true in the first surfaceCreated. After that, play also starts
        // playback itself; the null check in playVideo stops a second call from making another
        // player.
        if (Dummy.reVideo) {
          playVideo(strVideoPath);
        }
      }
    });
  }

  public void Pause() {
    if (mMediaPlayer != null) {
      // Acts only on a live, unpaused player, so a repeated Pause posts no second callback.
      if (bIsReleased == false && bIsPaused == false) {
        mMediaPlayer.pause();
        bIsPaused = true;
        state = "pause";
        MultimediaJS.isVideoPlaying = false;
        mHandler.post(new Runnable() {
          public void run() {
            Dummy.webview.loadUrl("javascript:videoplayercallback('pause')");
          }
        });
          
      }
    }
  }

  public void resume() {
    // bIsPaused is set true only by Pause on a non-null player.
    if (bIsPaused) {
      mMediaPlayer.start();
      bIsPaused = false;
      state = "resume";
      MultimediaJS.isVideoPlaying = true;
      mHandler.post(new Runnable() {
        public void run() {
          Dummy.webview.loadUrl("javascript:videoplayercallback('resume')");
        }
      });
    }
  }

  public void stop() {
    if (mMediaPlayer != null) {
      if (bIsReleased == false) {
        mMediaPlayer.stop();
        // The player is released and nulled so that the next playVideo builds a fresh one.
        mMediaPlayer.release();
        mMediaPlayer = null;
        bIsReleased = true;
        bIsPaused = false;
        new File(currentTempFilePath).delete();
        state = "stop";
        MultimediaJS.isVideoPlaying = false;
      }
    }
    // The surface is hidden and 'stop' is posted even when no player was running.
    mHandler.post(new Runnable() {
      public void run() {
        mSurfaceView.setVisibility(View.GONE);
        Dummy.webview.loadUrl("javascript:videoplayercallback('stop')");
      }
    });
    
  }

  /**
   * setDisplay is called before prepare so the frames go to the shared holder. The state and the
   * 'play' callback are set just after the worker thread starts, before preparing has finished.
   */
  private void playVideo(String strPath) {
    if (mMediaPlayer == null) {
      mMediaPlayer = new MediaPlayer();
      bIsReleased = false;
      bIsPaused = false;
      mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mMediaPlayer.setOnPreparedListener(this);
      mMediaPlayer.setDisplay(mSurfaceHolder);
      try {
        // Downloading and prepare() can block for a long time, so they run off the handler's
        // thread.
        Runnable r = new Runnable() {
          public void run() {
            try {
              setDataSource(strVideoPath);
              mMediaPlayer.prepare();
              mMediaPlayer.start();
              bIsReleased = false;
            } catch (Exception e) {

            }
          }
        };
        new Thread(r).start();
      } catch (Exception e) {
        e.printStackTrace();
      }
      mMediaPlayer.setOnCompletionListener(this);
      mMediaPlayer.setOnSeekCompleteListener(this);
      state = "play";
      MultimediaJS.isVideoPlaying = true;
      mHandler.post(new Runnable() {
        public void run() {
          Dummy.webview.loadUrl("javascript:videoplayercallback('play')");
        }
      });
    }
  }

  public void setFullScreen()
  {
    Dummy.FullScreen = true;
  }
  
  /**
   * Clears full screen so that the next play uses these parsed values.
   */
  public void setWindow(String X,String Y,String Width, String Height)
  {
    int iX = Dummy.parseIntBefore(X, "px");
    int iY = Dummy.parseIntBefore(Y, "px");
    int iWidth = Dummy.parseIntBefore(Width, "px");
    int iHeight = Dummy.parseIntBefore(Height, "px");
    x = iX;
    y = iY;
    mVideoWidth = iWidth;
    mVideoHeight = iHeight;
    Dummy.FullScreen = false;
  }
  
  public void changeProgress(float percent)
  {
     if(mMediaPlayer!=null)
     {
       // The target comes from the player's duration in milliseconds: a 60000 ms clip with percent
       // 0.25 seeks to 15000.
       int duration = (int) (mMediaPlayer.getDuration()*percent);
       curpercent = percent;
       mMediaPlayer.seekTo(duration);
       
     }
  }
  
   
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

  /**
   * Runs on the instance that play registered with the holder.
   */
  public void surfaceCreated(SurfaceHolder holder) {
    Dummy.reVideo = true;
    playVideo(strVideoPath);
  }

  public void surfaceDestroyed(SurfaceHolder holder) {}

  // Network sources are downloaded to a temp file before being handed to the player.
  private void setDataSource(String strPath) throws Exception {
    // A value that is not a network URL goes straight to the player.
    if (!URLUtil.isNetworkUrl(strPath)) {
      mMediaPlayer.setDataSource(strPath);
    } else {
      if (bIsReleased) {

      } else {
        URL myURL = new URL(strPath);
        URLConnection conn = myURL.openConnection();
        conn.connect();

        InputStream is = conn.getInputStream();

        if (is == null) {
          throw new RuntimeException("stream is null");
        }

        // The suffix comes from the URL's extension. The path is kept so that stop can delete the
        // file.
        File myFileTemp = File.createTempFile("hippoplayertmp", "."
            + getFileExtension(strPath));
        currentTempFilePath = myFileTemp.getAbsolutePath();
        FileOutputStream fos = new FileOutputStream(myFileTemp);

        byte buf[] = new byte[128];

        // Copies 128 bytes at a time until read returns zero or -1.
        do {
          int numread = is.read(buf);
          if (numread <= 0)
            break;

          fos.write(buf, 0, numread);
        } while (true);
        fos.close();

        mMediaPlayer.setDataSource(currentTempFilePath);
        try {
          is.close();
        } catch (Exception ex) {}
      }
    }
  }

  /**
   * "clip.MP4" gives "mp4". A name with no dot gives the whole name in lower case, since
   * lastIndexOf returns -1 and substring(0) keeps everything. A name ending in a dot gives an
   * empty string and falls back to "dat".
   */
  private String getFileExtension(String strFileName) {
    File myFile = new File(strFileName);

    String strFileExtension = myFile.getName();
    strFileExtension = strFileExtension.substring(strFileExtension
        .lastIndexOf(".") + 1).toLowerCase();

    if (strFileExtension.isEmpty())
      strFileExtension = "dat";

    return strFileExtension;
  }

  public void onPrepared(MediaPlayer mediaPlayer) {}

  /**
   * Called on the callback instance that registered itself in playVideo; it only notifies the
   * page.
   */
  public void onCompletion(MediaPlayer mediaPlayer) {
    mHandler.post(new Runnable(){
      public void run() {
        Dummy.webview.loadUrl("javascript:videoplayercallback('completed')");
      }
    });
  }
  
  public void onSeekComplete(MediaPlayer mp) {
    mHandler.post(new Runnable(){
      public void run() {
        // curpercent is a boxed float, so 0.25 is written into the script as 0.25.
        Dummy.webview.loadUrl("javascript:videoplayerProgressChanged("+curpercent+")");
      }
    });
  }
}
