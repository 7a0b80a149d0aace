package com.velvano.mobile.model.manager;

import static com.velvano.mobile.AppTestSupport.clickLogon;
import static com.velvano.mobile.AppTestSupport.logoff;
import static com.velvano.mobile.AppTestSupport.useBroadWorks;
import static com.velvano.mobile.AppTestSupport.useLync;
import static com.velvano.mobile.AppTestSupport.useMaxCS;
import static com.velvano.mobile.AppTestSupport.waitFor;
import static com.velvano.mobile.AppTestSupport.wifiOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import com.velvano.mobile.AppTestSupport;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.helper.ALogonHelper;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.AltiClient;
import com.velvano.mobile.view.CallingView;
import com.velvano.mobile.view.ExtensionView;
import com.velvano.mobile.view.bean.CallingViewUtil;

import java.time.Duration;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import broadworks.BroadWorksServer;
import lync.LyncServer;
import maxcs.MaxCSServer;
import vmproxy.VmProxyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Calls through CallingView against each provider's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {
	private MaxCSServer maxcs;
	private LyncServer lync;
	private BroadWorksServer bw;
	private VmProxyServer vm;
	private ALogonHelper helper;
	private CallingView view;

	@Before
	public void setUp() {
		wifiOn();
		helper = MobileApp.instance().getLogonHelper();
	}

	@After
	public void tearDown() throws Exception {
		logoff();
		if (maxcs != null)
			maxcs.close();
		if (lync != null)
			lync.close();
		if (bw != null)
			bw.stop();
		if (vm != null)
			vm.stop();
	}

	private void logon() throws Exception {
		clickLogon(Robolectric.buildActivity(AltiClient.class).setup().get());
		waitFor(() -> helper.isConnected(), 60000);
	}

	private void logonMaxCS() throws Exception {
		maxcs = new MaxCSServer(0, 0);
		maxcs.addExtension(101, "1234", "Alice", "Jones", "Sales");
		Settings s = useMaxCS(maxcs);
		s.setUsePBXCall(true);
		s.setPBXPortal("5550100");
		logon();
	}

	private void logonLync() throws Exception {
		lync = new LyncServer(0);
		lync.addUser("alice@example.com", "secret", "Alice", "Smith");
		vm = new VmProxyServer(0);
		vm.addUser("alice@example.com", "secret");
		useLync(lync, vm).setUsePBXCall(true);
		logon();
	}

	private BroadWorksServer.User logonBroadWorks() throws Exception {
		bw = new BroadWorksServer(0, 0);
		BroadWorksServer.User alice = bw.addUser("alice@example.com", "secret", "Alice", "Adams", "1001", "Sales");
		vm = new VmProxyServer(0);
		bw.voicemail = vm;
		bw.start();
		useBroadWorks(bw, vm).setUsePBXCall(true);
		logon();
		waitFor(() -> bw.online(alice), 20000);
		return alice;
	}

	private ICallManager callManager() {
		return MobileApp.instance().getCallManager();
	}

	private CallState onlyCallState() {
		Vector list = callManager().getList();
		return list.size() == 1 ? ((CallingEntry) list.elementAt(0)).getStatus() : null;
	}

	private void waitForCall(CallState state) throws Exception {
		waitFor(() -> onlyCallState() == state, 20000);
	}

	private boolean enabled(int id) {
		return view.findViewById(id).isEnabled();
	}

	private String text(int id) {
		return AppTestSupport.text(view, id);
	}

	/** the number typed on the dial pad comes back to CallingView, which asks which way and calls via the server */
	private void dialViaServer(String number) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallingView.class);
		intent.putExtra("ExtraDataType", 5);
		intent.putExtra("ExtraDataParm1", number);
		view = Robolectric.buildActivity(CallingView.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** a ringing call may be answered or declined, not held or transferred */
	private void assertRingingRules() {
		assertTrue(enabled(R.id.call_answer));
		assertEquals(view.getString(R.string.call_menu_decline), text(R.id.call_hang_up_text));
		assertTrue(enabled(R.id.call_hang_up));
		assertFalse(enabled(R.id.call_hold));
		assertFalse(enabled(R.id.call_transfer));
	}

	/** a held call may be taken back with the hold button, not hung up or transferred */
	private void assertHeldRules() {
		assertTrue(enabled(R.id.call_hold));
		assertEquals(view.getString(R.string.call_button_unhold), text(R.id.call_hold_text));
		assertFalse(enabled(R.id.call_hang_up));
		assertFalse(enabled(R.id.call_transfer));
	}

	private CallingEntry onlyCall() {
		return (CallingEntry) callManager().getList().elementAt(0);
	}

	/** the to-voicemail item of the call screen's options menu, or null when it is not offered */
	private MenuItem toVoicemailItem() {
		Menu menu = new RoboMenu(view);
		view.onCreateOptionsMenu(menu);
		view.onPrepareOptionsMenu(menu);
		return menu.findItem(CallingViewUtil.MENU_TOVM);
	}

	/** a call via the server from CallingView, answered at the far end and hung up from CallingView */
	private void callViaServer(String number, Runnable farEndAnswers, BooleanSupplier serverHasNoCall) throws Exception {
		dialViaServer(number);
		waitForCall(CallState.RINGBACK);
		farEndAnswers.run();
		waitForCall(CallState.CONNECTED);
		assertTrue(enabled(R.id.call_hang_up));
		view.findViewById(R.id.call_hang_up).performClick();
		waitFor(() -> callManager().getList().isEmpty(), 20000);
		assertTrue(serverHasNoCall.getAsBoolean());
	}

	/**
	 * an incoming call answered, held, taken back and hung up from CallingView; the buttons follow the ringing
	 * and the held call, which is taken back with the answer button ("Retrieve") or else with the hold button;
	 * then the menu offers to send a call to voicemail only with a call, and a call answered again goes there
	 */
	private void incomingCall(Runnable ring, boolean retrieveWithAnswer, BooleanSupplier serverHasNoCall,
			BooleanSupplier serverHasVoicemail) throws Exception {
		view = Robolectric.buildActivity(CallingView.class).setup().get();
		ring.run();
		waitForCall(CallState.RING);
		assertRingingRules();

		view.findViewById(R.id.call_answer).performClick();
		waitForCall(CallState.CONNECTED);
		view.findViewById(R.id.call_hold).performClick();
		waitForCall(CallState.HOLD);
		assertHeldRules();
		assertEquals(view.getString(retrieveWithAnswer ? R.string.call_menu_retrieve : R.string.call_menu_answer),
				text(R.id.call_answer_text));
		assertEquals(retrieveWithAnswer, enabled(R.id.call_answer));
		view.findViewById(retrieveWithAnswer ? R.id.call_answer : R.id.call_hold).performClick();
		waitForCall(CallState.CONNECTED);
		assertTrue(enabled(R.id.call_hang_up));

		view.findViewById(R.id.call_hang_up).performClick();
		waitFor(() -> callManager().getList().isEmpty(), 20000);
		assertTrue(serverHasNoCall.getAsBoolean());

		// each opening of the menu also shows or hides the touch buttons (no proximity sensor): the openings pair up
		assertNull(toVoicemailItem());
		ring.run();
		waitForCall(CallState.RING);
		assertEquals(view.getString(R.string.call_button_tovm), toVoicemailItem().getTitle().toString());
		assertRingingRules();
		view.findViewById(R.id.call_answer).performClick();
		waitForCall(CallState.CONNECTED);
		view.onMenuItemSelected(0, toVoicemailItem());
		waitFor(() -> callManager().getList().isEmpty(), 20000);
		assertTrue(serverHasNoCall.getAsBoolean());
		assertTrue(serverHasVoicemail.getAsBoolean());
	}

	@Test
	public void maxcsCallViaServer() throws Exception {
		logonMaxCS();
		callViaServer("5551000", () -> maxcs.answer(maxcs.calls.get(0)), () -> maxcs.calls.isEmpty());

		// a server older than 6.5.1.0 can't place it: the call button on Joel's screen dials the portal itself
		logoff();
		maxcs.addExtension(102, "1234", "Joel", "Park", "Sales");
		maxcs.serverVersion = "6.5.0.0";
		logon();
		waitFor(() -> MobileApp.instance().getDirectoryManager().getExtension("102") != null, 20000);
		ExtensionView joel = Robolectric.buildActivity(ExtensionView.class, new Intent().putExtra("uid", "102"))
				.setup().get();
		joel.findViewById(R.id.dir_server_call).performClick();
		// the device logs the tel: Intent it starts (startActivityIfNeeded passes Robolectric's record of started activities)
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.matches("makeCellCall:tel:5550100,\\d*102")));
		assertTrue(maxcs.calls.isEmpty());
	}

	@Test
	public void maxcsIncomingCall() throws Exception {
		logonMaxCS();
		incomingCall(() -> maxcs.ring("5552000", "Bob", 101), false, () -> maxcs.calls.isEmpty(),
				() -> maxcs.exts.get(101).mailbox.size() == 1);
	}

	@Test
	public void lyncCallViaServer() throws Exception {
		logonLync();
		callViaServer("tel:+15559876543", () -> lync.answer(onlyCall().getUID()), () -> lync.calls.isEmpty());
	}

	@Test
	public void lyncIncomingCall() throws Exception {
		logonLync();
		incomingCall(() -> lync.ring("alice@example.com", "tel:+15559876543", "Dave"), true,
				() -> lync.calls.isEmpty(), () -> lync.calls.isEmpty());
	}

	@Test
	public void broadworksCallViaServer() throws Exception {
		logonBroadWorks();
		callViaServer("5551000", () -> bw.answer(bw.calls.get(onlyCall().getUID())), () -> bw.calls.isEmpty());
	}

	@Test
	public void broadworksIncomingCall() throws Exception {
		BroadWorksServer.User alice = logonBroadWorks();
		incomingCall(() -> bw.ring(alice, "5552000", "Pat Smith"), true, () -> bw.calls.isEmpty(),
				() -> vm.mailboxes.get("alice@example.com").size() == 1);
	}

	private int count(CallState state) {
		int n = 0;
		for (Object o : callManager().getList())
			if (((CallingEntry) o).getStatus() == state)
				n++;
		return n;
	}

	/** an incoming call answered from CallingView */
	private void answerIncoming(Runnable ring) throws Exception {
		int connected = count(CallState.CONNECTED);
		ring.run();
		waitFor(() -> count(CallState.RING) == 1, 20000);
		view.findViewById(R.id.call_answer).performClick();
		waitFor(() -> count(CallState.CONNECTED) == connected + 1, 20000);
	}

	/** transfer, then a number picked as in the directory: the call goes blind to that extension */
	@Test
	public void broadworksBlindTransfer() throws Exception {
		BroadWorksServer.User alice = logonBroadWorks();
		BroadWorksServer.User bob = bw.addUser("bob@example.com", "secret", "Bob", "Brown", "1002", "Support");
		view = Robolectric.buildActivity(CallingView.class).setup().get();
		answerIncoming(() -> bw.ring(alice, "5552000", "Pat Smith"));

		view.findViewById(R.id.call_transfer).performClick();
		assertTrue(callManager().isTransferring());
		callManager().setDestLine(new CLID(null, "1002", "%DialPad"));
		MobileApp.instance().getMsgMonitor().sendNumberReadyEvent("1002");
		waitFor(() -> callManager().getList().isEmpty(), 20000);
		assertFalse(callManager().isTransferring());
		assertTrue(bw.calls.values().stream().anyMatch(c -> c.user == bob && "5552000".equals(c.remoteNumber)));
	}

	/** with one call held and one connected, the conference button makes them one conference */
	@Test
	public void lyncConferenceOfAHeldAndAConnectedCall() throws Exception {
		logonLync();
		view = Robolectric.buildActivity(CallingView.class).setup().get();
		answerIncoming(() -> lync.ring("alice@example.com", "tel:+15559876543", "Dave"));
		view.findViewById(R.id.call_hold).performClick();
		waitForCall(CallState.HOLD);
		answerIncoming(() -> lync.ring("alice@example.com", "tel:+15550001111", "Erin"));
		assertEquals(1, count(CallState.HOLD));

		assertTrue(enabled(R.id.call_conf));
		view.findViewById(R.id.call_conf).performClick();
		waitFor(() -> count(CallState.CONFERENCING) == 2, 20000);
		assertEquals(1, lync.calls.values().stream().map(c -> c.confId).distinct().count());
		assertTrue(callManager().isConference());
	}
}
