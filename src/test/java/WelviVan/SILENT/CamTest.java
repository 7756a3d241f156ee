/*
 * Robolectric tests that drive the Cam activity with its preview and overlay. start() builds the
 * activity, calls the surface callbacks by hand with an 800x480 surface and sends a first
 * orientation reading. Helpers push further readings, touch overlay buttons, press keys, feed a
 * synthetic NV21 frame to the shadow camera and capture what the overlay draws. Every file a test
 * makes is recorded in made and deleted afterwards, together with the app's folders. The tests
 * cover the preview's life, the gauges, silent shots with zoom, portrait, the shake gate and
 * focus, the light, the gallery and settings, and NV21 decoding.
 */
package WelviVan.SILENT;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.IHardwareService;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class CamTest {

	static final String DIR = "/sdcard/Uva_Camera/";
	ActivityController<Cam> controller;
	Cam cam;
	Sensor sensor;
	/**
	 * Third value of every orientation event; sense() adds to it, so each reading differs from the
	 * last by dY.
	 */
	float reading = 80;
	final List<File> made = new ArrayList<>();

	@After
	public void clean() {
		// Files go first because File.delete fails on a folder that still has entries; then the
		// folders go from the deepest up.
		for (File f : made) f.delete();
		// the folders the app made, where nothing else stands in them
		new File(DIR + "tate").delete();
		new File(DIR).delete();
		new File("/sdcard").delete();
	}

	SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Starts Cam as Android does, with an orientation sensor and an 800x480 preview surface. */
	void start() {
		sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// The sensor is added before setup(), so it is already listed when Cam starts.
		shadowOf(sensors()).addSensor(sensor);
		controller = Robolectric.buildActivity(Cam.class).setup();
		cam = controller.get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview()).getFakeSurfaceHolder();
		// The callbacks are invoked by hand here; the 800x480 passed to surfaceChanged becomes the
		// preview size, which frame() must match.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 800, 480);
		}
		draw();
		sense(0);
	}

	View screen() { return ((ViewGroup) cam.findViewById(android.R.id.content)).getChildAt(0); }
	CameraView preview() { return (CameraView) ((FrameLayout) screen()).getChildAt(0); }
	OverlayView overlay() { return (OverlayView) ((FrameLayout) screen()).getChildAt(1); }
	/**
	 * Read by reflection because the field is private; it is null once the view has stopped.
	 */
	Camera camera() { return ReflectionHelpers.getField(preview(), "mCamera"); }

	static void pref(String key, boolean on) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, on).commit();
	}

	/** An orientation reading 200 ms (Cam's own clock) after the last one, turned by dY on the Y axis. */
	void sense(float dY) {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		reading += dY;
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0, 1, reading}).build());
	}

	Bitmap draw() {
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		overlay().draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The overlay's texts with their colours. */
	Map<String, Integer> texts() {
		Map<String, Integer> texts = new HashMap<>();
		// A Canvas that overrides drawText records every string with its paint colour; if a string
		// is drawn twice, the later colour wins.
		overlay().draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) { texts.put(text, paint.getColor()); }
		});
		return texts;
	}

	/** Touches the overlay's button n from the right: 0 shutter, 1 AF, 2 zoom in, 3 zoom out, 4 light. */
	void touch(int n) {
		// (775,455) is the centre of button 0's 760..790 by 440..470 box on the 800x480 canvas;
		// each button further left is 50 px over.
		cam.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 775 - 50 * n, 455, 0));
	}

	void key(int keyCode) {
		cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** An 800x480 NV21 preview frame: red left of x = 300, blue from there. */
	static byte[] frame() {
		// 800*480*3/2 = 576000 bytes: the luma plane, then one V,U pair for each 2x2 block,
		// written at even i and j only.
		byte[] f = new byte[800 * 480 * 3 / 2];
		for (int j = 0; j < 480; j++) {
			for (int i = 0; i < 800; i++) {
				boolean red = i < 300;
				// Luma 76 with V 255 and U 84 decodes to (254,0,0); luma 29 with V 107 and U 255
				// gives -0.44, 0.3 and 254.04, clipped to (0,0,254).
				f[j * 800 + i] = (byte) (red ? 76 : 29);
				if (j % 2 == 0 && i % 2 == 0) {
					f[800 * 480 + j / 2 * 800 + i] = (byte) (red ? 255 : 107);
					f[800 * 480 + j / 2 * 800 + i + 1] = (byte) (red ? 84 : 255);
				}
			}
		}
		return f;
	}

	/** Hands the camera a frame and gives the picture it saved, or null. */
	Bitmap shoot() {
		shadowOf(camera()).invokePreviewCallback(frame());
		String name = preview().csGetSaveName();
		// A frame that saved nothing leaves the name empty, so no file is recorded for cleanup.
		if (name == "") return null;
		made.add(new File(DIR + name));
		return BitmapFactory.decodeFile(DIR + name);
	}

	/**
	 * Wide thresholds, so the JPEG's colour error still passes.
	 */
	static boolean red(int c) { return Color.red(c) > 200 && Color.blue(c) < 60; }
	static boolean blue(int c) { return Color.blue(c) > 200 && Color.red(c) < 60; }

	File image(int w, int h) throws Exception {
		// A blank PNG of the given size, for the gallery pick results.
		File f = File.createTempFile("pick", ".png");
		made.add(f);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) cam.findViewById(R.id.choise_image)).getDrawable()).getBitmap();
	}

	@Test
	public void startOpensPreviewUnderOverlayAndReleasesIt() {
		start();
		assertNull(cam.getActionBar());
		assertTrue(shadowOf(camera()).isPreviewing());
		Bitmap bar = draw();
		// y 443 lies inside the button row, and x 775, 725 and 575 are the centres of buttons 0, 1
		// and 4.
		assertEquals(Color.rgb(220, 30, 30), bar.getPixel(775, 443));	// shutter
		assertEquals(Color.rgb(128, 128, 128), bar.getPixel(725, 443));	// af
		assertEquals(Color.rgb(120, 70, 30), bar.getPixel(575, 443));	// nouse
		Camera camera = camera();
		preview().stop();
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(preview().bGetstop());
	}

	@Implements(Camera.class)
	public static class ShadowNoCamera extends ShadowCamera {
		/**
		 * open() gives null, so setPreviewDisplay throws inside surfaceCreated and the view takes
		 * its stop-and-dialog path.
		 */
		@Implementation
		protected static Camera open() { return null; }
	}

	@Test
	@Config(shadows = ShadowNoCamera.class)
	public void cameraThatCannotOpenStaysStoppedWithDialog() {
		start();
		assertTrue(preview().bGetstop());
		assertEquals(cam.getText(R.string.ViewErrT), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void levelAndShakeGauge() {
		start();
		sense(3);
		Map<String, Integer> texts = texts();
		assertEquals(Color.GREEN, (int) texts.get("X: 1"));
		assertEquals(Color.YELLOW, (int) texts.get("Shake 1"));
	}

	@Test
	public void shakeLevelThresholds() {
		start();
		// Each pair is a change between readings and the shake level expected for it: below 3
		// gives 0, 3-5 give 1, 6-9 give 2, 10-11 give 3, and 12 gives 4.
		int[][] steps = {{2, 0}, {3, 1}, {5, 1}, {6, 2}, {9, 2}, {10, 3}, {11, 3}, {12, 4}};
		for (int[] step : steps) {
			sense(step[0]);
			assertTrue(step[0] + " -> " + step[1], texts().containsKey("Shake " + step[1]));
		}
	}

	@Test
	public void silentShotIsSavedRegisteredAndShown() {
		start();
		key(KeyEvent.KEYCODE_CAMERA);
		Bitmap picture = shoot();
		// No zoom and landscape, so the saved picture matches the 800x480 frame, with red to the
		// left and blue to the right.
		assertEquals(800, picture.getWidth());
		assertEquals(480, picture.getHeight());
		assertTrue(red(picture.getPixel(100, 240)) && blue(picture.getPixel(700, 240)));
		String path = made.get(0).getPath();
		// The tests expect the next reading to complete the save: the name cleared, a MediaStore
		// row with the file's path, and the picture drawn on the overlay.
		sense(1);
		assertEquals("", preview().csGetSaveName());
		assertEquals(path, shadowOf(cam.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
		Bitmap screen = draw();
		assertTrue(red(screen.getPixel(60, 140)) && blue(screen.getPixel(240, 140)));
	}

	@Test
	public void shotWaitsForSteadyGauge() {
		pref("checkbox_key", true);
		start();
		sense(20);
		draw();
		sense(1);
		// touch(0) only raises the request; the refused frame leaves it pending, because
		// onPreviewFrame returns before clearing it.
		touch(0);
		assertNull(shoot());
		for (int i = 0; i < 5; i++) draw();
		sense(1);
		assertNotNull(shoot());
	}

	@Test
	public void portraitShotIsTurned() {
		pref("checkboxTate_key", true);
		start();
		sense(1);
		touch(0);
		Bitmap picture = shoot();
		// The rotated picture is 480 wide, and the frame's red left edge is now at the top, at y
		// 100.
		assertEquals(480, picture.getWidth());
		assertTrue(red(picture.getPixel(240, 100)) && blue(picture.getPixel(240, 700)));
		// Cam writes this portrait record while the setting is on, so it is queued for cleanup.
		made.add(new File(DIR + "tate/3.txt"));
	}

	@Test
	public void focusFromMenu() {
		start();
		shadowOf(cam).clickMenuItem(2);
		assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
		sense(1);
		// bmpBmpAF reads and clears, so false here means the overlay already took the request, and
		// it draws the active icon.
		assertFalse(preview().bmpBmpAF());
		assertEquals(Color.rgb(255, 200, 0), draw().getPixel(725, 443));	// af_2
	}

	@Test
	public void focusThenShoot() {
		pref("checkbox2_key", true);
		start();
		sense(1);
		touch(0);
		assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
		// Until the focus callback, no shot is requested, so this frame saves nothing.
		assertNull(shoot());
		shadowOf(camera()).invokeAutoFocusCallback(true, camera());
		// The reading lets autoFocustakePictureChk turn the ended focus into a request, which the
		// next frame fulfils.
		sense(1);
		assertNotNull(shoot());
	}

	@Test
	public void zoomStepsAndCrops() {
		start();
		sense(1);
		touch(3);
		assertEquals(0, preview().getBigCnt());
		for (int i = 0; i < 9; i++) touch(2);
		sense(1);
		assertTrue(texts().containsKey("Zoom : 1.9"));
		touch(0);
		Bitmap picture = shoot();
		// At 1.9 the crop starts at x 189 and scales by 800/421, so the colour edge at 300 lands
		// near x 211: 150 is red and 250 is blue.
		assertTrue(red(picture.getPixel(150, 240)) && blue(picture.getPixel(250, 240)));
		// Extra touches past the cap leave the count at 90.
		for (int i = 0; i < 90; i++) touch(2);
		assertEquals(90, preview().getBigCnt());
	}

	@Test
	public void lightButtonSwitchesFlashlight() {
		start();
		sense(1);
		touch(4);
		// IHardwareService here keeps the flashlight state in a static field, so asInterface(null)
		// reads what the app set; the light setting is off at first, so the first touch changes
		// nothing.
		IHardwareService hardware = IHardwareService.Stub.asInterface(null);
		assertFalse(hardware.getFlashlightEnabled());
		pref("checkboxS_key", true);
		sense(1);
		touch(4);
		assertTrue(hardware.getFlashlightEnabled());
		assertEquals(Color.WHITE, draw().getPixel(575, 443));	// lighton
		touch(4);
		assertFalse(hardware.getFlashlightEnabled());
	}

	@Test
	public void galleryShowsPickedImageTurnedAndBackRebuilds() throws Exception {
		start();
		CameraView old = preview();
		shadowOf(cam).clickMenuItem(3);
		assertTrue(old.bGetstop());
		ShadowActivity.IntentForResult pick = shadowOf(cam).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Android restarts the activity before it hands it the result
		controller.pause().stop().restart().start();
		shadowOf(cam).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(48, 64))));
		controller.resume();
		// A 48x64 pick is shown 64 wide, so it was turned; the back key then rebuilds the camera
		// screen instead of finishing.
		assertEquals(64, shown().getWidth());
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(cam.isFinishing());
		assertTrue(screen() instanceof FrameLayout);
	}

	@Test
	public void galleryAndSettingsWithoutSensor() {
		cam = Robolectric.buildActivity(Cam.class).setup().get();
		shadowOf(cam).clickMenuItem(3);
		// Without an orientation sensor, the gallery item gives the error dialog, while the
		// settings item still opens MyPreferenceActivity.
		assertEquals(cam.getText(R.string.GalleryErrT), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(cam).clickMenuItem(5);
		assertEquals(MyPreferenceActivity.class.getName(), shadowOf(cam).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void choiceButtonShowsAnotherImage() throws Exception {
		start();
		shadowOf(cam).clickMenuItem(3);
		shadowOf(cam).getNextStartedActivityForResult();
		ArrayList<View> buttons = new ArrayList<>();
		cam.getWindow().getDecorView().findViewsWithText(buttons, cam.getText(R.string.button_label), View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(cam).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, choose.intent.getAction());
		shadowOf(cam).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(64, 48))));
		// A 64x48 image stays 64 wide: this landscape image is shown unturned.
		assertEquals(64, shown().getWidth());
	}

	@Test
	public void helpShowsMessage() {
		start();
		shadowOf(cam).clickMenuItem(4);
		assertEquals(cam.getText(R.string.helpmess), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void settingsChangeCamOnReturn() {
		start();
		shadowOf(cam).clickMenuItem(5);
		Intent intent = shadowOf(cam).getNextStartedActivity();
		assertEquals(MyPreferenceActivity.class.getName(), intent.getComponent().getClassName());
		MyPreferenceActivity settings = Robolectric.buildActivity(MyPreferenceActivity.class, intent).setup().get();
		for (String key : new String[] {"checkbox_key", "checkbox2_key", "checkboxS_key"}) {
			// All three switches start unchecked.
			assertFalse(((CheckBoxPreference) settings.findPreference(key)).isChecked());
		}
		((CheckBoxPreference) settings.findPreference("checkboxTate_key")).setChecked(true);
		controller.pause().stop().restart().start().resume();
		made.add(new File(DIR + "tate/3.txt"));
		// made.get(0) is tate/3.txt, which the restart wrote after the portrait setting was
		// checked.
		assertTrue(made.get(0).exists());
	}

	@Test
	public void portraitRecordFollowsSetting() {
		File record = new File(DIR + "tate/3.txt");
		made.add(record);
		pref("checkboxTate_key", true);
		Robolectric.buildActivity(Cam.class).setup();
		// Each new Cam applies the setting at startup, writing the record when it is on and
		// removing it when it is off.
		assertTrue(record.exists());
		pref("checkboxTate_key", false);
		Robolectric.buildActivity(Cam.class).setup();
		assertFalse(record.exists());
	}

	@Test
	public void backKeyFinishesCam() {
		start();
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(cam.isFinishing());
	}

	@Test
	public void touchHitsButtonUnderIt() {
		CameraView view = new CameraView(RuntimeEnvironment.getApplication());
		view.SetCanvasSize(800, 480);
		assertEquals(0, view.nGetButton(760, 440));
		assertEquals(0, view.nGetButton(789, 469));
		// Both right and bottom edges are exclusive, and the left and top edges are inclusive, as
		// the half-open Rect rule gives.
		assertEquals(-1, view.nGetButton(790, 455));
		assertEquals(-1, view.nGetButton(775, 439));
		assertEquals(-1, view.nGetButton(750, 455));
		assertEquals(4, view.nGetButton(560, 455));
	}

	@Test
	public void decodesNV21() {
		// 2x4: rows 0-1 share the red chroma pair, rows 2-3 a grey one.
		byte[] f = {76, 76, (byte) 255, 76, (byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 255, 84, (byte) 128, (byte) 128};
		int[] rgb = CameraView.decodeNV21(f, 2, 4);
		// Pixel 0 has y 76, V 127 and U -44, giving (254,0,0); pixel 2 has y 255 with the same
		// chroma, giving 433, 179.46 and 177.03, clipped to (255,179,177).
		assertEquals(Color.rgb(254, 0, 0), rgb[0]);
		assertEquals(Color.rgb(255, 179, 177), rgb[2]);
		// Pixel 5, at row 2, uses the second pair; 128,128 has zero chroma, so it stays grey at y.
		assertEquals(Color.rgb(128, 128, 128), rgb[5]);
	}
}
