/*
 * Runs the back camera's preview on this surface and takes silent pictures by saving a preview
 * frame instead of using the camera's shutter. The surface callbacks drive the camera's life:
 * surfaceCreated opens it, surfaceChanged sizes and starts the preview, and surfaceDestroyed
 * releases it. A shot is only a request flag, set by a touch or by takePicture. The next frame
 * that passes the shake gate is decoded from NV21, cropped to the digital zoom, turned when in
 * portrait, and written as a JPEG. The overlay and the activity share state through setters and
 * getters: canvas size, zoom count, gauge flags, portrait and light switches, and the last saved
 * name.
 */
package WelviVan.SILENT;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.IHardwareService;
import android.os.ServiceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The camera preview. A shot saves the next preview frame, so no shutter sound is made.
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView
		implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusCallback {

	/**
	 * Null until surfaceCreated opens it, and again after stop(); surfaceChanged and AFPlay check
	 * for null before using it.
	 */
	private Camera mCamera = null;
	private boolean mbStop = false;
	/**
	 * A one-shot request that only the saving frame clears, so a frame refused by the shake gate
	 * leaves it pending for the next one.
	 */
	private boolean mbShutter = false;
	private boolean mbBmpAF = false;
	/**
	 * mbAFShot marks a focus started for a shot; onAutoFocus turns it into mbAFEnd, which
	 * autoFocustakePictureChk consumes.
	 */
	private boolean mbAFShot = false;
	private boolean mbAFEnd = false;
	private boolean mbAutoAF = false;
	private boolean mbTebure = false;
	private boolean mbTebureOK = false;
	private boolean mbStrob = false;
	private boolean mbTate = false;
	/**
	 * Zoom steps of 0.1x; the touch handler keeps it between 0 and 90, so the factor runs from 1.0
	 * to 10.0.
	 */
	private int m_nBigCnt = 0;
	private int mcanvasWidth = 0;
	private int mcanvasHeight = 0;
	private String csSaveName = "";
	private TimerClass mTimer02;
	private TimerClass mTimer04;
	private TimerClass mTimerMCN;

	public CameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() gives null on a device without a back camera.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// Marks the view stopped and releases the camera if it did open, so bGetstop() reports
			// the failure to the caller.
			stop();
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(getContext().getText(R.string.ViewErrT).toString());
			builder.setMessage(getContext().getText(R.string.ViewErr).toString());
			builder.setPositiveButton("OK", null);
			builder.show();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mCamera == null) return;
		Camera.Parameters parameters = mCamera.getParameters();
		// The preview is sized to the surface, and onPreviewFrame reads this size back as the
		// frame's width and height.
		parameters.setPreviewSize(w, h);
		mCamera.setParameters(parameters);
		// The callback is registered before the preview starts, so every frame reaches
		// onPreviewFrame.
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
	}

	public void stop() {
		mbStop = true;
		if (mCamera != null) {
			// The callback is removed before release, so no frame is delivered for a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public boolean bGetstop() { return mbStop; }

	public void takePicture() { mbShutter = true; }

	public void onPreviewFrame(byte[] data, Camera camera) {
		// With the shake check on, the shot waits for a frame while the gauge is OK.
		if (!mbShutter || (mbTebure && !mbTebureOK)) return;
		// Cleared before any work, so one request gives at most one picture, even when the save
		// below fails.
		mbShutter = false;
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width;
		int h = size.height;
		Bitmap frame = Bitmap.createBitmap(decodeNV21(data, w, h), w, h, Bitmap.Config.ARGB_8888);
		// The zoom box as the overlay draws it: the centre 1/xZoom, scaled back to the frame size.
		float xZoom = 1;
		if (m_nBigCnt >= 1) xZoom = (float) (1.0 + m_nBigCnt * 0.1);
		// Example: nine steps give 1.9, so an 800x480 frame crops to 421x252 starting at
		// (189,114), which the matrix scales back to 800x480.
		int cw = (int) (w / xZoom);
		int ch = (int) (h / xZoom);
		Matrix matrix = new Matrix();
		matrix.postScale((float) w / cw, (float) h / ch);
		// The rotation comes after the scale, so a portrait picture is 480x800, with the frame's
		// left edge at its top.
		if (mbTate) matrix.postRotate(90);
		Bitmap image = Bitmap.createBitmap(frame, (w - cw) / 2, (h - ch) / 2, cw, ch, matrix, true);
		String name = System.currentTimeMillis() + ".jpg";
		File dir = new File("/sdcard/Uva_Camera/");
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			image.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// Set only after a successful write, and only as the bare file name inside
			// /sdcard/Uva_Camera/; a failed save keeps the previous value.
			csSaveName = name;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** NV21: w x h luma bytes, then a V and a U byte for each 2x2 block. Gives ARGB pixels. */
	static int[] decodeNV21(byte[] data, int w, int h) {
		int[] rgb = new int[w * h];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int y = data[j * w + i] & 0xff;
				// One chroma row serves two luma rows, and i & ~1 gives the even index of the V,U
				// pair; e.g. w 800, pixel (301,3) reads 384000 + 800 + 300. data must hold at
				// least w*h*3/2 bytes.
				int nUV = w * h + (j / 2) * w + (i & ~1);
				int v = (data[nUV] & 0xff) - 128;
				int u = (data[nUV + 1] & 0xff) - 128;
				// Full-range BT.601 factors: y 76, V 255, U 84 give 254, 0.46 and -1.97, clipped
				// to (254,0,0).
				rgb[j * w + i] = Color.rgb(nClip(y + 1.402f * v), nClip(y - 0.344f * u - 0.714f * v), nClip(y + 1.772f * u));
			}
		}
		return rgb;
	}

	/**
	 * Rounds to the nearest integer, then clamps to 0..255.
	 */
	private static int nClip(float f) { return Math.max(0, Math.min(255, Math.round(f))); }

	public void SetBmpAF(boolean bSet) { mbBmpAF = bSet; }

	/** Reports a focus request once, for the overlay's AF icons. */
	public boolean bmpBmpAF() {
		// Read and clear: the first caller after a request gets true, and later callers get false.
		boolean bAF = mbBmpAF;
		mbBmpAF = false;
		return bAF;
	}

	public void AFPlay() {
		if (mCamera != null) mCamera.autoFocus(this);
	}

	public void onAutoFocus(boolean success, Camera camera) {
		// The success argument is ignored, so a failed focus still ends in a shot; a focus that
		// was not started for a shot changes nothing here.
		if (mbAFShot) mbAFEnd = true;
	}

	public void autoFocustakePicture() {
		mbAFShot = true;
		AFPlay();
	}

	// Polled on each sensor change: once the focus has ended, the shot follows.
	public void autoFocustakePictureChk() {
		if (mbAFEnd) {
			// Both flags are cleared before the shot, so repeated polls fire once per focus.
			mbAFShot = false;
			mbAFEnd = false;
			takePicture();
		}
	}

	public void SetAutoAF(boolean bSet) { mbAutoAF = bSet; }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN acts, and every event returns true, so the view keeps the whole
			// gesture.
			switch (nGetButton((int) event.getX(), (int) event.getY())) {
			case 0:	// shutter
				if (mbAutoAF) {
					autoFocustakePicture();
				} else {
					takePicture();
				}
				break;
			case 1:	// AF
				SetBmpAF(true);
				AFPlay();
				break;
			case 2:	// zoom in
				// The cap of 90 limits the zoom to 10x, and the zoom-out step stops at 0.
				if (m_nBigCnt < 90) m_nBigCnt++;
				break;
			case 3:	// zoom out
				if (m_nBigCnt > 0) m_nBigCnt--;
				break;
			case 4:	// light
				// With the light setting off, the button is ignored; otherwise it flips whatever
				// state the hardware service reports.
				if (mbStrob) {
					IHardwareService hs = IHardwareService.Stub.asInterface(ServiceManager.getService("hardware"));
					hs.setFlashlightEnabled(!hs.getFlashlightEnabled());
				}
				break;
			}
		}
		return true;
	}

	/**
	 * The button under a touch, as OverlayView.onDraw places the 30px icons from the right edge at
	 * 50px steps, 40px above the bottom: 0 shutter, 1 AF, 2 zoom in, 3 zoom out, 4 light; -1 none.
	 */
	int nGetButton(int x, int y) {
		for (int i = 0; i < 5; i++) {
			// Rect.contains is half-open: on 800x480, button 0 is Rect(760,440,790,470), so
			// (789,469) hits and (790,455) misses. While the canvas size is still 0, every rect
			// lies at negative coordinates and nothing hits.
			if (new Rect(mcanvasWidth - 40 - 50 * i, mcanvasHeight - 40,
					mcanvasWidth - 10 - 50 * i, mcanvasHeight - 10).contains(x, y)) return i;
		}
		return -1;
	}

	public void SetCanvasSize(int nWidth, int nHeight) {
		mcanvasWidth = nWidth;
		mcanvasHeight = nHeight;
	}

	public void SetStrob(boolean bSet) { mbStrob = bSet; }
	public void SetTate(boolean bSet) { mbTate = bSet; }
	/**
	 * onPreviewFrame refuses frames only while the first flag is true and the second is false.
	 */
	public void SetTebure(boolean bTebure, boolean bOK) {
		mbTebure = bTebure;
		mbTebureOK = bOK;
	}
	public int getBigCnt() { return m_nBigCnt; }
	public String csGetSaveName() { return csSaveName; }
	public void csSetSaveName(String csName) { csSaveName = csName; }

	public void Settimer02(TimerClass timer) { mTimer02 = timer; }
	public void Settimer04(TimerClass timer) { mTimer04 = timer; }
	public void SettimeMCN(TimerClass timer) { mTimerMCN = timer; }

	// Nothing here waits on a timer, so there is no time shift to follow.
	public void ChkTimeShift() { }

	public boolean bmpShutter() { return mbShutter; }

	/** TimerClass keeps one flag for all its timers: true while one of them sleeps. */
	public boolean bmpBmpTime() { return mTimer02.bGetChk(); }
}
