package com.velvano.mobile.view;

import static com.velvano.mobile.AppTestSupport.logoff;
import static com.velvano.mobile.AppTestSupport.logon;
import static com.velvano.mobile.AppTestSupport.mobileDataOn;
import static com.velvano.mobile.AppTestSupport.mountSdCard;
import static com.velvano.mobile.AppTestSupport.notifications;
import static com.velvano.mobile.AppTestSupport.useLync;
import static com.velvano.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.velvano.mobile.AppTestSupport;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.VoiceMail;
import com.velvano.mobile.platform.MobileApp;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lync.LyncServer;
import vmproxy.VmProxyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Directory, favourites, call history, voicemail forward and dial pad jobs through the screens against the Lync stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
	private LyncServer server;
	private VmProxyServer vm;
	private LyncServer.User alice, bob;
	private MobileApp app;

	/** The phone's contacts: one person, Zoe Phone, answered for the contacts, phones and phone-lookup queries. */
	public static class PhoneBook extends AppTestSupport.PhoneBook {
		public PhoneBook() {
			super(Map.of("_id", 7, "display_name", "Zoe Phone", "has_phone_number", 1, "raw_contact_id", 7,
					"data1", "555-0100", "data2", 2, "number", "5550100", "type", 2, "label", ""), null, "5550100");
		}
	}

	@Before
	public void setUp() throws Exception {
		mountSdCard();
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		server = new LyncServer(0);
		vm = new VmProxyServer(0);
		alice = server.addUser("alice@example.com", "secret", "Alice", "Smith");
		bob = server.addUser("bob@example.com", "secret", "Bob", "Jones");
		bob.presence = "BSY";
		server.addUser("carol@example.com", "secret", "Carol", "White");
		alice.directory.add("bob@example.com");
		alice.directory.add("carol@example.com");
		vm.addUser("alice@example.com", "secret");
		vm.addUser("bob@example.com", "secret");
		app = MobileApp.instance();
		useLync(server, vm);
	}

	@After
	public void tearDown() throws Exception {
		logoff();
		server.close();
		vm.stop();
	}

	/** The texts of all rows of a list screen, each row's visible TextViews joined by '|'. */
	private static List<String> rows(ListActivity screen) {
		return AppTestSupport.rows(screen, true);
	}

	private static int row(ListActivity screen, String prefix) {
		List<String> rows = rows(screen);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).startsWith(prefix))
				return i;
		fail(prefix + " not in " + rows);
		return -1;
	}

	/** A long press on a row, then the context-menu item with that id. */
	private static void contextItem(ListActivity screen, int position, int itemId) {
		ListView list = screen.getListView();
		AdapterContextMenuInfo info = new AdapterContextMenuInfo(list.getAdapter().getView(position, null, list), position,
				list.getItemIdAtPosition(position));
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, list, info);
		assertNotNull("no menu item " + itemId, menu.findItem(itemId));
		screen.onContextItemSelected(new RoboMenuItem(itemId) {
			public ContextMenuInfo getMenuInfo() { return info; }
		});
	}

	@Test
	public void job9_allListHasTheServersDirectoryAndThePhonesContactsAndSearchNarrowsIt() throws Exception {
		logon();
		waitFor(() -> app.getDirectoryManager().getDirectorys().size() == 3, 10000); // filled as logon ends
		DirectoryView dir = Robolectric.buildActivity(DirectoryView.class).setup().get();
		shadowOf(dir).clickMenuItem(Menu.FIRST); // All
		waitFor(() -> rows(dir).size() == 3, 10000);
		List<String> rows = rows(dir);
		assertTrue(rows.toString(), rows.get(0).startsWith("Bob Jones|") && rows.get(1).startsWith("Carol White|"));
		assertTrue(rows.toString(), rows.get(2).startsWith("Zoe Phone|"));
		dir.findViewById(R.id.dir_quick_index_base + Character.getNumericValue('Z')).performClick(); // the A-Z index
		assertEquals(2, dir.getListView().getSelectedItemPosition());

		((EditText) dir.findViewById(R.id.directory_search)).setText("zo");
		assertEquals("[" + rows.get(2) + "]", rows(dir).toString());
		((EditText) dir.findViewById(R.id.directory_search)).setText("car");
		assertEquals("[Carol White||]", rows(dir).toString());
	}

	@Test
	public void job11_favouritesAddedFromDirectoryAndContactListedWithLivePresenceAndDeleted() throws Exception {
		logon();
		DirectoryView dir = Robolectric.buildActivity(DirectoryView.class).setup().get();
		shadowOf(dir).clickMenuItem(Menu.FIRST + 2); // the server's directory
		contextItem(dir, row(dir, "Bob Jones|"), Menu.FIRST + 7); // add to favourites
		Intent carol = new Intent().putExtra("uid", "carol@example.com");
		Robolectric.buildActivity(LyncContactView.class, carol).setup().get().findViewById(R.id.dir_add_favorite).performClick();
		waitFor(() -> alice.favorites.size() == 2, 10000); // watched at the server

		FavoritesView favs = Robolectric.buildActivity(FavoritesView.class).setup().get();
		String busy = rows(favs).get(row(favs, "Bob Jones|"));
		assertTrue(rows(favs).toString(), rows(favs).size() == 2 && row(favs, "Carol White|") == 1);
		server.setPresence("bob@example.com", "AWY", "Out to lunch");
		waitFor(() -> !rows(favs).get(0).equals(busy), 10000);

		contextItem(favs, 1, Menu.FIRST + 3); // delete Carol
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(favs).size());
		Intent open = new Intent().putExtra("uid", "bob@example.com"); // Bob's own screen, as a click on his row opens it
		FavLyncContactView bobs = Robolectric.buildActivity(FavLyncContactView.class, open).setup().get();
		assertEquals("Out to lunch", ((TextView) bobs.findViewById(R.id.ext_social_status)).getText().toString());
		bobs.findViewById(R.id.fav_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(Robolectric.buildActivity(FavoritesView.class).setup().get()).size());
	}

	@Test
	public void job17_missedCallNotifiesAndHistoryCallsBackAndAddsToFavourites() throws Exception {
		server.addCallLog("alice@example.com", LyncServer.MISSED, "tel:+15550001111", "Erin", (int) (System.currentTimeMillis() / 1000) - 60);
		logon();
		String id = server.ring("alice@example.com", "tel:+15559876543", "Dave");
		waitFor(() -> app.getCallManager().getList().size() == 1, 10000);
		server.hangUp(id);
		waitFor(() -> app.getCallManager().getList().isEmpty(), 10000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.call_miss_notify_title),
				shadowOf(shadowOf(notifications()).getNotification(4)).getContentTitle());

		HistoryView history = Robolectric.buildActivity(HistoryView.class).setup().get(); // as the notification opens it
		waitFor(() -> rows(history).size() == 2, 10000); // downloaded again: the missed call is in it
		assertTrue(rows(history).toString(), rows(history).get(0).startsWith("Dave|+15559876543|"));
		ImageView direction = history.getListView().getAdapter().getView(0, null, history.getListView()).findViewById(R.id.history_direction);
		assertEquals(R.drawable.icon_missed_call, shadowOf(direction.getDrawable()).getCreatedFromResId());
		int erin = row(history, "Erin|");
		contextItem(history, erin, Menu.FIRST + 2); // add to favourites
		List<String> favs = rows(Robolectric.buildActivity(FavoritesView.class).setup().get());
		assertTrue(favs.toString(), favs.size() == 1 && favs.get(0).contains("Erin|"));
		contextItem(history, erin, Menu.FIRST); // call back via the server
		waitFor(() -> server.calls.values().stream().anyMatch(c -> "tel:+15550001111".equals(c.remoteAddress)), 10000);
	}

	@Test
	public void job18_newVoicemailNotifiesAndIsForwardedToAnExtension() throws Exception {
		vm.addVoicemail("alice@example.com", "Bob Jones", "5551234567", 4);
		logon();
		waitFor(() -> {
			Vector list = app.getVoiceMailManager().getVoicemails(new Vector());
			return list.size() == 1 && ((VoiceMail) list.get(0)).isDownloaded();
		}, 30000);
		assertNotNull(shadowOf(notifications()).getNotification(1)); // new voicemail

		VoiceMail message = (VoiceMail) app.getVoiceMailManager().getVoicemails(new Vector()).get(0);
		Intent open = new Intent().putExtra("_id", message.getId()).putExtra("vmFileName", message.getFileName()); // as VoiceMailView's Forward
		VoiceMailFwView fw = Robolectric.buildActivity(VoiceMailFwView.class, open).setup().get();
		View bobRow = fw.getListView().getAdapter().getView(row(fw, "Bob Jones|"), null, fw.getListView());
		bobRow.findViewById(R.id.name).performClick();
		shadowOf(fw).clickMenuItem(Menu.FIRST); // forward
		waitFor(() -> vm.mailboxes.get("bob@example.com").size() == 1, 10000);
		assertEquals("Bob Jones", vm.mailboxes.get("bob@example.com").get(0).name);
		assertTrue(fw.isFinishing());
	}

	private LyncServer.Call callTo(String address) {
		for (LyncServer.Call c : server.calls.values())
			if (c.owner == alice && address.equals(c.remoteAddress))
				return c;
		return null;
	}

	@Test
	public void job15_dialPadDialsANewNumberSendsDigitsInTheCallAndRedials() throws Exception {
		mobileDataOn(); // a call can be made
		app.getSettings().setUsePBXCall(true); // calls via the server allowed besides direct ones
		logon();
		CallingView calling = Robolectric.buildActivity(CallingView.class).setup().get();
		calling.findViewById(R.id.call_to_dialpad).performClick();
		Intent asked = shadowOf(calling).getNextStartedActivityForResult().intent;
		DialPadView pad = Robolectric.buildActivity(DialPadView.class, asked).setup().get();
		for (int digit : new int[] { R.id.digit_5, R.id.digit_5, R.id.digit_5, R.id.digit_0, R.id.digit_1, R.id.digit_2, R.id.digit_3 })
			pad.findViewById(digit).performClick();
		pad.findViewById(R.id.dialpad_dial).performClick();
		shadowOf(calling).receiveResult(asked, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // CallingView takes the number a second later
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().endsWith(" 5550123")); // which way?
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // via the server
		waitFor(() -> callTo("5550123") != null, 10000);
		server.answer(callTo("5550123").id);
		waitFor(() -> app.getCallManager().getDialMode() == 3, 10000); // connected: the pad sends digits

		calling.findViewById(R.id.call_to_dialpad).performClick();
		pad = Robolectric.buildActivity(DialPadView.class, shadowOf(calling).getNextStartedActivity()).setup().get();
		pad.findViewById(R.id.digit_1).performClick();
		pad.findViewById(R.id.digit_pound).performClick();
		waitFor(() -> "1#".equals(callTo("5550123").digits), 10000);

		calling.findViewById(R.id.call_hang_up).performClick();
		waitFor(() -> server.calls.isEmpty(), 10000);
		calling.findViewById(R.id.call_redial).performClick();
		waitFor(() -> callTo("5550123") != null, 10000);
	}
}
