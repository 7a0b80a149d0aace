/*
 * Tracks Bluetooth headset and A2DP sink state and switches call audio between Bluetooth SCO, A2DP
 * and the base device behaviour, reaching platform Bluetooth and audio classes by name through
 * reflection. The static initializer binds each nested wrapper to its platform class and copies
 * that class's constants into the wrapper's static fields before any instance exists. The
 * constructor then reads the current headset and the first connected A2DP sink. Broadcast intents
 * passed to onBluetoothEvent refresh the cached state fields, which the setters and queries read
 * together with AudioManager and the app's phone and VOIP status.
 */
package com.velvano.mobile.android.platform;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.velvano.mobile.model.helper.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

public class AndroidDeviceBluetooth extends AndroidDevice {

	private static final String LOG_TAG = "AndroidDeviceBluetooth";
	private static final boolean VDBG = false;

	/**
	 * Does nothing itself, but calling it triggers class initialization, so the static block below
	 * runs and fails here if a reflected class or constant is missing.
	 */
	public static void checkAvailable() {
	}

	/**
	 * Set only when this object itself suspended or disconnected the sink, so turning A2DP back on
	 * undoes just those actions.
	 */
	private boolean mA2dpSuspended = false;
	private boolean mA2dpStopped = false;
	/**
	 * Starts at 0, which is AudioManager.SCO_AUDIO_STATE_DISCONNECTED, until the first SCO audio
	 * broadcast arrives.
	 */
	private int scoAudioState;
	private int mAdapterState = BluetoothAdapter.STATE_OFF;

	/**
	 * These initializers read wrapper constants that the static block has already filled in,
	 * because class initialization finishes before any instance is built.
	 */
	private int mA2dpState = BluetoothA2dp.STATE_DISCONNECTED;
	private int mHeadsetState = BluetoothHeadset.STATE_DISCONNECTED;
	private int mHeadsetAudioState = BluetoothHeadset.AUDIO_STATE_DISCONNECTED;

	private BluetoothA2dp mA2dp;
	private BluetoothHeadset mHeadset;
	private BluetoothDevice mA2dpDevice;
	private BluetoothDevice mHeadsetDevice;
	/**
	 * Holds the inverse of the last value passed to setBlueToothA2dpOn.
	 */
	boolean mA2dpWantOff = false;
	boolean mHeadsetWantOff = false;

	private AudioManager am;
	/**
	 * Read once at construction and used to decide whether SCO can be driven while no cellular
	 * call is active.
	 */
	private boolean mScoAvailableOffCall = false;

	@Override
	protected AndroidApp app() {
		return super.app();
	}

	AndroidDeviceBluetooth(AndroidApp app) {
		super(app);
		am = (AudioManager) app().context().getSystemService(Context.AUDIO_SERVICE);
		// Only a warning is logged when this is false. Later SCO requests outside a call then stop
		// at the capability check.
		mScoAvailableOffCall = am.isBluetoothScoAvailableOffCall();

		if (!mScoAvailableOffCall) {
			Log.w(LOG_TAG, "This phone doesn't support BluetoothScoAvailableOffCall!!!!!");
		}
		// A reflective failure anywhere in this block is logged and swallowed. It leaves mHeadset
		// or mA2dp null, and the setters then fall back to the base class.
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null) {
				mHeadset = new BluetoothHeadset(app().context(), null);
				Log.i(LOG_TAG, "- Got BluetoothHeadset: " + mHeadset);

				// A null current headset leaves mHeadsetState at its disconnected default.
				mHeadsetDevice = mHeadset.getCurrentHeadset();
				if (mHeadsetDevice != null) {
					mHeadsetState = mHeadset.getState(mHeadsetDevice);
					Log.i(LOG_TAG, "- Got BluetoothHeadset device: " + mHeadsetDevice + " on state " + mHeadsetState);
				}

				mA2dp = new BluetoothA2dp(app().context());
				Log.i(LOG_TAG, "- Got BluetoothA2dp: " + mA2dp);
				Set<BluetoothDevice> devices = mA2dp.getConnectedSinks();

				if (!devices.isEmpty()) {
					// Only the first element of the returned set is kept, so the set's iteration
					// order decides which sink is tracked when several are connected.
					mA2dpDevice = devices.iterator().next();
					mA2dpState = mA2dp.getSinkState(mA2dpDevice);
					Log.i(LOG_TAG, "- Got BluetoothA2dp device: " + mA2dpDevice + " on state " + mA2dpState);
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	@Override
	public void setBlueToothA2dpOn(boolean on) {
		// Without the reflected A2DP object, the base class handles the request.
		if (mA2dp == null) {
			Utils.w("AndroidDeviceBluetooth BT A2dp device is null");
			super.setBlueToothA2dpOn(on);
		} else {
			boolean res = false;
			try {
				if (on) {
					mA2dpWantOff = !on;
				} else {
					mA2dpWantOff = !on;
				}

				log("setBlueToothA2dpOn to " + on);

				// Turning on only reverses what the off path did. For example, an off call while
				// the cached state is PLAYING suspends the sink and sets mA2dpSuspended; the next
				// on call resumes it and clears the flag. A sink that was never touched is left
				// alone.
				if (on) {
					if (mA2dpStopped && mA2dpDevice != null) {
						res = mA2dp.connectSink(mA2dpDevice);
						log("BT A2dp connectSink to BT device " + mA2dpDevice + " : " + res);
						mA2dpStopped = false;
					}
					if (mA2dpSuspended && mA2dpDevice != null) {
						res = mA2dp.resumeSink(mA2dpDevice);
						log("BT A2dp resumeSink to BT device " + mA2dpDevice + " : " + res);
						mA2dpSuspended = false;
					}
				} else {
					if (!on) {
						// Uses the cached state from the last sink broadcast, not a fresh query. A
						// playing sink is suspended and a connected, idle one is disconnected.
						if (mA2dpDevice != null && mA2dpState == BluetoothA2dp.STATE_PLAYING) {
							res = mA2dp.suspendSink(mA2dpDevice);
							log("BT A2dp suspendSink to BT device " + mA2dpDevice + " : " + res);
							mA2dpSuspended = true;
						}

						if (mA2dpDevice != null && mA2dpState == BluetoothA2dp.STATE_CONNECTED) {
							res = mA2dp.disconnectSink(mA2dpDevice);
							log("BT A2dp disconnectSink to BT device " + mA2dpDevice + " : " + res);
							mA2dpStopped = true;
						}
					}
				}
			} catch (Exception e) {
				// The flags are assigned after their calls succeed. A call that throws leaves its
				// flag unchanged, and the exception is logged rather than rethrown.
				Utils.e(e.getMessage(), e);
			}
		}
	}

	@Override
	public void setBlueToothScoOn(boolean on) {
		// Without the headset wrapper, the base class handles SCO.
		if (mHeadset == null) {
			Utils.w("AndroidDeviceBluetooth BT Headset device is null");
			super.setBlueToothScoOn(on);
		} else {
			try {
				if (isBluetoothAvailable()) {
					log("setBlueToothScoOn to " + on);
					// The AudioManager SCO path is taken only when the device reports the phone
					// idle and a VOIP call or ringback is in progress. In every other case the
					// base class alone decides.
					if (app().device().isPhoneIdle() && (app().deviceVOIP().inVOIP() || app().deviceVOIP().isPlayingRingBack())) {
						if (mScoAvailableOffCall) {
							// The base class is updated first, and then the SCO link is started or
							// stopped directly through AudioManager.
							super.setBlueToothScoOn(on);
							boolean res = true;
							if (on) {

								// Speakerphone is turned off before SCO starts, so the call audio
								// is not left routed to the loudspeaker.
								if (am.isSpeakerphoneOn()) {
									am.setSpeakerphoneOn(false);
								}
								am.startBluetoothSco();
								log("Start Bluetooth SCO: " + res);
							} else {
								am.stopBluetoothSco();
								log("Stop Bluetooth SCO: " + res);
								am.setSpeakerphoneOn(false);
							}
						} else {
							Utils.w("This phone doesn't support BluetoothScoAvailableOffCall!!!!!");
						}
					} else {
						super.setBlueToothScoOn(on);
					}
				} else {
					Utils.w("setBlueToothScoOn Bluetooth is unavailable!!!");
				}
			} catch (Exception e) {
				Utils.e(e.getMessage(), e);
			}
		}
	}

	@Override
	public void setCallSpeakerOn(boolean on) {
		try {
			log("SetCallSpeakerOn to " + on);
			// Adds only logging around the base behaviour. It also catches and logs any exception
			// from the base call.
			super.setCallSpeakerOn(on);
		} catch (Exception e) {
			Utils.e(e.getMessage(), e);
		}
	}

	@Override
	public boolean isBluetoothAvailable() {
		boolean isConnected = false;
		try {
			if (mHeadset != null) {
				// The headset is queried afresh on each call instead of using mHeadsetDevice. No
				// wrapper or no current headset gives false.
				BluetoothDevice headsetDevice = mHeadset.getCurrentHeadset();
				if (headsetDevice != null) {
					isConnected = mHeadset.isConnected(headsetDevice);
				}
			}
		} catch (Exception e) {
			Utils.e(e.getMessage(), e);
			// The base class is consulted only when the reflective query throws.
			isConnected = super.isBluetoothAvailable();
		}
		return isConnected;
	}

	@Override
	public boolean isBlueToothScoOn() {
		if (!isBluetoothAvailable()) {
			return false;
		}

		if (mScoAvailableOffCall) {
			// Unlike the setter, this check considers VOIP only and not ringback. SCO counts as on
			// if either the AudioManager broadcast or the headset audio broadcast last reported
			// connected.
			if (app().device().isPhoneIdle() && app().deviceVOIP().inVOIP()) {
				return scoAudioState == AudioManager.SCO_AUDIO_STATE_CONNECTED || mHeadsetAudioState == BluetoothHeadset.AUDIO_STATE_CONNECTED;
			} else {
				return super.isBlueToothScoOn();
			}
		} else {
			Utils.w("This phone doesn't support BluetoothScoAvailableOffCall!!!!!");
			return super.isBlueToothScoOn();
		}
	}

	@Override
	public boolean isBlueToothA2dpOn() {
		if (!isBluetoothAvailable()) {
			return false;
		} else {
			// A sink that is connected but not playing reports false.
			return mA2dpState == BluetoothA2dp.STATE_PLAYING;
		}
	}

	@Override
	public void onBluetoothEvent(Intent intent) {
		// The SCO broadcast is matched by its literal action and extra names rather than through a
		// constant.
		if (intent.getAction().equals("android.media.SCO_AUDIO_STATE_CHANGED")) {
			scoAudioState = intent.getExtras().getInt("android.media.extra.SCO_AUDIO_STATE");
			log(intent.getAction() + " changed to " + scoAudioState);
		} else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			mAdapterState = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
			int prevState = intent.getExtras().getInt(BluetoothAdapter.EXTRA_PREVIOUS_STATE);
			log(intent.getAction() + " changed to " + mAdapterState + " from " + prevState);
		} else if (intent.getAction().equals(BluetoothA2dp.ACTION_SINK_STATE_CHANGED)) {
			// The device in the intent replaces mA2dpDevice, so later connect or resume calls
			// target the device of the most recent sink event.
			mA2dpState = intent.getExtras().getInt(BluetoothA2dp.EXTRA_SINK_STATE);
			int prevState = intent.getExtras().getInt(BluetoothA2dp.EXTRA_PREVIOUS_SINK_STATE);
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			mA2dpDevice = device;
			// The state names come from a reflective call that may throw. In that case the same
			// line is logged with the raw integer states.
			try {
				log(intent.getAction() + " changed to " + BluetoothA2dp.stateToString(mA2dpState) + " from "
						+ BluetoothA2dp.stateToString(prevState) + " at device " + device.getName() + "(" + device.getAddress()
						+ ")");
			} catch (Exception e) {
				log(intent.getAction() + " changed to " + mA2dpState + " from " + prevState + " at device " + device.getName() + "("
						+ device.getAddress() + ")");
			}

			if (mA2dpWantOff && mA2dpState == BluetoothA2dp.STATE_PLAYING) {
			}
		} else if (intent.getAction().equals(BluetoothHeadset.ACTION_STATE_CHANGED)) {
			mHeadsetState = intent.getExtras().getInt(BluetoothHeadset.EXTRA_STATE);
			int prevState = intent.getExtras().getInt(BluetoothHeadset.EXTRA_PREVIOUS_STATE);
			int initiator = intent.getExtras().getInt(BluetoothHeadset.EXTRA_DISCONNECT_INITIATOR);
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// The cached headset device is cleared on disconnect and otherwise taken from the
			// intent, even if the intent carries null.
			if (mHeadsetState == BluetoothHeadset.STATE_DISCONNECTED) {
				mHeadsetDevice = null;
			} else {
				mHeadsetDevice = device;
			}

			log(intent.getAction() + " changed to " + mHeadsetState + " from " + prevState + " by " + initiator);
			// The device extra is null-checked here before it is dereferenced.
			if (device != null) {
				log(intent.getAction() + " at device " + device.getName() + "(" + device.getAddress() + ")");
			}
		} else if (intent.getAction().equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
			mHeadsetAudioState = intent.getExtras().getInt(BluetoothHeadset.EXTRA_AUDIO_STATE);
			log(intent.getAction() + " changed to " + mHeadsetAudioState);
		} else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			int bondState = intent.getExtras().getInt(BluetoothDevice.EXTRA_BOND_STATE);
			int prevState = intent.getExtras().getInt(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			log(intent.getAction() + " changed to " + bondState + " from " + prevState + " at device " + device.getName() + "("
					+ device.getAddress() + ")");
		} else {
			Log.w(LOG_TAG, "Unknown event : " + intent.getAction());
			Utils.w("Unknown event : " + intent.getAction());
		}
		// This message is posted for every action, including unknown ones, after the cached fields
		// have been updated.
		app().getMsgMonitor().sendMessage(28, null, 0, 0);
	}

	private void log(String msg) {
		// Each message goes both to logcat and to the app's own log.
		Log.i(LOG_TAG, msg);
		Utils.i("AndroidDeviceBluetooth " + msg);
	}

	// Base for wrappers that reach hidden platform classes through reflection.
	static class ReflectObj {
		/**
		 * The platform object that instance methods use as the receiver of reflective calls.
		 */
		Object _this;

		static Field getField(Class clazz, String field) throws Exception {
			Field f = null;
			// Class.getField finds public fields only, including inherited ones, and throws
			// NoSuchFieldException when the field is absent.
			f = clazz.getField(field);
			return f;
		}

		static Object invokeField(Class clazz, String field, Object obj) throws Exception {
			Field f = getField(clazz, field);
			// Passing null as obj reads a static field.
			return f.get(obj);
		}

		static Method getMethod(Class clazz, String method, Class... types) throws Exception {
			Method m = null;
			// Class.getMethod likewise matches public methods only and throws
			// NoSuchMethodException on a miss.
			m = clazz.getMethod(method, types);
			return m;
		}

		static Object invokeMethod(Class clazz, String method, Object obj, Object... args) throws Exception {
			// Parameter types are taken from the runtime classes of the arguments. A method
			// matches only when its declared types equal those classes exactly, and a null
			// argument throws at getClass. This is why the wrappers look up BluetoothDevice.class
			// explicitly when the device is null. With no arguments, a no-parameter method is
			// looked up.
			Class[] types = new Class[args.length];
			int i = 0;
			for (Object arg : args) {
				types[i++] = arg.getClass();
			}
			Method m = getMethod(clazz, method, types);
			return m.invoke(obj, args);
		}

		ReflectObj(Object obj) {
			_this = obj;
		}
	}

	@SuppressWarnings("unchecked")
	static class AudioSystem extends ReflectObj {
		static Class _thisClass;

		/**
		 * Each platform constant overwrites the default below. A missing field throws, which
		 * aborts the outer class's static block.
		 */
		static void setThisClass(Class clazz) throws Exception {
			_thisClass = clazz;

			Field field = getField(_thisClass, "FORCE_NONE");
			FORCE_NONE = (Integer) field.get(null);

			field = getField(_thisClass, "FORCE_SPEAKER");
			FORCE_SPEAKER = (Integer) field.get(null);

			field = getField(_thisClass, "FORCE_HEADPHONES");
			FORCE_HEADPHONES = (Integer) field.get(null);

			field = getField(_thisClass, "FORCE_BT_SCO");
			FORCE_BT_SCO = (Integer) field.get(null);

			field = getField(_thisClass, "FOR_COMMUNICATION");
			FOR_COMMUNICATION = (Integer) field.get(null);

			field = getField(_thisClass, "FOR_MEDIA");
			FOR_MEDIA = (Integer) field.get(null);

			field = getField(_thisClass, "FOR_RECORD");
			FOR_RECORD = (Integer) field.get(null);

			field = getField(_thisClass, "FOR_DOCK");
			FOR_DOCK = (Integer) field.get(null);
		}

		/**
		 * These defaults are replaced by the platform values in setThisClass.
		 */
		public static int FORCE_NONE = 0;
		public static int FORCE_SPEAKER = 1;
		public static int FORCE_HEADPHONES = 2;
		public static int FORCE_BT_SCO = 3;

		public static int FOR_COMMUNICATION = 0;
		public static int FOR_MEDIA = 1;
		public static int FOR_RECORD = 2;
		public static int FOR_DOCK = 3;

		AudioSystem(Object obj) {
			super(obj);
		}

		public static int setForceUse(int usage, int config) throws Exception {
			// The int.class types are given explicitly because invokeMethod would look for Integer
			// parameters. The receiver is null because the method is static.
			Method m = getMethod(_thisClass, "setForceUse", int.class, int.class);
			return (Integer) m.invoke(null, usage, config);
		}
	}

	@SuppressWarnings("unchecked")
	static class BluetoothA2dp extends ReflectObj {
		static Class _thisClass;

		/**
		 * Copies the platform's action, extra and state constants. onBluetoothEvent and the outer
		 * class's state fields compare against these copies.
		 */
		static void setThisClass(Class clazz) throws Exception {
			_thisClass = clazz;

			Field field = getField(_thisClass, "ACTION_SINK_STATE_CHANGED");
			ACTION_SINK_STATE_CHANGED = (String) field.get(null);

			field = getField(_thisClass, "EXTRA_SINK_STATE");
			EXTRA_SINK_STATE = (String) field.get(null);

			field = getField(_thisClass, "EXTRA_PREVIOUS_SINK_STATE");
			EXTRA_PREVIOUS_SINK_STATE = (String) field.get(null);

			field = getField(_thisClass, "STATE_CONNECTING");
			STATE_CONNECTING = (Integer) field.get(null);

			field = getField(_thisClass, "STATE_CONNECTED");
			STATE_CONNECTED = (Integer) field.get(null);

			field = getField(_thisClass, "STATE_DISCONNECTING");
			STATE_DISCONNECTING = (Integer) field.get(null);

			field = getField(_thisClass, "STATE_DISCONNECTED");
			STATE_DISCONNECTED = (Integer) field.get(null);

			field = getField(_thisClass, "STATE_PLAYING");
			STATE_PLAYING = (Integer) field.get(null);
		}

		/**
		 * These stay null or 0 until setThisClass runs.
		 */
		public static String ACTION_SINK_STATE_CHANGED;
		public static String EXTRA_SINK_STATE;
		public static String EXTRA_PREVIOUS_SINK_STATE;

		public static int STATE_CONNECTING;
		public static int STATE_CONNECTED;
		public static int STATE_DISCONNECTING;
		public static int STATE_DISCONNECTED;
		public static int STATE_PLAYING;

		BluetoothA2dp(Object obj) {
			super(obj);
		}

		public BluetoothA2dp(Context context) throws Exception {
			// Builds the platform object through its public single-Context constructor.
			super(_thisClass.getConstructor(new Class[] { Context.class }).newInstance(context));
		}

		public boolean suspendSink(BluetoothDevice device) throws Exception {
			// A null device cannot supply its class to invokeMethod, so the method is looked up
			// with an explicit BluetoothDevice parameter and invoked with null.
			if (device == null) {
				Method m = getMethod(_thisClass, "suspendSink", BluetoothDevice.class);
				return (Boolean) m.invoke(_this, device);
			} else {
				return (Boolean) invokeMethod(_thisClass, "suspendSink", _this, device);
			}
		}

		public boolean connectSink(BluetoothDevice device) throws Exception {
			if (device == null) {
				Method m = getMethod(_thisClass, "connectSink", BluetoothDevice.class);
				return (Boolean) m.invoke(_this, device);
			} else {
				return (Boolean) invokeMethod(_thisClass, "connectSink", _this, device);
			}
		}

		public boolean disconnectSink(BluetoothDevice device) throws Exception {
			if (device == null) {
				Method m = getMethod(_thisClass, "disconnectSink", BluetoothDevice.class);
				return (Boolean) m.invoke(_this, device);
			} else {
				return (Boolean) invokeMethod(_thisClass, "disconnectSink", _this, device);
			}
		}

		public boolean resumeSink(BluetoothDevice device) throws Exception {
			if (device == null) {
				Method m = getMethod(_thisClass, "resumeSink", BluetoothDevice.class);
				return (Boolean) m.invoke(_this, device);
			} else {
				return (Boolean) invokeMethod(_thisClass, "resumeSink", _this, device);
			}
		}

		public Set<BluetoothDevice> getConnectedSinks() throws Exception {
			// This is a no-argument lookup. The unchecked cast relies on the platform returning a
			// Set.
			return (Set<BluetoothDevice>) invokeMethod(_thisClass, "getConnectedSinks", _this);
		}

		public Set<BluetoothDevice> getNonDisconnectedSinks() throws Exception {
			return (Set<BluetoothDevice>) invokeMethod(_thisClass, "getNonDisconnectedSinks", _this);
		}

		public int getSinkState(BluetoothDevice device) throws Exception {
			if (device == null) {
				Method m = getMethod(_thisClass, "getSinkState", BluetoothDevice.class);
				return (Integer) m.invoke(_this, device);
			} else {
				return (Integer) invokeMethod(_thisClass, "getSinkState", _this, device);
			}
		}

		@Override
		public String toString() {
			String res = null;
			try {
				// This uses the platform object's own text, falling back to the wrapper's default
				// when the reflective call fails.
				res = (String) invokeMethod(_thisClass, "toString", _this);
			} catch (Exception e) {
				res = super.toString();
			}
			return res;
		}

		public static String stateToString(int state) throws Exception {
			return (String) invokeMethod(_thisClass, "stateToString", null);
		}
	}

	static class BluetoothHeadset extends ReflectObj {
		static Class _thisClass;
		static Class _ListenerClass;

		static void setThisClass(Class clazz) throws Exception {
			_thisClass = clazz;
			// The first declared nested class is taken as the listener type that the platform
			// constructor expects.
			_ListenerClass = clazz.getDeclaredClasses()[0];

			// Here invokeField with a null object reads each static constant directly.
			ACTION_AUDIO_STATE_CHANGED = (String) invokeField(_thisClass, "ACTION_AUDIO_STATE_CHANGED", null);
			EXTRA_AUDIO_STATE = (String) invokeField(_thisClass, "EXTRA_AUDIO_STATE", null);
			AUDIO_STATE_CONNECTED = (Integer) invokeField(_thisClass, "AUDIO_STATE_CONNECTED", null);
			AUDIO_STATE_DISCONNECTED = (Integer) invokeField(_thisClass, "AUDIO_STATE_DISCONNECTED", null);

			ACTION_STATE_CHANGED = (String) invokeField(_thisClass, "ACTION_STATE_CHANGED", null);
			EXTRA_STATE = (String) invokeField(_thisClass, "EXTRA_STATE", null);
			EXTRA_PREVIOUS_STATE = (String) invokeField(_thisClass, "EXTRA_PREVIOUS_STATE", null);
			EXTRA_DISCONNECT_INITIATOR = (String) invokeField(_thisClass, "EXTRA_DISCONNECT_INITIATOR", null);

			STATE_ERROR = (Integer) invokeField(_thisClass, "STATE_ERROR", null);
			STATE_DISCONNECTED = (Integer) invokeField(_thisClass, "STATE_DISCONNECTED", null);
			STATE_CONNECTING = (Integer) invokeField(_thisClass, "STATE_CONNECTING", null);
			STATE_CONNECTED = (Integer) invokeField(_thisClass, "STATE_CONNECTED", null);

			REMOTE_DISCONNECT = (Integer) invokeField(_thisClass, "REMOTE_DISCONNECT", null);
			LOCAL_DISCONNECT = (Integer) invokeField(_thisClass, "LOCAL_DISCONNECT", null);
		}

		public static String ACTION_AUDIO_STATE_CHANGED;
		public static String EXTRA_AUDIO_STATE;
		public static int AUDIO_STATE_CONNECTED;
		public static int AUDIO_STATE_DISCONNECTED;

		public static String ACTION_STATE_CHANGED;
		public static String EXTRA_STATE;
		public static String EXTRA_PREVIOUS_STATE;
		public static String EXTRA_DISCONNECT_INITIATOR;

		public static int STATE_ERROR;
		public static int STATE_DISCONNECTED;
		public static int STATE_CONNECTING;
		public static int STATE_CONNECTED;

		public static int REMOTE_DISCONNECT;
		public static int LOCAL_DISCONNECT;

		BluetoothHeadset(Object obj) {
			super(obj);
		}

		public BluetoothHeadset(Context context, Object listener) throws Exception {
			// The listener argument may be null, as the outer constructor passes.
			super(_thisClass.getConstructor(new Class[] { Context.class, _ListenerClass }).newInstance(context, listener));
		}

		public BluetoothDevice getCurrentHeadset() throws Exception {
			return (BluetoothDevice) invokeMethod(_thisClass, "getCurrentHeadset", _this);
		}

		public int getState(BluetoothDevice device) throws Exception {
			// Same null-device lookup as in the A2DP wrapper.
			if (device == null) {
				Method m = getMethod(_thisClass, "getState", BluetoothDevice.class);
				return (Integer) m.invoke(_this, device);
			} else {
				return (Integer) invokeMethod(_thisClass, "getState", _this, device);
			}
		}

		public int getState() throws Exception {
			// This resolves the no-parameter getState overload, distinct from the per-device one
			// above.
			return (Integer) invokeMethod(_thisClass, "getState", _this);
		}

		public boolean isConnected(BluetoothDevice device) throws Exception {
			if (device == null) {
				Method m = getMethod(_thisClass, "isConnected", BluetoothDevice.class);
				return (Boolean) m.invoke(_this, device);
			} else {
				return (Boolean) invokeMethod(_thisClass, "isConnected", _this, device);
			}
		}

		public boolean startVoiceRecognition() throws Exception {
			return (Boolean) invokeMethod(_thisClass, "startVoiceRecognition", _this);
		}

		public boolean stopVoiceRecognition() throws Exception {
			return (Boolean) invokeMethod(_thisClass, "stopVoiceRecognition", _this);
		}

		@Override
		public String toString() {
			String res = null;
			try {
				// This falls back to the wrapper's default text if the reflective toString fails.
				res = (String) invokeMethod(_thisClass, "toString", _this);
			} catch (Exception e) {
				res = super.toString();
			}
			return res;
		}
	}

	static {
		// The wrappers are bound in this order, and any failure is rethrown unchecked. Class
		// initialization then fails with ExceptionInInitializerError, so later uses of the class
		// fail as well.
		try {
			BluetoothA2dp.setThisClass(Class.forName("android.bluetooth.BluetoothA2dp"));
			BluetoothHeadset.setThisClass(Class.forName("android.bluetooth.BluetoothHeadset"));
			AudioSystem.setThisClass(Class.forName("android.media.AudioSystem"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
