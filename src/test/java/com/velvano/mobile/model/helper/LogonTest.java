package com.velvano.mobile.model.helper;

import static com.velvano.mobile.AppTestSupport.clickLogon;
import static com.velvano.mobile.AppTestSupport.logoff;
import static com.velvano.mobile.AppTestSupport.text;
import static com.velvano.mobile.AppTestSupport.useMaxCS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.velvano.mobile.AppTestSupport;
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
		useMaxCS(server).setValue(Settings.CFG.VOIP_SERVER, "127.0.0.1");
		helper = MobileApp.instance().getLogonHelper();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VoiceEngineService.class),
				new VoiceEngineService().new VEBinder());
		main = Robolectric.buildActivity(AltiClient.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		logoff();
		server.close();
	}

	private void waitFor(BooleanSupplier done, long timeout) throws InterruptedException {
		AppTestSupport.waitFor(done, timeout, () -> "timed out in state " + helper.getState() + ", GUI state "
				+ helper.getGUIState() + ", error " + helper.getErrCode());
	}

	@Test
	public void logonThenLogoff() throws Exception {
		clickLogon(main);
		waitFor(() -> helper.getGUIState() == 4, 60000);
		assertTrue(helper.isConnected());
		assertTrue(helper.isSignIn());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_views).getVisibility());

		shadowOf(main).clickMenuItem(3); // log off
		waitFor(() -> helper.getGUIState() == 2 && helper.getState() == 1, 20000);
		assertFalse(helper.isSignIn());
		assertEquals(main.getString(R.string.main_disconnected), text(main, R.id.main_login_status));
	}

	@Test
	public void wrongPasswordShowsItsError() throws Exception {
		MobileApp.instance().getSettings().setPassword("9999");
		clickLogon(main);
		waitFor(() -> helper.getGUIState() == 2 && helper.getState() == 1 && helper.getErrCode() != 0, 60000);
		assertFalse(helper.isSignIn());
		assertEquals(main.getString(R.string.err_invalid_pwd), text(main, R.id.main_login_info));
	}

	@Test
	public void droppedConnectionGoesOfflineAndReconnects() throws Exception {
		clickLogon(main);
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
	public void logonElsewhereRelocatesThisClient() throws Exception {
		clickLogon(main);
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
		assertEquals(main.getString(R.string.err_relocated), text(main, R.id.main_login_info));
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
