package com.velvano.mobile.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import com.velvano.mobile.AppTestSupport;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.platform.MobileApp;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

/**
 * Every screen inflates its layout from res/ and finds the views its code looks up, for each service
 * provider (the provider picks the title bar and the user screens; the app starts offline).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {
	private static final int[] TITLE = { android.R.id.list, R.id.title_info, R.id.title_im_button,
			R.id.title_presence_button, R.id.image_filter, R.id.image_im_autoanswer };
	private static final int[] FOOT = { R.id.footBar_favorites, R.id.footBar_call_history, R.id.footBar_directory,
			R.id.footBar_call2, R.id.footBar_vm };

	@Parameters(name = "{0}")
	public static Collection<Object[]> providers() {
		return Arrays.asList(new Object[][] { { "MaxCS" }, { "BroadWorks" }, { "Lync" } });
	}

	private final String provider;

	/** The phone book with one contact, Carol (id 7), who has a mobile number. */
	public static class PhoneBook extends AppTestSupport.PhoneBook {
		public PhoneBook() {
			super(Map.of("display_name", "Carol White", "data1", "4085550104", "data3", "",
					"data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE), 7, null);
		}
	}

	public ScreensTest(String provider) {
		this.provider = provider;
	}

	/** Opens the screen through its whole start-up and checks that each view is in it. */
	private static void open(Class<? extends Activity> screen, Intent intent, int[]... views) {
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		assertFalse(screen.getSimpleName() + " closed itself", a.isFinishing());
		for (int[] group : views)
			for (int id : group)
				assertNotNull(screen.getSimpleName() + " has no " + a.getResources().getResourceEntryName(id),
						a.findViewById(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int[] ids(int... ids) {
		return ids;
	}

	@Test
	public void everyScreenOpensWithItsViews() throws Exception {
		Settings s = MobileApp.instance().getSettings();
		s.setServiceProvider(provider);
		MobileApp.instance().setServiceProviderAlias(provider);
		Extension bob = new Extension("102", "sip:bob@example.com");
		MobileApp.instance().getDirectoryManager().addExtension(bob);
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		MobileApp.instance().getDirectoryManager().loadContactList();

		open(AltiClient.class, null, TITLE, ids(R.id.main_views, R.id.main_logo, R.id.main_vm,
				R.id.main_login_status, R.id.main_layout_call2, R.id.main_sipdetection_button));
		open(CallingView.class, null, TITLE, FOOT, ids(R.id.call_action_pad, R.id.footBar_Call, R.id.warn_info_text));
		open(DialPadView.class, new Intent().putExtra("Mode", 1), TITLE,
				ids(R.id.dialpad_input_number, R.id.digit_0, R.id.digit_pound, R.id.dialpad_dial));
		open(DirectoryView.class, null, TITLE, FOOT, ids(R.id.directory_search, R.id.directory_search_clear));
		open(ContactView.class, new Intent().putExtra("_id", 7), TITLE, ids(R.id.contact_name, R.id.ext_layout_button));
		open(FavoritesView.class, null, TITLE, FOOT);
		open(HistoryView.class, null, TITLE, FOOT);
		open(VoiceMailView.class, null, TITLE, FOOT, ids(R.id.vm_controller, R.id.vm_play, R.id.progress_bar));
		open(VoiceMailFwView.class, new Intent().putExtra("_id", 1).putExtra("vmFileName", "1.wav"), TITLE);
		open(LogonSettingView.class, null, ids(R.id.setting_userId, R.id.label_userId, R.id.setting_voip_codec,
				R.id.label_voip_codec, R.id.apply));
		Intent user = new Intent().putExtra("uid", bob.getUID());
		if ("Lync".equals(provider)) {
			open(DirectoryView.class, new Intent().putExtra("composeIM", "1"), TITLE, ids(R.id.directory_search));
			open(LyncContactView.class, user, TITLE,
					ids(R.id.ext_group, R.id.ext_mobile_phone_caption, R.id.ext_lync_caption, R.id.ext_state));
			open(FavLyncContactView.class, user, TITLE, ids(R.id.ext_lync, R.id.ext_state, R.id.ext_activity));
			open(InstantMessageView.class, null, TITLE, ids(R.id.warn_info_text));
			open(ConversationView.class, new Intent().putExtra("_id", bob.getAddress()), TITLE,
					ids(R.id.conversation_edit, R.id.conversation_send));
			open(SearchAndAddView.class, null, TITLE, ids(android.R.id.empty, R.id.SearchAndAdd_Search_Box));
			open(ForwardCallView.class, new Intent().putExtra("forwardMode", "FWD"), TITLE,
					ids(R.id.directory_search));
			open(PresenceSettingView.class, null, TITLE, ids(R.id.EditText01, R.id.submit));
			open(LyncUserSettingView.class, null, ids(R.id.settings_unanswered_calls_layout, R.id.us_save));
			open(IMSettingView.class, null, ids(R.id.auto_answer, R.id.apply));
			open(SocialTextView.class, null, ids(R.id.EditText01, R.id.submit));
		} else {
			open(ExtensionView.class, user, ids(R.id.ext_name, R.id.ext_state, R.id.ext_activity, R.id.ext_dept));
			if ("MaxCS".equals(provider))
				open(ExtensionSettingView.class, null, ids(R.id.setting_activity, R.id.setting_rna_layout,
						R.id.apply, R.id.discard));
			else
				open(BWUserSettingView.class, null, ids(R.id.setting_profile_layout, R.id.setting_cfa_number,
						R.id.apply, R.id.discard));
		}
	}
}
