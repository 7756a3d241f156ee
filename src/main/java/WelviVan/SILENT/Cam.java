/*
 * Runs a full-screen camera activity: a CameraView preview sits under an OverlayView in a
 * FrameLayout, and the trackball or the focus, camera and enter keys take pictures. Each changed
 * orientation-sensor event pushes the current preferences into both views, registers any newly
 * saved photo in MediaStore, and at most every 200 ms turns the change in angles into a shake
 * level 0–4 for the overlay. The gallery and settings menu items stop the preview and sensor and
 * block capture keys, and the gallery item swaps in an image layout for the picked picture. The
 * shared flags mbKeyNG, mbBackEndOK, mbGyallaryLook and mbImageRead decide what Back, onPause and
 * onRestart do, and reBack rebuilds the camera screen and resets them.
 */
package WelviVan.SILENT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IHardwareService;
import android.os.ServiceManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.util.List;

@SuppressWarnings("deprecation")
public class Cam extends Activity
					implements SensorEventListener{

	private CameraView mCameraPreview;//プレビューのクラス
	/**
	 * Holds the picture decoded from the picker; the previous one is recycled before each new
	 * decode.
	 */
	private Bitmap mBitmap=null;
	private ImageView mImageView;
    private FrameLayout mFramLayout;
    private OverlayView mOverlayView;
	private SensorManager mSensorManager;
    /**
     * Set when the picker is launched or returns, and cleared by each changed orientation event;
     * onRestart calls reBack only while it is false.
     */
    private boolean mbImageRead=false;
    /**
     * When true, trackball and key presses take no picture; set while the gallery or settings
     * screen is up, cleared by reBack.
     */
    private boolean mbKeyNG=false;
    /**
     * True once a picked image is on screen, so Back returns to the camera instead of leaving.
     */
    private boolean mbGyallaryLook=false;
    /**
     * timeEnd is 200 ms after the last shake calculation; a new one runs only once the clock
     * reaches it.
     */
    private long timeStart=0;
    private long timeEnd=0;
    /**
     * Shake level 0 to 4 handed to the overlay; keeps its last value between calculations.
     */
    private int nTebureMode=0;
	/**
	 * Last orientation reading, stored as values[0], [1] and [2] respectively, used to drop
	 * repeated events and to measure the change.
	 */
	private float nZ=0;
	private float nX=0;
	private float nY=0;
    /**
     * When true, Back uses the default handling and onPause removes the sensor, turns the flash
     * off and ends the process; false while gallery, settings or help is opened from the menu.
     */
    private boolean mbBackEndOK=true;
    
    /**
     * File last registered through Setgallaly with bPrev true, passed to the overlay; reBack
     * clears it.
     */
    private File mfile=null;

    /**
     * Timers 02, 04 and 03 go to the preview, 01 to the overlay on each event; onCreate and reBack
     * both create a fresh set of four.
     */
    TimerClass mTimer01=null;
    TimerClass mTimer02=null;
    TimerClass mTimer03=null;
    TimerClass mTimer04=null;
    
    SharedPreferences sp;    

    /**
     * Used by both picker intents; onActivityResult acts only on this code.
     */
    private static final int REQUEST_CODE = 1;
    //メニュアイテムID
    private static final int MENU_ID_MENU1     = 2;
    private static final int MENU_ID_MENU2     = 3;	    
    private static final int MENU_ID_MENU3     = 4;
    private static final int MENU_ID_MENU4     = 5;
  
	// トラックボールの親指はAction_Downのみ実装 
    public boolean onTrackballEvent(MotionEvent event) {
    	// Only the press starts a shot, but every trackball event is consumed because the method
    	// returns true.
    	if( (event.getAction() == MotionEvent.ACTION_DOWN )){
    		if(!mbKeyNG){
    			// Preference off gives an immediate shot; on gives autofocus first, then the shot.
    			if(sp.getBoolean("checkbox2_key", false)==false){
		    		mCameraPreview.takePicture();
    			}else{
    				mCameraPreview.autoFocustakePicture();
    			}
    		}
    	}
		return true;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean ret;
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		
    		// A shown picked image always goes back to the camera; otherwise the default Back runs
    		// only while mbBackEndOK is true.
    		if(mbGyallaryLook){
    			reBack();	//ギャラリーの終了
    		}else{
    			if(mbBackEndOK){
    				return super.onKeyDown(keyCode, event);
    			}else{
    				reBack();	//ギャラリーの終了
    			}
    		}
    		ret = true;
    	
    		//フォーカスキー、カメラキー、決定キー
    	}else if((keyCode == KeyEvent.KEYCODE_FOCUS)||
    			(keyCode == KeyEvent.KEYCODE_CAMERA)||
    			(keyCode == KeyEvent.KEYCODE_ENTER)){
    	
    		// Unlike the trackball path, the autofocus branch also calls SetBmpAF(true) before
    		// focusing.
    		if(!mbKeyNG){
	    		if(sp.getBoolean("checkbox2_key", false)==false){
	    			mCameraPreview.takePicture();
	    		}else{
	    			mCameraPreview.SetBmpAF(true);
	    			mCameraPreview.autoFocustakePicture();
	    		}
    		}
    		ret = true;
    	}else {
    		ret = super.onKeyDown(keyCode, event);
    	}
        return ret;
    }
    //メニュアイテムの作成
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean supRetVal = super.onCreateOptionsMenu(menu);
        // Menu4 is added first, so the settings entry leads the menu.
        menu.add(0, MENU_ID_MENU4, 0, getText(R.string.menu4).toString()).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(0, MENU_ID_MENU1, 0, getText(R.string.menu1).toString()).setIcon(android.R.drawable.ic_menu_search);
        menu.add(0, MENU_ID_MENU2, 0, getText(R.string.menu2).toString()).setIcon(android.R.drawable.ic_menu_gallery);
        menu.add(0, MENU_ID_MENU3, 0, getText(R.string.menu3).toString()).setIcon(android.R.drawable.ic_menu_help);
        
        return supRetVal;

    }
    
    //メニューの動作
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_ID_MENU1:
        
        	// Runs autofocus with the AF bitmap flag set, without taking a picture.
        	mCameraPreview.SetBmpAF(true);
        	mCameraPreview.AFPlay();
        	return true;
        case MENU_ID_MENU2:/*ギャラリー番*/
        	// Flash off when that preference is set, sensor removed, keys and Back-exit blocked,
        	// preview stopped, then the image layout shown before the picker starts.
        	try{
    			IHardwareService iHardwareService;
	        	if(sp.getBoolean("checkboxS_key", false)==true)
	        	{
					 iHardwareService =IHardwareService.Stub.asInterface(ServiceManager.getService("hardware")); 
					iHardwareService.setFlashlightEnabled(false);
	
	        	}
    			//センサーの放棄
    			List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			    // With no orientation sensor, get(0) throws, and the catch below rebuilds the
			    // camera screen and shows the error dialog.
			    Sensor sensor = (sensors.get(0));
			    mSensorManager.unregisterListener(this,sensor);    		//センサーの解除
				mbBackEndOK=false;
				mbKeyNG=true;
				mCameraPreview.stop();
				// Replaces the camera FrameLayout so choise_image can be found; onActivityResult
				// draws the picked picture into it.
				setContentView(R.layout.main);    
				mImageView = findViewById(R.id.choise_image);
				// Set before leaving, as onRestart runs before onActivityResult.
				mbImageRead=true;
			    Intent intent = new Intent(Intent.ACTION_PICK);
			    intent.setType("image/*");
			    startActivityForResult(intent, REQUEST_CODE);
    		}catch(Exception e){
    			reBack();
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
  				builder.setTitle(getText(R.string.GalleryErrT).toString());
  				builder.setMessage(getText(R.string.GalleryErr).toString());
  				builder.setPositiveButton("OK", 
  					new DialogInterface.OnClickListener() { 
  						public void onClick(DialogInterface dialog, int whichButton) { 
  							setResult(RESULT_OK);
  						} 
	  				} 
  				); 
  				builder.create(); 
  				builder.show(); 
    		}
			return true;	        
        case MENU_ID_MENU3:/*ヘルプメニュー*/
            
			// show() returns at once, so mbBackEndOK is true again while the dialog is still on
			// screen.
			mbBackEndOK=false;
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getText(R.string.menu3).toString());
			dialog.setMessage(getText(R.string.helpmess).toString());
			dialog.setPositiveButton("OK", 
					new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int whichButton) { 
							setResult(RESULT_OK);
						} 
				} 
			);  
			dialog.create(); 
			dialog.show();
			mbBackEndOK=true;
            return true;
            
        case MENU_ID_MENU4:/***設定****/
        	// Same teardown as the gallery item, but it opens MyPreferenceActivity; on return
        	// onRestart rebuilds the camera through reBack when mbImageRead is false.
        	try{
    			IHardwareService iHardwareService;
	        	if(sp.getBoolean("checkboxS_key", false)==true)
	        	{
					 iHardwareService =IHardwareService.Stub.asInterface(ServiceManager.getService("hardware")); 
					iHardwareService.setFlashlightEnabled(false);
	
	        	}
    			//センサーの放棄
    			List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			    Sensor sensor = (sensors.get(0));
			    mSensorManager.unregisterListener(this,sensor);    		//センサーの解除
				mbBackEndOK=false;
				mbKeyNG=true;
				mCameraPreview.stop();
			    Intent intent = new Intent(this, MyPreferenceActivity.class);
			    startActivity(intent);
    		}catch(Exception e){
    			// The fallback checks the list size, skips the flash step, and still stops the
    			// preview and opens settings.
    			List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
    			if(sensors.size() >= 1) {
			    Sensor sensor = (sensors.get(0));
			    mSensorManager.unregisterListener(this,sensor);    		//センサーの解除
    			}
				mbBackEndOK=false;
				mbKeyNG=true;
				mCameraPreview.stop();
			    Intent intent = new Intent(this, MyPreferenceActivity.class);
			    startActivity(intent);
    		}
			return true;
            
        }
        
        // Any other menu item is left unhandled.
        return false;
    }
    
	public void onRestart(){
		super.onRestart();
		// After returning from the picker mbImageRead is still true, so the image layout stays; in
		// other cases the camera screen is rebuilt.
		if(!mbImageRead){
			reBack();
		}
	}
	public void onResume(){
		super.onResume();

		// The sensor is registered only when bGetstop() on the preview returns false and an
		// orientation sensor exists.
		if(mCameraPreview.bGetstop()==false){
	        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);

	        if(sensors.size() >= 1) {
	        	Sensor sensor = sensors.get(0);
	        	mSensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_NORMAL);
  	        }
		}
	}
	
	public void onPause(){
        super.onPause();
        
		// Skipped while mbBackEndOK is false, so the activity survives while the picker or
		// settings screen is in front.
		if(mbBackEndOK){
            SensorManager sm =
            	(SensorManager)getSystemService(SENSOR_SERVICE);
        // getSensors returns a bitmask; the orientation bit is tested before the sensor list is
        // read.
        int nsensor = sm.getSensors();
        if ((nsensor & SensorManager.SENSOR_ORIENTATION) != 0) {
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);

        Sensor sensor = (sensors.get(0));
        mSensorManager.unregisterListener(this,sensor);    		//センサーの解除
	        }

    	if(sp.getBoolean("checkboxS_key", false)==true)
    	{
			IHardwareService iHardwareService =IHardwareService.Stub.asInterface(ServiceManager.getService("hardware")); 
			iHardwareService.setFlashlightEnabled(false);
    	}
        
    	//ここは殺した方が早い
    	System.exit(-1);
		
		}
	}
	public void onDestroy(){
		
        // Same cleanup as onPause but unconditional; super.onDestroy runs before the process is
        // ended.
        SensorManager sm =
                (SensorManager)getSystemService(SENSOR_SERVICE);
            int nsensor =
                sm.getSensors();
            if ((nsensor & SensorManager.SENSOR_ORIENTATION) != 0) {
            List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);

            Sensor sensor = (sensors.get(0));
            mSensorManager.unregisterListener(this,sensor);    		//センサーの解除
        }

    	if(sp.getBoolean("checkboxS_key", false)==true)
    	{
			IHardwareService iHardwareService =IHardwareService.Stub.asInterface(ServiceManager.getService("hardware")); 
			iHardwareService.setFlashlightEnabled(false);
    	}
        
    	//ここは殺した方が早い
		super.onDestroy();
    	System.exit(-1);
	}
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		mSensorManager =
    		(SensorManager)getSystemService(SENSOR_SERVICE);
        // requestWindowFeature must come before setContentView, which runs last here.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		mbKeyNG=false;
		
        mTimer01=new TimerClass();
        mTimer02=new TimerClass();
        mTimer03=new TimerClass();
        mTimer04=new TimerClass();
        
		mfile=null;
		
		//--------------------------設定画面の制御---------------------------------------
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Which SdLog call runs depends on the checkboxTate_key preference; reBack repeats this
        // choice.
        if(sp.getBoolean("checkboxTate_key", false)==true)
        {
        	SdLog.SetFolder("tate",3);
        }else{
        	SdLog.DeleatFile(3);
        }
		
        // Preview added first and overlay second, so the overlay draws on top; reBack repeats this
        // build and must stay in step with it.
        mFramLayout = new FrameLayout(this);
        mOverlayView = new OverlayView(this);
        mOverlayView.SetStringTebure(getText(R.string.tebureLv).toString());
        
        mCameraPreview= new CameraView(this);//アプリケーションのレイアウトに、カメラプレビューを加える
        mCameraPreview.Settimer02(mTimer02);
        mCameraPreview.Settimer04(mTimer04);
        mCameraPreview.SettimeMCN(mTimer03);
        mFramLayout.addView(mCameraPreview);
        mFramLayout.addView(mOverlayView);
        setContentView(mFramLayout);
         
        
	}
	
	//画像選択ボタン
	public void onChoiceButton(View view) {
	    // Uses the same request code, so its result goes through the same decode path in
	    // onActivityResult.
	    Intent intent = new Intent();
	    intent.setType("image/*");
	    intent.setAction(Intent.ACTION_GET_CONTENT);
	    startActivityForResult(intent, REQUEST_CODE);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode!= RESULT_OK) {
	        // Cancelling with no picked image shown returns to the camera; an image already on
	        // screen is kept.
	        if(!mbGyallaryLook){
	        	reBack();	// picker cancelled: back to the camera
	        }
	        return;
	    }
	    Uri uri;	 
	    switch (requestCode) {
	    case REQUEST_CODE:
	    	mbImageRead=true;
	        // 画像選択した場合
	        if (mBitmap != null) {
	        	mBitmap.recycle();
	        }
	        try{
	        	
	        	  uri = data.getData();
	        	  
	        	  InputStream in = getContentResolver().openInputStream(uri);
	        	  mBitmap = BitmapFactory.decodeStream(in);
	        	  in.close();
	        	  Matrix matrix = new Matrix();
	        	  int width = mBitmap.getWidth();
	        	  int height = mBitmap.getHeight();
	        	  // Portrait or square pictures always turn 270 degrees; a landscape picture turns
	        	  // 270 only when checkboxTate_key is set, so a 1200x1600 picture always comes out
	        	  // 1600x1200.
	        	  if(width<=height){
	        		  matrix.postRotate(270);
	        		  mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
	        	  }else{
	        		  sp = PreferenceManager.getDefaultSharedPreferences(this);
	        		  if(sp.getBoolean("checkboxTate_key", false)==true){
	        			  matrix.postRotate(270);
	        		  }else{
	        			  matrix.postRotate(0);
	        		  }
	        		  mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
	        	  }
	        	  mImageView.setImageBitmap(mBitmap);
				  // Blocks capture keys and makes Back call reBack while the picture is shown.
				  mbKeyNG=true;
				  mbGyallaryLook=true;
	        	
	        }catch(Exception e)
	        {
	        	// Any failure, such as missing data or a stream that decodes to null, rebuilds the
	        	// camera screen.
	        	reBack();	//ノイズキャンセルしたい強制棄て
	        }
	        break;
	    }
	}
	
	public void onAccuracyChanged(Sensor sensor, int nP) {
		//使わない
	}

	//------------------------センサの検知------------------------------
	public void onSensorChanged(SensorEvent event) {
		
		// A pending save name from the preview is registered with bPrev true, which also sets
		// mfile; resetting the name stops the next event registering it again.
		if(mCameraPreview.csGetSaveName()!=""){
			Setgallaly(mCameraPreview.csGetSaveName(),true);
			mCameraPreview.csSetSaveName("");
		}
		
		if((event.sensor.getType() == Sensor.TYPE_ORIENTATION)){
			// An identical reading returns early, skipping every update below, including the
			// mbImageRead reset.
			if((nZ==event.values[0])&&(nX==event.values[1])&&(nY==event.values[2])){
				return;
			}
			//ブン回し取得
			mCameraPreview.ChkTimeShift();

	        // Preferences are reread on every changed event, so settings take effect without
	        // restarting the preview.
	        sp = PreferenceManager.getDefaultSharedPreferences(this);
			mCameraPreview.SetAutoAF(sp.getBoolean("checkbox2_key", false));
			mCameraPreview.autoFocustakePictureChk();
			mCameraPreview.SetCanvasSize(mOverlayView.nGetcanvasWidth(), mOverlayView.nGetcanvaHeight());		    
	        mCameraPreview.SetStrob(sp.getBoolean("checkboxS_key", false));
	        mCameraPreview.SetTate(sp.getBoolean("checkboxTate_key", false));
	        mOverlayView.SetStrob(sp.getBoolean("checkboxS_key", false));
	        mOverlayView.SetTate(sp.getBoolean("checkboxTate_key", false));
	        mCameraPreview.SetTebure(true,mOverlayView.bGetTebure());


			long nTime = System.currentTimeMillis();
			// The shake score is the sum of absolute differences of the truncated angles: from
			// (100.7, 5.2, -3.9) to (104.1, 7.0, -4.5) gives 4+2+1 = 7, so level 2.
			if(nTime>=timeEnd){
				int nNow1=(int)(event.values[0]);
				int nNow2=(int)(event.values[1]);
				int nNow3=(int)(event.values[2]);
				int nBefore1=(int)(nZ);
				int nBefore2=(int)(nX);
				int nBefore3=(int)(nY);
				int nSa=0;
				if((nNow1-nBefore1)>=0){
					nSa=nNow1-nBefore1;
				}else{
					nSa=(nNow1-nBefore1)*-1;
				}

				if((nNow2-nBefore2)>=0){
					nSa+=nNow2-nBefore2;
				}else{
					nSa+=(nNow2-nBefore2)*-1;
				}

				if((nNow3-nBefore3)>=0){
					nSa+=nNow3-nBefore3;
				}else{
					nSa+=(nNow3-nBefore3)*-1;
				}

				// Bands are 12 or more for 4, 10–11 for 3, 6–9 for 2, 3–5 for 1, and below 3 for
				// 0.
				if(nSa>=12){
					nTebureMode=4;
				}else if(nSa>=10){
					nTebureMode=3;
				}else if(nSa>=6){
					nTebureMode=2;
				}else if(nSa>=3){
					nTebureMode=1;
				}else{
					nTebureMode=0;
				}
				timeStart=System.currentTimeMillis();
				timeEnd=timeStart+200;
			}

	        // With checkbox_key off, this overrides the SetTebure(true, …) call made above for
	        // this event.
	        if(sp.getBoolean("checkbox_key", false)==false)
	        {
			    mCameraPreview.SetTebure(false,false);
	        }
			// Cleared on every sensor event; onRestart rebuilds the camera screen unless the gallery
			// was opened after the last event.
			mbImageRead=false;
			//--------------------------センサーの変化-----------------------------------------
			if(event.sensor.getType() == Sensor.TYPE_ORIENTATION){
				// Saved on every changed event, so the next shake calculation compares against the
				// latest reading, not the one from 200 ms earlier.
				nZ=event.values[0];
				nX=event.values[1];
				nY=event.values[2];
				mOverlayView.SetZoomCnt(mCameraPreview.getBigCnt());
				mOverlayView.SetBmp(
						mCameraPreview.bmpShutter(),
						mCameraPreview.bmpBmpAF(),
						mCameraPreview.bmpBmpTime());
				mOverlayView.SetValue(
						event.values[0],
						event.values[1],
						event.values[2],
						nTebureMode,
						mfile,
						mTimer01,
						sp.getBoolean("checkbox_key", false));
			}
		}
	}
	
	//建て直し
	public void reBack(){

		// Rebuilds the camera screen with new timers and views and resets the flags, then
		// re-registers the sensor if the preview is not stopped.
		mfile=null;
		mbKeyNG=false;
		
		mTimer01=new TimerClass();
        mTimer02=new TimerClass();
        mTimer03=new TimerClass();
        mTimer04=new TimerClass();
        
		mFramLayout = new FrameLayout(this);
        mOverlayView = new OverlayView(this);
        mOverlayView.SetStringTebure(getText(R.string.tebureLv).toString());
        
        mCameraPreview= new CameraView(this);//アプリケーションのレイアウトに、カメラプレビューを加える
        mCameraPreview.Settimer02(mTimer02);
        mCameraPreview.Settimer04(mTimer04);
        mCameraPreview.SettimeMCN(mTimer03);
        mFramLayout.addView(mCameraPreview);
        mFramLayout.addView(mOverlayView);
        setContentView(mFramLayout);

		//----------------------------------------
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        if(sp.getBoolean("checkboxTate_key", false)==true)
        {
        	SdLog.SetFolder("tate",3);
        }else{
        	SdLog.DeleatFile(3);
        }
        mbGyallaryLook=false;
		mbBackEndOK=true;
        if(mCameraPreview.bGetstop()==false){
            List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);

            if(sensors.size() >= 1) {
            	Sensor sensor = sensors.get(0);
            	mSensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_NORMAL);
      	        }
        
        }
	}
	
	
	
	
	//写真をMediaStore に入れる
	public void Setgallaly(String fname,boolean bPrev){
		// bPrev true keeps the file in mfile for the overlay; false uses a local File only.
		String path="/sdcard/Uva_Camera/";
		String mimeType = "image/jpeg";
		File lfile=null;
		if(bPrev){
			mfile=new File(path + fname);
		}else{
			lfile=new File(path + fname);
		}
		ContentResolver contentResolver = getContentResolver();

		// Seven values follow; File.length() gives 0 for a missing file, and that size is stored
		// as is.
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, fname);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fname);
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
		values.put(MediaStore.Images.Media.ORIENTATION, 0);
		if(bPrev){
			values.put(MediaStore.Images.Media.DATA, mfile.getPath());
			values.put(MediaStore.Images.Media.SIZE, mfile.length());
		}else{
			values.put(MediaStore.Images.Media.DATA, lfile.getPath());
			values.put(MediaStore.Images.Media.SIZE, lfile.length());
		}
		contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);	
	}
}
