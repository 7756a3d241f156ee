/*
 * Stand-in for the device's hardware service, which today's Android no longer has: it only holds
 * the flashlight's state, so that the app's light button and its overlay icon run off a device.
 */
package android.os;

public interface IHardwareService {

	boolean getFlashlightEnabled();

	void setFlashlightEnabled(boolean on);

	abstract class Stub implements IHardwareService {

		private static boolean sFlashlight = false;

		/** Serves the flashlight whatever binder it gets, the null one of a host included. */
		public static IHardwareService asInterface(IBinder binder) {
			// AIDL's generated asInterface returns null for a null binder; this never does.
			return new Stub() {
				public boolean getFlashlightEnabled() { return sFlashlight; }
				public void setFlashlightEnabled(boolean on) { sFlashlight = on; }
			};
		}
	}
}
