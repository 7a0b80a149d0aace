/*
 * Activity screen that edits a user's call-handling configuration (do not disturb, always-forward,
 * forwarding rules and five selectable profile panels) together with two local display settings.
 * onCreate binds the widgets and shows a loading dialog. If no configuration is held yet, onStart
 * syncs the system and extension configuration on a worker thread and posts message 13. The
 * handler for that message runs fillData on the UI thread, which builds mExtCfg and pushes its
 * values into the widgets, and then dismisses the dialog. The profile spinner keeps only the panel
 * at its position attached, writing each panel it detaches back into mExtCfg through saveProfile.
 * onApply writes the remaining widgets into mExtCfg and checks it with DataVerify, then either
 * shows the matching error message or saves the configuration and local settings and closes.
 */
package com.velvano.mobile.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.ActivityTable;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.persistent.broadworks.bean.BWExtConfiguration;
import com.velvano.mobile.persistent.broadworks.bean.CommPilotExpress.AvailableInOffice;
import com.velvano.mobile.persistent.broadworks.bean.CommPilotExpress.AvailableOutOfOffice;
import com.velvano.mobile.persistent.broadworks.bean.CommPilotExpress.Busy;
import com.velvano.mobile.persistent.broadworks.bean.CommPilotExpress.RedirectionAction;
import com.velvano.mobile.persistent.broadworks.bean.CommPilotExpress.Unavailable;
import com.velvano.mobile.persistent.broadworks.bean.CommPilotExpress.VoiceMailGreeting;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.util.DataVerify;
import com.velvano.mobile.view.bean.IMsgHandler;

public class BWUserSettingView extends SettingView implements IMsgHandler {

	/**
	 * Configuration being edited, built in fillData and null until the load completes. onStart
	 * uses that null to decide whether to load, and saveProfile and onApply dereference it, so
	 * they must not run before fillData.
	 */
	private BWExtConfiguration mExtCfg;

	private LinearLayout mProfileLayout;
	private LinearLayout mNoneLayout;
	private LinearLayout mInOfficeLayout;
	private LinearLayout mOutOfOfficeLayout;
	private LinearLayout mBusyLayout;
	private LinearLayout mUnavailableLayout;
	
	/**
	 * Profile panels indexed by profile spinner position: 0 none, 1 in office, 2 out of office, 3
	 * busy, 4 unavailable. The same indices select the cases of saveProfile.
	 */
	private LinearLayout[] mLayoutList = new LinearLayout[5];

	private CheckBox mCheckDnd;
	private CheckBox mCheckCfa;
	private CheckBox mCheckBusy;
	private CheckBox mCheckRna;
	private CheckBox mCheckCnr;
	private CheckBox mCheckOutOfOfficeEnableEmail;
	private CheckBox mCheckBusySendAllCalls;
	private CheckBox mCheckBusyEnableEmail;
	private CheckBox mCheckUnavailableSendAllCalls;

	private Spinner mSpinActivity;
	private Spinner mSpinInOfficeIfBusy;
	private Spinner mSpinInOfficeIfNoAnswer;
	private Spinner mSpinOutOfOfficeCallComing;
	private Spinner mSpinUnavailableVMGreeting;
	private Spinner mSpinRnaNumRings;
	
	/**
	 * Local app settings, read from Settings in onCreate and written back only when onApply passes
	 * verification.
	 */
	private CheckBox mCheckBackground;
	private CheckBox mCheckCallScreenOn;

	@Override
	public Handler getMsgHandler() {
		return msgHandler;
	}

	/**
	 * Non-null from onCreate until message 13 has been handled; onPause uses that to tell whether
	 * the load is still pending.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created with the activity on the UI thread, so the Handler binds to the main looper and
	 * fillData runs on the UI thread even though the load runs on a worker thread.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 13 is handled; every other code falls through and is ignored.
			switch (msg.what) {
			default:
				break;
			// extension configuration has been loaded
			case 13:
				// Filling before the dismiss keeps the dialog up until the widgets show the loaded
				// values.
				fillData();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.setting_bwuser);
		setTitle(R.string.setting_view_user_title);

		// The profile spinner gets no items here; fillData fills it from ActivityTable after
		// mExtCfg is set, so profile selections arrive only once there is a configuration to save
		// into.
		mSpinActivity = (Spinner) findViewById(R.id.setting_profile);
		mSpinActivity.setOnItemSelectedListener(profileListener);
		mCheckDnd = (CheckBox) findViewById(R.id.setting_dnd);
		mCheckDnd.setOnClickListener(this);
		mCheckCfa = (CheckBox) findViewById(R.id.setting_cfa);
		mCheckCfa.setOnClickListener(this);

		// Each helper binds the widgets of one profile panel; its check boxes route clicks to
		// onClick, and its action spinners use callHandlingListener.
		initNoneLayout();
		initInOfficeLayout();
		initOutOfOfficeLayout();
		initBusyLayout();
		intiUnavailableLayout();

		mProfileLayout = (LinearLayout) findViewById(R.id.setting_profile_layout);
		mNoneLayout = (LinearLayout) findViewById(R.id.setting_noneprofile_layout);
		mLayoutList[0] = mNoneLayout;
		
		mInOfficeLayout = (LinearLayout) findViewById(R.id.setting_inofficeprofile_layout);
		mLayoutList[1] = mInOfficeLayout;
		
		mOutOfOfficeLayout = (LinearLayout) findViewById(R.id.setting_outofofficeprofile_layout);
		mLayoutList[2] = mOutOfOfficeLayout;
		
		mBusyLayout = (LinearLayout) findViewById(R.id.setting_busyprofile_layout);
		mLayoutList[3] = mBusyLayout;
		
		mUnavailableLayout = (LinearLayout) findViewById(R.id.setting_unavailableprofile_layout);
		mLayoutList[4] = mUnavailableLayout;
		
		mCheckBackground = (CheckBox)findViewById(R.id.setting_show_background);
		mCheckBackground.setChecked(MobileApp.instance().getSettings().isShowBackground());
		
		mCheckCallScreenOn = (CheckBox)findViewById(R.id.setting_call_screen_on);
		// The same CallScreenOn key is written back in onApply.
		mCheckCallScreenOn.setChecked(MobileApp.instance().getSettings().getBoolValue("CallScreenOn"));
		
		// Apply and discard both route to onClick.
		setThisOnClickListener(R.id.apply);
		setThisOnClickListener(R.id.discard);

		// The dialog stays up until the handler gets message 13; the guard keeps a second dialog
		// from being shown while one is held.
		String title = getString(R.string.settings_loading_config);
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", title, true);
		}
	}
	
	private void initNoneLayout(){
		mCheckBusy = (CheckBox) findViewById(R.id.setting_busy);
		mCheckBusy.setOnClickListener(this);
		mCheckRna = (CheckBox) findViewById(R.id.setting_rna);
		mCheckRna.setOnClickListener(this);
		mSpinRnaNumRings = (Spinner) findViewById(R.id.setting_rna_rings);
		// Items are "None" at position 0 and the ring counts 1 to 20 at positions 1 to 20, so a
		// position equals its ring count. fillNone selects getRnaNumRings() directly and
		// saveProfile stores the selected position, e.g. 5 rings maps to position 5 and back to 5.
		initSpinner(mSpinRnaNumRings, new Object[] {
				"None",
				1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
				11, 12, 13, 14, 15, 16, 17, 18, 19, 20 }, 3);
		mCheckCnr = (CheckBox) findViewById(R.id.setting_cnr);
		mCheckCnr.setOnClickListener(this);		
	}
	
	private void initInOfficeLayout(){	
		mSpinInOfficeIfBusy = (Spinner)findViewById(R.id.spinner_busycallhandling);
		// Both in-office spinners share callHandlingListener, which enables the matching
		// forward-number field only when position 1 (forward) is picked.
		mSpinInOfficeIfBusy.setOnItemSelectedListener(callHandlingListener);
		
		mSpinInOfficeIfNoAnswer = (Spinner)findViewById(R.id.spinner_noanswerhandling);
		mSpinInOfficeIfNoAnswer.setOnItemSelectedListener(callHandlingListener);
	}
	
	private void initOutOfOfficeLayout(){
		mSpinOutOfOfficeCallComing = (Spinner)findViewById(R.id.spinner_callcoming);
		mSpinOutOfOfficeCallComing.setOnItemSelectedListener(callHandlingListener);
		
		mCheckOutOfOfficeEnableEmail = (CheckBox)findViewById(R.id.check_enableemail_callcoming);
		mCheckOutOfOfficeEnableEmail.setOnClickListener(this);
	}
	
	private void initBusyLayout(){
		mCheckBusySendAllCalls = (CheckBox)findViewById(R.id.check_busy_sendallcallstovm);
		mCheckBusySendAllCalls.setOnClickListener(this);
		
		mCheckBusyEnableEmail = (CheckBox)findViewById(R.id.check_enableemail_vmreceived);
		mCheckBusyEnableEmail.setOnClickListener(this);
	}
	
	private void intiUnavailableLayout(){
		mCheckUnavailableSendAllCalls = (CheckBox)findViewById(R.id.check_unavailable_sendallcallstovm);
		mCheckUnavailableSendAllCalls.setOnClickListener(this);
		
		// The greeting spinner gets no listener and enables no other field.
		mSpinUnavailableVMGreeting = (Spinner)findViewById(R.id.spinner_vmgreeting);	
	}

	@Override
	protected void onStart() {
		super.onStart();		

		// Loading starts only while no configuration is held, so returning to the screen after
		// fillData does not replace mExtCfg and lose edits in progress.
		if (mExtCfg == null) new Thread("LOAD_USER_CONFIG") {
			public void run() {
				// The system configuration is synced before the extension configuration, and
				// message 13 is sent only after both calls return, so fillData reads the synced
				// extension configuration.
				MobileApp.instance().getConfigurationManager().syncSystemConfig();
				MobileApp.instance().getConfigurationManager().syncExtensionConfig();
				MobileApp.instance().getMsgMonitor().sendMessage(
						13, null, 0, 0);
			}
		}.start();

	}
	
	protected void onResume() {
		super.onResume();
		// Registers this screen as the message monitor's current activity each time it comes to
		// the front.
		AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		// While the loading dialog is still up, the screen stays registered as current, so it is
		// still current when the load's message 13 is sent. After loading, it is cleared on every
		// pause.
		if (progressDialog == null) {
			AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
		}
		super.onPause();
	}

	/**
	 * Shows only the panel at the selected position and saves each panel into mExtCfg before
	 * detaching it, so edits survive switching profiles. Example: in-office panel shown, position
	 * 3 chosen; idx 1 is attached, so saveProfile(1) runs and the panel is removed, and idx 3 is
	 * added if detached.
	 */
	private OnItemSelectedListener profileListener = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {
			int idx = 0;
			for (idx = 0; idx < mLayoutList.length; ++idx) {
				if (position == idx) {
					// A null parent marks a detached panel; checking it keeps addView from adding
					// a panel that already has a parent.
					if (mLayoutList[idx].getParent() == null) {
						mProfileLayout.addView(mLayoutList[idx]);
					}
				} else {
					if (mLayoutList[idx].getParent() != null) {
						saveProfile(idx);
						mProfileLayout.removeView(mLayoutList[idx]);
						
					}
					
				}
			}
		}

		// With no selection, every attached panel is saved and removed, leaving none shown.
		public void onNothingSelected(AdapterView<?> arg0) {
			for (int idx = 0; idx < mLayoutList.length; ++idx) {				
				if (mLayoutList[idx].getParent() != null) {	
					saveProfile(idx);
					mProfileLayout.removeView(mLayoutList[idx]);				
				}
			}	
		}

	};
	
	/**
	 * Copies one profile panel's widgets into mExtCfg, idx being the profile spinner position;
	 * values outside 0 to 4 do nothing. Needs mExtCfg from fillData.
	 */
	protected void saveProfile(int idx){
		switch(idx){
		case 0:{
				// The none profile goes through setter calls on mExtCfg, while the other cases
				// write fields of the objects that mExtCfg's getters return.
				mExtCfg.setBusyConfig(mCheckBusy.isChecked(), getEditText(R.id.setting_busy_number));
				// The stored ring count is the spinner position, 0 for "None".
				mExtCfg.setRnaConfig(mCheckRna.isChecked(), getEditText(R.id.setting_rna_number),mSpinRnaNumRings.getSelectedItemPosition());
				mExtCfg.setCnrConfig(mCheckCnr.isChecked(), getEditText(R.id.setting_cnr_number));
			}
			break;
		case 1:{
				AvailableInOffice inOffice = mExtCfg.getInOfficeConfig();
				
				inOffice.additionalPhoneNumberToRing = getEditText(R.id.edittext_alsoringto);
				// Position 1 is the forward item; position 0 and any other value store
				// TransferToVoiceMail. The forward number is stored whichever action is chosen.
				if(mSpinInOfficeIfBusy.getSelectedItemPosition() == 1){
					inOffice.busySetting.action = RedirectionAction.Forward;
				}else{
					inOffice.busySetting.action = RedirectionAction.TransferToVoiceMail;
				}
				inOffice.busySetting.forwardingPhoneNumber = getEditText(R.id.edittext_ifbusy_forward);
				
				
				if(mSpinInOfficeIfNoAnswer.getSelectedItemPosition() == 1){
					inOffice.noAnswerSetting.action = RedirectionAction.Forward;
				}else{
					inOffice.noAnswerSetting.action = RedirectionAction.TransferToVoiceMail;
				}
				inOffice.noAnswerSetting.forwardingPhoneNumber = getEditText(R.id.edittext_ifnoanswer_forward);
				
			}
			break;
		case 2:{
				AvailableOutOfOffice outOfOffice = mExtCfg.getOutOfOfficeConfig();
				if(mSpinOutOfOfficeCallComing.getSelectedItemPosition() == 1){
					outOfOffice.incomingCalls.action = RedirectionAction.Forward;	
				}else{
					outOfOffice.incomingCalls.action = RedirectionAction.TransferToVoiceMail;
				}
				outOfOffice.incomingCalls.forwardingPhoneNumber = getEditText(R.id.edittext_callcoming_forward);
				
				outOfOffice.incomingCallNotify.sendEmail = isChecked(R.id.check_enableemail_callcoming);
				outOfOffice.incomingCallNotify.emailAddress = getEditText(R.id.edittext_email_callcoming);
			}
			break;
		case 3:{
				Busy busy = mExtCfg.getBusyConfig();
				// The exclusion numbers and forward target are saved even when the check box is
				// clear; the check box only decides whether those fields are enabled.
				busy.incomingCalls.sendCallsToVoiceMailExceptExcludedNumbers = isChecked(R.id.check_busy_sendallcallstovm);
				busy.incomingCalls.excludedPhoneNumber01 = getEditText(R.id.edittext_busy_exception1);
				busy.incomingCalls.excludedPhoneNumber02 = getEditText(R.id.edittext_busy_exception2);
				busy.incomingCalls.excludedPhoneNumber03 = getEditText(R.id.edittext_busy_exception3);
				busy.incomingCalls.forwardExcludedNumbersTo = getEditText(R.id.edittext_exceptioncallforwardto);
				
				busy.voiceMailNotify.sendEmail = isChecked(R.id.check_enableemail_vmreceived);
				busy.voiceMailNotify.emailAddress = getEditText(R.id.edittext_email_vmreceived);
			}
			break;
		case 4:{
				Unavailable unavailable = mExtCfg.getUnavailableConfig();
				unavailable.incomingCalls.sendCallsToVoiceMailExceptExcludedNumbers = isChecked(R.id.check_unavailable_sendallcallstovm);
				unavailable.incomingCalls.excludedPhoneNumber01 = getEditText(R.id.edittext_unavailable_exception1);
				unavailable.incomingCalls.excludedPhoneNumber02 = getEditText(R.id.edittext_unavailable_exception2);
				unavailable.incomingCalls.excludedPhoneNumber03 = getEditText(R.id.edittext_unavailable_exception3);
				unavailable.incomingCalls.forwardExcludedNumbersTo = getEditText(R.id.edittext_unavailable_exceptioncallforwardto);
				// Position 1 stores the Unavailable greeting and anything else NoAnswer, matching
				// the item order set in fillUnavailable.
				if(mSpinUnavailableVMGreeting.getSelectedItemPosition() == 1){
					unavailable.voiceMailGreeting = com.velvano.mobile.persistent.broadworks.bean.CommPilotExpress.VoiceMailGreeting.Unavailable;
				}else{
					unavailable.voiceMailGreeting = com.velvano.mobile.persistent.broadworks.bean.CommPilotExpress.VoiceMailGreeting.NoAnswer;
				}
			}
			break;
		}
			
	}

	/**
	 * Runs on the UI thread after the worker's sync. It rebuilds mExtCfg from the configuration
	 * manager, pushes each value into its widget, and sets each dependent field's enabled state
	 * from its activation flag.
	 */
	private void fillData() {
		// Assigned first because filling the profile spinner at the end of this method can fire
		// profileListener, which calls saveProfile on mExtCfg.
		mExtCfg = new BWExtConfiguration(
				(BWExtConfiguration) MobileApp.instance()
						.getConfigurationManager().getExtConfig());
		
		setChecked(R.id.setting_dnd, mExtCfg.isDndActived());
		setChecked(R.id.setting_dnd_ring, mExtCfg.isDndRingSplash());
		// Ring and number fields are enabled only while their feature is active, the same rule
		// onClick applies when a check box changes.
		setEnabled(R.id.setting_dnd_ring, mExtCfg.isDndActived());

		setChecked(R.id.setting_cfa, mExtCfg.isCfaActived());
		setChecked(R.id.setting_cfa_ring, mExtCfg.isCfaRingSplash());
		setEnabled(R.id.setting_cfa_ring, mExtCfg.isCfaActived());
		setEditText(R.id.setting_cfa_number, mExtCfg.getCfaFwdToNum());
		setEnabled(R.id.setting_cfa_number, mExtCfg.isCfaActived());
		
		// The panels are filled before the profile spinner gets its items, so any panel shown, or
		// saved when detached, already holds loaded values.
		fillNone();
		fillInOffice();
		fillOutOfOffice();
		fillBusy();
		fillUnavailable();
		setChecked(R.id.setting_wait, mExtCfg.isWaitActived());
		
		initSpinner(mSpinActivity, ActivityTable.getActivityTable(), 0);
		// The stored activity is used directly as a spinner position, so it must index
		// ActivityTable's list in the same order as mLayoutList.
		mSpinActivity.setSelection(mExtCfg.getActivity());

	}
	
	private void fillNone(){
		setChecked(R.id.setting_busy, mExtCfg.isBusyActived());
		setEditText(R.id.setting_busy_number, mExtCfg.getBusyFwdToNum());
		setEnabled(R.id.setting_busy_number, mExtCfg.isBusyActived());

		setChecked(R.id.setting_rna, mExtCfg.isRnaActived());
		setEditText(R.id.setting_rna_number, mExtCfg.getRnaFwdToNum());
		setEnabled(R.id.setting_rna_number, mExtCfg.isRnaActived());
		// Works because a position equals its ring count (see initNoneLayout).
		mSpinRnaNumRings.setSelection(mExtCfg.getRnaNumRings());
		setEnabled(R.id.setting_rna_rings, mExtCfg.isRnaActived());

		setChecked(R.id.setting_cnr, mExtCfg.isCnrActived());
		setEditText(R.id.setting_cnr_number, mExtCfg.getCnrFwdToNum());
		setEnabled(R.id.setting_cnr_number, mExtCfg.isCnrActived());
	}
	
	private void fillInOffice(){	
		AvailableInOffice inOffice = mExtCfg.getInOfficeConfig();
		
		setEditText(R.id.edittext_alsoringto, inOffice.additionalPhoneNumberToRing);
		
		initSpinner(mSpinInOfficeIfBusy, new Object[]{
				getString(R.string.usersetting_tovm),
				getString(R.string.usersetting_forwardto)
		}, 0);
		// Any action other than Forward is shown as position 0, voicemail.
		if(inOffice.busySetting.action == RedirectionAction.Forward){
			mSpinInOfficeIfBusy.setSelection(1);
		}else{
			mSpinInOfficeIfBusy.setSelection(0);
		}
		setEditText(R.id.edittext_ifbusy_forward, inOffice.busySetting.forwardingPhoneNumber);
		
		
		initSpinner(mSpinInOfficeIfNoAnswer, new Object[]{
				getString(R.string.usersetting_tovm),
				getString(R.string.usersetting_forwardto)
		}, 0);
		if(inOffice.noAnswerSetting.action == RedirectionAction.Forward){
			mSpinInOfficeIfNoAnswer.setSelection(1);
		}else{
			mSpinInOfficeIfNoAnswer.setSelection(0);
		}
		setEditText(R.id.edittext_ifnoanswer_forward, inOffice.noAnswerSetting.forwardingPhoneNumber);
		
		// Enabled states are set from the loaded actions here, without relying on
		// callHandlingListener to fire.
		setEnabled(R.id.edittext_ifbusy_forward, inOffice.busySetting.action == RedirectionAction.Forward);
		setEnabled(R.id.edittext_ifnoanswer_forward, inOffice.noAnswerSetting.action == RedirectionAction.Forward);
	}
	
	private void fillOutOfOffice(){
		AvailableOutOfOffice outOffice = mExtCfg.getOutOfOfficeConfig();
		
		initSpinner(mSpinOutOfOfficeCallComing, new Object[]{
					getString(R.string.usersetting_tovm),
					getString(R.string.usersetting_forwardto)
			}, 0);
		if(outOffice.incomingCalls.action == RedirectionAction.Forward){
			mSpinOutOfOfficeCallComing.setSelection(1);
		}else{
			mSpinOutOfOfficeCallComing.setSelection(0);
		}
		setEditText(R.id.edittext_callcoming_forward, outOffice.incomingCalls.forwardingPhoneNumber);
		
		setChecked(R.id.check_enableemail_callcoming, outOffice.incomingCallNotify.sendEmail);
		setEditText(R.id.edittext_email_callcoming, outOffice.incomingCallNotify.emailAddress);		
		
		// Reads the check box that was just set from incomingCallNotify.sendEmail, so setChecked
		// must stay before this isChecked.
		setEnabled(R.id.edittext_email_callcoming, mCheckOutOfOfficeEnableEmail.isChecked());
		setEnabled(R.id.edittext_callcoming_forward, outOffice.incomingCalls.action == RedirectionAction.Forward);
	}
	
	private void fillBusy(){
		Busy busy = mExtCfg.getBusyConfig();
		
		setChecked(R.id.check_busy_sendallcallstovm, busy.incomingCalls.sendCallsToVoiceMailExceptExcludedNumbers);		
		setEditText(R.id.edittext_busy_exception1, busy.incomingCalls.excludedPhoneNumber01);		
		setEditText(R.id.edittext_busy_exception2, busy.incomingCalls.excludedPhoneNumber02);
		setEditText(R.id.edittext_busy_exception3, busy.incomingCalls.excludedPhoneNumber03);
		setEditText(R.id.edittext_exceptioncallforwardto, busy.incomingCalls.forwardExcludedNumbersTo);
		setChecked(R.id.check_enableemail_vmreceived, busy.voiceMailNotify.sendEmail);		
		setEditText(R.id.edittext_email_vmreceived, busy.voiceMailNotify.emailAddress);
		
		// These reads depend on the setChecked calls above having already loaded both check boxes.
		setEnabled(R.id.edittext_busy_exception1, mCheckBusySendAllCalls.isChecked());
		setEnabled(R.id.edittext_busy_exception2, mCheckBusySendAllCalls.isChecked());
		setEnabled(R.id.edittext_busy_exception3, mCheckBusySendAllCalls.isChecked());
		setEnabled(R.id.edittext_exceptioncallforwardto, mCheckBusySendAllCalls.isChecked());
		setEnabled(R.id.edittext_email_vmreceived, mCheckBusyEnableEmail.isChecked());
	}
	
	private void fillUnavailable(){
		Unavailable unavailable = mExtCfg.getUnavailableConfig();
		setChecked(R.id.check_unavailable_sendallcallstovm, unavailable.incomingCalls.sendCallsToVoiceMailExceptExcludedNumbers);
		setEditText(R.id.edittext_unavailable_exception1, unavailable.incomingCalls.excludedPhoneNumber01);
		setEditText(R.id.edittext_unavailable_exception2, unavailable.incomingCalls.excludedPhoneNumber02);		
		setEditText(R.id.edittext_unavailable_exception3, unavailable.incomingCalls.excludedPhoneNumber03);
		setEditText(R.id.edittext_unavailable_exceptioncallforwardto, unavailable.incomingCalls.forwardExcludedNumbersTo);
		
		initSpinner(mSpinUnavailableVMGreeting, new Object[]{
				getString(R.string.usersetting_vmgreeting_noanswer),
				getString(R.string.usersetting_vmgreeting_unavailable)
		}, 0);
		// Any greeting other than Unavailable shows as position 0, NoAnswer.
		if(unavailable.voiceMailGreeting == VoiceMailGreeting.Unavailable){
			mSpinUnavailableVMGreeting.setSelection(1);
		}else{
			mSpinUnavailableVMGreeting.setSelection(0);
		}
		
		setEnabled(R.id.edittext_unavailable_exception1, mCheckUnavailableSendAllCalls.isChecked());
		setEnabled(R.id.edittext_unavailable_exception2, mCheckUnavailableSendAllCalls.isChecked());
		setEnabled(R.id.edittext_unavailable_exception3, mCheckUnavailableSendAllCalls.isChecked());
		setEnabled(R.id.edittext_unavailable_exceptioncallforwardto, mCheckUnavailableSendAllCalls.isChecked());
	}
	
	/**
	 * Shared by the three action spinners, which it tells apart by view id. Position 1 is forward,
	 * so only that position enables the forward-number field, and losing the selection disables
	 * it.
	 */
	private OnItemSelectedListener callHandlingListener = new OnItemSelectedListener(){

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if(arg0.getId() == R.id.spinner_busycallhandling){
				setEnabled(R.id.edittext_ifbusy_forward, arg2 == 1);
			}else if(arg0.getId() == R.id.spinner_noanswerhandling){
				setEnabled(R.id.edittext_ifnoanswer_forward, arg2 == 1);
			}else if(arg0.getId() == R.id.spinner_callcoming){
					setEnabled(R.id.edittext_callcoming_forward, arg2 == 1);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {			
			if(arg0.getId() == R.id.spinner_busycallhandling){
				setEnabled(R.id.edittext_ifbusy_forward, false);
			}else if(arg0.getId() == R.id.spinner_noanswerhandling){
				setEnabled(R.id.edittext_ifnoanswer_forward, false);
			}else if(arg0.getId() == R.id.spinner_callcoming){
				setEnabled(R.id.edittext_callcoming_forward, false);
			}	
		}
		
	};

	/**
	 * Apply and discard act on the whole screen; every other listed id is a check box whose state
	 * enables or disables the fields that depend on it. Ids not listed are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.apply:
			onApply();
			break;
		case R.id.setting_dnd:
			setEnabled(R.id.setting_dnd_ring, mCheckDnd.isChecked());
			break;
		case R.id.setting_cfa:
			setEnabled(R.id.setting_cfa_ring, mCheckCfa.isChecked());
			setEnabled(R.id.setting_cfa_number, mCheckCfa.isChecked());
			break;
		case R.id.setting_busy:
			setEnabled(R.id.setting_busy_number, mCheckBusy.isChecked());
			break;
		case R.id.setting_rna:
			setEnabled(R.id.setting_rna_number, mCheckRna.isChecked());
			setEnabled(R.id.setting_rna_rings, mCheckRna.isChecked());
			break;
		case R.id.setting_cnr:
			setEnabled(R.id.setting_cnr_number, mCheckCnr.isChecked());
			break;
		case R.id.check_enableemail_callcoming:
			setEnabled(R.id.edittext_email_callcoming, mCheckOutOfOfficeEnableEmail.isChecked());
			break;
		case R.id.check_busy_sendallcallstovm:
			setEnabled(R.id.edittext_busy_exception1, mCheckBusySendAllCalls.isChecked());
			setEnabled(R.id.edittext_busy_exception2, mCheckBusySendAllCalls.isChecked());
			setEnabled(R.id.edittext_busy_exception3, mCheckBusySendAllCalls.isChecked());
			setEnabled(R.id.edittext_exceptioncallforwardto, mCheckBusySendAllCalls.isChecked());
			break;
		case R.id.check_enableemail_vmreceived:
			setEnabled(R.id.edittext_email_vmreceived, mCheckBusyEnableEmail.isChecked());
			break;
		case R.id.check_unavailable_sendallcallstovm:
			setEnabled(R.id.edittext_unavailable_exception1, mCheckUnavailableSendAllCalls.isChecked());
			setEnabled(R.id.edittext_unavailable_exception2, mCheckUnavailableSendAllCalls.isChecked());
			setEnabled(R.id.edittext_unavailable_exception3, mCheckUnavailableSendAllCalls.isChecked());
			setEnabled(R.id.edittext_unavailable_exceptioncallforwardto, mCheckUnavailableSendAllCalls.isChecked());
			break;
		case R.id.discard:
			finish();
			break;
		}
	}

	/**
	 * Order: top-level settings, then the visible profile through saveProfile, then verification.
	 * Hidden profiles were already written when their panels were detached.
	 */
	public void onApply() {
		mExtCfg.setDndConfig(mCheckDnd.isChecked(),
				isChecked(R.id.setting_dnd_ring));
		mExtCfg.setCfaConfig(mCheckCfa.isChecked(),
				getEditText(R.id.setting_cfa_number),
				isChecked(R.id.setting_cfa_ring));
		
		mExtCfg.setActivity(mSpinActivity.getSelectedItemPosition());
		mExtCfg.setWaitConfig(isChecked(R.id.setting_wait));
		
		// Only the panel at the current position is attached, so this is the one profile whose
		// edits are not yet in mExtCfg.
		saveProfile(mSpinActivity.getSelectedItemPosition());
		
		// A positive result is an error code and stops the save; zero or less lets it proceed.
		int rst = DataVerify.VerifyBWUserSetting(mExtCfg);
		// On error the screen stays open, with mExtCfg already changed but nothing saved, so the
		// user can correct the field and apply again.
		if (rst > 0) {
			Toast.makeText(this, getResourceID(rst), Toast.LENGTH_SHORT)
					.show();
		} else {
			// The extension configuration is saved before the local settings, and both are saved
			// only when verification passes.
			MobileApp.instance().getConfigurationManager()
					.saveExtConfig(mExtCfg);
			Settings settings = MobileApp.instance().getSettings();
			settings.setShowBackground(mCheckBackground.isChecked());
			settings.setBoolValue("CallScreenOn", mCheckCallScreenOn.isChecked());
			MobileApp.instance().getSettingManager().save(settings);
			finish();
		}
	}

	// maps a DataVerify result code to its error message
	private int getResourceID(int rst) {
		// Codes group by tens: 1 is always-forward, and tens digit n covers the profile at spinner
		// position n-1. For example, 22 is the in-office busy rule and 41 the busy profile's
		// forwarding.
		switch (rst) {
		case 1:
			return R.string.err_setting_cfa;
		case 11:
			return R.string.err_setting_none_busy;
		case 12:
			return R.string.err_setting_none_noanswer;
		case 13:
			return R.string.err_setting_none_unreachable;
		case 21:
			return R.string.err_setting_inoffice_alsoring;
		case 22:
			return R.string.err_setting_inoffice_busy;
		case 23:
			return R.string.err_setting_inoffice_noanswer;
		case 31:
			return R.string.err_setting_outoffice_forward;
		case 32:
			return R.string.err_setting_outoffice_email;
		case 41:
			return R.string.err_setting_busy_forward;
		case 43:
			return R.string.err_setting_busy_email;
		case 51:
			return R.string.err_setting_unavailable_forward;
		default:
			break;
		}
		// Codes without a message give 0.
		return 0;
	}
}
