package com.velvano.mobile.persistent.broadworks;

import static com.velvano.mobile.AppTestSupport.clickLogon;
import static com.velvano.mobile.AppTestSupport.logoff;
import static com.velvano.mobile.AppTestSupport.mountSdCard;
import static com.velvano.mobile.AppTestSupport.notifications;
import static com.velvano.mobile.AppTestSupport.text;
import static com.velvano.mobile.AppTestSupport.useBroadWorks;
import static com.velvano.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.helper.ALogonHelper;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.AltiClient;
import com.velvano.mobile.view.BWUserSettingView;
import com.velvano.mobile.view.CallingView;
import com.velvano.mobile.view.DirectoryView;
import com.velvano.mobile.view.ExtensionView;
import com.velvano.mobile.view.HistoryView;
import com.velvano.mobile.view.VoiceMailView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import broadworks.BroadWorksServer;
import vmproxy.VmProxyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The BroadWorks jobs through the app's screens against the BroadWorks stand-in (XSI, CAP) and the voicemail proxy. */
@RunWith(RobolectricTestRunner.class)
public class BroadWorksTest {
	private BroadWorksServer server;
	private VmProxyServer vm;
	private BroadWorksServer.User alice;
	private AltiClient main;
	private ALogonHelper helper;

	@Before
	public void setUp() throws Exception {
		mountSdCard();
		vm = new VmProxyServer(0);
		server = new BroadWorksServer(0, 0);
		server.voicemail = vm;
		alice = server.addUser("alice@example.com", "secret", "Alice", "Adams", "1001", "Sales");
		server.addUser("bob@example.com", "secret", "Bob", "Brown", "1002", "Support");
		server.addUser("carol@example.com", "secret", "Carol", "Clark", "1003", "Sales");
		server.start();
		useBroadWorks(server, vm).setValue(Settings.CFG.VOIP_SERVER, "127.0.0.1");
		helper = MobileApp.instance().getLogonHelper();
		main = Robolectric.buildActivity(AltiClient.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		logoff();
		server.stop();
		vm.stop();
	}

	private void logon() throws InterruptedException {
		clickLogon(main);
		waitFor(() -> helper.getGUIState() == 4 && server.online(alice), 60000);
	}

	private static List<String> rows(ListAdapter adapter, int textId) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(((TextView) adapter.getView(i, null, null).findViewById(textId)).getText().toString());
		return rows;
	}

	private CallingEntry call(String uid) {
		Vector list = MobileApp.instance().getCallManager().getList();
		for (Object o : list)
			if (uid.equals(((CallingEntry) o).getUID()))
				return (CallingEntry) o;
		return null;
	}

	@Test
	public void logsOnOverXsiAndRegistersOnCap() throws Exception {
		logon();
		assertTrue(helper.isSignIn());
		assertNotNull(alice.channelId);
		assertEquals("Advanced Call(Xsi)", alice.subscription);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_views).getVisibility());

		logoff(); // and on again
		assertFalse(server.online(alice));
		logon();
		assertTrue(helper.isSignIn());
	}

	@Test
	public void lostConnectionGoesOfflineAndReconnects() throws Exception {
		logon();
		server.forceLogout(alice, "ForceLogoutC");
		waitFor(() -> helper.isOffline(), 20000);
		waitFor(() -> helper.isConnected() && !helper.isOffline() && server.online(alice), 60000);
	}

	@Test
	public void wrongPasswordShowsItsError() throws Exception {
		MobileApp.instance().getSettings().setPassword("wrong");
		clickLogon(main);
		waitFor(() -> helper.getGUIState() == 2 && helper.getState() == 1 && helper.getErrCode() != 0, 60000);
		assertFalse(helper.isSignIn());
		assertFalse(server.online(alice));
		assertEquals(main.getString(R.string.err_invalid_userpwd), text(main, R.id.main_login_info));

		MobileApp.instance().getSettings().setPassword("secret");
		logon();
		assertTrue(helper.isSignIn());
	}

	@Test
	public void directoryListsTheEnterpriseButNotMe() throws Exception {
		logon();
		DirectoryView view = Robolectric.buildActivity(DirectoryView.class).setup().get();
		shadowOf(view).clickMenuItem(Menu.FIRST + 2); // extensions
		waitFor(() -> view.getListAdapter() != null && view.getListAdapter().getCount() >= 2, 20000);
		List<String> names = rows(view.getListAdapter(), R.id.dir_name);
		assertTrue(names.toString(), names.contains("Bob Brown") && names.contains("Carol Clark"));
		assertFalse(names.toString(), names.contains("Alice Adams"));
		assertEquals("alice@example.com", MobileApp.instance().myExt().getUID());
	}

	@Test
	public void callHistoryComesFromTheServersCallLogs() throws Exception {
		alice.log.add(new BroadWorksServer.LogEntry("placed", "5551000", "Pat Smith"));
		alice.log.add(new BroadWorksServer.LogEntry("missed", "5552000", "Lee Jones"));
		logon();
		HistoryView view = Robolectric.buildActivity(HistoryView.class).setup().get();
		waitFor(() -> view.getListAdapter() != null && view.getListAdapter().getCount() == 2, 20000);
		List<String> numbers = rows(view.getListAdapter(), R.id.history_number);
		assertTrue(numbers.toString(), numbers.contains("5551000") && numbers.contains("5552000"));

		BroadWorksServer.Call ring = server.ring(alice, "5553000", "Erin");
		waitFor(() -> call(ring.id) != null, 20000);
		server.hangup(ring); // Erin gives up
		waitFor(() -> shadowOf(notifications()).getNotification(4) != null, 40000);
		Intent open = shadowOf(shadowOf(notifications()).getNotification(4).contentIntent).getSavedIntent();
		assertEquals(HistoryView.class.getName(), open.getComponent().getClassName());
		HistoryView missed = Robolectric.buildActivity(HistoryView.class, open).setup().get();
		waitFor(() -> missed.getListAdapter().getCount() == 3, 20000, () -> rows(missed.getListAdapter(), R.id.history_name).toString());
		assertEquals("Erin", rows(missed.getListAdapter(), R.id.history_name).get(0));

		missed.onContextItemSelected(new RoboMenuItem(Menu.FIRST) { // call Erin back via the server
			public ContextMenuInfo getMenuInfo() { return new AdapterContextMenuInfo(null, 0, 0); }
		});
		waitFor(() -> server.calls.size() == 1, 20000);
		BroadWorksServer.Call back = server.calls.values().iterator().next();
		server.answer(back);
		server.hangup(back);
		waitFor(() -> call(back.id) == null && alice.log.size() == 4, 20000);
		HistoryView after = Robolectric.buildActivity(HistoryView.class).setup().get();
		waitFor(() -> after.getListAdapter().getCount() == 4, 20000, () -> rows(after.getListAdapter(), R.id.history_name).toString());
		List<String> all = rows(after.getListAdapter(), R.id.history_name); // each row once
		assertTrue(all.toString(), all.contains("5553000") && all.contains("Erin") && all.contains("Lee Jones"));

		logoff();
		logon();
		HistoryView again = Robolectric.buildActivity(HistoryView.class).setup().get();
		waitFor(() -> again.getListAdapter() != null && again.getListAdapter().getCount() >= 4, 20000);
		assertEquals(all, rows(again.getListAdapter(), R.id.history_name));
	}

	@Test
	public void callMadeFromAPersonsScreenRingsBackThroughCap() throws Exception {
		logon();
		waitFor(() -> MobileApp.instance().getDirectoryManager().getExtension("bob@example.com") != null, 20000);
		Intent intent = new Intent().putExtra("uid", "bob@example.com");
		ExtensionView view = Robolectric.buildActivity(ExtensionView.class, intent).setup().get();
		view.findViewById(R.id.dir_server_call).performClick();
		waitFor(() -> server.calls.size() == 2, 20000);
		BroadWorksServer.Call mine = server.calls.values().stream().filter(c -> c.user == alice).findFirst().get();
		assertEquals("1002", mine.remoteNumber);
		String callId = mine.id;
		waitFor(() -> call(callId) != null, 20000);

		assertEquals(CallState.RINGBACK, call(callId).getStatus());
		server.answer(mine.peer); // Bob picks up
		waitFor(() -> call(callId).getStatus() == CallState.CONNECTED, 20000);

		server.calls.remove(callId); // the call is gone at the server before the app hears of it
		MobileApp.instance().getCallManager().genDTMF("1");
		waitFor(() -> server.unknownCalls > 0, 20000);
		Thread.sleep(1000);
		int tries = server.unknownCalls;
		Thread.sleep(1000);
		assertEquals("a refused digit is not sent again and again", tries, server.unknownCalls);
	}

	@Test
	public void incomingCallFromCapIsAnsweredThenReleasedByTheFarEnd() throws Exception {
		logon();
		CallingView view = Robolectric.buildActivity(CallingView.class).setup().get();
		BroadWorksServer.Call c = server.ring(alice, "5551000", "Pat Smith");
		waitFor(() -> view.getListAdapter().getCount() == 1, 20000);
		assertEquals("Pat Smith", rows(view.getListAdapter(), R.id.calling_name).get(0));

		view.findViewById(R.id.call_answer).performClick();
		waitFor(() -> c.state == BroadWorksServer.ACTIVE && call(c.id).getStatus() == CallState.CONNECTED, 20000);
		server.hangup(c);
		waitFor(() -> call(c.id) == null, 20000);
		assertEquals("received", alice.log.get(0).kind);
	}

	@Test
	public void userSettingsAreLoadedChangedAndSaved() throws Exception {
		logon();
		alice.services.get("donotdisturb").getElementsByTagNameNS("*", "isActive").item(0).setTextContent("true");
		BWUserSettingView view = Robolectric.buildActivity(BWUserSettingView.class).setup().get();
		waitFor(() -> ((CheckBox) view.findViewById(R.id.setting_dnd)).isChecked(), 20000);
		assertTrue(((CheckBox) view.findViewById(R.id.setting_wait)).isChecked());
		Spinner profile = (Spinner) view.findViewById(R.id.setting_profile);
		assertEquals(1, profile.getSelectedItemPosition()); // Available In Office, from CAP's profileUpdate

		profile.setSelection(3); // Busy

		view.findViewById(R.id.setting_dnd).performClick(); // DND off
		view.findViewById(R.id.setting_wait).performClick(); // call waiting off
		view.findViewById(R.id.setting_cfa).performClick(); // forward all calls ...
		((TextView) view.findViewById(R.id.setting_cfa_number)).setText("1003"); // ... to Carol
		view.findViewById(R.id.apply).performClick();
		waitFor(() -> "false".equals(alice.service("callwaiting", "isActive"))
				&& "true".equals(alice.service("callforwardingalways", "isActive")), 20000);
		assertEquals("false", alice.service("donotdisturb", "isActive"));
		assertEquals("1003", alice.service("callforwardingalways", "forwardToPhoneNumber"));
		waitFor(() -> "Busy".equals(alice.service("CommPilotExpress", "profile")), 20000);
		waitFor(() -> MobileApp.instance().myExt().getActivity() == 3, 20000); // the profileUpdate that follows
	}

	@Test
	public void voicemailListComesFromTheProxy() throws Exception {
		vm.addVoicemail("alice@example.com", "Pat Smith", "5551000", 4);
		vm.addVoicemail("alice@example.com", "Lee Jones", "5552000", 2);
		logon();
		waitFor(() -> {
			Vector list = new Vector();
			MobileApp.instance().getVoiceMailManager().getVoicemails(list);
			return list.size() == 2;
		}, 30000);
		VoiceMailView view = Robolectric.buildActivity(VoiceMailView.class).setup().get();
		List<String> names = rows(view.getListAdapter(), R.id.vm_name);
		assertTrue(names.toString(), names.contains("Pat Smith") && names.contains("Lee Jones"));
	}
}
