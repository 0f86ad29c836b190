/*
 * Shows a camera preview on a SurfaceView laid over the widget page, takes JPEG pictures to a
 * given path and reports that path to the page through cameracallback. Camera, surface, window
 * geometry and flags are static, because the surface callbacks are handled by a fresh CameraJS
 * instance that must reach the same camera. The expected order is setWindow, startVideoCapture
 * (which shows the view so surfaceCreated opens the camera), captureImage, then stopVideoCapture.
 * After each picture the preview is stopped and started again without a callback; only a later
 * stopVideoCapture hides the view and reports the last path.
 */
package com.neusoft.API.Widget.Multimedia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.API.common.Dummy;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraJS implements SurfaceHolder.Callback{
 
	private ImageView mImageView01;
	private TextView mTextView01;
	private Handler mHandler = new Handler();

	/**
	 * True while the camera is open and previewing; initCamera opens the camera only when this is
	 * false.
	 */
	private static boolean bIfPreview = false;
	private static Camera mCamera;
	public static SurfaceHolder mSurfaceHolder;
	private String TAG = "HIPPO";
	private static Number width;
	private static Number hight;
	private static int format = ImageFormat.JPEG;
	public static String strCaptureFilePath = "";
	private static boolean lowRes = false;
	private static String cameraMode = "0";
	private static boolean showDefaultControls = false;
	private String maxDurationSeconds = "";
	public static int x;
	public static int y;
	public static int cameraWidth;
	public static int cameraHeight;
	/**
	 * When false, the next stopVideoCapture skips hiding the view and the JavaScript callback,
	 * then sets it back to true.
	 */
	public static boolean isClose = true;
	private static SurfaceView mSurfaceView;
	
	public CameraJS() {}

	/**
	 * The preview is shown on a SurfaceView laid over the widget page, as in VideoPlayerJS; it stays
	 * hidden until startVideoCapture.
	 */
	public CameraJS(AbsoluteLayout page) {
		// The view starts at position 0,0 with size 0×0 and hidden; startVideoCapture later sets
		// its real geometry.
		mSurfaceView = new SurfaceView(page.getContext());
		mSurfaceView.setVisibility(SurfaceView.GONE);
		page.addView(mSurfaceView, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
	}
	
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback(){
		public void onShutter(){
		}
	};
 
	private Camera.PictureCallback rawCallback = new Camera.PictureCallback(){
		public void onPictureTaken(byte[] data, Camera camera){
		} 
	};  

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback(){
		public void onPictureTaken(byte[] data, Camera camera){
			// The picture bytes are decoded and re-encoded as JPEG at quality 80 into
			// strCaptureFilePath; any failure is only logged.
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length); 
			File myCaptureFile = new File(strCaptureFilePath);

			try{
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
				// isClose=false makes the stopVideoCapture below release the camera quietly, and
				// initCamera then reopens it, so the preview continues after each picture.
				isClose = false;
				stopVideoCapture();
				initCamera();
			}catch (Exception e){
				Log.e(TAG, e.getMessage());
			}
		}  
	}; 
  
	public void startVideoCapture(String strCapturePath, boolean mLowRes, String mMaxDurationSeconds, 
			boolean mShowDefaultControls){
	 
        
		strCaptureFilePath = strCapturePath;
		lowRes =mLowRes;
		maxDurationSeconds =mMaxDurationSeconds;
		showDefaultControls =mShowDefaultControls;
		
		
		// Runs on the thread whose looper created mHandler and uses the static geometry set by
		// setWindow when the runnable runs.
		mHandler.post(new Runnable() {
			public void run() {
				AbsoluteLayout.LayoutParams lp1 = (AbsoluteLayout.LayoutParams)mSurfaceView.getLayoutParams();
				mSurfaceHolder = mSurfaceView.getHolder();
				lp1.x = x;
				lp1.y = y;
				lp1.width = cameraWidth;
				lp1.height = cameraHeight;
				mSurfaceView.setLayoutParams(lp1); 
				// A new CameraJS receives the surface callbacks; it works only because the camera
				// and its state are static.
				mSurfaceHolder.addCallback(new CameraJS());
				mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				mSurfaceView.setVisibility(SurfaceView.VISIBLE);
				// Dummy.reCamera is set by surfaceCreated, so when the surface already existed
				// before, the camera is opened here directly.
				if(Dummy.reCamera)
					initCamera();
			}
		});
		
	}


	  //mediaFormat接口
	public void setMediaFormat(String mode,String ext) {
		// Every listed extension selects ImageFormat.JPEG, and any other extension leaves the
		// format unchanged.
		cameraMode = mode;
		if("jpeg".equals(ext))
			format = ImageFormat.JPEG;
		else if("jpg".equals(ext))
			format = ImageFormat.JPEG;
		else if("png".equals(ext))
			format = ImageFormat.JPEG;
		else if("gif".equals(ext))
			format = ImageFormat.JPEG;
		else if("bmp".equals(ext)) 
			format = ImageFormat.JPEG;
		else if("tiff".equals(ext))
			format = ImageFormat.JPEG;
		else if("3gp".equals(ext)) 
			format = ImageFormat.JPEG;
		else if("mpeg4".equals(ext))
			format = ImageFormat.JPEG;
		else if("avi".equals(ext))
			format = ImageFormat.JPEG;
	} 
	 

	//照片分辨率
	public void setResolution(String mode,Number w,Number h) {
			cameraMode = mode;
			CameraJS.width = w;
			CameraJS.hight = h;
		}


	private void delFile(String strFileName) {
		try {
			File myFile = new File(strFileName);
			if (myFile.exists()) {
				myFile.delete();
			}
  
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

  
	public static void initCamera(){
		// The camera is opened only when no preview is running; Camera.open returns null when
		// there is no back-facing camera, which the next check covers.
		if(!bIfPreview){    
        	 mCamera = Camera.open(); 
        	
         }
		if(mCamera != null && !bIfPreview){
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPictureFormat(format); 
			// The preview size is fixed at 320×240, while the picture format comes from
			// setMediaFormat.
			parameters.setPreviewSize(320, 240); 
			
			mCamera.setParameters(parameters); 
	 
			try { 
				mCamera.setPreviewDisplay(mSurfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.startPreview();
			bIfPreview = true;
		}
	}
	
	/**
	 * Returns the given path in every case; a picture is taken only when Dummy.checkSDCard passes
	 * and a preview is running, and the file is written later in jpegCallback.
	 */
	public String captureImage(String strCapturePath, boolean mLowRes){ 
		strCaptureFilePath = strCapturePath;
		if(Dummy.checkSDCard()){
			if(mCamera != null && bIfPreview)
				mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
		else{
			return strCapturePath;
		}
		return strCapturePath;
	}
	
	
	public void stopVideoCapture(){ 
		// Does nothing unless the camera is open and previewing.
		if(mCamera != null && bIfPreview){
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			bIfPreview = false;
			// Only an explicit stop hides the view and posts cameracallback with the escaped path.
			if(isClose){
				mHandler.post(new Runnable() {
					public void run() {
						mSurfaceView.setVisibility(SurfaceView.GONE);
						Dummy.webview.loadUrl("javascript:cameracallback('"+toJsStringContent(strCaptureFilePath)+"')");	
					}
				});
			}
			isClose = true;
		}
	}
	
 
	/**
	 * Escapes a value for use inside a single-quoted JavaScript literal; null becomes "null", and
	 * "/sdcard/a b.jpg" passes unchanged.
	 */
	public static String toJsStringContent(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c < 128 && Character.isLetterOrDigit(c)) || "/._- ".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
 
	public void surfaceChanged(SurfaceHolder holder, int pixelFormat, int w, int h) {
		// Does nothing while a preview is already running, because of the bIfPreview check in
		// initCamera.
		initCamera(); 
		
	}
 
	public void surfaceCreated(SurfaceHolder holder) {
		// Marks that a surface has existed, so later startVideoCapture calls open the camera
		// directly.
		Dummy.reCamera = true;
		initCamera(); 
	}
 
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "Surface Destroyed");
		// surfaceCreated opens the camera again
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			bIfPreview = false;
		}

	}
	/**
	 * Each value is read with Dummy.parseIntBefore against "px"; this must run before the
	 * startVideoCapture runnable reads x, y, cameraWidth and cameraHeight.
	 */
	public void setWindow(String left ,String top, String width, String height){
		x = Dummy.parseIntBefore(left, "px");
		y = Dummy.parseIntBefore(top, "px");
		cameraWidth =Dummy.parseIntBefore(width, "px");
		cameraHeight =Dummy.parseIntBefore(height, "px");
	}
}
