package com.velvano.mobile.persistent.mobility;

import static com.velvano.mobile.AppTestSupport.clickLogon;
import static com.velvano.mobile.AppTestSupport.logoff;
import static com.velvano.mobile.AppTestSupport.logon;
import static com.velvano.mobile.AppTestSupport.mountSdCard;
import static com.velvano.mobile.AppTestSupport.notifications;
import static com.velvano.mobile.AppTestSupport.text;
import static com.velvano.mobile.AppTestSupport.useLync;
import static com.velvano.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.bean.CallingEntry;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.InstantMessage;
import com.velvano.mobile.model.bean.InstantMessageGroup;
import com.velvano.mobile.AppTestSupport;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.bean.VoiceMail;
import com.velvano.mobile.model.helper.ALogonHelper;
import com.velvano.mobile.model.manager.IMManager;
import com.velvano.mobile.persistent.mobility.event.PresenceUpdateListener.PresenceInfo;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.AltiClient;
import com.velvano.mobile.view.CallingView;
import com.velvano.mobile.view.ConversationView;
import com.velvano.mobile.view.DirectoryView;
import com.velvano.mobile.view.IMSettingView;
import com.velvano.mobile.view.LyncContactView;
import com.velvano.mobile.view.LyncUserSettingView;
import com.velvano.mobile.view.PresenceSettingView;
import com.velvano.mobile.view.SearchAndAddView;
import com.velvano.mobile.view.VoiceMailView;

import java.util.List;
import java.util.Vector;

import lync.LyncServer;
import vmproxy.VmProxyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Lync jobs through the app's screens against the Lync and voicemail-proxy stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LyncTest {
	private LyncServer server;
	private VmProxyServer vm;
	private LyncServer.User alice, bob;
	private AltiClient main;
	private ALogonHelper helper;
	private MobileApp app;

	@Before
	public void setUp() throws Exception {
		mountSdCard();
		server = new LyncServer(0);
		vm = new VmProxyServer(0);
		alice = server.addUser("alice@example.com", "secret", "Alice", "Smith");
		bob = server.addUser("bob@example.com", "secret", "Bob", "Jones");
		bob.title = "Engineer";
		bob.groups.add("Dev");
		bob.presence = "BSY";
		bob.note = "In a meeting";
		alice.directory.add("bob@example.com");
		server.addUser("carol@example.com", "secret", "Carol", "White");
		vm.addUser("alice@example.com", "secret");
		app = MobileApp.instance();
		useLync(server, vm);
		helper = app.getLogonHelper();
		main = Robolectric.buildActivity(AltiClient.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		logoff();
		server.close();
		vm.stop();
	}

	/** The texts of all rows of a list screen, each row's TextViews joined by '|'. */
	private static List<String> rows(ListActivity screen) {
		return AppTestSupport.rows(screen, false);
	}

	private static boolean hasRow(ListActivity screen, String prefix) {
		for (String row : rows(screen))
			if (row.startsWith(prefix))
				return true;
		return false;
	}

	private CallingEntry call(CallState state) {
		for (Object o : app.getCallManager().getList())
			if (((CallingEntry) o).getStatus() == state)
				return (CallingEntry) o;
		return null;
	}

	@Test
	public void logonOpensASession() throws Exception {
		logon(main);
		assertTrue(helper.isConnected());
		assertTrue(alice.online());
		assertEquals(alice.session, app.getSettings().getValue(Settings.CFG.AUTH_PASSWORD));
	}

	@Test
	public void wrongPasswordShowsItsError() throws Exception {
		app.getSettings().setPassword("wrong");
		clickLogon(main);
		waitFor(() -> helper.getGUIState() == 2 && helper.getErrCode() != 0, 60000);
		assertFalse(alice.online());
		assertEquals(main.getString(R.string.err_invalid_pwd), text(main, R.id.main_login_info));
	}

	@Test
	public void directoryShowsPresenceAndItsChanges() throws Exception {
		logon(main);
		DirectoryView dir = Robolectric.buildActivity(DirectoryView.class).setup().get();
		shadowOf(dir).clickMenuItem(Menu.FIRST + 2); // the server's directory
		assertTrue(rows(dir).toString(), hasRow(dir, "Bob Jones|In a meeting|"));
		Extension ext = app.getDirectoryManager().getExtension("bob@example.com");
		assertEquals("BSY", PresenceInfo.getPresence(ext.getActivity()));
		assertEquals("Engineer", ext.getProvArgsByName("title"));

		server.setPresence("bob@example.com", "AWY", "Out to lunch");
		waitFor(() -> hasRow(dir, "Bob Jones|Out to lunch|"), 10000);
		assertEquals("AWY", PresenceInfo.getPresence(ext.getActivity()));
		waitFor(() -> alice.unconfirmedEvents().isEmpty(), 10000); // confirmed
	}

	@Test
	public void searchAndAddAUser() throws Exception {
		server.setPresence("carol@example.com", "AWY", "Out to lunch");
		logon(main);
		ActivityController<DirectoryView> open = Robolectric.buildActivity(DirectoryView.class).setup();
		shadowOf(open.get()).clickMenuItem(Menu.FIRST + 2); // the server's directory
		assertFalse(hasRow(open.get(), "Carol White|"));
		open.pause();
		SearchAndAddView search = Robolectric.buildActivity(SearchAndAddView.class).setup().get();
		((EditText) search.findViewById(R.id.SearchAndAdd_Search_Box)).setText("white");
		search.findViewById(R.id.SearchAndAdd_Search_Button).performClick();
		waitFor(() -> search.getListView().getAdapter() != null && search.getListView().getAdapter().getCount() == 1, 10000);
		View row = search.getListView().getAdapter().getView(0, null, search.getListView());
		row.findViewById(R.id.saa_display).performClick();
		search.findViewById(R.id.SearchAndAdd_Add_Button).performClick();
		assertTrue(alice.directory.contains("carol@example.com"));
		open.resume();
		assertTrue(rows(open.get()).toString(), hasRow(open.get(), "Carol White|Out to lunch|"));
		assertEquals("AWY", PresenceInfo.getPresence(app.getDirectoryManager().getExtension("carol@example.com").getActivity()));

		SearchAndAddView federated = Robolectric.buildActivity(SearchAndAddView.class).setup().get();
		((EditText) federated.findViewById(R.id.SearchAndAdd_Search_Box)).setText("dave@partner.com"); // unknown to the server
		federated.findViewById(R.id.SearchAndAdd_Add_Button).performClick();
		assertEquals(federated.getString(R.string.err_add_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(federated.isFinishing()); // the failure stays on screen
	}

	@Test
	public void callViaTheServer() throws Exception {
		logon(main);
		Intent intent = new Intent().putExtra("uid", "bob@example.com");
		LyncContactView contact = Robolectric.buildActivity(LyncContactView.class, intent).setup().get();
		contact.findViewById(R.id.dir_server_call).performClick();
		waitFor(() -> call(CallState.RINGBACK) != null, 10000);
		LyncServer.Call mine = server.calls.get(call(CallState.RINGBACK).getUID());
		assertEquals("sip:bob@example.com", mine.remoteAddress);
		assertEquals(LyncServer.RINGING, mine.peer.state);

		server.answer(mine.peer.id);
		waitFor(() -> call(CallState.CONNECTED) != null, 10000);
		CallingView calling = Robolectric.buildActivity(CallingView.class).setup().get();
		calling.findViewById(R.id.call_hang_up).performClick();
		waitFor(() -> app.getCallManager().getList().isEmpty(), 10000);
		waitFor(() -> server.calls.isEmpty(), 10000); // both legs released
		assertEquals(LyncServer.OUT, alice.log.get(0).direction);
	}

	@Test
	public void incomingCallIsAnswered() throws Exception {
		logon(main);
		String id = server.ring("alice@example.com", "tel:+15559876543", "Dave");
		waitFor(() -> call(CallState.RING) != null, 10000);
		assertEquals(id, call(CallState.RING).getUID());

		CallingView calling = Robolectric.buildActivity(CallingView.class).setup().get();
		calling.findViewById(R.id.call_answer).performClick();
		waitFor(() -> call(CallState.CONNECTED) != null, 10000);
		assertEquals(LyncServer.CONNECTED, server.calls.get(id).state);
	}

	@Test
	public void imSentAndReceived() throws Exception {
		server.signIn("bob@example.com");
		logon(main);
		Intent intent = new Intent().putExtra("_id", "sip:bob@example.com");
		ConversationView talk = Robolectric.buildActivity(ConversationView.class, intent).setup().get();
		((EditText) talk.findViewById(R.id.conversation_edit)).setText("Lunch at noon?");
		talk.findViewById(R.id.conversation_send).performClick();
		waitFor(() -> bob.ims.size() == 1, 10000);
		assertEquals("Lunch at noon?", bob.ims.get(0)[2]);

		server.sendIM("bob@example.com", "alice@example.com", "Sure");
		IMManager ims = app.getIMManager();
		waitFor(() -> ims.getHasNewIM("sip:bob@example.com"), 10000);
		InstantMessageGroup group = ims.getIMGroup("sip:bob@example.com");
		Vector list = new Vector();
		group.getMessageList(list);
		assertEquals("Sure", ((InstantMessage) list.lastElement()).getMemo());
		assertEquals(1, shadowOf(notifications()).size());
	}

	@Test
	public void imToAUserNotSignedInIsNotDelivered() throws Exception {
		logon(main);
		app.getIMManager().SendIM("sip:carol@example.com", "Hello");
		waitFor(() -> ims("sip:carol@example.com").isSent(), 10000);
		assertEquals(IMManager.STATUS_UNAVAILIBLE, ims("sip:carol@example.com").getStatus());
	}

	private InstantMessage ims(String address) {
		Vector list = new Vector();
		app.getIMManager().getIMGroup(address).getMessageList(list);
		return (InstantMessage) list.lastElement();
	}

	@Test
	public void myPresenceAndSocialNote() throws Exception {
		logon(main);
		ActivityController<PresenceSettingView> opened = Robolectric.buildActivity(PresenceSettingView.class).setup();
		int rows = opened.get().getListView().getAdapter().getCount();
		PresenceSettingView presence = opened.pause().resume().get(); // back from another screen: the same rows
		assertEquals(rows, presence.getListView().getAdapter().getCount());
		shadowOf(presence.getListView()).performItemClick(3);
		waitFor(() -> "BSY".equals(alice.presence), 10000);

		presence = Robolectric.buildActivity(PresenceSettingView.class).setup().get();
		String note = "Back Monday, R&D offsite <at> HQ";
		((EditText) presence.findViewById(R.id.EditText01)).setText(note);
		presence.findViewById(R.id.submit).performClick();
		waitFor(() -> note.equals(PresenceInfo.getSocialText()), 10000);
		assertEquals(note, alice.note);
		assertEquals(3, app.myExt().getActivity());
		presence = Robolectric.buildActivity(PresenceSettingView.class).setup().get();
		assertEquals(note, ((EditText) presence.findViewById(R.id.EditText01)).getText().toString());
	}

	@Test
	public void routingSettingsLoadedAndSaved() throws Exception {
		alice.routing.put("routing.mode", "FWD");
		alice.routing.put("routing.fwd.type", "VM");
		logon(main);
		LyncUserSettingView settings = Robolectric.buildActivity(LyncUserSettingView.class).setup().get();
		waitFor(() -> ((android.widget.RadioButton) settings.findViewById(R.id.settings_fw_my_calls_to_radiobutton)).isChecked(), 10000);

		settings.findViewById(R.id.settings_fw_turn_off_radiobutton).performClick();
		settings.findViewById(R.id.us_save).performClick();
		waitFor(() -> "OFF".equals(alice.routing.get("routing.mode")), 10000);
	}

	@Test
	public void voicemailListedAndPlayed() throws Exception {
		VmProxyServer.VoiceMail message = vm.addVoicemail("alice@example.com", "Bob Jones", "5551234567", 4);
		logon(main);
		waitFor(() -> {
			Vector list = app.getVoiceMailManager().getVoicemails(new Vector());
			return list.size() == 1 && ((VoiceMail) list.get(0)).isDownloaded();
		}, 30000);
		VoiceMailView screen = Robolectric.buildActivity(VoiceMailView.class).setup().get();
		assertTrue(rows(screen).toString(), rows(screen).get(0).contains("Bob Jones"));
		shadowOf(screen.getListView()).performItemClick(0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		screen.findViewById(R.id.vm_play).performClick();
		waitFor(() -> message.heard, 10000);
		waitFor(() -> shadowOf(screen.findViewById(R.id.vm_play).getBackground()).getCreatedFromResId() == R.drawable.vm_pause, 10000); // playing
	}

	@Test
	public void forcedLogoutShowsRelocated() throws Exception {
		logon(main);
		server.forceLogout("alice@example.com", "ForceLogoutU");
		waitFor(() -> helper.getGUIState() == 2, 20000);
		assertEquals(main.getString(R.string.err_relocated), text(main, R.id.main_login_info));
	}

	@Test
	public void imAutoAnswerSettingIsSaved() throws Exception {
		logon(main);
		IMSettingView screen = Robolectric.buildActivity(IMSettingView.class).setup().get();
		((CheckBox) screen.findViewById(R.id.auto_answer)).setChecked(false);
		screen.findViewById(R.id.apply).performClick();
		assertEquals("false", alice.imSettings.get("autoanswer"));
		assertFalse(app.getIMManager().getIMAutoAnswerFlag());
	}

	@Test
	public void removeAUserFromTheDirectory() throws Exception {
		logon(main);
		Intent intent = new Intent().putExtra("uid", "bob@example.com");
		LyncContactView contact = Robolectric.buildActivity(LyncContactView.class, intent).setup().get();
		contact.findViewById(R.id.dir_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !alice.directory.contains("bob@example.com"), 10000);
		assertEquals(null, app.getDirectoryManager().getExtension("bob@example.com"));
	}
}
