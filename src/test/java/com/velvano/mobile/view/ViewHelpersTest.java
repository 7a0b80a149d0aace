package com.velvano.mobile.view;

import static com.velvano.mobile.AppTestSupport.mobileDataOn;
import static com.velvano.mobile.AppTestSupport.mountSdCard;
import static com.velvano.mobile.AppTestSupport.useLync;
import static com.velvano.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velvano.mobile.AppTestSupport;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.InstantMessage;
import com.velvano.mobile.model.helper.ALogonHelper;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.cursor.DirectorySearchCursor;
import com.velvano.mobile.view.cursor.VoiceMailCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lync.LyncServer;
import vmproxy.VmProxyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens' cursors and list helpers, through the directory, voice mail and conversation screens. */
@RunWith(RobolectricTestRunner.class)
public class ViewHelpersTest {
	private LyncServer lync;
	private VmProxyServer vm;
	private ALogonHelper helper;

	@Before
	public void setUp() throws Exception {
		lync = new LyncServer(0);
		vm = new VmProxyServer(0);
		LyncServer.User alice = lync.addUser("alice@example.com", "secret", "Alice", "Smith");
		lync.addUser("bob@example.com", "secret", "Bob", "Brown");
		lync.addUser("bart@example.com", "secret", "Bart", "Simpson");
		lync.addUser("carol@example.com", "secret", "Carol", "White");
		lync.addUser("chris@example.com", "secret", "Chris", "Lee");
		alice.directory.addAll(Arrays.asList("bob@example.com", "bart@example.com", "carol@example.com", "chris@example.com"));
		vm.addUser("alice@example.com", "secret");
		// the phone has mobile data and an SD card (the voice mail files go there)
		mobileDataOn();
		mountSdCard();
		useLync(lync, vm);
	}

	private void logon() throws Exception {
		helper = MobileApp.instance().getLogonHelper();
		AppTestSupport.logon();
	}

	@After
	public void tearDown() throws Exception {
		if (helper != null && (helper.isConnected() || helper.isOffline())) {
			helper.addLogoffEvent();
			for (int i = 0; i < 400 && helper.getGUIState() != 2; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
		}
		lync.close();
		vm.stop();
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((DirectorySearchCursor) adapter.getItem(i)).getBean().getName());
		return names;
	}

	@Test
	public void directorySearchNarrowsAsTextIsTypedAndFindsTheFirstLetter() throws Exception {
		logon();
		DirectoryView dir = Robolectric.buildActivity(DirectoryView.class).setup().get();
		shadowOf(dir).clickMenuItem(Menu.FIRST + 2); // Extensions
		ListAdapter adapter = dir.getListAdapter();
		waitFor(() -> adapter.getCount() >= 4, 20000);
		EditText search = (EditText) dir.findViewById(R.id.directory_search);

		search.setText("b");
		assertEquals(Arrays.asList("Bart Simpson", "Bob Brown"), names(adapter));
		search.setText("bo");
		assertEquals(Arrays.asList("Bob Brown"), names(adapter));
		search.setText("chris@");
		assertEquals(Arrays.asList("Chris Lee"), names(adapter));

		dir.findViewById(R.id.directory_search_clear).performClick();
		DirectorySearchCursor cursor = (DirectorySearchCursor) ((SimpleCursorAdapter) adapter).getCursor();
		int c = cursor.findFirst('C');
		assertEquals("Carol White", names(adapter).get(c));
		assertEquals(-1, cursor.findFirst('z'));
	}

	@Test
	public void deletingTheLastVoiceMailSelectsTheRowBeforeIt() throws Exception {
		for (String name : new String[] { "Dan", "Eve", "Fay" })
			vm.addVoicemail("alice@example.com", name, "+14085550100", 4);
		logon();
		VoiceMailView screen = Robolectric.buildActivity(VoiceMailView.class).setup().get();
		ListView list = screen.getListView();
		waitFor(() -> list.getAdapter().getCount() == 3, 30000);
		VoiceMailCursor cursor = (VoiceMailCursor) ((SimpleCursorAdapter) list.getAdapter()).getCursor();
		cursor.moveToPosition(1);
		String second = cursor.getBean().getName();

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getItemIdAtPosition(2));
		assertEquals(2, cursor.getCurrentLocation());
		screen.findViewById(R.id.vm_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2, 20000);

		assertEquals(2, vm.mailboxes.get("alice@example.com").size());
		assertEquals(1, cursor.getCurrentLocation());
		assertEquals(second, cursor.getCurrentVM().getName());
	}

	@Test
	public void conversationShowsIncomingAndOutgoingRows() throws Exception {
		logon();

		Intent intent = new Intent().putExtra("_id", "sip:bob@example.com");
		ConversationView chat = Robolectric.buildActivity(ConversationView.class, intent).setup().get();
		((EditText) chat.findViewById(R.id.conversation_edit)).setText("hello bob");
		chat.findViewById(R.id.conversation_send).performClick();
		waitFor(() -> chat.getListAdapter() != null && chat.getListAdapter().getCount() == 1, 20000);
		lync.sendIM("bob@example.com", "alice@example.com", "hi alice");
		waitFor(() -> chat.getListAdapter().getCount() == 2, 20000);

		ListAdapter rows = chat.getListAdapter();
		ListView list = chat.getListView();
		for (int i = 0; i < 2; i++) {
			InstantMessage im = (InstantMessage) list.getItemAtPosition(i);
			TextView memo = (TextView) rows.getView(i, null, list).findViewById(R.id.im_memo);
			assertEquals(im.getSendByMe() ? "hello bob" : "hi alice", memo.getText().toString());
			assertEquals(im.getSendByMe() ? 1 : 0, rows.getItemViewType(i));
		}
		assertEquals(1, rows.getItemViewType(0) + rows.getItemViewType(1));
	}
}
