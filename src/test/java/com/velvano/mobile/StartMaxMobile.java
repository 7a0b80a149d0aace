package com.velvano.mobile;

import static com.velvano.mobile.AppTestSupport.clickLogon;
import static com.velvano.mobile.AppTestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import broadworks.BroadWorksServer;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.helper.ALogonHelper;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.AltiClient;
import lync.LyncServer;
import maxcs.MaxCSServer;
import vmproxy.VmProxyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs MaxMobile under Robolectric as its users run it, against the stand-in
 * of the provider named by -Dprovider (MaxCS, BroadWorks or Lync), logs on and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMaxMobile {

	@Test
	public void start() throws Exception {
		String provider = System.getProperty("provider", "MaxCS");
		Settings s = MobileApp.instance().getSettings();
		s.setServiceProvider(provider);
		s.setDomain("example.com");
		s.setPassword("secret");
		s.setUseMobileCall(false);
		if (provider.equals("MaxCS")) {
			MaxCSServer server = new MaxCSServer(0, 0);
			server.addExtension(101, "secret", "Alice", "Adams", "Sales");
			server.addExtension(102, "secret", "Bob", "Brown", "Support");
			s.setServerAddress("127.0.0.1:" + server.getSwitchPort());
			s.setVmServerAddress("127.0.0.1:" + server.getVmPort());
			s.setExtNum(101);
		} else {
			VmProxyServer vm = new VmProxyServer(0);
			vm.addUser("alice@example.com", "secret");
			s.setVmServerAddress("127.0.0.1:" + vm.getPort());
			s.setUserID("alice");
			if (provider.equals("BroadWorks")) {
				BroadWorksServer server = new BroadWorksServer(0, 0);
				server.voicemail = vm;
				server.addUser("alice@example.com", "secret", "Alice", "Adams", "1001", "Sales");
				server.addUser("bob@example.com", "secret", "Bob", "Brown", "1002", "Support");
				server.start();
				s.setServerAddress("127.0.0.1:" + server.xsiPort());
				s.setServerAddress2("127.0.0.1:" + server.capPort());
			} else {
				LyncServer server = new LyncServer(0);
				server.addUser("alice@example.com", "secret", "Alice", "Adams");
				server.addUser("bob@example.com", "secret", "Bob", "Brown").groups.add("Dev");
				server.user("alice@example.com").directory.add("bob@example.com");
				s.setServerAddress("127.0.0.1:" + server.getPort());
				s.setCellNumber("+15551234567");
				s.setValue(Settings.CFG.SECURE_CONNECT, "false");
			}
		}
		AltiClient main = Robolectric.buildActivity(AltiClient.class).setup().get();
		print(main, "started");
		clickLogon(main);
		ALogonHelper logon = MobileApp.instance().getLogonHelper();
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
				&& logon.getGUIState() != 4 && logon.getErrCode() == 0; Thread.sleep(100))
			shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
		print(main, "after logon");
	}

	private static void print(AltiClient main, String when) {
		boolean online = main.findViewById(R.id.main_views).getVisibility() == View.VISIBLE;
		System.out.println("MaxMobile main screen, " + when + ": provider " + MobileApp.instance().getSettings().getServiceProvider()
				+ " | status: " + (online ? "online, tiles shown" : text(main, R.id.main_login_status) + " (" + text(main, R.id.main_login_text) + " button)")
				+ " | " + text(main, R.id.main_login_info) + " | title: " + main.getTitle() + " | " + text(main, R.id.main_build_version));
	}
}
