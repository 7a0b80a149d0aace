/*
 * Shows the user's voicemails in a list and lets them play, delete, call back or forward the
 * selected one, and switch audio to the speaker. An in-memory list filled from the voicemail
 * manager is wrapped in a VoiceMailCursor that feeds a SimpleCursorAdapter. This class acts as the
 * ViewBinder that fills each row. The cursor's current location is the selection that every button
 * check and action reads. Background events arrive through handleMyMessage and go to logon,
 * list-refresh, player and proximity handlers, which update the list, progress bar and button
 * states. onResume saves the audio mode and speaker state and switches to in-call mode, and
 * onPause restores both.
 */
package com.velvano.mobile.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.android.platform.AndroidDevice;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.VoiceMail;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.manager.AVoiceMailManager;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.bean.ConfirmListener;
import com.velvano.mobile.view.bean.MediaPlayerUtils;
import com.velvano.mobile.view.cursor.VoiceMailCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Acts as its own row binder, so rows are filled from VoiceMail beans rather than raw cursor text;
 * clicks on the play control and all four bar buttons are routed to onClick below.
 */
public class VoiceMailView extends ATGNListActivity implements
        SimpleCursorAdapter.ViewBinder {
  /**
   * Dialog ids passed to showDialog and resolved in onCreateDialog: 1 asks before deleting, 2
   * reports the voicemail server logon result.
   */
  static final int DELETE_CONFIRMATION_DIALOG = 1;
  static final int VMSERVER_CONNECT_FAILED = 2;

  /**
   * Menu item ids start at Menu.FIRST and map one to one onto the same handlers as the on-screen
   * buttons in onMenuItemSelected.
   */
  private static final int MENU_VM_DELETE = Menu.FIRST;
  private static final int MENU_VM_RETURNCALL = Menu.FIRST + 1;
  private static final int MENU_VM_FORWARD = Menu.FIRST + 2;
  private static final int MENU_VM_SPEAKER = Menu.FIRST + 3;

  /**
   * Orientation the button bar was last laid out for; starts as portrait and is compared with the
   * device orientation in onResume, so resetOrientation only runs on a change.
   */
  private int mOrientation;

  private AndroidDevice deviceManager;
  private AVoiceMailManager vmManager;
  /**
   * Cursor over mVmList whose current location is the selected voicemail. Null until the first
   * fillData, which builds it once; later loads reuse it.
   */
  private VoiceMailCursor    mVmCursor;
  private SimpleCursorAdapter adapter;
  /**
   * Same list instance the cursor reads; each reload clears and refills it in place rather than
   * replacing it.
   */
  private List<VoiceMail> mVmList;
  /**
   * Row last painted as selected, kept so its background can be reset when another row is chosen.
   */
  private View mLastSelectedView;

  /**
   * Created on the first play and reused afterwards; its events come back through the message
   * handler as the player code.
   */
  private MediaPlayerUtils mediaPlayer;
  private TextView vmDurationView;
  private ProgressBar progressView;
  private View playingView;
  private View mButtonLayout;
  private ImageButton mButtonDelete;
  private ImageButton mButtonReturnCall;
  private ImageButton mButtonForward;
  private ImageButton mButtonSpeaker;
  private FootBarView footBar;
  private TextView mSwitchInfo;
  /**
   * Speaker and audio mode captured in onResume before switching to in-call mode, written back in
   * onPause.
   */
  private boolean preSpeakerSetting;
  private int preAudioManagerMode;

  @Override
  protected void handleMyMessage(Message msg) {
    try {
      switch (msg.what) {
      case 0:
        onLogonMessage(msg.arg1, msg.arg2, msg.obj);
        break;
      case 12:
        onVMListMsg();
        break;
      case 10:
        onMediaPlayerMsg(msg.arg1, msg.arg2);
        break;
      case 24:
        onProximityChanged(msg.arg1 == 0);
        break;
      }
    } catch (Exception e) {
      Utils.e(e.getMessage(), e);
    }
  }
  
  /**
   * Uses the given background only when settings enable it; otherwise resource 0 clears the
   * background.
   */
  private void setBackgroundResource(int resid){
    findViewById(android.R.id.content).setBackgroundResource(
        AndroidApp.instance().getSettings().isShowBackground() ? resid : 0);
  }
  
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    mOrientation = Configuration.ORIENTATION_PORTRAIT;
    setContentView(R.layout.voice_mail);

    mTitle = getString(R.string.vm_view_title);
    setBackgroundResource(R.drawable.bg_voicemail);
    deviceManager = AndroidApp.instance().device();
    vmManager = MobileApp.instance().getVoiceMailManager();
    mVmCursor = null;
    adapter = null;
    mSwitchInfo = (TextView) this.findViewById(R.id.vm_switch_info);
    mSwitchInfo.setVisibility(View.GONE);
    
    mButtonLayout = findViewById(R.id.vm_controller);
    mButtonDelete = (ImageButton) this.findViewById(R.id.vm_delete);
    mButtonReturnCall = (ImageButton) findViewById(R.id.vm_return_call);
    mButtonForward = (ImageButton) findViewById(R.id.vm_forward);
    mButtonSpeaker = (ImageButton) findViewById(R.id.vm_speaker);

    mButtonDelete.setOnClickListener(this);
    mButtonReturnCall.setOnClickListener(this);
    mButtonForward.setOnClickListener(this);
    mButtonSpeaker.setOnClickListener(this);

    vmDurationView = (TextView) this.findViewById(R.id.progress_total);
    progressView = (ProgressBar) this.findViewById(R.id.progress_bar);
    playingView = (View) this.findViewById(R.id.vm_play);
    playingView.setOnClickListener(this);

    footBar = new FootBarView(getApplicationContext(), 4, this);
    footBar.initResource();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
    if (deviceManager.hasProximitySensor()) {
      deviceManager.registerSensorListener(Sensor.TYPE_PROXIMITY);
    }

    setViewTitle();
    if (mOrientation != MobileApp.instance().device().getScreenOrientation()) {
      resetOrientation(MobileApp.instance().device().getScreenOrientation());
    }

     preSpeakerSetting = deviceManager.isAudioSpeakerOn();
     preAudioManagerMode = deviceManager.getAudioManagerMode();
     // Playback is routed as an in-call stream, while the hardware volume keys are pointed at the
     // music stream.
     deviceManager.setAudioManagerMode(AudioManager.MODE_IN_CALL);
    Utils.i("Change Mode to " + deviceManager.getAudioManagerMode());
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    fillData();
    mButtonSpeaker.setSelected(deviceManager.isAudioSpeakerOn());
    enableButtons();

    // With a data link, the download helper starts with the manager's out-of-date flag, and any
    // non-zero logon result shows the connection failure dialog.
    if (deviceManager.isDataLinkExist()) {
      vmManager.startDownloadHelper(vmManager.isOutofDate());
      if (vmManager.getLogonResult() != 0) {
        showDialog(VMSERVER_CONNECT_FAILED);
      }
    }
    
    // restore
    deviceManager.setAudioSpeakerOn(preSpeakerSetting);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    if (deviceManager.hasProximitySensor()) {
        deviceManager.unregisterSensorListener(Sensor.TYPE_PROXIMITY);
      }

    AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
    if (mediaPlayer != null) {
      mediaPlayer.close();
    }
    deviceManager.setAudioManagerMode(preAudioManagerMode);
    deviceManager.setAudioSpeakerOn(preSpeakerSetting);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Portrait shows the button bar and landscape hides it; any other value leaves visibility alone
   * but is still recorded. Buttons are re-checked because enableButtons only touches the bar while
   * it is visible.
   */
  private void resetOrientation(int orientation) {
    if (orientation == mOrientation) {
      return;
    }

    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      mButtonLayout.setVisibility(View.VISIBLE);
    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      mButtonLayout.setVisibility(View.GONE);
    }
    enableButtons();
    mOrientation = orientation;
  }

  /**
   * Buttons are hidden only when all three hold: near, a player exists and is playing, and the
   * speaker is off. Any other combination shows them.
   */
  void onProximityChanged(boolean near) {
    if (near
        && mediaPlayer != null
        && (mediaPlayer.isPlaying() && !deviceManager.isAudioSpeakerOn())) {
      // App will hide
      showTouchButtons(false);
    } else {
      // App will show
      showTouchButtons(true);
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
     super.onPrepareOptionsMenu(menu);
    if (!deviceManager.hasProximitySensor()) {
      if (mSwitchInfo.getVisibility() == View.VISIBLE) {
        showTouchButtons(true);
      } else {
        showTouchButtons(false);
      }
    }
    return true;
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    switch (item.getItemId()) {
    case MENU_VM_DELETE:
      onClickDelete();
      break;
    case MENU_VM_RETURNCALL:
      onClickReturnCall();
      break;
    case MENU_VM_FORWARD:
      onClickForward();
      break;
    case MENU_VM_SPEAKER:
      onClickSpeaker();
      break;
    }
    return super.onMenuItemSelected(featureId, item);
  }

  /**
   * The play control is always updated, but the bar's buttons only while the bar is visible, so
   * showTouchButtons calls this again right after making the bar visible.
   */
  private void enableButtons() {
    playingView.setEnabled(canPlayVM());
    if (mButtonLayout.getVisibility() == View.VISIBLE) {
      mButtonDelete.setEnabled(canDeleteVM());
      mButtonReturnCall.setEnabled(canReturnCall());
      mButtonForward.setEnabled(canForwardVM());
      mButtonSpeaker.setEnabled(canSpeakerOn());
    }

  }
  
  /**
   * Playback needs a selected voicemail whose file is already downloaded.
   */
  private boolean canPlayVM() {
    VoiceMail vm = mVmCursor.getCurrentVM();
    return vm != null && vm.isDownloaded();
  }

  /**
   * Delete needs to be online with a selection; return call below adds the call manager's own
   * check.
   */
  private boolean canDeleteVM() {
    VoiceMail vm = mVmCursor.getCurrentVM();
    return !MobileApp.instance().getLogonHelper().isOffline() &&
           vm != null;
  }

  private boolean canReturnCall() {
    VoiceMail vm = mVmCursor.getCurrentVM();
    return !MobileApp.instance().getLogonHelper().isOffline() &&
           vm != null &&
           AndroidApp.instance().getCallManager().canMakeCall();
  }

  private boolean canForwardVM() {
    String specifiedMailAddress = MobileApp.instance().getSettings()
        .getMailAddress();
    boolean canForward = (specifiedMailAddress == null || specifiedMailAddress
        .length() <= 0);
    if (canForward){
      VoiceMail vm = mVmCursor.getCurrentVM();
      canForward = !MobileApp.instance().getLogonHelper().isOffline() && vm != null;
    }
    return canForward;
  }
  
  private boolean canSpeakerOn(){
    return true;
  }
  
  /**
   * A missing player counts as stopped; otherwise stopped means neither playing nor paused.
   */
  private boolean isMediaPlayStop(){
    return mediaPlayer != null ? !mediaPlayer.isPaused() && !mediaPlayer.isPlaying() : true;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
    case DELETE_CONFIRMATION_DIALOG:
      return createDeleteConfirmationDialog();
    case VMSERVER_CONNECT_FAILED:
      return createVMServerConnectFailedDialog();
    default:
      return super.onCreateDialog(id);
    }
  }

  private Dialog createVMServerConnectFailedDialog() {
    TextView label = new TextView(this);
    // Text follows the manager's logon result: 130, 131 and 132 each have their own string, and
    // any other value uses the logon error text, the same as 131.
    switch (vmManager.getLogonResult()) {
    case 130:
      label.setText(R.string.err_vmserver_connect);
      break;
    case 131:
      label.setText(R.string.err_vmserver_logon);
      break;
    case 132:
      label.setText(R.string.err_vmserver_invalid_mail_account);
      break;
    default:
      label.setText(R.string.err_vmserver_logon);
      break;
    }
    label.setTextAppearance(this, R.style.confirm_dialog_text);
    label.setPadding(5, 5, 5, 5);
    label.setSingleLine(false);

    // build dialog
    return new AlertDialog.Builder(this).setView(label)
        .setTitle(R.string.app_name).setPositiveButton(android.R.string.ok, null)
        .create();
  }

  /**
   * Only Yes acts; No has no listener and just dismisses.
   */
  private Dialog createDeleteConfirmationDialog() {
    TextView label = new TextView(this);
    label.setText(R.string.vm_del_confirm);
    label.setTextAppearance(this, R.style.confirm_dialog_text);
    label.setPadding(5, 5, 5, 5);
    label.setSingleLine(false);

    // build dialog
    return new AlertDialog.Builder(this)
        .setView(label)
        .setTitle(R.string.vm_del_title)
        .setPositiveButton(R.string.button_yes,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                // Reads the selection at the moment Yes is pressed, stops playback if it is
                // playing or paused, and reloads the list only when the manager reports success; a
                // failed delete shows a long toast instead.
                VoiceMail vm = mVmCursor.getCurrentVM();
                if (vm != null) {
                  if (!isMediaPlayStop()) {
                    mediaPlayer.stop();
                  }
                  if (vmManager.deleteVoiceMail(vm)) {
                    onDataChanged();
                  } else {
                    Toast.makeText(VoiceMailView.this,
                        R.string.err_delete_vm_failed, Toast.LENGTH_LONG)
                        .show();
                  }
                }
              }
            }).setNegativeButton(R.string.button_no, null).create();
  }

  /**
   * Builds the cursor only on the first call; later calls reuse it as is and only bind a fresh
   * adapter. The manager fills a temporary Vector that is copied into mVmList. Any exception is
   * logged and leaves the current list in place.
   */
  private void fillData() {
    try {
      if (mVmList == null) {
        mVmList = new ArrayList<VoiceMail>();
      }
      // (Re)query the data
      if (mVmCursor == null) {
        Vector<VoiceMail> list = new Vector<VoiceMail>();
        vmManager.getVoicemails(list);
        mVmList.clear();
        mVmList.addAll(list);
        list.clear();
        mVmCursor = new VoiceMailCursor(mVmList);
      }

      // Now create a new list adapter bound to the cursor.
      // SimpleListAdapter is designed for binding to a Cursor.
      adapter = new SimpleCursorAdapter(this, // Context.
          R.layout.voice_mail_item, mVmCursor, // Pass in the cursor to bind to.
          // Array of cursor columns to bind to.
          VoiceMailCursor.COLUMNS,

          // Parallel array of which template objects to bind to those columns.
          new int[] { R.id.vm_type, R.id.vm_name, R.id.vm_date });

      adapter.setViewBinder(this);

      // Bind to our new adapter.
      setListAdapter(adapter);

      // Selects the first row when setCurrentLocation(0) returns a non-negative value and shows
      // its duration; otherwise the duration text is left unchanged.
      if (mVmCursor.setCurrentLocation(0) >= 0) {
        VoiceMail vm = mVmCursor.getBean();
        if (vm != null) {
          vmDurationView.setText(vm.getDurationString());
        }
      }
    } catch (Exception e) {
      Utils.e(e.getMessage(), e);
    }
  }

  /**
   * Reloads voicemails into the existing list and cursor instead of rebuilding the adapter, so it
   * does nothing before fillData has created both. The current location is applied again after
   * requery so the same index stays selected, then rows and buttons are refreshed.
   */
  private void onDataChanged() {
    try {
      if (mVmCursor != null && adapter != null) {
        Vector<VoiceMail> list = new Vector<VoiceMail>();
        vmManager.getVoicemails(list);
        mVmList.clear();
        mVmList.addAll(list);
        list.clear();
        mVmCursor.setList(mVmList);
        
        mVmCursor.requery();
        mVmCursor.setCurrentLocation(mVmCursor.getCurrentLocation());
        adapter.notifyDataSetChanged();
        enableButtons();
        VoiceMail vm = mVmCursor.getBean();
        if (vm != null) {
          vmDurationView.setText(vm.getDurationString());
        }
      }
    } catch (Exception e) {
      Utils.e("VoiceMailView.onDataChanged Exception:", e);
    }
  }

  // implements ViewBinder
  @Override
  public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
    VoiceMailCursor cur = (VoiceMailCursor) cursor;
    VoiceMail voiceMail = cur != null ? cur.getBean() : null;
    if (voiceMail == null) {
      return false;
    }

    boolean ret = true;

    // Add bean value to view here.
    switch (view.getId()) {
    case R.id.vm_name:
      TextView nameView = (TextView) view;
      String name = voiceMail.getName();
      // Falls back to the number when the name is null or has no visible character, for example a
      // name made only of spaces.
      if(name != null && TextUtils.isGraphic(name)){
        nameView.setText(voiceMail.getName());
      }else{
        nameView.setText(voiceMail.getNumber());
      }
      // Type 1 gets the urgent-unread style, type 2 the unread style, and every other type the
      // read style.
      switch (voiceMail.getVmType()) {
      case 1:
        nameView.setTextAppearance(this, R.style.vm_item_urgent_unreaded);
        break;
      case 2:
        nameView.setTextAppearance(this, R.style.vm_item_unreaded);
        break;
      default:
        nameView.setTextAppearance(this, R.style.vm_item_readed);
        break;
      }
      // The name view's parent is the row. The row at the cursor's current location is highlighted
      // and remembered; others are set transparent, which also clears highlights on reused row
      // views.
      View rowLayout = (View) view.getParent();
      if (cursor.getPosition() == mVmCursor.getCurrentLocation()) {
        mLastSelectedView = rowLayout;
        rowLayout.setBackgroundResource(R.drawable.row_selected_call);
      } else {
        rowLayout.setBackgroundColor(0);
      }
      break;
    case R.id.vm_type:
      // Resource 0 clears the icon for non-confidential messages.
      if (voiceMail.getVMConfidential()) {
        ((ImageView) view).setImageResource(R.drawable.vm_confidential);
      } else {
        ((ImageView) view).setImageResource(0);
      }
      break;
    case R.id.vm_date:
      TextView dateView = (TextView) view;
      dateView.setText(voiceMail.getTimeString());
      break;
    default:
      ret = false;
    }
    return ret;
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // Selection changes only while the button bar is visible and nothing plays through the
    // earpiece; with the speaker selected, rows can be chosen during playback. Choosing a
    // different row updates the duration, stops the player and re-checks the buttons.
    if (mButtonLayout.getVisibility() == View.VISIBLE
        && (mediaPlayer == null || !mediaPlayer.isPlaying() || mButtonSpeaker.isSelected())) {
      super.onListItemClick(l, v, position, id);

      if (position != mVmCursor.getCurrentLocation()) {
        if (mLastSelectedView != null) {
          try {
            mLastSelectedView.setBackgroundResource(R.drawable.row);
          } catch (Exception ex) {
            Utils.e(ex.getMessage(), ex);
          }
        }
        mVmCursor.setCurrentLocation(position);
        mLastSelectedView = v;
        v.setBackgroundResource(R.drawable.row_selected);
        VoiceMail vm = mVmCursor.getCurrentVM();
        if (vm != null) {
          vmDurationView.setText(vm.getDurationString());
          if (mediaPlayer != null) {
            mediaPlayer.stop();
          }
        }
        enableButtons();
      }
    }
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    switch (view.getId()) {
    case R.id.vm_play:
      onClickPlay();
      break;
    case R.id.vm_speaker:
      onClickSpeaker();
      break;
    case R.id.vm_return_call:
      onClickReturnCall();
      break;
    case R.id.vm_forward:
      onClickForward();
      break;
    case R.id.vm_delete:
      onClickDelete();
      break;
    }
  }
  
  private void onClickDelete() {
    showDialog(DELETE_CONFIRMATION_DIALOG);
  }

  /**
   * Calls the voicemail's caller id through the server when a call can be made; otherwise the
   * warning depends on whether a data link exists while online.
   */
  private void onClickReturnCall() {
    VoiceMail vm = mVmCursor.getCurrentVM();
    if (vm != null) {
      if (AndroidApp.instance().getCallManager().canMakeCall()) {
        startMakingCallViaServer(vm.getCLID(), false);
      } else if (AndroidApp.instance().device().isDataLinkExist() && !AndroidApp.instance().getLogonHelper().isOffline()){
        ConfirmListener.showWarningDialog(this, R.string.cannot_make_call2);
      } else {
        ConfirmListener.showWarningDialog(this, R.string.cannot_make_call);
      }
    }
  }

  /**
   * Opens the forward screen with the voicemail id and file name only when a file name exists;
   * FLAG_ACTIVITY_NO_HISTORY keeps that screen off the back stack.
   */
  private void onClickForward() {
    VoiceMail vm = mVmCursor.getCurrentVM();
    if (vm != null) {
      String vmFileName = vm.getFileName();
      if (vmFileName != null && vmFileName.length() > 0) {
        Intent intent = new Intent();
        intent.setClass(this, VoiceMailFwView.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("_id", vm.getId());
        intent.putExtra("vmFileName", vmFileName);
        startActivityIfNeeded(intent, 0);
      }
    }
  }

  /**
   * Play and pause share one control with three branches: playing pauses; paused resumes, loading
   * the selected file first if the selection changed; stopped loads the selected file and starts.
   */
  private void onClickPlay() {
    VoiceMail voiceMail = mVmCursor.getCurrentVM();
    // Messages shorter than 3 seconds are not played.
    if(voiceMail == null || voiceMail.getDurationSeconds() < 3){
      return;
    }
    
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayerUtils(this, this.getMsgHandler());
    }
    if (mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    } else if (mediaPlayer.isPaused()) {
      if(voiceMail != null && !voiceMail.getFileName().equalsIgnoreCase(mediaPlayer.getVoiceFileName())){
        mediaPlayer.setVoiceFileName(voiceMail.getFileName());
        if(!mediaPlayer.prepare()){
         new AlertDialog.Builder(this).setMessage("Cannot support the audio format of VM").create();
         return;
        }
      }
      mediaPlayer.start();
    } else {
      if(voiceMail != null){
        mediaPlayer.setVoiceFileName(voiceMail.getFileName());
        // Types 1 and 2 are marked heard and the list reloaded before playback, so the row is
        // restyled from the updated data.
        if (voiceMail.getVmType() == 1
            || voiceMail.getVmType() == 2) {
          vmManager.setHeard(voiceMail);
          onDataChanged();
        }
        if(!mediaPlayer.prepare()){
          new AlertDialog.Builder(this).setMessage("Cannot support the audio format of VM").create().show();
          return;
        }
        mediaPlayer.start();
      }
    }
    mButtonSpeaker.setEnabled(canSpeakerOn());
  }

  /**
   * Only code 1 matters here; it re-checks the buttons, since the offline checks depend on logon
   * state.
   */
  private void onLogonMessage(int msgId, int msgValue, Object obj) {
    switch (msgId) {
    case 1:
      enableButtons();
      break;
    }
  }
  
  private void onVMListMsg() {
    onDataChanged();
  }

  /**
   * Turns player events into play icon, progress bar and touch button changes; position carries a
   * length or a progress value depending on the code. Without a proximity sensor the buttons are
   * hidden while audio goes to the earpiece and come back when playback ends.
   */
  private void onMediaPlayerMsg(int msgPlayer, int position) {
    switch (msgPlayer) {
    case 2:
      playingView.setBackgroundResource(R.drawable.vm_pause);
      if (!deviceManager.hasProximitySensor() && !deviceManager.isAudioSpeakerOn()) {
        showTouchButtons(false);
      }
      break;
    case 3:
      playingView.setBackgroundResource(R.drawable.vm_play);
      if (!deviceManager.hasProximitySensor() && mButtonLayout.getVisibility() != View.VISIBLE) {
        showTouchButtons(true);
      }
      break;
    case 6:
      // Sets the bar's maximum from the value given with this code and resets progress to zero.
      progressView.setMax(position);
      progressView.setProgress(0);
      if (!deviceManager.hasProximitySensor() && !deviceManager.isAudioSpeakerOn()) {
        showTouchButtons(false);
      }
      break;
    case 5:
      progressView.setProgress(position + 10);
      break;
    case 4:
      playingView.setBackgroundResource(R.drawable.vm_play);
      progressView.setProgress(0);
      mButtonSpeaker.setEnabled(canSpeakerOn());
      if (mButtonLayout.getVisibility() != View.VISIBLE) {
        // bring the touch buttons back a little later
        Message msg = new Message();
        // Posts code 7 back through handleMyMessage's player case after 2000 ms, which shows the
        // buttons again on devices without a proximity sensor.
        msg.what = 10;
        msg.arg1 = 7;
        msg.arg2 = 0;
        msgHandler.sendMessageDelayed(msg, 2000);
      }
      break;
    case 7:
      if (!deviceManager.hasProximitySensor()) {
        showTouchButtons(true);
      }
      break;
    }
    playingView.invalidate();
  }

  /**
   * Hiding swaps the play control and button bar for the switch hint, which only appears without a
   * proximity sensor; showing restores them and re-enables the bar's buttons. The IM button stays
   * hidden while hideIMButton returns true.
   */
  private void showTouchButtons(boolean show) {
    if (show) {
      if(mIMButton != null && !hideIMButton()){
          mIMButton.setVisibility(View.VISIBLE);
      }
      if (mPresenceButton != null) mPresenceButton.setVisibility(View.VISIBLE);
      mSwitchInfo.setVisibility(View.GONE);
      playingView.setVisibility(View.VISIBLE);
      mButtonLayout.setVisibility(View.VISIBLE);
      enableButtons();
    } else {
      if (mIMButton != null) mIMButton.setVisibility(View.GONE);
      if (mPresenceButton != null) mPresenceButton.setVisibility(View.GONE);
      playingView.setVisibility(View.GONE);
      mButtonLayout.setVisibility(View.GONE);
      if (deviceManager.hasProximitySensor()) {
        mSwitchInfo.setVisibility(View.GONE);
      } else {
        mSwitchInfo.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Toggles from the button's own selected state, then reads the device state back so the button
   * shows what the device actually applied.
   */
  private void onClickSpeaker() {
      boolean speakerOn = !mButtonSpeaker.isSelected();
      deviceManager.setAudioSpeakerOn(speakerOn);
      mButtonSpeaker.setSelected(deviceManager.isAudioSpeakerOn());
      mButtonSpeaker.setEnabled(canSpeakerOn());
    
  }
}
