package com.velvano.mobile.view;

import static com.velvano.mobile.AppTestSupport.clickLogon;
import static com.velvano.mobile.AppTestSupport.logoff;
import static com.velvano.mobile.AppTestSupport.mountSdCard;
import static com.velvano.mobile.AppTestSupport.text;
import static com.velvano.mobile.AppTestSupport.useMaxCS;
import static com.velvano.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import broadworks.BroadWorksServer;
import com.sun.net.httpserver.HttpServer;
import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.helper.ALogonHelper;
import com.velvano.mobile.platform.MobileApp;
import lync.LyncServer;
import maxcs.MaxCSServer;
import vmproxy.VmProxyServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1, 2, 5, 6, 7 and 8 of JOBS.md through the app as it joins itself: the MaxMobile Application from the
 * manifest, AltiClient and the settings screen, against the stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	/** The phone's contacts (the directory reads them at logon). */
	@Before
	public void phoneBook() {
		Robolectric.setupContentProvider(ScreensTest.PhoneBook.class, ContactsContract.AUTHORITY);
	}

	private static Settings settings() {
		return MobileApp.instance().getSettings();
	}

	private static ALogonHelper logon() {
		return MobileApp.instance().getLogonHelper();
	}

	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		waitFor(done, 30000, () -> "timed out waiting for " + what + "; logon state " + logon().getState() + ", GUI state "
				+ logon().getGUIState() + ", error " + logon().getErrCode() + ", progress " + logon().getProgressLocation());
	}

	private static boolean startedAmpService(Application app) {
		return shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.getComponent().getClassName().equals(AmpService.class.getName()));
	}

	/** Alice on a Lync stand-in, with the settings pointing at it; a cell number, so the call method applies. */
	private static LyncServer lync() throws Exception {
		LyncServer server = new LyncServer(0);
		server.addUser("alice@example.com", "secret", "Alice", "Adams");
		Settings s = settings();
		s.setServiceProvider("Lync");
		s.setUserID("alice");
		s.setDomain("example.com");
		s.setPassword("secret");
		s.setServerAddress("127.0.0.1:" + server.getPort());
		s.setValue(Settings.CFG.SECURE_CONNECT, "false");
		s.setBoolValue(Settings.CFG.USE_VISUAL_VOICEMAIL, false);
		s.setCellNumber("+15551234567");
		return server;
	}

	@Test
	public void job1_startBuildsTheAppAndShowsTheMainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MaxMobile);
		assertTrue(MobileApp.instance() instanceof AndroidApp);
		assertTrue(startedAmpService(app));
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver instanceof GPhoneBootReceiver && w.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)));

		AltiClient main = Robolectric.buildActivity(AltiClient.class).setup().get();
		assertEquals("Build Version: 1.0", text(main, R.id.main_build_version));
		assertEquals("Disconnected", text(main, R.id.main_login_status));
		assertEquals("Log on", text(main, R.id.main_login_text));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_login_button).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_views).getVisibility()); // the tiles show once online (job 5)

		settings().set(Settings.CFG.COVER_LOGO, null, null, "true"); // a build that hides the cover logo starts too
		assertEquals("Disconnected", text(Robolectric.buildActivity(AltiClient.class).setup().get(), R.id.main_login_status));
	}

	@Test
	public void job2_applySavesTheLogonSettingsOrShowsTheBadField() throws Exception {
		LogonSettingView view = Robolectric.buildActivity(LogonSettingView.class).setup().get();
		((TextView) view.findViewById(R.id.setting_number)).setText(""); // Back asks to save; Yes names the empty field
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(view.getString(R.string.settings_err_ext), ShadowToast.getTextOfLatestToast());
		assertFalse(view.isFinishing());
		Spinner providers = view.findViewById(R.id.setting_service_provider);
		for (int i = 0; i < providers.getCount(); i++)
			if ("Lync".equals(providers.getItemAtPosition(i)))
				providers.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) view.findViewById(R.id.setting_number)).setText("101");
		((TextView) view.findViewById(R.id.setting_password)).setText("R&D \"1\"<2");
		((TextView) view.findViewById(R.id.setting_domain)).setText("example.com");
		((TextView) view.findViewById(R.id.setting_priserver)).setText("127.0.0.1:5061");
		view.findViewById(R.id.setting_using_mobile_call).performClick();
		assertTrue("the cell number can be typed once mobile calls are on", view.findViewById(R.id.setting_cell_number).isEnabled());
		((TextView) view.findViewById(R.id.setting_cell_number)).setText("5551234567");
		File saved = new File(view.getFilesDir(), "Config.xml");

		view.findViewById(R.id.apply).performClick(); // no user ID
		assertEquals(view.getString(R.string.settings_err_user), ShadowToast.getTextOfLatestToast());
		((TextView) view.findViewById(R.id.setting_userId)).setText("alice");
		view.findViewById(R.id.apply).performClick(); // a Lync cell number needs its +
		assertEquals(view.getString(R.string.settings_err_phone), ShadowToast.getTextOfLatestToast());
		assertFalse(saved.exists());
		assertEquals("MaxCS", settings().getServiceProvider());
		assertFalse(view.isFinishing());

		((TextView) view.findViewById(R.id.setting_cell_number)).setText("+15551234567");
		view.findViewById(R.id.apply).performClick();
		assertTrue(view.isFinishing());
		assertTrue(saved.exists());
		Settings reloaded = MobileApp.instance().getSettingManager().load();
		assertEquals("Lync", reloaded.getServiceProvider());
		assertEquals("alice", reloaded.getUserID());
		assertEquals("R&D \"1\"<2", reloaded.getPassword());
		assertEquals("127.0.0.1:5061", reloaded.getServerAddress());
		assertEquals("+15551234567", reloaded.getCellNumber());
		assertTrue(reloaded.isUseMobileCall());
		assertTrue(reloaded.canLogon());
	}

	/** The main screen's menu → Logon settings: the provider and Alice's servers typed, Apply; back on the main screen. */
	private static AltiClient applyLogonSettings(ActivityController<AltiClient> main, String provider, String pri, String alt, String vm) {
		shadowOf(main.get()).clickMenuItem(1);
		main.pause().stop();
		LogonSettingView view = Robolectric.buildActivity(LogonSettingView.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		((Spinner) view.findViewById(R.id.setting_service_provider)).setSelection(MobileApp.instance().getServiceProviderAliases().indexOf(provider));
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) view.findViewById(R.id.setting_userId)).setText("alice");
		((TextView) view.findViewById(R.id.setting_password)).setText("secret");
		((TextView) view.findViewById(R.id.setting_priserver)).setText(pri);
		((TextView) view.findViewById(R.id.setting_altserver)).setText(alt);
		((TextView) view.findViewById(R.id.setting_vmlserver)).setText(vm);
		view.findViewById(R.id.apply).performClick();
		assertTrue(view.isFinishing());
		main.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return main.get();
	}

	/** In one run: MaxCS, then Lync chosen in the logon settings (the main screen takes Lync's title bar), then BroadWorks. */
	@Test
	public void job2_anotherProviderAppliedTakesItsLookAndLogsOnThere() throws Exception {
		MaxCSServer maxcs = new MaxCSServer(0, 0);
		LyncServer lync = new LyncServer(0);
		VmProxyServer vm = new VmProxyServer(0);
		BroadWorksServer bw = new BroadWorksServer(0, 0);
		try {
			maxcs.addExtension(101, "1234", "Alice", "Adams", "Sales");
			LyncServer.User lyncAlice = lync.addUser("alice@example.com", "secret", "Alice", "Adams");
			bw.voicemail = vm;
			BroadWorksServer.User bwAlice = bw.addUser("alice@example.com", "secret", "Alice", "Adams", "1001", "Sales");
			bw.start();
			useMaxCS(maxcs).setValue(Settings.CFG.SECURE_CONNECT, "false");
			ActivityController<AltiClient> main = Robolectric.buildActivity(AltiClient.class).setup();
			clickLogon(main.get());
			await("online at MaxCS", () -> logon().getGUIState() == 4 && logon().isConnected());
			logoff();

			AltiClient lyncMain = applyLogonSettings(main, "Lync", "127.0.0.1:" + lync.getPort(), "", "127.0.0.1:" + vm.getPort());
			assertTrue(lyncMain.findViewById(R.id.title_im_button).hasOnClickListeners() && lyncMain.findViewById(R.id.title_presence_button).hasOnClickListeners());
			clickLogon(lyncMain);
			await("online at Lync", () -> logon().getGUIState() == 4 && lyncAlice.online());
			assertEquals(View.VISIBLE, lyncMain.findViewById(R.id.title_im_button).getVisibility());
			assertEquals(View.VISIBLE, lyncMain.findViewById(R.id.title_presence_button).getVisibility());
			logoff();

			AltiClient bwMain = applyLogonSettings(main, "BroadWorks", "127.0.0.1:" + bw.xsiPort(), "127.0.0.1:" + bw.capPort(), "127.0.0.1:" + vm.getPort());
			assertFalse(bwMain.findViewById(R.id.title_im_button).hasOnClickListeners()); // no Lync title bar
			clickLogon(bwMain);
			await("online at BroadWorks", () -> logon().getGUIState() == 4 && bw.online(bwAlice));
		} finally {
			logoff();
			maxcs.close();
			lync.close();
			bw.stop();
			vm.stop();
		}
	}

	/** Signed in but offline, the user ID stays locked and the call method can still be chosen. */
	@Test
	public void logonSettingsWhenSignedInKeepTheCallMethodChoosable() {
		settings().setSignedIn(true);
		settings().setUseMobileCall(true);
		LogonSettingView view = Robolectric.buildActivity(LogonSettingView.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.findViewById(R.id.setting_userId).isEnabled());
		assertTrue(view.findViewById(R.id.setting_call_method).isEnabled());
	}

	@Test
	public void job5_bootLogsOnWhenSignedIn() throws Exception {
		LyncServer server = lync();
		settings().setSignedIn(true);
		MobileApp.instance().getSettingManager().save(settings());
		Application app = RuntimeEnvironment.getApplication();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		assertTrue(shadowOf(app).hasReceiverForIntent(boot));
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(boot);
		await("online", () -> logon().getGUIState() == 4 && logon().isConnected());
		assertTrue(startedAmpService(app));
		assertTrue(server.user("alice@example.com").online());

		AltiClient main = Robolectric.buildActivity(AltiClient.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_views).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_login_button).getVisibility());
	}

	@Test
	public void job6_callMethodButtonCyclesAutoCellVoipAndSavesIt() throws Exception {
		lync();
		settings().setUseMobileCall(true);
		settings().setBoolValue(Settings.CFG.CALL_METHOD_USER_DECIDE, true);
		AltiClient main = Robolectric.buildActivity(AltiClient.class).setup().get();
		clickLogon(main);
		await("online", () -> logon().getGUIState() == 4 && logon().isConnected());
		View button = main.findViewById(R.id.main_sipdetection_button);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(Settings.CALL_METHOD.AUTO, text(main, R.id.main_sipdetection_label));
		for (String next : new String[] { Settings.CALL_METHOD.CELL, Settings.CALL_METHOD.VOIP, Settings.CALL_METHOD.AUTO }) {
			button.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(next, text(main, R.id.main_sipdetection_label));
			assertEquals(next, MobileApp.instance().getSettingManager().load().getCallMethod());
		}
	}

	@Test
	public void job7_anotherClientVersionIsDownloadedOrAsked() throws Exception {
		byte[] apk = "PK\3\4 MaxMobile 2.0".getBytes("ISO-8859-1");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/mobile/MaxMobile.apk", x -> {
			x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			x.sendResponseHeaders(200, apk.length);
			try (OutputStream out = x.getResponseBody()) { out.write(apk); }
		});
		http.start();
		mountSdCard();
		MaxCSServer server = new MaxCSServer(0, 0);
		server.addExtension(101, "secret", "Alice", "Adams", "Sales");
		server.clientVersion = "2.0";
		Settings s = settings();
		s.setExtNum(101);
		s.setPassword("secret");
		s.setDomain("example.com");
		s.setServerAddress("127.0.0.1:" + server.getSwitchPort());
		s.setVmServerAddress("127.0.0.1:" + server.getVmPort());
		s.setUpgradeAddress("127.0.0.1:" + http.getAddress().getPort() + "/mobile/MaxMobile.apk");
		try {
			AltiClient main = Robolectric.buildActivity(AltiClient.class).setup().get();
			clickLogon(main);
			await("the download", () -> logon().getErrCode() == 121 && logon().getGUIState() == 2);
			File file = new File(Environment.getExternalStorageDirectory(), "VelvaNo/MaxMobile.apk");
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
			String done = "MaxMobile version 2.0 has been downloaded. Select to install it.";
			assertEquals(done, text(main, R.id.main_login_info));
			assertFalse(main.findViewById(R.id.main_login_button).isEnabled());
			NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = shadowOf(nm).getNotification(1);
			assertEquals(R.drawable.icon_autoupgrade_notify1, n.icon);
			Intent install = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(file.getPath(), install.getData().getPath());

			server.clientVersion = "0.9"; // an older client: the user is asked, and "No" logs on with this one
			logon().addLogonEvent(true);
			await("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("The server offers the older MaxMobile version 0.9. Do you want to install it?",
					shadowOf(question).getMessage().toString());
			question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			await("online", () -> logon().getGUIState() == 4 && logon().isConnected());
			assertEquals(View.VISIBLE, main.findViewById(R.id.main_views).getVisibility());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void job8_aboutShowsTheCoverLabelWithTheVersion() {
		settings().setSignedIn(true);
		AltiClient main = Robolectric.buildActivity(AltiClient.class).setup().get();
		Menu menu = new RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		main.onMenuItemSelected(0, menu.findItem(4));
		AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Build Version: 1.0\n\n" + main.getString(R.string.about_copyright), shadowOf(about).getMessage().toString());
	}
}
