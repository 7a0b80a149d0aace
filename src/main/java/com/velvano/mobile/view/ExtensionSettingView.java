/*
 * Provides the screen where a user edits an extension's call settings: activity, do-not-disturb,
 * always-forward, busy handling with call waiting, ring-no-answer forwarding, trunk access code
 * and two display options. onCreate binds the widgets and shows a progress dialog. onStart runs a
 * thread that syncs the system and extension configuration and then posts message 13. msgHandler
 * answers that message by building mExtCfg and filling the widgets. From then on the spinner
 * listeners and onClick edit mExtCfg and keep conflicting choices apart. onApply checks the
 * choices, writes them into mExtCfg, saves it and any changed local settings, and closes the
 * screen.
 */
package com.velvano.mobile.view;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.ActivityTable;
import com.velvano.mobile.model.bean.ExtConfiguration;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.model.bean.NumberPlanTable;
import com.velvano.mobile.model.bean.RingDownAction;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.bean.SysConfiguration;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.manager.ConfigurationManager;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.bean.ConfirmListener;
import com.velvano.mobile.view.bean.IMsgHandler;

import java.util.List;

public class ExtensionSettingView
    extends SettingView
    implements IMsgHandler {
  /**
   * Working configuration that all edits go to, built in fillData when message 13 arrives. It
   * stays null until then, and onStart uses that to decide whether a load is still needed.
   */
  ExtConfiguration mExtCfg;
  private Spinner mSpinActivity;
  private CheckBox mCheckDnd;
  private CheckBox mCheckRna;
  private CheckBox mCheckRemoteExt;
  private CheckBox mCheckBackground;

  private CheckBox mCheckFwd;
  private Spinner mSpinFwd;
  private Spinner mSpinFwdId;
  private EditText mEditFwdNumber;
  private View mFwdDestLayout;
  private CheckBox mCheckBusy;
  private Spinner mSpinBusy;
  private Spinner mSpinBusyId;
  private EditText mEditBusyNumber;
  private Spinner mSpinCallWaitType;
  private View mSpinCallWaitLabel;
  private View mBusyLayout1;
  private View mBusyLayout2;
  private View mBusyLayout3;
  private Spinner mSpinRna;
  private Spinner mSpinRnaId;
  private EditText mEditRnaNumber;
  private View mRnaLayout;
  private Spinner mSpinTrunkCode;

  /**
   * Non-null from onCreate until msgHandler dismisses it, so it also tells onPause whether the
   * load is still pending.
   */
  private ProgressDialog progressDialog;

  /**
   * Last busy action that busyListener accepted, put back when the busy box is checked again; it
   * starts at 0 until a selection is made.
   */
  private int mLastBusyAction;

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    setContentView(R.layout.setting_extension);

    this.setTitle(R.string.setting_view_ext_title);

    Settings settings = MobileApp.instance().getSettings();

    // When the trunk code row is hidden, mSpinTrunkCode is never assigned, so each later use sits
    // behind the same isHide("TrunkCode") check.
    if (settings.isHide("TrunkCode"))
      removeViewLayout(R.id.setting_trunk_code);
    // The notification rows are removed in every case, so no field refers to them.
    removeViewLayout(R.id.setting_notification);
    removeViewLayout(R.id.setting_notification_number);

    mSpinActivity = (Spinner) findViewById(R.id.setting_activity);

    mCheckDnd = (CheckBox) findViewById(R.id.setting_dnd);
    // Clicks on the four check boxes and the two buttons all go to onClick, which tells them apart
    // by view id.
    mCheckDnd.setOnClickListener(this);

    mCheckFwd = (CheckBox) findViewById(R.id.setting_always_forward);
    mCheckFwd.setOnClickListener(this);
    mSpinFwd = (Spinner) findViewById(R.id.setting_always_forward_type);
    mSpinFwdId = (Spinner) findViewById(R.id.setting_always_forward_id);
    mEditFwdNumber = (EditText) findViewById(R.id.setting_always_forward_number);
    mFwdDestLayout = findViewById(R.id.setting_always_forward_layout);

    mCheckBusy = (CheckBox) findViewById(R.id.setting_busy_forward);
    mCheckBusy.setOnClickListener(this);
    mSpinBusy = (Spinner) findViewById(R.id.setting_busy_forward_type);
    mSpinBusyId = (Spinner) findViewById(R.id.setting_busy_forward_id);
    mEditBusyNumber = (EditText) findViewById(R.id.setting_busy_forward_number);
    mSpinCallWaitLabel = findViewById(R.id.setting_busy_callwait_label);
    mSpinCallWaitType = (Spinner) findViewById(R.id.setting_busy_callwait_type);

    mBusyLayout1 = findViewById(R.id.setting_busy_layout1);
    mBusyLayout2 = findViewById(R.id.setting_busy_layout2);
    mBusyLayout3 = findViewById(R.id.setting_busy_layout3);

    mCheckRna = (CheckBox) findViewById(R.id.setting_rna_forward);
    mCheckRna.setOnClickListener(this);
    mSpinRna = (Spinner) findViewById(R.id.setting_rna_forward_type);
    mSpinRnaId = (Spinner) findViewById(R.id.setting_rna_forward_id);
    mEditRnaNumber = (EditText) findViewById(R.id.setting_rna_forward_number);
    mRnaLayout = findViewById(R.id.setting_rna_layout);

    if (!settings.isHide("TrunkCode"))
      mSpinTrunkCode = (Spinner) findViewById(R.id.setting_trunk_code);

    mCheckRemoteExt = (CheckBox) findViewById(R.id.setting_show_rmtext);
    // Holds the stored flag now; onApply compares the box with the stored flag to find out whether
    // the user changed it.
    mCheckRemoteExt.setChecked(MobileApp.instance().getSettings().isShowRemoteExts());

    mCheckBackground = (CheckBox) findViewById(R.id.setting_show_background);
    mCheckBackground.setChecked(settings.isShowBackground());

    setThisOnClickListener(R.id.apply);
    setThisOnClickListener(R.id.discard);

    String msg = getString(R.string.settings_loading_config);
    // Indeterminate dialog that blocks the screen until the loaded configuration has been put into
    // the widgets.
    if (progressDialog == null)
      progressDialog = ProgressDialog.show(ExtensionSettingView.this, "", msg, true);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Runs the two syncs off the UI thread, system configuration first and then extension
    // configuration. Message 13 is what msgHandler reacts to by calling fillData.
    Thread t = new Thread("LOAD_EXT_CONFIG") {
      public void run() {
        MobileApp.instance().getConfigurationManager().syncSystemConfig();
        MobileApp.instance().getConfigurationManager().syncExtensionConfig();
        // 13: extension configuration loaded
        MobileApp.instance().getMsgMonitor().sendMessage(13, null, 0, 0);
      }
    };
    // Loads only while no working copy exists. Once fillData has run, a later onStart, such as
    // after returning from another screen, keeps the user's unsaved edits instead of reloading.
    if (mExtCfg == null) t.start();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registers this screen with the message monitor so that getMsgHandler can receive messages
    // while it is in front.
    AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
  }

  @Override
  protected void onPause() {
    if (progressDialog == null) {
      // Keep receiving messages while the configuration is still loading.
      AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
    }
    super.onPause();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Sets up every spinner and its listener before reading the configuration, then selects the
   * stored values. Those selections fire the listeners, so stored actions also pass through their
   * checks.
   */
  private void fillData() {
    initSpinner(mSpinActivity,
                ActivityTable.getActivityTable(),
                0);

    initSpinner(mSpinFwd,
                R.array.setting_always_forward,
                alwaysfwdListener);

    initSpinner(mSpinBusy,
                R.array.setting_busy_forward,
                busyListener);
    initSpinner(mSpinCallWaitType,
                R.array.setting_call_waiting,
                callwaitListener);

    initSpinner(mSpinRna,
                R.array.setting_rna_forward,
                rnaListener);

    if (!MobileApp.instance().getSettings().isHide("TrunkCode"))
      fillTrunkCode();

    ExtConfiguration cfg = (ExtConfiguration) MobileApp.instance().getConfigurationManager()
        .getExtConfig();
    // Every later edit goes to this new object. The manager's config is only replaced through
    // saveExtConfig in onApply.
    mExtCfg = new ExtConfiguration(cfg);

    // The stored activity value is used directly as a spinner position, so the activity table
    // order must match the activity numbers.
    mSpinActivity.setSelection(mExtCfg.getActivity());

    mCheckDnd.setChecked(mExtCfg.bDNDEnable());

    fillAlwaysFwd();
    fillBusyFwd();
    fillRnaFwd();
  }

  /**
   * Shows the always-forward widgets only when forwarding is enabled and selects the spinner entry
   * whose alwaysFwdType code equals the stored action. An action not found in that table selects
   * position 0 and is rewritten to 3, which fillActionDest shows with no destination widget.
   */
  private void fillAlwaysFwd() {
    mCheckFwd.setChecked(mExtCfg.bFwdEnable());

    if (mExtCfg.bFwdEnable()) {
      mFwdDestLayout.setVisibility(View.VISIBLE);

      mSpinFwd.setVisibility(View.VISIBLE);

      RingDownAction fwdAction = mExtCfg.getFwdAction();

      int lastpos = -1;
      for (int i = 0; i < RingDownAction.alwaysFwdType.length; ++i) {
        if (RingDownAction.alwaysFwdType[i] == fwdAction.getAction()) {
          lastpos = i;

          break;
        }
      }
      if (lastpos < 0) {
        lastpos = 0;
        fwdAction.setAction(3);
      }
      mSpinFwd.setSelection(lastpos);

      fillActionDest(fwdAction, mSpinFwdId, mEditFwdNumber);

    }
    else {
      mFwdDestLayout.setVisibility(View.GONE);

      mSpinFwd.setVisibility(View.GONE);
      mEditFwdNumber.setVisibility(View.GONE);
      mSpinFwdId.setVisibility(View.GONE);
    }
  }

  /**
   * Busy handling has no separate enable flag: the box is checked exactly when the busy action
   * differs from 10.
   */
  private void fillBusyFwd() {
    RingDownAction busyAction = mExtCfg.getBusyAction();

    // action 10 means busy handling is switched off
    if (busyAction.getAction() != 10) {
      mCheckBusy.setChecked(true);

      mBusyLayout1.setVisibility(View.VISIBLE);
      mBusyLayout2.setVisibility(View.VISIBLE);
      mBusyLayout3.setVisibility(View.VISIBLE);

      mSpinBusy.setVisibility(View.VISIBLE);
      mSpinCallWaitType.setVisibility(View.VISIBLE);
      mSpinCallWaitLabel.setVisibility(View.VISIBLE);

      // Action 4 is allowed only with call waiting type 2 or 3, the same rule busyListener
      // enforces. For example, a stored action 4 with wait type 1 is turned into 3 before the
      // lookup.
      if ( (busyAction.getAction() == 4) &&
           (mExtCfg.getCallWaitType() < 2)) {
        busyAction.setAction(3);
      }

      int lastpos = -1;
      for (int i = 0; i < RingDownAction.busyFwdType.length; ++i) {
        if (RingDownAction.busyFwdType[i] == busyAction.getAction()) {
          lastpos = i;
          break;
        }
      }
      if (lastpos < 0) {
        lastpos = 0;
        busyAction.setAction(3);
      }
      mSpinBusy.setSelection(lastpos);
      // The call waiting type is used directly as a spinner position.
      mSpinCallWaitType.setSelection(mExtCfg.getCallWaitType());

      fillActionDest(busyAction, mSpinBusyId, mEditBusyNumber);

    }
    else {
      mCheckBusy.setChecked(false);

      mBusyLayout1.setVisibility(View.GONE);
      mBusyLayout2.setVisibility(View.GONE);
      mBusyLayout3.setVisibility(View.GONE);

      mSpinBusy.setVisibility(View.GONE);
      mSpinBusyId.setVisibility(View.GONE);
      mEditBusyNumber.setVisibility(View.GONE);
      mSpinCallWaitType.setVisibility(View.GONE);
      mSpinCallWaitLabel.setVisibility(View.GONE);

    }
  }

  /**
   * Same scheme as fillAlwaysFwd, using rnaFwdType and the RNA enable flag.
   */
  private void fillRnaFwd() {
    mCheckRna.setChecked(mExtCfg.bRNAEnable());

    if (mExtCfg.bRNAEnable()) {

      mRnaLayout.setVisibility(View.VISIBLE);

      mSpinRna.setVisibility(View.VISIBLE);

      RingDownAction rnaAction = mExtCfg.getRnaAction();
      int lastpos = -1;
      for (int i = 0; i < RingDownAction.rnaFwdType.length; ++i) {
        if (RingDownAction.rnaFwdType[i] == rnaAction.getAction()) {
          lastpos = i;
          break;
        }
      }
      if (lastpos < 0) {
        lastpos = 0;
        rnaAction.setAction(3);
      }
      mSpinRna.setSelection(lastpos);

      fillActionDest(rnaAction, mSpinRnaId, mEditRnaNumber);

    }
    else {
      mRnaLayout.setVisibility(View.GONE);

      mSpinRna.setVisibility(View.GONE);
      mEditRnaNumber.setVisibility(View.GONE);
      mSpinRnaId.setVisibility(View.GONE);
    }
  }

  /**
   * Chooses which destination widget to show for an action and preselects it. Actions 0 and 243
   * list names and preselect by destId, 1 and 6 list extensions matched by number, 7 shows the
   * typed number, and 3, 4 and 5 show neither. Any other action leaves the visibility as it was.
   */
  private void fillActionDest(RingDownAction fwdAction, Spinner fwdId, EditText fwdNumber) {
    SysConfiguration sysCfg = MobileApp.instance().getSysConfig();
    int destId = fwdAction.getDestID();
    String destNumber = fwdAction.getDestNumber();

    switch (fwdAction.getAction()) {
      case 0:
        fwdNumber.setVisibility(View.GONE);
        fwdId.setVisibility(View.VISIBLE);
        initSpinner(fwdId,
                    sysCfg.getAATable().getAANames(),
                    destId);
        break;

      case 243:
        fwdNumber.setVisibility(View.GONE);
        fwdId.setVisibility(View.VISIBLE);
        initSpinner(fwdId,
                    sysCfg.getLinkParkTable().getLineParkNames(),
                    destId);
        break;

      case 1:
      case 6:
        fwdNumber.setVisibility(View.GONE);
        fwdId.setVisibility(View.VISIBLE);
        fillActionDestExtension(fwdId, destNumber);
        break;

      case 7:
        fwdId.setVisibility(View.GONE);
        fwdNumber.setVisibility(View.VISIBLE);
        fwdNumber.setText(destNumber);
        // Places the cursor after the restored number so that typing continues at its end.
        fwdNumber.setSelection(destNumber.length());
        break;

      case 3:
      case 4:
      case 5:
        fwdId.setVisibility(View.GONE);
        fwdNumber.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * Builds a new RingDownAction from the current widgets, the reverse of fillActionDest. For
   * actions 0 and 243 the spinner position is turned into an id through the matching table.
   * Actions without a destination keep whatever a new RingDownAction holds.
   */
  private RingDownAction getActionDest(int action, Spinner fwdId, EditText fwdNumber) {
    SysConfiguration sysCfg = MobileApp.instance().getSysConfig();
    RingDownAction fwdAction = new RingDownAction();
    int iSelPosition;

    fwdAction.setAction(action);
    switch (action) {
      case 0:
        iSelPosition = fwdId.getSelectedItemPosition();
        fwdAction.setDestID(sysCfg.getAATable().getAAId(iSelPosition));
        break;

      case 243:
        iSelPosition = fwdId.getSelectedItemPosition();
        fwdAction.setDestID(sysCfg.getLinkParkTable().getLineParkId(iSelPosition));
        break;

      case 1:
      case 6:
        // Extension labels read "number name", so only the part before the first space is kept.
        // For example, "201 Front Desk" becomes "201", and a label with no space is used whole.
        String extLabel = (String) fwdId.getSelectedItem();
        if (extLabel != null) {
          int nIndex = extLabel.indexOf(' ');
          if (nIndex < 0) {
            fwdAction.setDestNumber(extLabel);
          }
          else {
            fwdAction.setDestNumber(extLabel.substring(0, nIndex));
          }
        }
        break;

      case 7:
        fwdAction.setDestNumber(fwdNumber.getText().toString());
        break;

      default:
        break;
    }

    return fwdAction;
  }

  /**
   * Builds labels as the number, plus a space and the name when the name is not empty. The entry
   * whose number equals extNum is preselected. The loop does not stop at a match, so the last
   * match wins, and position 0 is used when nothing matches.
   */
  private void fillActionDestExtension(Spinner spinner, String extNum) {
    List<NumberInfo> numList = MobileApp.instance().getDirectoryManager().getExtensions(true);
    String[] extArray = new String[numList.size()];
    int nSelPosition = 0;

    for (int i = 0; i < numList.size(); ++i) {
      NumberInfo num = numList.get(i);

      extArray[i] = num.getNumber();
      if (num.getName().length() > 0) {
        extArray[i] += " ";
        extArray[i] += num.getName();
      }

      if (extNum.compareTo(num.getNumber()) == 0) {
        nSelPosition = i;
      }
    }

    initSpinner(spinner, extArray, nSelPosition);
  }

  /**
   * Offers as trunk access codes each digit the number plan accepts and preselects the first
   * character of the stored code. For example, if only '8' and '9' qualify and "9" is stored, the
   * spinner holds ["8","9"] with position 1. If no digit qualifies, the spinner is left unfilled.
   */
  private void fillTrunkCode() {
    SysConfiguration sysConfig = MobileApp.instance().getSysConfig();
    NumberPlanTable numPlan = sysConfig.getNumberPlanTable();
    String trkSetting = MobileApp.instance().getSettings().getTrunkAccessCode();

    String digits = "";
    // Walks the character codes from 48 through '9' and appends each one the number plan marks as
    // a trunk access code.
    for (char i = 48; i <= '9'; ++i)
      if (numPlan.isTrunkAccessCode(i))
        digits += i;

    if (digits.length() > 0) {
      char curCode = trkSetting.charAt(0);
      int nSelPosition = 0;

      String[] digitArray = new String[digits.length()];
      for (int i = 0; i < digits.length(); ++i) {
        digitArray[i] = String.valueOf(digits.charAt(i));

        if (curCode == digits.charAt(i))
          nSelPosition = i;
      }

      initSpinner(mSpinTrunkCode, digitArray, nSelPosition);
    }
  }

  /**
   * Turns the chosen position into an action code. Extension destinations are refused when the
   * directory has no extensions, and action 7 is refused when outside forwarding is disabled.
   * Either refusal jumps back to position 0, which fires this listener again with the first
   * action.
   */
  private AdapterView.OnItemSelectedListener alwaysfwdListener = new AdapterView.OnItemSelectedListener() {
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      int action = RingDownAction.alwaysFwdType[position];
      RingDownAction fwdAction;

      // prompt an warning msg dialog
      if (!checkDestExtension(action, R.string.settings_invalid_fwd_ext)) {
        mSpinFwd.setSelection(0);

        return;
      }

      if ( (action == 7) &&
           (!mExtCfg.bFwdOutsideEnable())) {
        mSpinFwd.setSelection(0);

        ConfirmListener.showWarningDialog(ExtensionSettingView.this, R.string.settings_not_allow_outcall);

        return;
      }

      // Updates the forward action held by mExtCfg right away so that fillActionDest shows the
      // destination widget for the new action.
      fwdAction = mExtCfg.getFwdAction();
      fwdAction.setAction(action);
      fillActionDest(fwdAction, mSpinFwdId, mEditFwdNumber);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
  };

  /**
   * Action 4 needs call waiting type 2 or 3. Otherwise the user is warned and the spinner moves to
   * position 1 instead of 0. mLastBusyAction is recorded only for actions that pass both checks.
   */
  private AdapterView.OnItemSelectedListener busyListener = new AdapterView.OnItemSelectedListener() {
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      int action = RingDownAction.busyFwdType[position];
      RingDownAction busyAction;

      if (action == 4) {
        int waitType = mExtCfg.getCallWaitType();
        if ( (waitType != 2) &&
             (waitType != 3)) {
          ConfirmListener.showWarningDialog(ExtensionSettingView.this, R.string.settings_invalid_queue);

          mSpinBusy.setSelection(1);

          return;
        }
      }

      // prompt an warning msg dialog
      if (!checkDestExtension(action, R.string.settings_invalid_busy_ext)) {
        mSpinBusy.setSelection(0);

        return;
      }

      mLastBusyAction = action;
      busyAction = mExtCfg.getBusyAction();
      busyAction.setAction(action);
      fillActionDest(busyAction, mSpinBusyId, mEditBusyNumber);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
  };

  /**
   * Saves the position as the call waiting type. If the new type no longer allows busy action 4
   * while it is selected, the busy spinner resets to position 0, the same rule busyListener checks
   * from the other side.
   */
  private AdapterView.OnItemSelectedListener callwaitListener = new AdapterView.OnItemSelectedListener() {
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      mExtCfg.setCallWaitingType(position);

      if ( (position != 2) &&
           (position != 3) &&
           (RingDownAction.busyFwdType[mSpinBusy.getSelectedItemPosition()] == 4)) {
        mSpinBusy.setSelection(0);
      }

      return;
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }
  };

  private AdapterView.OnItemSelectedListener rnaListener = new AdapterView.OnItemSelectedListener() {
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      int action = RingDownAction.rnaFwdType[position];
      RingDownAction rnaAction;

      // prompt an warning msg dialog
      if (!checkDestExtension(action, R.string.settings_invalid_rna_ext)) {
        mSpinRna.setSelection(0);

        return;
      }

      rnaAction = mExtCfg.getRnaAction();
      rnaAction.setAction(action);
      fillActionDest(rnaAction, mSpinRnaId, mEditRnaNumber);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
  };

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.apply:
        onApply();

        break;

      case R.id.discard:
        finish();

        break;

      case R.id.setting_dnd:
        // Do-not-disturb and always-forward exclude each other. Checking DND while forwarding is
        // on disables forwarding and hides its widgets.
        if ( (mCheckDnd.isChecked()) && (mCheckFwd.isChecked())) {
          mExtCfg.enableFWD(false);
          fillAlwaysFwd();
        }

        break;

      case R.id.setting_always_forward:
        // Checking forwarding clears DND. The enable flag then follows the box, whether it was
        // checked or cleared.
        if ( (mCheckFwd.isChecked()) && (mCheckDnd.isChecked())) {
          mCheckDnd.setChecked(false);
        }
        mExtCfg.enableFWD(mCheckFwd.isChecked());

        fillAlwaysFwd();

        break;

      case R.id.setting_busy_forward:
        RingDownAction rd = mExtCfg.getBusyAction();
        if (mCheckBusy.isChecked()) {
          // Re-checking busy restores the last accepted action if it still suits the current call
          // waiting type, and falls back to 3 otherwise. Clearing the box stores 10, which
          // fillBusyFwd reads as off.
          if (!RingDownAction.isValidBusyFwdType(mLastBusyAction, mExtCfg.getCallWaitType())) {
            mLastBusyAction = 3;
          }
          rd.setAction(mLastBusyAction);
        }
        else
          rd.setAction(10);

        fillBusyFwd();

        break;

      case R.id.setting_rna_forward:
        mExtCfg.enableRNA(mCheckRna.isChecked());
        fillRnaFwd();

        break;
    }
  }

  /**
   * Copies every widget into mExtCfg and saves it. Disabled sections are written with fixed
   * values: forwarding 3, 0, "", busy 10, 0, "", and RNA off with 3, 0, "". A rejected outside
   * number returns early, before anything is saved and without closing the screen.
   */
  public void onApply() {
    mExtCfg.setActivity(mSpinActivity.getSelectedItemPosition());

    mExtCfg.enableDND(mCheckDnd.isChecked());
    mExtCfg.enableFWD(mCheckFwd.isChecked());
    if (mExtCfg.bFwdEnable()) {
      int index = mSpinFwd.getSelectedItemPosition();
      int action = RingDownAction.alwaysFwdType[index];
      RingDownAction newAction = getActionDest(action, mSpinFwdId, mEditFwdNumber);

      // An outside number must have at least 3 characters and start with a trunk access code. For
      // example, with 9 as a trunk code, "9555" passes, while "95" or "5555" shows a warning.
      if (action == 7) {
        boolean bOutsideNumber = true;

        if ( (newAction.getDestNumber() == null) ||
             (newAction.getDestNumber().length() < 3)) {
          bOutsideNumber = false;
        }
        NumberPlanTable numPlan = MobileApp.instance().getSysConfig().getNumberPlanTable();
        if (bOutsideNumber && !numPlan.isTrunkAccessCode(newAction.getDestNumber().charAt(0)))
          bOutsideNumber = false;

        if (!bOutsideNumber) {
          ConfirmListener.showWarningDialog(this, R.string.settings_invalid_outsidenumber);

          return;
        }
      }

      mExtCfg.setFwdRingDownTaget(action,
                                  newAction.getDestID(),
                                  newAction.getDestNumber());
    }
    else
      mExtCfg.setFwdRingDownTaget(3, 0, "");

    if (mCheckBusy.isChecked()) {
      int index = mSpinBusy.getSelectedItemPosition();
      int action = RingDownAction.busyFwdType[index];
      RingDownAction newAction = getActionDest(action, mSpinBusyId, mEditBusyNumber);

      mExtCfg.setBusyHandling(action,
                              newAction.getDestID(),
                              newAction.getDestNumber());
    }
    else {
      mExtCfg.setBusyHandling(10,
                              0, "");
    }

    if (mCheckRna.isChecked()) {
      int index = mSpinRna.getSelectedItemPosition();
      int action = RingDownAction.rnaFwdType[index];
      RingDownAction newAction = getActionDest(action, mSpinRnaId, mEditRnaNumber);

      mExtCfg.setRNAHandling(true, action,
                             newAction.getDestID(),
                             newAction.getDestNumber());
    }
    else {
      mExtCfg.setRNAHandling(false, 3,
                             0, "");
    }

    ((ConfigurationManager) MobileApp.instance().getConfigurationManager()).saveExtConfig(mExtCfg);

    // Collects the local setting changes so that the settings are saved once at the end, and only
    // if something changed.
    boolean bModified = false;
    Settings settings = MobileApp.instance().getSettings();

    if (!settings.isHide("TrunkCode")) {
      String trkAccess = (String) mSpinTrunkCode.getSelectedItem();
      // Only a one-character selection is accepted, and it is stored only when it differs from the
      // saved code.
      if ( (trkAccess != null) && (trkAccess.length() == 1)) {
        if (trkAccess.compareTo(settings.getTrunkAccessCode()) != 0) {
          settings.setTrunkAccessCode(trkAccess);
          bModified = true;
        }
      }
    }
    // if user toggled the "remote extension" option
    int remoteChecked = mCheckRemoteExt.isChecked() ? 1 : 0;
    int remoteSaved = settings.isShowRemoteExts() ? 1 : 0;
    // The sum is 1 only when the box and the stored flag differ. For example, checked (1) with
    // stored false (0) gives 1, while 1+1 and 0+0 mean no change.
    if (remoteChecked + remoteSaved == 1) {
      settings.setShowRemoteExts(mCheckRemoteExt.isChecked());
      bModified = true;

      if (mCheckRemoteExt.isChecked()) {
        // Downloads the remote extension list on its own thread. Any Throwable is logged and not
        // reported to the user. Unchecking clears the list at once on the UI thread.
        Thread t = new Thread("DOWNLOAD_REMOTE_EXT") {
          public void run() {
            try {
              MobileApp.instance().getDirectoryManager().updateExtensionList(1);
            }
            catch (Throwable t) {
              Utils.e(t.getMessage(), t);
            }
          }
        };
        t.start();
      }
      else {
        MobileApp.instance().getDirectoryManager().cleanExtensions(1);
      }
    }

    if (mCheckBackground.isChecked() != settings.isShowBackground()) {
      settings.setShowBackground(mCheckBackground.isChecked());
      bModified = true;
    }

    if (bModified) {
      MobileApp.instance().getSettingManager().save(settings);
    }

    // Closes the screen only after the extension configuration and any changed settings have been
    // saved.
    finish();
  }

  /**
   * Only actions 1 and 6 need the extension directory. When it is empty, the user sees the given
   * warning and the caller undoes the selection.
   */
  private boolean checkDestExtension(int action, int msgId) {
    if (action == 1 ||
        action == 6) {
      if (!MobileApp.instance().getDirectoryManager().hasExtensions()) {
        ConfirmListener.showWarningDialog(this, msgId);

        return false;
      }
    }

    return true;
  }

  /************************************************************
   * Message handler for above thread
   */
  private Handler msgHandler = new Handler() {
    // Handles only message 13. It fills the widgets, then dismisses and clears the dialog, which
    // also lets onPause unregister the screen from then on.
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 13:
          fillData();

          if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
          }
          break;
      }
    }
  };

  /**
   * Exposes msgHandler to the message monitor through IMsgHandler.
   */
  public Handler getMsgHandler() {
    return msgHandler;
  }
}
