package com.velvano.mobile.persistent.net;

import static com.velvano.mobile.AppTestSupport.logoff;
import static com.velvano.mobile.AppTestSupport.logon;
import static com.velvano.mobile.AppTestSupport.mobileDataOn;
import static com.velvano.mobile.AppTestSupport.notifications;
import static com.velvano.mobile.AppTestSupport.useMaxCS;
import static com.velvano.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CallDirection;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.bean.VoiceMail;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.DirectoryView;
import com.velvano.mobile.view.ExtensionSettingView;
import com.velvano.mobile.view.HistoryView;
import com.velvano.mobile.view.VoiceMailFwView;
import com.velvano.mobile.view.VoiceMailView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import maxcs.MaxCSServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The MaxCS provider through the app's screens and the real AmpTransport, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MaxCSTest {
	private MaxCSServer server;

	/** The phone's address book, empty: the directory's "All" list is the server's extensions and these contacts. */
	public static class EmptyPhoneBook extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return new MatrixCursor(columns); }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(EmptyPhoneBook.class, ContactsContract.AUTHORITY);
		server = new MaxCSServer(0, 0);
		server.addExtension(101, "1234", "Alice", "Jones", "Sales");
		server.addExtension(102, "2345", "Carol", "Smith", "Sales");
		server.addExtension(103, "3456", "Dave", "Brown", "Support");
		Settings s = useMaxCS(server);
		s.setValue(Settings.CFG.VOIP_SERVER, "127.0.0.1");
	}

	@After
	public void tearDown() throws Exception {
		logoff();
		server.close();
	}

	private static void pressMenuKey(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		return texts;
	}

	@Test
	public void directoryListsTheServersOtherExtensions() throws Exception {
		logon();
		waitFor(() -> MobileApp.instance().getDirectoryManager().getDirectorys().size() >= 2, 20000); // "All" is filled after the logon
		DirectoryView dir = Robolectric.buildActivity(DirectoryView.class).setup().get();
		pressMenuKey(dir); // as a user opens the menu: MaxCS has no Lync filter groups
		ListView list = dir.getListView();
		waitFor(() -> list.getAdapter().getCount() >= 2, 20000);
		assertEquals(Arrays.asList("Carol Smith", "Dave Brown"), texts(list, R.id.dir_name));
		assertEquals("Alice", MobileApp.instance().myExt().getFirstName());
	}

	@Test
	public void callHistoryComesFromTheServersCallLog() throws Exception {
		int now = (int) (System.currentTimeMillis() / 1000);
		server.addCallLog(101, CallDirection.MISSED, "4085550111", "Bob", now - 7200);
		server.addCallLog(101, CallDirection.OUT, "102", "Carol Smith", now - 3600);
		server.addCallLog(102, CallDirection.IN, "101", "Alice Jones", now - 3600);
		logon();
		HistoryView history = Robolectric.buildActivity(HistoryView.class).setup().get();
		ListView list = history.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000);
		List<String> names = texts(list, R.id.history_name);
		assertTrue(names.toString(), names.contains("Bob") && names.contains("Carol Smith"));

		MaxCSServer.Call ring = server.ring("4085550122", "Erin", 101);
		waitFor(() -> MobileApp.instance().getCallManager().getList().size() == 1, 20000);
		server.drop(ring); // Erin gives up
		waitFor(() -> shadowOf(notifications()).getNotification(4) != null, 40000);
		Intent open = shadowOf(shadowOf(notifications()).getNotification(4).contentIntent).getSavedIntent();
		assertEquals(HistoryView.class.getName(), open.getComponent().getClassName());
		HistoryView missed = Robolectric.buildActivity(HistoryView.class, open).setup().get();
		waitFor(() -> texts(missed.getListView(), R.id.history_name).equals(Arrays.asList("Erin", "Carol Smith", "Bob")), 20000,
				() -> texts(missed.getListView(), R.id.history_name).toString());

		mobileDataOn(); // a call can be made
		missed.onContextItemSelected(new RoboMenuItem(Menu.FIRST) { // call Erin back via the server
			public ContextMenuInfo getMenuInfo() { return new AdapterContextMenuInfo(null, 0, 0); }
		});
		waitFor(() -> server.calls.size() == 1, 20000);
		server.answer(server.calls.get(0));
		Thread.sleep(1000); // the server's log counts whole seconds
		server.drop(server.calls.get(0));
		waitFor(() -> MobileApp.instance().getCallManager().getList().isEmpty(), 20000);
		List<String> all = Arrays.asList("5550122", "Erin", "Carol Smith", "Bob");
		HistoryView after = Robolectric.buildActivity(HistoryView.class).setup().get();
		waitFor(() -> texts(after.getListView(), R.id.history_name).equals(all), 20000,
				() -> texts(after.getListView(), R.id.history_name).toString());

		logoff();
		logon();
		assertEquals(all, texts(Robolectric.buildActivity(HistoryView.class).setup().get().getListView(), R.id.history_name));
	}

	@Test
	public void firstMissedCallWithAnEmptyHistoryGivesTheNotification() throws Exception {
		logon(); // Alice has no call log
		HistoryView none = Robolectric.buildActivity(HistoryView.class).setup().get();
		assertEquals(0, none.getListView().getAdapter().getCount());
		MaxCSServer.Call ring = server.ring("6505550111", "Frank", 101);
		waitFor(() -> MobileApp.instance().getCallManager().getList().size() == 1, 20000);
		server.drop(ring);
		waitFor(() -> shadowOf(notifications()).getNotification(4) != null, 40000);
		HistoryView first = Robolectric.buildActivity(HistoryView.class).setup().get();
		waitFor(() -> texts(first.getListView(), R.id.history_name).equals(Arrays.asList("Frank")), 20000,
				() -> texts(first.getListView(), R.id.history_name).toString());
	}

	@Test
	public void voiceMailIsListedDownloadedPlayedAndForwarded() throws Exception {
		byte[] wav = MaxCSServer.toneWav(8000 * 5);
		server.chunkSize = 16384; // a first, a middle and a last packet
		MaxCSServer.VoiceMail mail = server.addVoiceMail(101, "4085550111", "Bob", wav);
		MaxCSServer.VoiceMail brief = server.addVoiceMail(101, "4085550112", "Dan", MaxCSServer.toneWav(800)); // one packet
		brief.vmType = 8; // heard already
		MobileApp.instance().getSettings().setUseVisualVoicemail(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // voicemails are kept on the SD card
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		logon();
		VoiceMailView view = Robolectric.buildActivity(VoiceMailView.class).setup().get();
		ListView list = view.getListView();
		waitFor(() -> list.getAdapter().getCount() == 2, 30000);
		File file = new File(Environment.getExternalStorageDirectory(), "VelvaNo/0_" + mail.fileName); // its place in the list, '_', its name
		assertArrayEquals(wav, Files.readAllBytes(file.toPath()));
		File other = new File(Environment.getExternalStorageDirectory(), "VelvaNo/1_" + brief.fileName);
		assertArrayEquals(brief.data, Files.readAllBytes(other.toPath()));

		int row = texts(list, R.id.vm_name).indexOf("Bob");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
		waitFor(() -> view.findViewById(R.id.vm_play).isEnabled(), 20000);
		view.findViewById(R.id.vm_play).performClick();
		waitFor(() -> mail.vmType == 8, 20000); // heard
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_bar);
		waitFor(() -> progress.getMax() == 4000, 20000); // the player has the downloaded message
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) // the screen logs what its message handler throws
			assertFalse(Log.getStackTraceString(item.throwable), Log.getStackTraceString(item.throwable).contains("VoiceMailView"));

		VoiceMail message = (VoiceMail) MobileApp.instance().getVoiceMailManager().getVoicemails(new Vector()).get(0);
		Intent forward = new Intent().putExtra("_id", message.getId()).putExtra("vmFileName", message.getFileName()); // as the Forward button
		VoiceMailFwView fw = Robolectric.buildActivity(VoiceMailFwView.class, forward).setup().get();
		ListView targets = fw.getListView();
		for (int i = 0; i < targets.getAdapter().getCount(); i++) {
			CheckBox box = (CheckBox) targets.getAdapter().getView(i, null, targets).findViewById(R.id.name);
			if (box.getText().toString().equals("Carol Smith"))
				box.performClick();
		}
		pressMenuKey(fw);
		shadowOf(fw).getOptionsMenu().performIdentifierAction(Menu.FIRST, 0); // forward
		waitFor(() -> server.exts.get(102).mailbox.size() == 1, 20000);
		assertEquals("101", server.exts.get(102).mailbox.get(0).number);
	}

	@Test
	public void extensionSettingsAreLoadedChangedAndSaved() throws Exception {
		server.exts.get(101).cfg.put(8, MaxCSServer.enc(2, 3, "", 0)); // do not disturb
		logon();
		ExtensionSettingView view = Robolectric.buildActivity(ExtensionSettingView.class).setup().get();
		CheckBox dnd = (CheckBox) view.findViewById(R.id.setting_dnd);
		waitFor(() -> dnd.isChecked(), 20000);
		assertFalse(((CheckBox) view.findViewById(R.id.setting_rna_forward)).isChecked());

		dnd.setChecked(false);
		Spinner activity = view.findViewById(R.id.setting_activity);
		assertEquals("In a meeting", ((TextView) activity.getAdapter().getView(1, null, activity)).getText().toString());
		activity.setSelection(3);
		view.findViewById(R.id.apply).performClick();
		waitFor(() -> server.exts.get(101).activity == 3, 20000);
		waitFor(() -> ByteBuffer.wrap(server.exts.get(101).cfg.get(8)).getInt() == 0, 20000);
		assertTrue(view.isFinishing());
	}
}
