package com.velvano.mobile.voip;

import static com.velvano.mobile.AppTestSupport.logoff;
import static com.velvano.mobile.AppTestSupport.logon;
import static com.velvano.mobile.AppTestSupport.rows;
import static com.velvano.mobile.AppTestSupport.useBroadWorks;
import static com.velvano.mobile.AppTestSupport.useLync;
import static com.velvano.mobile.AppTestSupport.waitFor;
import static com.velvano.mobile.AppTestSupport.wifiOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.view.AltiClient;
import com.velvano.mobile.view.CallingView;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import broadworks.BroadWorksServer;
import lync.LyncServer;
import sip.SipServer;
import vmproxy.VmProxyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** VoIP (IpTalk over SIP) through the app, logged on to Lync with call method VoIP, against the SIP stand-in as Lync's VoIP side. */
@RunWith(RobolectricTestRunner.class)
public class VoipTest {
	private LyncServer lync;
	private BroadWorksServer bw;
	private SipServer sip;
	private VmProxyServer vm;
	private AndroidApp app;
	private AltiClient main;
	private String sipPort;

	@Before
	public void setUp() throws Exception {
		lync = new LyncServer(0);
		lync.addUser("alice@example.com", "secret", "Alice", "Smith");
		vm = new VmProxyServer(0);
		vm.addUser("alice@example.com", "secret");
		// the VoIP password is the AMP session the app was given
		sip = new SipServer(0, name -> lync.user(name) != null ? lync.user(name).session : null);
		sip.link = lync;
		lync.sip = sip;
		app = AndroidApp.instance();
		Settings s = useLync(lync, vm);
		s.setValue(Settings.CFG.USING_MOBILE_CALL, "true");
		s.setValue(Settings.CFG.VOIP_PORT, "" + sip.getPort());
		s.setCallMethod(Settings.CALL_METHOD.VOIP);
		// the SIP port is fixed at 10060; tests take a free one so that parallel runs do not clash
		DatagramSocket free = new DatagramSocket(0);
		sipPort = Configration.LocalPort;
		Configration.LocalPort = "" + free.getLocalPort();
		free.close();
		// the phone is on Wi-Fi and has an ANDROID_ID (the VoIP-only device address); Robolectric has neither
		wifiOn();
		android.provider.Settings.Secure.putString(app.context().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "5e1f0c2a9b3d4e67");
		main = Robolectric.buildActivity(AltiClient.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		logoff();
		sip.close();
		lync.close();
		if (bw != null)
			bw.stop();
		vm.stop();
		Configration.LocalPort = sipPort;
	}

	/** Waits for the stand-in to see event, running the app's main looper meanwhile. */
	private void expect(String event) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		String got;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			got = sip.events.poll(50, TimeUnit.MILLISECONDS);
			if (got == null && System.currentTimeMillis() > end)
				fail("no " + event);
		} while (got == null || !got.equals(event) && !got.startsWith(event + " "));
	}

	@Test
	public void registersWithDigest() throws Exception {
		logon(main);
		expect("REGISTER 401");
		expect("REGISTER 200");
		waitFor(() -> app.IsIPtalkOnline(), 10000);
		assertTrue(sip.bindings.values().iterator().next().getURI().toString().endsWith("@127.0.0.1:" + Configration.LocalPort));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		sip.passwords = name -> "not-the-session";
		logon(main);
		for (int i = 0; i < 6; i++)
			expect("REGISTER 401");
		assertEquals(null, sip.events.poll(3, TimeUnit.SECONDS));
		assertFalse(app.IsIPtalkOnline());
		assertTrue(sip.bindings.isEmpty());
	}

	/**
	 * Logged on: a VoIP call made and an incoming one answered show in CallingView, and Hang up ends them through the
	 * provider, which ends the SIP leg (BYE from the SIP stand-in; media stopped); a declined one is refused on SIP.
	 */
	private void callsEndFromCallingView() throws Exception {
		waitFor(() -> app.IsIPtalkOnline(), 20000);
		Intent dial = new Intent(app.context(), CallingView.class).putExtra("ExtraDataType", 5).putExtra("ExtraDataParm1", "2001");
		CallingView view = Robolectric.buildActivity(CallingView.class, dial).setup().get();
		expect("INVITE 2001");
		expect("ACK");
		shows(view, () -> app.deviceVOIP().inVOIP());
		hangUp(view, "200 BYE");
		String line = sip.bindings.keySet().iterator().next();
		sip.call(line, false);
		shows(view, () -> app.getCallManager().canAnswer());
		view.findViewById(R.id.call_answer).performClick();
		shows(view, () -> app.deviceVOIP().inVOIP());
		hangUp(view, "200 BYE");
		sip.call(line, false);
		shows(view, () -> app.getCallManager().canAnswer());
		hangUp(view, "487 INVITE"); // Decline
	}

	/** Waits for the one call to show in CallingView, with state true. */
	private void shows(CallingView view, BooleanSupplier state) throws Exception {
		waitFor(() -> state.getAsBoolean() && rows(view, true).size() == 1, 10000);
	}

	/** Hang up (Decline while ringing) in CallingView: the SIP leg ends with event, the media stop and the row goes. */
	private void hangUp(CallingView view, String event) throws Exception {
		view.findViewById(R.id.call_hang_up).performClick();
		expect(event);
		waitFor(() -> !app.deviceVOIP().inVOIP() && !IpTalk.hasCall() && rows(view, true).isEmpty(), 10000);
	}

	@Test
	public void voipCallMadeConnectedAndHungUp() throws Exception {
		logon(main);
		callsEndFromCallingView();
	}

	@Test
	public void voipCallsOnBroadWorksEndFromCallingView() throws Exception {
		bw = new BroadWorksServer(0, 0);
		bw.addUser("alice@example.com", "secret", "Alice", "Adams", "1001", "Sales");
		bw.start();
		sip.passwords = name -> bw.user(name) != null ? bw.user(name).password : null;
		sip.link = bw;
		bw.sip = sip;
		Settings s = useBroadWorks(bw, vm);
		s.setValue(Settings.CFG.VOIP_SERVER, "127.0.0.1");
		s.setUseMobileCall(true);
		logon();
		callsEndFromCallingView();
	}

	@Test
	public void incomingVoipCallAnsweredFromCallingView() throws Exception {
		logon(main);
		waitFor(() -> app.IsIPtalkOnline(), 20000);
		sip.call(sip.bindings.keySet().iterator().next(), false);
		expect("180 INVITE");
		Intent ringing = null;
		long end = System.currentTimeMillis() + 10000;
		while (ringing == null || !CallingView.class.getName().equals(ringing.getComponent().getClassName())) {
			if (System.currentTimeMillis() > end)
				fail("no CallingView");
			shadowOf(Looper.getMainLooper()).idle();
			ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Thread.sleep(50);
		}
		CallingView view = Robolectric.buildActivity(CallingView.class, ringing).setup().get();
		waitFor(() -> app.getCallManager().canAnswer(), 10000);
		view.findViewById(R.id.call_answer).performClick();
		expect("200 INVITE");
		waitFor(() -> app.deviceVOIP().inVOIP(), 10000);
		sip.bye();
		expect("200 BYE");
		waitFor(() -> lync.calls.isEmpty() && app.getCallManager().getList().isEmpty(), 10000);
	}

	@Test
	public void callWithAnswerAfterZeroIsAnsweredAtOnce() throws Exception {
		logon(main);
		waitFor(() -> app.IsIPtalkOnline(), 20000);
		sip.call(sip.bindings.keySet().iterator().next(), true);
		expect("200 INVITE");
		waitFor(() -> app.deviceVOIP().inVOIP(), 10000);
	}

	@Test
	public void callerGivingUpStopsTheRinging() throws Exception {
		logon(main);
		waitFor(() -> app.IsIPtalkOnline(), 20000);
		shadowOf((PowerManager) app.context().getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		sip.call(sip.bindings.keySet().iterator().next(), false);
		expect("180 INVITE");
		assertTrue(IpTalk.hasCall());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld()); // the ringing wakes the screen; the user turns it off again
		sip.cancel();
		expect("200 CANCEL");
		expect("487 INVITE"); // sent before the ringing is stopped
		waitFor(() -> !IpTalk.hasCall(), 10000);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
