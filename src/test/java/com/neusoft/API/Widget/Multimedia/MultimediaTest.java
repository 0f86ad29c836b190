/*
 * Tests the audio, video and camera bridges a page exposes. The players report state changes by
 * loading javascript: URLs, which are posted to the main looper and read after it is drained.
 * Video and camera draw on a SurfaceView laid over the page: its absolute position, size and
 * visibility follow setWindow and start/stop. Its surface callbacks are fired by hand, since
 * Robolectric never makes a real surface. Media files exist only as ShadowMediaPlayer entries
 * registered before they are opened.
 */
package com.neusoft.API.Widget.Multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.neusoft.API.WidgetJs;
import com.neusoft.widgetmanager.AppHost;
import com.neusoft.widgetmanager.common.util.WebViewStruct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MultimediaTest {

    private WidgetJs page;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        page = new WidgetJs("W3MEDIATEST01");
    }

    /** The page's URL once the main looper has run what the players posted. */
    private String shown() {
        // Every shown() call drains the main looper first, so the URL it returns reflects all
        // callbacks posted so far.
        return shown(page.view);
    }

    private static String shown(WebView view) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastLoadedUrl();
    }

    /** Android has made the surface of the view laid over the page: the callbacks the player added hear of it. */
    private static void surfaceCreated(SurfaceView view) {
        // Fires surfaceCreated on every callback registered with the fake holder, in registration
        // order, standing in for Android creating the surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static String window(SurfaceView view) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        // Gives "x,y widthxheight shown|hidden"; an unset window reads "0,0 0x0 hidden".
        return lp.x + "," + lp.y + " " + lp.width + "x" + lp.height + (view.getVisibility() == View.VISIBLE ? " shown" : " hidden");
    }

    @Test
    public void audioPlayerReportsEachStateAndTheVolumeIsKept() {
        // Registers a 60000 ms track with no preparation delay, so open() can prepare this path
        // without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioPlayerJS audio = page.js("NeusoftAudioPlayer");
        MultimediaJS multimedia = page.js("NeusoftMultimedia");

        audio.resume();
        // Resuming before anything is opened must not report a state.
        assertFalse(shown().contains("audioplayercallback"));
        audio.open("/sdcard/song.mp3");
        audio.play(1);
        assertEquals("javascript:audioplayercallback('play')", shown());
        audio.Pause();
        assertEquals("javascript:audioplayercallback('pause')", shown());
        audio.resume();
        assertEquals("javascript:audioplayercallback('resume')", shown());
        audio.stop();
        assertEquals("javascript:audioplayercallback('stop')", shown());
        // stopped while paused, and played again while paused, as a player on a device allows
        shadowOf(audio).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        audio.play(1);
        audio.Pause();
        audio.stop();
        assertEquals("javascript:audioplayercallback('stop')", shown());
        assertFalse(audio.isPlaying());
        audio.play(1);
        audio.Pause();
        // Playing while paused continues playback instead of restarting it from an invalid state.
        audio.play(1);
        assertTrue(audio.isPlaying());
        // stopAll reaches the audio player too: its state field reads "stop" and it no longer
        // plays.
        multimedia.stopAll();
        shown();
        assertEquals("stop", audio.state);
        assertFalse(audio.isPlaying());

        // The volume set through the multimedia object is read back unchanged.
        multimedia.setVolume(3);
        assertEquals(3, multimedia.getVolume());
    }

    @Test
    public void videoPlaysOnASurfaceLaidOverThePage() throws Exception {
        AppHost.launch();
        AppHost.startPageWidget(1);
        WebView view = WebViewStruct.get("W3NeuCLOCK0001");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/clip.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The video bridge is the same object the widget's view exposes to JavaScript, fetched
        // from that view's registered interfaces.
        VideoPlayerJS video = (VideoPlayerJS) shadowOf(view).getJavascriptInterface("NeusoftVideoPlayer");
        // The video surface is the view's first child and stays hidden with zero size until a
        // window is set.
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        assertEquals("0,0 0x0 hidden", window(surface));

        // Window values arrive as strings and become the surface's layout position and size: x 10,
        // y 20, 176 by 144.
        video.setWindow("10", "20", "176", "144");
        video.open("/sdcard/clip.mp4");
        video.play(1);
        // Draining the looper applies the layout posted by play, so the surface is placed and
        // visible before its surface exists.
        shown(view);
        assertEquals("10,20 176x144 shown", window(surface));
        surfaceCreated(surface);
        // The 'play' callback is only reported once the surface exists, so play waits on
        // surfaceCreated.
        assertEquals("javascript:videoplayercallback('play')", shown(view));
        // Playback starts off the test thread, so it is polled on the shared static player.
        assertTrue(AppHost.runUntil(() -> VideoPlayerJS.mMediaPlayer.isPlaying()));

        video.stop();
        assertEquals("javascript:videoplayercallback('stop')", shown(view));
        // Stopping hides the surface but keeps its last geometry.
        assertEquals("10,20 176x144 hidden", window(surface));
    }

    @Test
    public void cameraCapturesIntoTheFileThePageNames() throws Exception {
        CameraJS camera = page.js("NeusoftCamera");
        // The camera surface is the page view's second child, after the video surface.
        SurfaceView surface = (SurfaceView) page.view.getChildAt(1);
        File first = new File(page.activity.getFilesDir(), "first.jpg");
        File second = new File(page.activity.getFilesDir(), "second.jpg");

        // Capture is set up with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // A "px" suffix is accepted: "0px", "40px", "320px", "240px" place the surface at 0,40
        // with size 320x240.
        camera.setWindow("0px", "40px", "320px", "240px");
        camera.startVideoCapture(first.getPath(), true, "10", true);
        shown();
        assertEquals("0,40 320x240 shown", window(surface));
        surfaceCreated(surface);
        // captureImage returns the path it wrote to, and the file then exists.
        assertEquals(second.getPath(), camera.captureImage(second.getPath(), true));
        assertTrue(second.exists());
        // The path given to startVideoCapture is never written during this test.
        assertFalse(first.exists());
        camera.stopVideoCapture();
        String captured = shown();
        // Stopping capture reports the captured image's path, in quotes, to cameracallback.
        assertTrue(captured.matches("javascript:cameracallback\\('.*second\\.jpg'\\)"));
        // Replaying the callback URL after installing onCameraCaptured proves the page's handler
        // receives the full path.
        assertEquals(second.getPath(), page.run("var file; Widget.Multimedia.Camera.onCameraCaptured = function(name) { file = name; };",
                captured, "file"));
        assertEquals("0,40 320x240 hidden", window(surface));
    }
}
