package com.velvano.mobile.model.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.persistent.net.bean.response.LogonResponse;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.AltiClient;
import com.zentatra.anvoice.VoiceEngineService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import maxcs.MaxCSServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logon, logoff, relocation, reconnect, boot logon and the version question, through the main screen against the MaxCS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogonTest {
	private MaxCSServer server;
	private AltiClient main;
	private ALogonHelper helper;

	@Before
	public void setUp() throws Exception {
		server = new MaxCSServer(0, 0);
		server.addExtension(101, "1234", "Alice", "Jones", "Sales");
		Settings s = MobileApp.instance().getSettings();
		s.setServiceProvider("MaxCS");
		s.setServerAddress("127.0.0.1:" + server.getSwitchPort());
		s.setVmServerAddress("127.0.0.1:" + server.getVmPort());
		s.setExtNum(101);
		s.setPassword("1234");
		s.setDomain("example.com");
		s.setValue(Settings.CFG.VOIP_SERVER, "127.0.0.1");
		s.setUseMobileCall(false);
		s.setUseVisualVoicemail(false);
		helper = MobileApp.instance().getLogonHelper();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoiceEngineService.class),
				new VoiceEngineService().new VEBinder());
		main = Robolectric.buildActivity(AltiClient.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		if (helper.isConnected() || helper.isOffline()) {
			helper.addLogoffEvent();
			waitFor(() -> helper.getGUIState() == 2, 20000);
		}
		server.close();
	}

	private void clickLogon() {
		main.findViewById(R.id.main_login_button).performClick();
	}

	private void waitFor(BooleanSupplier done, long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out in state " + helper.getState() + ", GUI state " + helper.getGUIState()
						+ ", error " + helper.getErrCode());
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logonThenLogoff() throws Exception {
		clickLogon();
		waitFor(() -> helper.getGUIState() == 4, 60000);
		assertTrue(helper.isConnected());
		assertTrue(helper.isSignIn());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_views).getVisibility());

		shadowOf(main).clickMenuItem(3); // log off
		waitFor(() -> helper.getGUIState() == 2 && helper.getState() == 1, 20000);
		assertFalse(helper.isSignIn());
		assertEquals(main.getString(R.string.main_disconnected),
				((TextView) main.findViewById(R.id.main_login_status)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsItsError() throws Exception {
		MobileApp.instance().getSettings().setPassword("9999");
		clickLogon();
		waitFor(() -> helper.getGUIState() == 2 && helper.getState() == 1 && helper.getErrCode() != 0, 60000);
		assertFalse(helper.isSignIn());
		assertEquals(main.getString(R.string.err_invalid_pwd),
				((TextView) main.findViewById(R.id.main_login_info)).getText().toString());
	}

	@Test
	public void droppedConnectionGoesOfflineAndReconnects() throws Exception {
		clickLogon();
		waitFor(() -> helper.isConnected(), 60000);
		int switchPort = server.getSwitchPort(), vmPort = server.getVmPort();

		server.close();
		waitFor(() -> helper.isOffline(), 20000);
		assertEquals(4, helper.getGUIState());
		assertTrue(main.getTitle().toString().endsWith(main.getString(R.string.offline)));

		server = new MaxCSServer(switchPort, vmPort);
		server.addExtension(101, "1234", "Alice", "Jones", "Sales");
		waitFor(() -> helper.isConnected(), 60000);
		assertFalse(helper.isOffline());
		assertFalse(main.getTitle().toString().endsWith(main.getString(R.string.offline)));
	}

	@Test
	public void bootLogsOnWhenSignedIn() throws Exception {
		MobileApp.instance().getSettings().setSignedIn(true); // as saved by the last session
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> helper.isConnected(), 60000);
		assertEquals(4, helper.getGUIState());
	}

	@Test
	public void olderClientVersionAsksTheDowngradeQuestion() throws Exception {
		server.clientVersion = "0.0.1";
		clickLogon();
		waitFor(() -> helper.getGUIState() == 5, 30000);
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(question).getMessage().toString().contains("0.0.1"));

		question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // keep this version
		waitFor(() -> helper.getGUIState() == 4, 60000);
		assertTrue(helper.isConnected());
	}

	@Test
	public void logonElsewhereRelocatesThisClient() throws Exception {
		clickLogon();
		waitFor(() -> helper.isConnected(), 60000);

		try (Socket other = new Socket("127.0.0.1", server.getSwitchPort())) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream b = new DataOutputStream(body);
			b.writeInt(0); // LOGON
			b.writeInt(101);
			b.writeInt(4);
			b.writeBytes("1234");
			b.writeInt(0); // phone
			b.writeInt(0); // client version
			b.writeInt(0); // logon type
			DataOutputStream out = new DataOutputStream(other.getOutputStream());
			out.writeBytes("ATGN");
			out.writeShort(1);
			out.writeInt(1);
			out.writeInt(1);
			out.writeInt(0);
			out.writeInt(body.size());
			out.write(body.toByteArray());
			out.flush();
			waitFor(() -> helper.getGUIState() == 2, 20000);
		}
		assertEquals(104, helper.getErrCode());
		assertFalse(helper.isSignIn());
		assertEquals(main.getString(R.string.err_relocated),
				((TextView) main.findViewById(R.id.main_login_info)).getText().toString());
	}

	@Test
	public void licenceErrorFromTheServerStaysAnError() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeInt(3077); // response code
		out.writeInt(0); // client id
		out.writeInt(3077); // no MaxMobile licence
		LogonResponse resp = new LogonResponse(0);
		resp.readObject(new DataInputStream(new ByteArrayInputStream(body.toByteArray())));
		assertEquals(11, helper.getLogonError(resp));
	}
}
