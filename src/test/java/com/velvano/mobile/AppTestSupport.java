package com.velvano.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import broadworks.BroadWorksServer;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.helper.ALogonHelper;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.AltiClient;
import lync.LyncServer;
import maxcs.MaxCSServer;
import vmproxy.VmProxyServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the tests that run the app share: waiting with the main looper running, settings pointing at a provider's
 * stand-ins, logon and logoff through AltiClient, the phone's network and SD card, list rows' texts, a phone book.
 */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Waits until done, running the app's main looper meanwhile; fails "timed out" after timeout ms. */
	public static void waitFor(BooleanSupplier done, long timeout) throws InterruptedException {
		waitFor(done, timeout, () -> "timed out");
	}

	/** Waits until done, running the app's main looper meanwhile; fails with why's text after timeout ms. */
	public static void waitFor(BooleanSupplier done, long timeout, Supplier<String> why) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail(why.get());
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Alice (alice@example.com, secret) on the Lync stand-in and the voicemail proxy, without TLS, with a cell number. */
	public static Settings useLync(LyncServer lync, VmProxyServer vm) {
		Settings s = MobileApp.instance().getSettings();
		s.setServiceProvider("Lync");
		s.setServerAddress("127.0.0.1:" + lync.getPort());
		s.setVmServerAddress("127.0.0.1:" + vm.getPort());
		s.setUserID("alice");
		s.setDomain("example.com");
		s.setPassword("secret");
		s.setCellNumber("+15551234567");
		s.setValue(Settings.CFG.SECURE_CONNECT, "false");
		return s;
	}

	/** Extension 101 (1234) on the MaxCS stand-in, without mobile calls or visual voicemail. */
	public static Settings useMaxCS(MaxCSServer server) {
		Settings s = MobileApp.instance().getSettings();
		s.setServiceProvider("MaxCS");
		s.setServerAddress("127.0.0.1:" + server.getSwitchPort());
		s.setVmServerAddress("127.0.0.1:" + server.getVmPort());
		s.setExtNum(101);
		s.setPassword("1234");
		s.setDomain("example.com");
		s.setUseMobileCall(false);
		s.setUseVisualVoicemail(false);
		return s;
	}

	/** Alice (alice@example.com, secret) on the BroadWorks stand-in (XSI, CAP) and the voicemail proxy, without mobile calls. */
	public static Settings useBroadWorks(BroadWorksServer server, VmProxyServer vm) {
		Settings s = MobileApp.instance().getSettings();
		s.setServiceProvider("BroadWorks");
		s.setServerAddress("127.0.0.1:" + server.xsiPort());
		s.setServerAddress2("127.0.0.1:" + server.capPort());
		s.setVmServerAddress("127.0.0.1:" + vm.getPort());
		s.setUserID("alice");
		s.setDomain("example.com");
		s.setPassword("secret");
		s.setUseMobileCall(false);
		return s;
	}

	/** The text of a screen's TextView. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Presses the main screen's logon button. */
	public static void clickLogon(AltiClient main) {
		main.findViewById(R.id.main_login_button).performClick();
	}

	/** Logs on with the main screen's logon button and waits up to a minute for GUI state 4 (online). */
	public static void logon(AltiClient main) throws InterruptedException {
		ALogonHelper helper = MobileApp.instance().getLogonHelper();
		clickLogon(main);
		waitFor(() -> helper.getGUIState() == 4, 60000);
	}

	/** Logs on from a newly started main screen. */
	public static void logon() throws InterruptedException {
		logon(Robolectric.buildActivity(AltiClient.class).setup().get());
	}

	/** Logs off if online or offline, waiting for GUI state 2 (logged off). */
	public static void logoff() throws InterruptedException {
		ALogonHelper helper = MobileApp.instance().getLogonHelper();
		if (helper.isConnected() || helper.isOffline()) {
			helper.addLogoffEvent();
			waitFor(() -> helper.getGUIState() == 2, 20000);
		}
	}

	/** The phone is on Wi-Fi. */
	public static void wifiOn() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The phone has mobile data. */
	public static void mobileDataOn() {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDataState(TelephonyManager.DATA_CONNECTED);
	}

	/** The phone has an SD card (voicemails are kept there). */
	public static void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The texts of all rows of a list screen, each row's TextViews (only the visible ones if so asked) joined by '|'. */
	public static List<String> rows(ListActivity screen, boolean visibleOnly) {
		ListView list = screen.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(list.getAdapter().getView(i, null, list), visibleOnly, sb);
			rows.add(sb.toString());
		}
		return rows;
	}

	private static void texts(View v, boolean visibleOnly, StringBuilder sb) {
		if (v instanceof TextView && (!visibleOnly || v.getVisibility() == View.VISIBLE))
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), visibleOnly, sb);
	}

	/**
	 * The phone's contacts: one person, whose columns are those of contact, any other column other; a phone-lookup
	 * query finds the person only by number (when number is given).
	 */
	public static class PhoneBook extends ContentProvider {
		private final Map<String, Object> contact;
		private final Object other;
		private final String number;

		protected PhoneBook(Map<String, Object> contact, Object other, String number) {
			this.contact = contact;
			this.other = other;
			this.number = number;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			if (number != null && uri.getPath().startsWith("/phone_lookup/") && !uri.getPath().endsWith(number))
				return c;
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = contact.getOrDefault(columns[i], other);
			c.addRow(row);
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}
}
