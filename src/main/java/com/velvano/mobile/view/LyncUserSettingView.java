/*
 * Shows and edits the user's call-routing settings, plus two display check boxes, on one Android
 * screen. onStart either runs syncExtensionConfig on a worker thread or, after the contact picker,
 * re-reads the configuration at once. Either way fillData builds the forward, simultaneous-ring
 * and unanswered-call spinner lists from the current Routing and checks the saved mode's radio
 * button. Selections set mDataChanged. Typed numbers are written into the Routing, and all three
 * lists are rebuilt. onApply always saves the check boxes. It saves routing only when something
 * changed, turning spinner labels back into type and target values.
 */
package com.velvano.mobile.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.manager.ADirectoryManager;
import com.velvano.mobile.persistent.mobility.bean.LyncUserConfiguration;
import com.velvano.mobile.persistent.mobility.bean.LyncUserConfiguration.Routing;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.bean.IMsgHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LyncUserSettingView extends SettingView implements IMsgHandler {

	private RadioButton _forwardTurnOff;
	private RadioButton _forwardTo;

	private RadioButton _simRing;

	private Spinner _cfwToSpinner;
	private Spinner _cfwRnaSpinner;
	private Spinner _cfwRnaWaitSpinner;
	private Spinner _simRingSpinner;
	private Spinner _cfwInWorkHourSpinner;


	private View unAnsView;
	private TextView _txtCallsWillFwdTo;

	/**
	 * Last accepted position of each target spinner. A cancelled New Number dialog, or empty or
	 * rejected input, restores it; each set*SpinnerItems call resets it to its initial selection.
	 */
	private int lastFWDSelectIndex;
	private int lastRNASelectIndex;
	private int lastSIMSelectIndex;
	/**
	 * Own extension's work number, read in onCreate and shown in the "Calls will ring you at work"
	 * label.
	 */
	private String _strWorkNum = "";
	/**
	 * Parsed from Routing in setDefaultDataSelection, falling back to 0 when unparsable. A count
	 * above zero adds "My Delegates" or "My Team-Call Group" to the lists.
	 */
	private int _delegateCount = 0;
	private int _teamCount = 0;

	/**
	 * Copies of the exact items given to each spinner, so a selected position can be mapped back
	 * to its label.
	 */
	private CharSequence[] _cfwToSpinnerArray;
	private CharSequence[] _rnaSpinnerArray;
	private CharSequence[] _simSpinnerArray;

	/**
	 * Ring-wait choices in seconds, compared as strings with the saved RnaWait; an unknown value
	 * selects index 3, "20".
	 */
	private CharSequence[] ringItems = { "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60" };
	/**
	 * Position 1 maps to fwdInWorkHour true both when loading and when saving.
	 */
	private CharSequence[] cfwInWorkHourItems = { "All the time", "During work hours" };
	private ProgressDialog _progressDialog;
	
	private ADirectoryManager mDirectoryManager;

	private CheckBox mCheckBackground;
	private CheckBox mCheckCallScreenOn;

	private LyncUserConfiguration mUserConfiguration;
	/**
	 * Created empty by each fillData call. It gets a routing only in updateUserSettingsObj and is
	 * the object passed to saveExtConfig.
	 */
	private LyncUserConfiguration mNewUserConfiguration;

	/**
	 * mNeedSyncData is cleared just before the contact picker is launched, so the next onStart
	 * re-reads the configuration instead of syncing again.
	 */
	private boolean mDataChanged = false;
	private boolean mNeedSyncData = true;

	/**
	 * Case 13 is the code the sync thread sends once syncExtensionConfig returns; it runs on the
	 * main thread, where views may be touched.
	 */
	private Handler _msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// extension configuration sync completed
			case 13:
				// The lists are filled before the dialog is dismissed, so the loading dialog stays
				// up until the screen holds data.
				fillData();
				if (_progressDialog != null) {
					_progressDialog.dismiss();
					_progressDialog = null;
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.setting_lyncuser);

		setTitle(R.string.setting_view_user_title);
		mDirectoryManager = MobileApp.instance().getDirectoryManager();

		// loading dialog
		String title = getString(R.string.settings_loading_config);

		if (null == _progressDialog) {
			_progressDialog = ProgressDialog.show(this, "", title, true);
		}

		// init controls
		_forwardTurnOff = (RadioButton) findViewById(R.id.settings_fw_turn_off_radiobutton);
		_forwardTo = (RadioButton) findViewById(R.id.settings_fw_my_calls_to_radiobutton);
		_simRing = (RadioButton) findViewById(R.id.settings_sim_ring_radiobutton);

		_cfwToSpinner = (Spinner) findViewById(R.id.settings_fw_my_calls_to_spinner);
		_simRingSpinner = (Spinner) findViewById(R.id.settings_sim_ring_spinner);
		_txtCallsWillFwdTo = (TextView) findViewById(R.id.settings_fw_callswill_label);

		unAnsView = (View) findViewById(R.id.settings_unanswered_calls_layout);
		_cfwRnaSpinner = (Spinner) findViewById(R.id.settings_fw_unanswered_calls_to_spinner);
		_cfwRnaWaitSpinner = (Spinner) findViewById(R.id.settings_ring_seconds_spinner);
		_cfwInWorkHourSpinner = (Spinner) findViewById(R.id.settings_fw_these_type_to_spinner);

		setThisOnClickListener(R.id.us_save);
		setThisOnClickListener(R.id.us_discard);

		/*
		 * forward mode, radio button
		 */
		setThisOnClickListener(R.id.settings_fw_turn_off_radiobutton);
		setThisOnClickListener(R.id.settings_fw_my_calls_to_radiobutton);
		setThisOnClickListener(R.id.settings_sim_ring_radiobutton);

		mCheckBackground = (CheckBox) findViewById(R.id.setting_show_background);
		// Both check boxes are set only here, from app settings, and are not refreshed by onStart.
		mCheckBackground.setChecked(MobileApp.instance().getSettings().isShowBackground());
		mCheckCallScreenOn = (CheckBox) findViewById(R.id.setting_call_screen_on);
		mCheckCallScreenOn.setChecked(MobileApp.instance().getSettings().getBoolValue("CallScreenOn"));

		_strWorkNum = MobileApp.instance().myExt().getWork();
	}

	@Override
	protected void onStart() {

		super.onStart();
		// False only after "From Contacts" was chosen. It is set back to true here so any later
		// start syncs again.
		if (!mNeedSyncData) {
			mNeedSyncData = true;
			fillData();
		} else {
			// The sync runs off the main thread, and the screen is filled only when message 13
			// arrives in the handler.
			new Thread("LOAD_EXT_CONFIG") {
				public void run() {
					MobileApp.instance().getConfigurationManager().syncExtensionConfig();

					MobileApp.instance().getMsgMonitor().sendMessage(13, null, 0, 0);
				}
			}.start();
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {

		// While the loading dialog is still showing, the activity stays registered with the
		// message monitor across a pause.
		if (_progressDialog == null) {
			AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
		}
		super.onPause();
	}

	public Handler getMsgHandler() {
		return _msgHandler;
	}
	
	protected void fillData(){
		// Each call replaces both configurations. Routing edits made before this call are lost
		// unless already saved.
		mUserConfiguration = (LyncUserConfiguration)MobileApp.instance().getConfigurationManager().getExtConfig();
		mNewUserConfiguration = new LyncUserConfiguration();
		setDefaultDataSelection();
	}

	/**
	 * Off mode disables both target spinners and shows the unanswered-call section, where the
	 * target and ring wait still apply.
	 */
	private void OnTurnOffSelected() {
		_cfwToSpinner.setEnabled(false);
		_simRingSpinner.setEnabled(false);

		_txtCallsWillFwdTo.setText("Calls will ring you at work " + _strWorkNum);
		unAnsView.setVisibility(View.VISIBLE);
	}

	/**
	 * The label uses the forward spinner's current item. Unanswered-call options are hidden
	 * because forwarding is direct.
	 */
	private void OnFwCallsToSelected() {
		_cfwToSpinner.setEnabled(true);
		_simRingSpinner.setEnabled(false);

		String _strCallsWillFwdTo = _cfwToSpinner.getSelectedItem().toString();
		_txtCallsWillFwdTo.setText("Calls will be forwarded directly to  " + _strCallsWillFwdTo);
		unAnsView.setVisibility(View.GONE);
	}

	/**
	 * "None" appears only when the ring list would otherwise hold just "New Number". In that case
	 * the label names the work number alone.
	 */
	private void OnSIMRingSelected() {
		_cfwToSpinner.setEnabled(false);
		_simRingSpinner.setEnabled(true);

		String _strSimRingTo = _simRingSpinner.getSelectedItem().toString();

		if (_strSimRingTo.equals("None")) {
			_txtCallsWillFwdTo.setText("Calls will ring you at work " + _strWorkNum);
		} else {
			_txtCallsWillFwdTo.setText("Calls will ring you at work " + _strWorkNum + " and also ring " + _strSimRingTo);
		}

		unAnsView.setVisibility(View.VISIBLE);
	}

	/**
	 * The counts are parsed first because setCFWData and setSimRingData read them. A mode other
	 * than OFF, FWD or SIM leaves every radio button unchecked and the label unset.
	 */
	private void setDefaultDataSelection() {
		Routing _routing = mUserConfiguration.getRouting();

		try {
			_delegateCount = Integer.parseInt(_routing.getDelegateCount());
		} catch (NumberFormatException ex) {
			_delegateCount = 0;
		}

		try {
			_teamCount = Integer.parseInt(_routing.getTeamCount());
		} catch (NumberFormatException ex) {
			_teamCount = 0;
		}

		setCFWData();
		setSimRingData();
		setRNAData();
		setFwdTheseTypeToData();
		setRnaWaitData();

		String mode = _routing.getMode();
		if ("OFF".equalsIgnoreCase(mode)) {
			_forwardTurnOff.setChecked(true);
			OnTurnOffSelected();
		} else if ("FWD".equalsIgnoreCase(mode)) {
			_forwardTo.setChecked(true);
			OnFwCallsToSelected();
		} else if ("SIM".equalsIgnoreCase(mode)) {
			_simRing.setChecked(true);
			OnSIMRingSelected();
		}
	}

	/**
	 * Builds the forward list in a fixed order: voicemail, labelled numbers, last phone and last
	 * contact as raw text, the two action entries, then delegates. The saved target is appended
	 * when not already present. For example, with voicemail on, one mobile and target "5550100"
	 * the list is Voicemail, Mobile …, New Number, From Contacts, 5550100. FwdType "Phone" then
	 * selects index 4, and an unmatched target selects 0.
	 */
	private void setCFWData() {
		Routing _routing = mUserConfiguration.getRouting();
		List<String> _cfwSpinnerList = new ArrayList<String>();

		if (_routing.getIsVoicemailEnabled()) {
			_cfwSpinnerList.add("Voicemail");
		}

		if (notEmpty(_routing.getMobile())) {
			_cfwSpinnerList.add("Mobile " + _routing.getMobile());
		}

		if (notEmpty(_routing.getHome())) {
			_cfwSpinnerList.add("Home " + _routing.getHome());
		}

		if (notEmpty(_routing.getOther())) {
			_cfwSpinnerList.add("Other " + _routing.getOther());
		}

		if (notEmpty(_routing.getLastPhone())) {
			_cfwSpinnerList.add(_routing.getLastPhone());
		}

		if (notEmpty(_routing.getLastContact())) {
			_cfwSpinnerList.add(_routing.getLastContact());
		}

		_cfwSpinnerList.add("New Number");
		_cfwSpinnerList.add("From Contacts");

		if (_delegateCount > 0)
			_cfwSpinnerList.add("My Delegates");

		// Adding the saved target lets it be shown selected even when it is none of the listed
		// entries.
		if (!_cfwSpinnerList.contains(_routing.getFwdTarget()) && notEmpty(_routing.getFwdTarget())) {
			_cfwSpinnerList.add(_routing.getFwdTarget());
		}

		if (_cfwSpinnerList.size() == 1) {
			_cfwSpinnerList.add(0, "None");
		}

		_cfwToSpinnerArray = (CharSequence[]) _cfwSpinnerList.toArray(new CharSequence[_cfwSpinnerList.size()]);

		if (_cfwToSpinnerArray != null && _cfwToSpinnerArray.length > 0) {

			int cfwSelection;

			if (_routing.getFwdType().equals("VM")) {
				cfwSelection = _cfwSpinnerList.indexOf("Voicemail");
			} else if (_routing.getFwdType().equals("Delegate")) {
				cfwSelection = _cfwSpinnerList.indexOf("My Delegates");
			} else

			{
				if (_cfwSpinnerList.indexOf(_routing.getFwdTarget()) == -1) {
					cfwSelection = 0;
				} else {
					cfwSelection = _cfwSpinnerList.indexOf(_routing.getFwdTarget());
				}
			}

			setCFWToSpinnerItems(_cfwToSpinnerArray, cfwSelection);
		}
	}

	/**
	 * The ring list adds Work and team entries but has no Voicemail or "From Contacts". A saved
	 * SimTarget absent from the list is appended, so it can be selected.
	 */
	private void setSimRingData() {
		Routing _routing = mUserConfiguration.getRouting();
		List<String> _simSpinnerList = new ArrayList<String>();

		if (notEmpty(_routing.getMobile())) {
			_simSpinnerList.add("Mobile " + _routing.getMobile());
		}

		if (notEmpty(_routing.getHome())) {
			_simSpinnerList.add("Home " + _routing.getHome());
		}

		if (notEmpty(_routing.getWork())) {
			_simSpinnerList.add("Work " + _routing.getWork());
		}

		if (notEmpty(_routing.getOther())) {
			_simSpinnerList.add("Other " + _routing.getOther());
		}

		if (notEmpty(_routing.getLastPhone())) {
			_simSpinnerList.add(_routing.getLastPhone());
		}

		_simSpinnerList.add("New Number");

		if (_delegateCount > 0) {
			_simSpinnerList.add("My Delegates");
		}

		if (_teamCount > 0) {
			_simSpinnerList.add("My Team-Call Group");
		}

		if (notEmpty(_routing.getSimTarget()) && !_simSpinnerList.contains(_routing.getSimTarget())) {
			_simSpinnerList.add(_routing.getSimTarget());
		}

		if (_simSpinnerList.size() == 1) {
			_simSpinnerList.add(0, "None");
		}
		_simSpinnerArray = (CharSequence[]) _simSpinnerList.toArray(new CharSequence[_simSpinnerList.size()]);
		if (_simSpinnerArray != null && _simSpinnerArray.length > 0) {

			int simSselection;

			// Team and Delegate types select their fixed entries. Any other type looks up
			// SimTarget, falling back to position 0.
			if (_routing.getSimType().equals("Team")) {
				simSselection = _simSpinnerList.indexOf("My Team-Call Group");
			} else if (_routing.getSimType().equals("Delegate")) {
				simSselection = _simSpinnerList.indexOf("My Delegates");
			} else

			{
				if (_simSpinnerList.indexOf(_routing.getSimTarget()) == -1) {
					simSselection = 0;
				} else {
					simSselection = _simSpinnerList.indexOf(_routing.getSimTarget());
				}
			}

			setSimRingSpinnerItems(_simSpinnerArray, simSselection);
		}
	}

	/**
	 * The unanswered-call list starts with Work, and it reuses FwdTarget as its saved target.
	 * Forward mode and unanswered calls therefore share one stored target.
	 */
	private void setRNAData() {
		Routing _routing = mUserConfiguration.getRouting();

		List<String> _rnaSpinnerList = new ArrayList<String>();

		if (notEmpty(_routing.getWork())) {
			_rnaSpinnerList.add("Work " + _routing.getWork());
		}

		if (notEmpty(_routing.getMobile())) {
			_rnaSpinnerList.add("Mobile " + _routing.getMobile());
		}

		if (notEmpty(_routing.getHome())) {
			_rnaSpinnerList.add("Home " + _routing.getHome());
		}

		if (notEmpty(_routing.getOther())) {
			_rnaSpinnerList.add("Other " + _routing.getOther());
		}

		if (notEmpty(_routing.getLastPhone())) {
			_rnaSpinnerList.add(_routing.getLastPhone());
		}

		if (_routing.getIsVoicemailEnabled()) {
			_rnaSpinnerList.add("Voicemail");
		}

		if (notEmpty(_routing.getLastContact())) {
			_rnaSpinnerList.add(_routing.getLastContact());
		}

		_rnaSpinnerList.add("New Number");
		_rnaSpinnerList.add("From Contacts");

		if (!_rnaSpinnerList.contains(_routing.getFwdTarget()) && notEmpty(_routing.getFwdTarget())) {
			_rnaSpinnerList.add(_routing.getFwdTarget());
		}

		if (_rnaSpinnerList.size() == 1) {
			_rnaSpinnerList.add(0, "None");
		}
		_rnaSpinnerArray = (CharSequence[]) _rnaSpinnerList.toArray(new CharSequence[_rnaSpinnerList.size()]);
		if (_rnaSpinnerArray != null && _rnaSpinnerArray.length > 0) {

			int rnaSelection;

			// Only type "VM" selects Voicemail. Every other type selects the entry equal to
			// FwdTarget, or position 0.
			if (_routing.getRnaType().equals("VM")) {
				rnaSelection = _rnaSpinnerList.indexOf("Voicemail");
			} else {
				if (_rnaSpinnerList.indexOf(_routing.getFwdTarget()) == -1) {
					rnaSelection = 0;
				} else {
					rnaSelection = _rnaSpinnerList.indexOf(_routing.getFwdTarget());
				}
			}

			setRnaSpinnerItems(_rnaSpinnerArray, rnaSelection);
		}

	}

	private void setRnaWaitData() {

		Routing _routing = mUserConfiguration.getRouting();

		String rnaWait = _routing.getRnaWait();

		// indexOf compares the saved string with each item. For example, "25" gives 4, while null
		// or "7" gives -1, and -1 becomes the default.
		List<CharSequence> ringList = Arrays.asList(ringItems);
		int selection = ringList.indexOf(rnaWait);

		if (selection == -1) {
			selection = 3;
		}

		initSpinner(_cfwRnaWaitSpinner, ringItems, selection, new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long arg3) {
				mDataChanged = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private void setFwdTheseTypeToData() {

		int selection = 0;

		Routing _routing = mUserConfiguration.getRouting();

		// True selects index 1, "During work hours"; false keeps 0, "All the time".
		boolean fwdInWorkHour = _routing.getFwdInWorkHour();

		if (fwdInWorkHour)
			selection = 1;

		initSpinner(_cfwInWorkHourSpinner, cfwInWorkHourItems, selection, new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long arg3) {
				mDataChanged = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Installs the items and listener, then records the initial selection as the last accepted
	 * one.
	 */
	private void setCFWToSpinnerItems(CharSequence[] cfwToItems, int selection) {
		Utils.i("setCFWToSpinnerItems selection:" + selection);
		initSpinner(_cfwToSpinner, cfwToItems, selection, new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long arg3) {
				OnFwMyCallsToSpinnerSelected();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		lastFWDSelectIndex = selection;
	}

	private void setSimRingSpinnerItems(CharSequence[] simRingItems, int selection) {
		Utils.i("setSimRingSpinnerItems selection:" + selection);
		initSpinner(_simRingSpinner, simRingItems, selection, new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long arg3) {
				OnSimRingSpinnerSelected();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		lastSIMSelectIndex = selection;
	}

	private void setRnaSpinnerItems(CharSequence[] cfwToItems, int selection) {
		Utils.i("RNA Spinner Items selection:" + selection);

		initSpinner(_cfwRnaSpinner, cfwToItems, selection, new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long arg3) {
				OnRnaSpinnerSelected();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		lastRNASelectIndex = selection;
	}

	/**
	 * The three radio buttons update the label and spinner states and mark the data changed.
	 * Discard closes the screen without saving, including the check boxes.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_fw_turn_off_radiobutton:
			OnTurnOffSelected();
			mDataChanged = true;
			break;
		case R.id.settings_fw_my_calls_to_radiobutton:
			OnFwCallsToSelected();
			mDataChanged = true;
			break;
		case R.id.settings_sim_ring_radiobutton:
			OnSIMRingSelected();
			mDataChanged = true;
			break;
		case R.id.us_save:
			onApply();
			break;
		case R.id.us_discard:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * "New Number" asks for a number: OK passes it to setCallsWillFwdToText, and Cancel restores
	 * the last accepted position. "From Contacts" opens the picker with mode "FWD". Any other item
	 * becomes the accepted choice and refreshes the label.
	 */
	private void OnFwMyCallsToSpinnerSelected() {
		if (_cfwToSpinnerArray.length < _cfwToSpinner.getSelectedItemPosition()) {
			//invalid position,error.
			return;
		}
		String selectedItem = _cfwToSpinnerArray[_cfwToSpinner.getSelectedItemPosition()].toString();
		if ("New Number".equalsIgnoreCase(selectedItem)) {
			final EditText input = new EditText(this);
			new AlertDialog.Builder(this).setTitle("New Number").setMessage("Phone Number:").setView(input).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Editable value = input.getText();
					setCallsWillFwdToText(value.toString());
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					_cfwToSpinner.setSelection(lastFWDSelectIndex);
					dialog.dismiss();
				}
			}).show();
		} else if ("From Contacts".equalsIgnoreCase(selectedItem)) {
			Intent intent = new Intent();
			intent.setClass(this, ForwardCallView.class);
			// NO_HISTORY keeps the picker out of the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("forwardMode", "FWD");
			// Cleared before launch, so returning here re-reads the configuration rather than
			// syncing again.
			mNeedSyncData = false;
			startActivityIfNeeded(intent, 0);
		} else {
			OnFwCallsToSelected();
			lastFWDSelectIndex = _cfwToSpinner.getSelectedItemPosition();
			mDataChanged = true;
		}
	}

	/**
	 * The ring spinner has no contact picker. Every item except "New Number" is accepted at once
	 * and updates the label.
	 */
	private void OnSimRingSpinnerSelected() {
		if (_simSpinnerArray.length < _simRingSpinner.getSelectedItemPosition()) {
			//invalid position,error.
			return;
		}
		String selectedItem = _simRingSpinner.getSelectedItem().toString();
		if (!"New Number".equalsIgnoreCase(selectedItem)) {
			OnSIMRingSelected();
			mDataChanged = true;
			return;
		}
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this).setTitle("New Number").setMessage("Phone Number:").setView(input).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText();
				setSimRingToText(value.toString());
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				_simRingSpinner.setSelection(lastSIMSelectIndex);
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Same flow as the forward spinner, but the dialog also takes a sign-in address and the picker
	 * gets mode "OFF". An accepted item changes no label, since the label describes only the mode.
	 */
	private void OnRnaSpinnerSelected() {
		if (_rnaSpinnerArray.length < _cfwRnaSpinner.getSelectedItemPosition()) {
			// invalid position,error.
			return;
		}

		String selectedItem = _rnaSpinnerArray[_cfwRnaSpinner.getSelectedItemPosition()].toString();
		if ("New Number".equalsIgnoreCase(selectedItem)) {
			final EditText input = new EditText(this);
			new AlertDialog.Builder(this).setTitle("New Number or Contact").setMessage("Phone Number/Sign in Address:").setView(input).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Editable value = input.getText();
					setRnaSpinnerText(value.toString());
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					_cfwRnaSpinner.setSelection(lastRNASelectIndex);
					dialog.dismiss();
				}
			}).show();
		} else if ("From Contacts".equalsIgnoreCase(selectedItem)) {
			Intent intent = new Intent();
			intent.setClass(this, ForwardCallView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("forwardMode", "OFF");
			mNeedSyncData = false;
			startActivityIfNeeded(intent, 0);
		} else {
			lastRNASelectIndex = _cfwRnaSpinner.getSelectedItemPosition();
			mDataChanged = true;
		}
	}

	/**
	 * Text containing "@" is treated as a sign-in address. It gets a "sip:" prefix when none is
	 * present; for example "name@domain" becomes "sip:name@domain". It is then looked up in the
	 * directory: an unknown address shows an error and reverts, and a known one is stored as last
	 * contact in its canonical form. Any other text is stored as last phone.
	 */
	private final void setCallsWillFwdToText(String strText) {
		Routing _routing = mUserConfiguration.getRouting();
		if (notEmpty(strText)) {
			if (strText.indexOf("@") != -1) {
				if (strText.indexOf("sip:") == -1) {
					strText = "sip:" + strText.trim();
				}
				// 1. Check if is valid sign in address
				Extension ext = mDirectoryManager.getExtensionByAddress(strText);

				if (null == ext) {
					displayAlert("Error", "Invalid Sign in Address!", "OK");
					_cfwToSpinner.setSelection(lastFWDSelectIndex);
					return;
				} else {
					strText = ext.getAddress();
					_routing.setLastContact(strText);
				}
			} else {
				_routing.setLastPhone(strText);
			}

			_routing.setFwdTarget(strText);
			// All three lists are rebuilt because last phone and last contact appear in each, as
			// raw text. This lets indexOf below find the typed value; the rebuild also resets
			// every spinner to its saved target.
			setCFWData();
			setSimRingData();
			setRNAData();

			_cfwToSpinner.setSelection(Arrays.asList(_cfwToSpinnerArray).indexOf(strText));

			OnFwCallsToSelected();

			mDataChanged = true;
		} else {
			_cfwToSpinner.setSelection(lastFWDSelectIndex);
		}
	}

	/**
	 * Ring targets are always stored as a phone number, with no address check. The number also
	 * becomes last phone, so it shows up in all three lists after the rebuild.
	 */
	private final void setSimRingToText(String strText) {
		Routing _routing = mUserConfiguration.getRouting();
		if (notEmpty(strText)) {
			_routing.setLastPhone(strText);
			_routing.setSimTarget(strText);
			setCFWData();
			setSimRingData();
			setRNAData();

			_simRingSpinner.setSelection(Arrays.asList(_simSpinnerArray).indexOf(strText));
			OnSIMRingSelected();
			mDataChanged = true;
		} else {
			_simRingSpinner.setSelection(lastSIMSelectIndex);
		}
	}

	/**
	 * Mirrors setCallsWillFwdToText but writes FwdTarget for the unanswered-call spinner, the same
	 * field forward mode uses.
	 */
	private final void setRnaSpinnerText(String strText) {
		Routing _routing = mUserConfiguration.getRouting();

		if (notEmpty(strText)) {

			if (strText.indexOf("@") != -1) {
				if (strText.indexOf("sip:") == -1) {
					strText = "sip:" + strText.trim();
				}

				// 1. Check if is valid sign in address
				Extension ext = mDirectoryManager.getExtensionByAddress(strText);
				if (null == ext) {
					displayAlert("Error", "Invalid Sign in Address!", "OK");
					_cfwRnaSpinner.setSelection(lastRNASelectIndex);
					return;
				} else {
					strText = ext.getAddress();
					_routing.setLastContact(strText);
				}
			} else {
				_routing.setLastPhone(strText);
			}

			_routing.setFwdTarget(strText);
			setCFWData();
			setSimRingData();
			setRNAData();

			_cfwRnaSpinner.setSelection(Arrays.asList(_rnaSpinnerArray).indexOf(strText));
			mDataChanged = true;
		} else {
			_cfwRnaSpinner.setSelection(lastRNASelectIndex);
		}
	}

	/**
	 * Display settings are saved on every apply. The routing is saved only when a routing control
	 * changed.
	 */
	private void onApply() {
		Settings settings = MobileApp.instance().getSettings();
		settings.setShowBackground(mCheckBackground.isChecked());
		settings.setBoolValue("CallScreenOn", mCheckCallScreenOn.isChecked());
		MobileApp.instance().getSettingManager().save(settings);
		
		if(mDataChanged){
			updateUserSettingsObj();
			MobileApp.instance().getConfigurationManager().saveExtConfig(mNewUserConfiguration);
		}
		finish();
	}

	/**
	 * The checked radio button decides which spinners are read. Their labels become target and
	 * type values on the loaded Routing, which is then attached to the new configuration. For
	 * example, Off mode with "Mobile 5550100" sets target "5550100" and type "Phone". With
	 * Voicemail, the type is "VM" and the earlier target stays.
	 */
	private void updateUserSettingsObj() {

		Routing _routing = mUserConfiguration.getRouting();

		// fwdhour type
		boolean fwdInWorkHour = false;

		fwdInWorkHour = _cfwInWorkHourSpinner.getSelectedItemPosition() == 1;

		if (_forwardTurnOff.isChecked()) {

			String rnaWait = _cfwRnaWaitSpinner.getSelectedItem().toString();

			String fwdTarget = getValueFromDisplay(_cfwRnaSpinner.getSelectedItem().toString());
			String rnaType = getRnaTypeFromDisplay(_cfwRnaSpinner.getSelectedItem().toString());

			_routing.setMode("OFF");
			// The target is replaced only for Phone or Contact types. VM, Team and Disconnect keep
			// the previously stored target.
			if ("Phone".equalsIgnoreCase(rnaType) || "Contact".equalsIgnoreCase(rnaType)) {
				_routing.setFwdTarget(fwdTarget);
			}

			_routing.setRnaType(rnaType);

			_routing.setRnaWait(rnaWait);
			_routing.setFwdInWorkHour(fwdInWorkHour);

		} else if (_forwardTo.isChecked()) {
			String fwdTarget = getValueFromDisplay(_cfwToSpinner.getSelectedItem().toString());
			String fwdType = getFwdTypeFromDisplay( _cfwToSpinner.getSelectedItem().toString());
			_routing.setMode("FWD");
			if ("Phone".equalsIgnoreCase(fwdType) || "Contact".equalsIgnoreCase(fwdType)) {
				_routing.setFwdTarget(fwdTarget);
			}
			_routing.setFwdType(fwdType);
			_routing.setFwdInWorkHour(fwdInWorkHour);
		} else if (_simRing.isChecked()) {
			String rnaWait = _cfwRnaWaitSpinner.getSelectedItem().toString();

			String fwdTarget = getValueFromDisplay(_cfwRnaSpinner.getSelectedItem().toString());
			String rnaType = getRnaTypeFromDisplay(_cfwRnaSpinner.getSelectedItem().toString());

			String simTarget = getSimValueFromDisplay(_simRingSpinner.getSelectedItem().toString());
			String simType = getSimTypeFromDisplay(_simRingSpinner.getSelectedItem().toString());

			_routing.setMode("SIM");
			if ("Phone".equalsIgnoreCase(rnaType) || "Contact".equalsIgnoreCase(rnaType)) {
				_routing.setFwdTarget(fwdTarget);
			}
			_routing.setRnaType(rnaType);
			_routing.setRnaWait(rnaWait);
			// The ring target is written only for type Phone. Delegate or Team keep the earlier
			// SimTarget while changing SimType.
			if ("Phone".equalsIgnoreCase(simType)) {
				_routing.setSimTarget(simTarget);
			}
			_routing.setSimType(simType);
			_routing.setFwdInWorkHour(fwdInWorkHour);
		}
		mNewUserConfiguration.setRouting(_routing);
	}

	/**
	 * Strips a label and its space by fixed length: "Home " and "Work " are 5, "Other " and "Phone
	 * " 6, "Mobile " 7. So "Home 5550100" becomes "5550100". Delegate and team entries map to
	 * keywords, and raw entries are returned unchanged.
	 */
	private String getValueFromDisplay(String string) {
		if (string.startsWith("Home"))
			return string.substring(5);
		else

		if (string.startsWith("Work"))
			return string.substring(5);
		else
		if (string.startsWith("Other"))
			return string.substring(6);
		else
		if (string.startsWith("Phone"))
			return string.substring(6);
		else
		if (string.startsWith("Mobile"))
			return string.substring(7);
		if ("My Delegates".equalsIgnoreCase(string)) {
			return "Delegate";
		} else if ("My Team-Call Group".equalsIgnoreCase(string)) {
			return "Team";
		}

		return string;
	}

	/**
	 * Same prefix stripping as getValueFromDisplay, but delegate and team entries give an empty
	 * string.
	 */
	private String getSimValueFromDisplay(String string) {
		if (string.startsWith("Home"))
			return string.substring(5);
		if (string.startsWith("Work"))
			return string.substring(5);
		if (string.startsWith("Other"))
			return string.substring(6);
		if (string.startsWith("Phone"))
			return string.substring(6);
		if (string.startsWith("Mobile"))
			return string.substring(7);
		if ("My Delegates".equalsIgnoreCase(string)) {
			return "";
		} else if ("My Team-Call Group".equalsIgnoreCase(string)) {
			return "";
		}
		return string;
	}

	/**
	 * Labelled numbers give "Phone" and Voicemail gives "VM". Delegates give "VM" or "Disconnect",
	 * depending on whether voicemail is enabled. An entry equal to the last contact gives
	 * "Contact", and any other raw entry is taken as "Phone".
	 */
	private String getRnaTypeFromDisplay(String string) {

		if (string.startsWith("Home") || string.startsWith("Work") || string.startsWith("Other") || string.startsWith("Mobile")) {
			return "Phone";
		} else if ("Voicemail".equalsIgnoreCase(string)) {
			return "VM";
		} else if ("My Delegates".equalsIgnoreCase(string)) {
			if (mUserConfiguration.getRouting().getIsVoicemailEnabled()) {
				return "VM";
			} else {
				return "Disconnect";
			}

		} else if ("My Team-Call Group".equalsIgnoreCase(string)) {
			return "Team";
		} else if (mUserConfiguration.getRouting().getLastContact().equalsIgnoreCase(string)) { // check if it's a sign in address
			return "Contact";
		} else {
			return "Phone";
		}
	}

	/**
	 * Ring types are only Phone, Delegate or Team; raw numbers fall to Phone.
	 */
	private String getSimTypeFromDisplay(String string) {

		if (string.startsWith("Home") || string.startsWith("Work") || string.startsWith("Other") || string.startsWith("Mobile")) {
			return "Phone";
		} else if ("My Delegates".equalsIgnoreCase(string)) {
			return "Delegate";
		} else if ("My Team-Call Group".equalsIgnoreCase(string)) {
			return "Team";
		} else {
			return "Phone";
		}
	}

	/**
	 * Forward types checked in order: labelled numbers, voicemail, delegates, then the last
	 * contact. Anything else, such as a raw number, is "Phone".
	 */
	private String getFwdTypeFromDisplay(String string) {
		if (string.startsWith("Home") || string.startsWith("Work") || string.startsWith("Other")) {
			return "Phone";
		} else if ("Voicemail".equalsIgnoreCase(string)) {
			return "VM";
		} else if ("My Delegates".equalsIgnoreCase(string)) {
			return "Delegate";
		} else if (mUserConfiguration.getRouting().getLastContact().equalsIgnoreCase(string)) { // check if it's a sign in address
			return "Contact";
		} else {
			return "Phone";
		}
	}

	/**
	 * Null and whitespace-only strings count as empty.
	 */
	public static boolean notEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}

	/**
	 * Shows a one-button alert that only dismisses itself; the caller reverts any spinner itself.
	 */
	private void displayAlert(String title, String message, String buttonLabel) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();
	}

}
