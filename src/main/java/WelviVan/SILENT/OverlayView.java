/*
 * Draws a camera-preview overlay and derives a readiness flag from sensor readings. Callers push
 * tilt values, a Tebure mode, an optional picture file and a timer through SetValue, and zoom, AF,
 * flash and orientation state through the other setters. Each onDraw shifts the mode into a
 * five-deep history, colours the crosshair and text, and animates the AF marker and button over
 * successive draws. It then draws the zoom box, the bottom-right icons and, once per new file, a
 * rotated thumbnail. After a thumbnail, previewflg stops SetValue from invalidating until the
 * timer reports true or a different File arrives.
 */
package WelviVan.SILENT;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.IHardwareService;
import android.os.ServiceManager;
import android.view.View;

import java.io.File;

public class OverlayView extends View {

	/**
	 * Shown as debug text each draw; mX and mY also decide whether the crosshair is red or green.
	 */
	private float mZ = 0;
	private float mX = 0;
	private float mY = 0;
	/**
	 * Latest mode from SetValue; the before1..before5 fields hold earlier values and move one step
	 * per onDraw, not per SetValue.
	 */
	private int mTebureMode = 0;
	private int mTebureMode_before1 = 0;
	private int mTebureMode_before2 = 0;
	private int mTebureMode_before3 = 0;
	private int mTebureMode_before4 = 0;
	private int mTebureMode_before5 = 0;
	/**
	 * Pending file to show as a thumbnail; mSetfile keeps the last one drawn so SetValue can
	 * ignore the same File object.
	 */
	private File mfile = null;
	private File mSetfile = null;
	/**
	 * Result of the last onDraw, read through bGetTebure; it is forced true when the checkbox
	 * value is false.
	 */
	private Boolean mbTebureOK = false;
	private Boolean mtebureChkbox = false;
	/**
	 * 0 lets SetValue invalidate and lets onDraw draw a pending thumbnail; onDraw sets it to 1
	 * after drawing one.
	 */
	private int previewflg = 0;
	/**
	 * Counts draws through the AF sequence: 0 is idle, 1 to 19 is in progress, and it is reset to
	 * 0 when it reaches 20.
	 */
	private int mnAFCnt = 0;
	private Boolean mbAFNow = false;
	private String csTebure = "";
	/**
	 * Zero until the first onDraw runs, so the size getters return 0 before then.
	 */
	private int mcanvasWidth = 0;
	private int mcanvasHeight = 0;
	private Boolean mbAFM = false;
	/**
	 * Each step adds 0.1 to the zoom factor used for the label and the zoom rectangle.
	 */
	private int m_nZoomCnt = 0;
	private Bitmap image_AF;
	private Bitmap image_AF2;
	private Bitmap image_AF3;
	private Bitmap image_shutter;
	private Bitmap image_big;
	private Bitmap image_small;
	private Bitmap image_light;
	private Bitmap image_lighton;
	private Bitmap image_icon_back;
	private Bitmap image_nouse;
	/**
	 * Only assigned in SetValue, which is also the only place mfile is set, so the thumbnail
	 * branch always finds it set.
	 */
	TimerClass mTimer01;
	/**
	 * Size of the source rectangle cut from a thumbnail image, chosen per device model in the
	 * constructor.
	 */
	private int mCamSize_W = 0;
	private int mCamSize_H = 0;
	private boolean mStrob = false;
	/**
	 * When true the thumbnail is rotated 270 degrees before drawing.
	 */
	private boolean mTate = false;

	/**
	 * Decodes every icon once here so onDraw does not reload them. It then picks the preview size
	 * by exact match on Build.MODEL, and SO-01B is also matched on the SDK string: "4" gives
	 * 854x480, "7" gives 1280x720, and any other SDK falls through to the 800x480 default.
	 */
	public OverlayView(Context context) {
		super(context);
		Resources r = context.getResources();
		// 画像読み込み
		image_AF = BitmapFactory.decodeResource(r, R.drawable.af);
		image_AF2 = BitmapFactory.decodeResource(r, R.drawable.af_2);
		image_AF3 = BitmapFactory.decodeResource(r, R.drawable.af_3);
		image_shutter = BitmapFactory.decodeResource(r, R.drawable.shutter);
		image_big = BitmapFactory.decodeResource(r, R.drawable.zoombig);
		image_small = BitmapFactory.decodeResource(r, R.drawable.zoomsmall);
		image_light = BitmapFactory.decodeResource(r, R.drawable.light);
		image_lighton = BitmapFactory.decodeResource(r, R.drawable.lighton);
		image_icon_back = BitmapFactory.decodeResource(r, R.drawable.icon_back);
		image_nouse = BitmapFactory.decodeResource(r, R.drawable.nouse);

		// カメラプレビューサイズ(機種、Androidバージョンでサイズ違う)
		if ((Build.MODEL.equals("SO-01B") && Build.VERSION.SDK.equals("4")) ||
			(Build.MODEL.equals("Droid")) ||
			(Build.MODEL.equals("Droid 2")) ||
			(Build.MODEL.equals("X10i")) ||
			(Build.MODEL.equals("Milestone")) ||
			(Build.MODEL.equals("Motorola Defy")) ||
			(Build.MODEL.equals("Motorola Flipout")) ||
			(Build.MODEL.equals("Xperia X10"))) {
			mCamSize_W = 854;
			mCamSize_H = 480;
		} else if ((Build.MODEL.equals("IS01")) ||
				(Build.MODEL.equals("SH-10B")) ||
				(Build.MODEL.equals("SC-01B")) ||
				(Build.MODEL.equals("IS02")) ||
				(Build.MODEL.equals("LG-GT540")) ||
				(Build.MODEL.equals("Optimus One")) ||
				(Build.MODEL.equals("Optimus Chic"))) {
			// AQUOSPHONE IS01
			mCamSize_W = 640;
			mCamSize_H = 480;
		} else if ((Build.MODEL.equals("SO-01B") && Build.VERSION.SDK.equals("7")) ||
				(Build.MODEL.equals("IS03")) ||
				(Build.MODEL.equals("i9000 Galaxy S")) ||
				(Build.MODEL.equals("GT-I9000 SHW-M110S")) ||
				(Build.MODEL.equals("AT&T Captivate")) ||
				(Build.MODEL.equals("T-Mobile Vibrant")) ||
				(Build.MODEL.equals("Verizon Fascinate")) ||
				(Build.MODEL.equals("Sprint Epic 4G")) ||
				(Build.MODEL.equals("Galaxy S")) ||
				(Build.MODEL.equals("GALAXY S SC-02B")) ||
				(Build.MODEL.equals("SC-02B")) ||
				(Build.MODEL.equals("GT-I9000")) ||
				(Build.MODEL.equals("SHW-M110S")) ||
				(Build.MODEL.equals("DROIDX")) ||
				(Build.MODEL.equals("Droid X"))) {
			// AQUOSPHONE IS03
			// SO-01B Eclair
			mCamSize_W = 1280;
			mCamSize_H = 720;
		} else if ((Build.MODEL.equals("Dell Mini 3")) ||
				(Build.MODEL.equals("Mini 3i")) ||
				(Build.MODEL.equals("Xperia X10 Mini")) ||
				(Build.MODEL.equals("X10 Mini")) ||
				(Build.MODEL.equals("X10 mini E10i")) ||
				(Build.MODEL.equals("E10i")) ||
				(Build.MODEL.equals("Xperia X10 Mini Pro")) ||
				(Build.MODEL.equals("X10 Mini Pro")) ||
				(Build.MODEL.equals("X10 Mini Pro U20i")) ||
				(Build.MODEL.equals("U20i")) ||
				(Build.MODEL.equals("Link")) ||
				(Build.MODEL.equals("HTC+Tattoo")) ||
				(Build.MODEL.equals("HTC Tattoo"))) {
			// DELLmini3
			// Xperia X10 Mini
			// Xperia X10 Mini Pro
			// HTC Tattoo
			mCamSize_W = 320;
			mCamSize_H = 240;
		} else if ((Build.MODEL.equals("Garminfone")) ||
				(Build.MODEL.equals("HTC Aria")) ||
				(Build.MODEL.equals("HTC Dream")) ||
				(Build.MODEL.equals("HTC Hero")) ||
				(Build.MODEL.equals("HTC Legend")) ||
				(Build.MODEL.equals("HT-03A")) ||
				(Build.MODEL.equals("Docomo HT-03A")) ||
				(Build.MODEL.equals("Docomo+HT-03A")) ||
				(Build.MODEL.equals("HTC Sapphire")) ||
				(Build.MODEL.equals("HTC Magic")) ||
				(Build.MODEL.equals("KH5200")) ||
				(Build.MODEL.equals("A980")) ||
				(Build.MODEL.equals("i7500 Galaxy")) ||
				(Build.MODEL.equals("i5700 Spica")) ||
				(Build.MODEL.equals("Galaxy A")) ||
				(Build.MODEL.equals("A688")) ||
				(Build.MODEL.equals("Xperia X8")) ||
				(Build.MODEL.equals("V7500")) ||
				(Build.MODEL.equals("HTC Liberty")) ||
				(Build.MODEL.equals("HTC+Dream")) ||
				(Build.MODEL.equals("HTC+Hero")) ||
				(Build.MODEL.equals("HTC+Magic")) ||
				(Build.MODEL.equals("Galaxy"))) {
			// HT-03A
			// Legend
			// これらの機種はHVGA
			mCamSize_W = 480;
			mCamSize_H = 320;
		} else {
			// コレ以外ならWVGA
			mCamSize_W = 800;
			// Any model not listed above, including unknown names, uses this size.
			mCamSize_H = 480;
		}
	}

	// 描画
	@Override
	protected void onDraw(Canvas canvas) {
		
		// A fresh Paint per draw, so colour changes never carry over between frames.
		Paint paint = new Paint();
		float endX = canvas.getWidth();
		float centerX = endX / 2;
		float endY = canvas.getHeight();
		float centerY = endY / 2;
		
		mcanvasWidth = (int)endX;
		mcanvasHeight = (int)endY;
		
		float cw = mcanvasWidth;
		float ch = mcanvasHeight; 
		
		//前回値を保持
		mTebureMode_before5 = mTebureMode_before4;
		mTebureMode_before4 = mTebureMode_before3;
		mTebureMode_before3 = mTebureMode_before2;
		mTebureMode_before2 = mTebureMode_before1;
		mTebureMode_before1 = mTebureMode;

		//手ブレの履歴から判定して色を決める
		paint.setColor(Color.RED);

		// Green needs the current value at most 0, before2 at most 2, and before3 and before4 at
		// most 3; for example before4..current of 3,3,2,0,0 gives green and sets the flag.
		if((mTebureMode_before4 <=3) && 
			(mTebureMode_before3 <=3) &&
			(mTebureMode_before2 <=2) &&
			(mTebureMode_before1 <=1) &&
			(mTebureMode <=0)) {
			mbTebureOK = true;
			paint.setColor(Color.GREEN);
		} else if((mTebureMode_before5 <=3) && 
				(mTebureMode_before4 <=3) &&
				(mTebureMode_before3 <=3) &&
				(mTebureMode_before2 <=3) &&
				(mTebureMode_before1 <=3) &&
				(mTebureMode <=1)) {
			//もし、要求値がしきい値付近ならば描画だけ
			mbTebureOK = false;
			// Yellow example: history 3,3,3,3,3 with current 1 passes this test but fails green
			// because current is above 0, so the flag stays false.
			paint.setColor(Color.YELLOW);
		} else {
			mbTebureOK = false;
			paint.setColor(Color.RED);
		}
		//デバッグ用文字列表示
		canvas.drawText(csTebure + " " + Integer.toString(mTebureMode), 0, 20, paint);
		//チェックボックスOFFになっていたらとりあえずOKにする
		if (mtebureChkbox == false) mbTebureOK = true;
		
		//赤線や緑線
		paint.setColor(Color.RED);
		// Green only when mY is at least 75 and mX is within 3 of 0 or at least 175 from 0. For
		// example mX 178 and mY 80 gives green, mX 10 gives red, and the X/Y/Z text uses the same
		// colour.
		if(((mX >= -3) && (mX <= 3)) || (mX >= 175) || (mX <= -175)) {
			if(mY >= 75) {
				paint.setColor(Color.GREEN);
			}
		}

		//デバッグ用数値表示
		canvas.drawText("X: "+ Integer.toString((int)mX), 0, 40, paint);
		canvas.drawText("Y: "+ Integer.toString((int)mY), 0, 60, paint);
		canvas.drawText("Z: "+ Integer.toString((int)mZ), 0, 80, paint);

		//標準の十字線
		if ((mbAFNow == false) && (mnAFCnt == 0)) {
			// The crosshair is drawn only when no AF marker is active; during the AF sequence the
			// brackets below replace it.
			canvas.drawLine(0,  centerY,  endX,  centerY,  paint);
			canvas.drawLine(centerX,  0,  centerX,  endY,  paint);
		} else if(mbAFNow == true) {
			//AF検出図形
			if((mTebureMode_before5 <=2) && 
					(mTebureMode_before4 <=2) &&
					(mTebureMode_before3 <=1) &&
					(mTebureMode_before2 <=1) &&
					(mTebureMode_before1 <=1) &&
					(mTebureMode <=1)){
				// This window is stricter than green: before5 and before4 at most 2, the rest at
				// most 1. When it fails, mbAFNow is cleared, but while mnAFCnt is nonzero the AF
				// button code later in this draw sets it true again.
				paint.setColor(Color.GREEN);
				// Two nested corner brackets around the centre, at 20 and 24 pixels out, each
				// drawn as a horizontal and a vertical stroke toward the middle.
				canvas.drawLine(cw/2-20,   ch/2+20,  cw/2-10,   ch/2+20,  paint);
				canvas.drawLine(cw/2+20,   ch/2+20,  cw/2+10,   ch/2+20,  paint);
				canvas.drawLine(cw/2-24,   ch/2+24,  cw/2-10,   ch/2+24,  paint);
				canvas.drawLine(cw/2+24,   ch/2+24,  cw/2+10,   ch/2+24,  paint);
				canvas.drawLine(cw/2-20,   ch/2-20,  cw/2-10,   ch/2-20,  paint);
				canvas.drawLine(cw/2+20,   ch/2-20,  cw/2+10,   ch/2-20,  paint);
				canvas.drawLine(cw/2-24,   ch/2-24,  cw/2-10,   ch/2-24,  paint);
				canvas.drawLine(cw/2+24,   ch/2-24,  cw/2+10,   ch/2-24,  paint);
				
				canvas.drawLine(cw/2-20,   ch/2+20,  cw/2-20,   ch/2+10,  paint);
				canvas.drawLine(cw/2-20,   ch/2-20,  cw/2-20,   ch/2-10,  paint);
				canvas.drawLine(cw/2-24,   ch/2+24,  cw/2-24,   ch/2+10,  paint);
				canvas.drawLine(cw/2-24,   ch/2-24,  cw/2-24,   ch/2-10,  paint);
				
				canvas.drawLine(cw/2+20,   ch/2+20,  cw/2+20,   ch/2+10,  paint);
				canvas.drawLine(cw/2+20,   ch/2-20,  cw/2+20,   ch/2-10,  paint);
				canvas.drawLine(cw/2+24,   ch/2+24,  cw/2+24,   ch/2+10,  paint);
				canvas.drawLine(cw/2+24,   ch/2-24,  cw/2+24,   ch/2-10,  paint);

			} else {
				mbAFNow = false;
			}
			
		}
		
		// ZOOM倍率表示
		paint.setColor(Color.WHITE);
		float xZoom = 1;
		// Negative counts skip this block, so xZoom stays 1 and no label is drawn.
		if ((m_nZoomCnt != 0) && (m_nZoomCnt >= 1)){
			// Example: count 5 gives xZoom 1.5. The label is built from the count (5 shows "1.5"),
			// and counts of 90 or more show "10.0".
			xZoom =  (float) (1.0 + m_nZoomCnt * 0.1);
			if ((m_nZoomCnt >= 1) && (m_nZoomCnt <= 9)) {
				canvas.drawText("Zoom : 1." + Integer.toString(m_nZoomCnt), 0, 100, paint);
			} else if ((m_nZoomCnt >= 10) && (m_nZoomCnt <= 19)) {
				canvas.drawText("Zoom : 2." + Integer.toString(m_nZoomCnt-10), 0, 100, paint);
			} else if ((m_nZoomCnt >= 20) && (m_nZoomCnt <= 29)) {
				canvas.drawText("Zoom : 3." + Integer.toString(m_nZoomCnt-20), 0, 100, paint);
			} else if ((m_nZoomCnt >= 30) && (m_nZoomCnt <= 39)) {
				canvas.drawText("Zoom : 4." + Integer.toString(m_nZoomCnt-30), 0, 100, paint);
			} else if ((m_nZoomCnt >= 40) && (m_nZoomCnt <= 49)) {
				canvas.drawText("Zoom : 5." + Integer.toString(m_nZoomCnt-40), 0, 100, paint);
			} else if ((m_nZoomCnt >= 50) && (m_nZoomCnt <= 59)) {
				canvas.drawText("Zoom : 6." + Integer.toString(m_nZoomCnt-50), 0, 100, paint);
			} else if ((m_nZoomCnt >= 60) && (m_nZoomCnt <= 69)) {
				canvas.drawText("Zoom : 7." + Integer.toString(m_nZoomCnt-60), 0, 100, paint);
			} else if ((m_nZoomCnt >= 70) && (m_nZoomCnt <= 79)) {
				canvas.drawText("Zoom : 8." + Integer.toString(m_nZoomCnt-70), 0, 100, paint);
			} else if ((m_nZoomCnt >= 80) && (m_nZoomCnt <= 89)) {
				canvas.drawText("Zoom : 9." + Integer.toString(m_nZoomCnt-80), 0, 100, paint);
			} else {
				canvas.drawText("Zoom : 10.0", 0, 100, paint);
			}
		}
		
		// ZOOM範囲の長方形表示
		if (m_nZoomCnt != 0) {
			// Inset on each side is (size - size/xZoom)/2. Example: cw 800, ch 480, count 10 gives
			// xZoom 2, so the box spans x 200 to 600 and y 120 to 360. A negative count leaves the
			// box on the canvas edges.
			canvas.drawLine((cw - (cw/xZoom))/2,   (ch - (ch/xZoom))/2,  cw - ((cw - (cw/xZoom))/2),   (ch - (ch/xZoom))/2,  paint);
			canvas.drawLine((cw - (cw/xZoom))/2,   ch - ((ch - (ch/xZoom))/2),  cw - ((cw - (cw/xZoom))/2),   ch - ((ch - (ch/xZoom))/2),  paint);
			canvas.drawLine((cw - (cw/xZoom))/2,   (ch - (ch/xZoom))/2,  (cw - (cw/xZoom))/2,   ch - ((ch - (ch/xZoom))/2),  paint);
			canvas.drawLine(cw - ((cw - (cw/xZoom))/2),   (ch - (ch/xZoom))/2,  cw - ((cw - (cw/xZoom))/2),   ch - ((ch - (ch/xZoom))/2),  paint);
		}

		// 戻るボタン画像
		Rect back = new Rect((int)endX - 250,
				(int)endY - 50,
				(int)endX - 250 + 250,
				(int)endY - 50 + 50);
		// The 250x50 back image fills the bottom-right 250x50 corner of the canvas.
		Rect back_size = new Rect(0, 0, 250, 50);
		canvas.drawBitmap(image_icon_back, back_size, back, null);
		// Every 30x30 icon sits 40 pixels above the bottom, with its left edge 40, 90, 140, 190 or
		// 240 pixels from the right edge.
		int w_af = 30;
		int h_af = 30;
		// 元画像サイズ
		Rect srcs = new Rect(0, 0,
				w_af,
				h_af);
		// シャッターボタン画像（右下のボタン）
		Rect dsts1 = new Rect((int)endX - 40,
				(int)endY - 40,
				(int)endX - 40 + w_af,
				(int)endY - 40 + h_af);
		// AFボタン
		Rect dsts2 = new Rect((int)endX - 90,
				(int)endY - 40,
				(int)endX - 90 + w_af,
				(int)endY - 40 + h_af);
		Rect dsts3 = new Rect((int)endX - 140,
				(int)endY - 40,
				(int)endX - 140 + w_af,
				(int)endY - 40 + h_af);
		Rect dsts4 = new Rect((int)endX - 190,
				(int)endY - 40,
				(int)endX - 190 + w_af,
				(int)endY - 40 + h_af);
		Rect Rlight = new Rect((int)endX - 240,
				(int)endY - 40,
				(int)endX - 240 + w_af,
				(int)endY - 40 + h_af);
		
		canvas.drawBitmap(image_shutter, srcs, dsts1, null);
		// AFボタン
		if ((mbAFM == false) && (mnAFCnt == 0)){
			canvas.drawBitmap(image_AF, srcs, dsts2, null);
		} else if((mbAFM == false) && (mnAFCnt >= 10)){
			// AF完了表示を一定回数の描画の間続ける
			mbAFNow = true;
			mnAFCnt++;
			canvas.drawBitmap(image_AF3, srcs, dsts2, null);
			if(mnAFCnt == 20){
				mbAFM = false;
				mnAFCnt = 0;
			}
		} else {
			mbAFM = false;
			mbAFNow = true;
			mnAFCnt++;
			canvas.drawBitmap(image_AF2, srcs, dsts2, null);
		}
		canvas.drawBitmap(image_big, srcs, dsts3, null);
		canvas.drawBitmap(image_small, srcs, dsts4, null);
		// The flash icon reflects the flashlight state read from the hardware service on every
		// draw, not a cached value.
		if (mStrob == true){
			IHardwareService hs = IHardwareService.Stub.asInterface(ServiceManager.getService("hardware"));
			if (hs.getFlashlightEnabled() == false) {
				canvas.drawBitmap(image_light, srcs, Rlight, null);
			} else {
				canvas.drawBitmap(image_lighton, srcs, Rlight, null);
			}
		} else {
			canvas.drawBitmap(image_nouse, srcs, Rlight, null);
		}

		//ファイルがセットされれば画像表示
		if (mfile != null) {
			// Runs once per new file. Recording mSetfile first makes later SetValue calls with the
			// same File object leave mfile null.
			if(previewflg == 0){
				mSetfile = mfile;
			    BitmapFactory.Options options = new BitmapFactory.Options();
			    Bitmap image = BitmapFactory.decodeFile(mfile.getPath() , options);
			    Matrix matrix1 = new Matrix();
			    // Without mTate the matrix is identity, so createBitmap keeps the image unrotated.
			    if(mTate) matrix1.postRotate(270);
			    int width1 = image.getWidth();
			    int height1 = image.getHeight();
			    image = Bitmap.createBitmap(image, 0, 0, width1, height1, matrix1, true);
			    // The camera-sized region of the image is scaled into a 200x120 box whose top-left
			    // is at (50,80).
			    Rect src = new Rect(0, 0, mCamSize_W, mCamSize_H);
				Rect dst = new Rect(50, 80, 250, 200);
				canvas.drawBitmap(image, src, dst, paint);
				mfile = null;
				// Blocks further thumbnails and SetValue invalidation until the timer check or a
				// new file resets it.
				previewflg = 1;
				mTimer01.sleep(3000);
			}
		}
	}

	/**
	 * Reflects the most recent onDraw, so it lags SetValue until a redraw happens.
	 */
	public boolean bGetTebure() { return mbTebureOK; }
	public int nGetcanvasWidth() {return mcanvasWidth; }
	public int nGetcanvaHeight() {return mcanvasHeight; }
	public void SetStrob(boolean bSet) { mStrob = bSet; }
	public void SetTate(boolean bSet) { mTate = bSet; }
	
	/**
	 * Only the AF flag is stored; the next onDraw consumes it and clears it to start the AF button
	 * sequence.
	 */
	public void SetBmp(Boolean bShutterM, Boolean bAFM, Boolean bTimeM) {
		mbAFM = bAFM;
	}
	public void SetStringTebure(String Tebure) { csTebure = Tebure; }
	public void SetZoomCnt(int nCnt) { m_nZoomCnt = nCnt; }

	// 水平値をセット
	public void SetValue(float z, float x, float y, int nTebureMode, File file, TimerClass Timer01, Boolean tebureChkbox) {
		// Timer01 must not be null, since bGetTimer is called on it below.
		mZ = z;
		mX = x;
		mY = y;
		mTebureMode = nTebureMode;
		mTimer01 = Timer01;
		mtebureChkbox = tebureChkbox;
		// Compares File references, not paths. A different non-null object queues a new thumbnail,
		// while null or the same object cancels any pending one.
		if ((mSetfile != file) && (file != null)) {
			mfile = file;
			previewflg = 0;
		} else {
			mfile = null;
		}
		// A true timer result re-enables redraws after a thumbnail, even without a new file.
		if (mTimer01.bGetTimer()) {
			previewflg = 0;
		}
		// While previewflg is 1 no redraw is requested here, so the overlay and the tilt history
		// stay frozen unless something else invalidates the view.
		if (previewflg == 0) invalidate();
	}
}
