/*
 * An activity that shows a phone keypad over a text field. Each digit button sends a key event
 * into the field, and the dial button either returns the typed number to the caller as a result
 * or, in send-digit mode, just closes. The mode is read from the intent extras on every onStart.
 * In mode 3 each digit goes at once to onNumberReady, which routes it through the call manager.
 * Messages from the app's monitor close the pad or hide it. onResume and onPause register and
 * unregister this activity and the proximity listener as a pair.
 */
package com.velvano.mobile.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallEvent;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.manager.ICallManager;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.bean.ConfirmListener;

public class DialPadView extends ATGNListActivity {

    public static final int REQUEST_DIALPAD = 1001;
    /**
     * Extra key read by procExtraData to choose the mode. The value is an int matching the codes
     * listed on mDialMode.
     */
    public static final String DIAL_MODE = "Mode";
    public static final String DIAL_NUMBER = "Number";

    private EditText mInputNumber;
    private TextView mUseKeyBoard;
    private TableLayout mLayoutDigits;
    private TextView mDialButtonText;
    private RelativeLayout mDialPadLayout;

    private ImageButton mBackspaceButton;
    private ICallManager callManager;
    /**
     * Stays 1 when the intent has no extras. Only 3 changes behaviour; every other value takes the
     * dial path.
     */
    private int mDialMode = 1; //1: Dial, 2: Done, 3: Send DTMF
    private int mOrientation;

    /**
     * Passes 0 when the background setting is off, which clears any background on the content
     * view.
     */
    private void setBackgroundResource(int id) {
    	View content = findViewById(android.R.id.content);
    	boolean showBG = AndroidApp.instance().getSettings().isShowBackground();
    	content.setBackgroundResource(showBG ? id : 0);
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.dialpad_view);
        setBackgroundResource(R.drawable.bg_call);
        
        mTitle = getString(R.string.dialpad_view_title);
        callManager = AndroidApp.instance().getCallManager();
        // Seeded as portrait, so onStart calls resetOrientation only when the device reports a
        // different orientation.
        mOrientation = Configuration.ORIENTATION_PORTRAIT;
        mInputNumber = (EditText)findViewById(R.id.dialpad_input_number);
        mUseKeyBoard = (TextView)findViewById(R.id.dialpad_use_keyboard);
        mLayoutDigits = (TableLayout)findViewById(R.id.dialpad_layout_digits);
        mDialButtonText = (TextView)findViewById(R.id.dialpad_dial_text);
        mDialPadLayout = (RelativeLayout) findViewById(R.id.dialpad_layout);
        mBackspaceButton = (ImageButton) findViewById(R.id.dialpad_backspace);
        setOnClickListner();
        setViewTitle();
        // TYPE_NULL keeps the soft keyboard from opening. Digits reach the field only through the
        // onKeyDown calls made by the button handlers.
        mInputNumber.setInputType(InputType.TYPE_NULL);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, because the device may have rotated while the activity was
        // stopped.
        if(mOrientation != callManager.app().device().getScreenOrientation()){
            resetOrientation(callManager.app().device().getScreenOrientation());
        }
        // Runs after the orientation check on each start, so the mode and button label are re-read
        // from the current intent every time.
        procExtraData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
        if(AndroidApp.instance().device().hasProximitySensor()) {
            AndroidApp.instance().device().registerSensorListener(Sensor.TYPE_PROXIMITY);
        }
    }

    @Override
    protected void onPause() {
        // Clears the current activity and the sensor listener before super.onPause, in reverse
        // order to onResume.
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
        if(AndroidApp.instance().device().hasProximitySensor()) {
            AndroidApp.instance().device().unregisterSensorListener(Sensor.TYPE_PROXIMITY);
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only portrait and landscape are handled. Any other value leaves mOrientation unchanged, so
     * the check repeats on the next start. Landscape hides the digit table and shows the keyboard
     * hint, and it makes the field focusable in touch mode.
     */
    private void resetOrientation(int orientation){
        if(orientation != mOrientation){
            if(orientation == Configuration.ORIENTATION_PORTRAIT){
                //Portrait
                mUseKeyBoard.setVisibility(View.GONE);
                mLayoutDigits.setVisibility(View.VISIBLE);
                mOrientation = orientation;
            }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                //Landscape
                mUseKeyBoard.setVisibility(View.VISIBLE);
                mLayoutDigits.setVisibility(View.GONE);
                mInputNumber.setFocusableInTouchMode(true);
                mOrientation = orientation;
            }
        }
    }

    /**
     * Each id registered here must exist in the dialpad layout, or setClickListener throws a
     * NullPointerException on the null view.
     */
    private void setOnClickListner(){
        setClickListener(R.id.dialpad_dial);
        setClickListener(R.id.dialpad_backspace);

        setClickListener(R.id.digit_0);
        setClickListener(R.id.digit_1);
        setClickListener(R.id.digit_2);
        setClickListener(R.id.digit_3);
        setClickListener(R.id.digit_4);
        setClickListener(R.id.digit_5);
        setClickListener(R.id.digit_6);
        setClickListener(R.id.digit_7);
        setClickListener(R.id.digit_8);
        setClickListener(R.id.digit_9);
        setClickListener(R.id.digit_pound);
        setClickListener(R.id.digit_star);
    }

    private void setClickListener(int resId){
        View view = findViewById(resId);
        view.setOnClickListener(this);
    }

    /**
     * With no extras, the mode keeps its current value and the button label stays as the layout
     * sets it. A missing DIAL_MODE key makes getInt return 0, which falls into the Dial label.
     * Mode 3 hides the cursor and disables backspace, because each digit is acted on as soon as it
     * is pressed.
     */
    private void procExtraData(){
        Bundle extra = getIntent().getExtras();
        if(extra != null){
            mDialMode = extra.getInt(DIAL_MODE);
            extra.remove(DIAL_MODE);
            if(mDialMode == 2){ //Done
                mDialButtonText.setText(R.string.dialpad_done);
            }else if(mDialMode == 3) { //Send digit
                mDialButtonText.setText(R.string.dialpad_close);
            }else{
                mDialButtonText.setText(R.string.dialpad_dial);
            }
            mInputNumber.setCursorVisible(mDialMode != 3);
            mBackspaceButton.setEnabled(mDialMode != 3);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Any id other than dial or backspace is treated as a digit, including clicks routed here
        // by the parent class.
        switch (view.getId()){
            case R.id.dialpad_dial:
                onClickDial();
                break;
            case R.id.dialpad_backspace:
                onClickBackspace();
                break;
            default:
                onClickDigit(view.getId());
                break;
        }
    }

    /**
     * In mode 3 the activity finishes without a result. Otherwise the destination line is set on
     * the call manager, and the caller receives RESULT_OK with type 5 and the typed text. An empty
     * field is still passed on.
     */
    private void onClickDial(){
        String to = mInputNumber.getText().toString();
        if(mDialMode != 3) {
            callManager.setDestLine(new CLID(null, to, "%DialPad"));
            
            Intent intent = new Intent(this, CallingView.class);
            intent.putExtra("ExtraDataType", 5);
            intent.putExtra("ExtraDataParm1", to);
        	setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Empty or null input is ignored. The order decides the outcome: transfer first, then
     * conference, then a call that needs DTMF, and only then a new call. For example, while
     * conferring with the manager's dial mode at 3, pressing 5 sends tone "5" instead of adding a
     * conference member.
     */
    private void onNumberReady(String number) {
        if (number == null || number.length() == 0) {
            return;
        }
        if(callManager.isTransferring()){
            callManager.setDestLine(new CLID(null, number, "%DialPad"));
            callManager.callTransferDest();
        } else if (callManager.isConferring()) {
        	if (callManager.getDialMode() == 3) {
        		callManager.genDTMF(number);
        	} else {
        		callManager.setDestLine(new CLID(null, number, "%DialPad"));
        		callManager.addConferenceMember();
        	}
        } else {

            if (callManager.isCallNeedDTMF()) {
                callManager.genDTMF(number);
            } else if (number != null && number.length() > 0) {
                if (callManager.canMakeCall()) {

                    // With the PBX setting on, the user is asked which call type to use. With it
                    // off, a personal call starts directly.
                    if (AndroidApp.instance().getSettings().isUsePBXCall()) {
                        ConfirmListener.askMakeCallType(this,
                                new CLID(null, number, "%DialPad"));
                    } else {
                        if (!AndroidApp.instance().getSettings().isUsePBXCall()) {
                            callManager.startMakingPersonalCall(new CLID(null,
                                    number, "%DialPad"));
                        }
                    }
                } else {
                    // The warning differs by cause: cannot_make_call2 when a data link exists and
                    // the logon helper is not offline, and cannot_make_call otherwise.
                    if(AndroidApp.instance().device().isDataLinkExist() && !AndroidApp.instance().getLogonHelper().isOffline()){
                        ConfirmListener.showWarningDialog(this, R.string.cannot_make_call2);
                    }else {
                        ConfirmListener.showWarningDialog(this, R.string.cannot_make_call);
                    }
                }
            }
        }

    }

    /**
     * Does nothing in mode 3, matching the disabled backspace button set in procExtraData.
     */
    private void onClickBackspace(){
        if(mDialMode != 3) {
            mInputNumber.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
    }

    /**
     * Every press echoes the key into the field. In mode 3 the single character is also forwarded,
     * so pressing # calls onNumberReady with "#". An unknown id leaves keyCode at 0 and dialNumber
     * null, and onNumberReady ignores the null.
     */
    private void onClickDigit(int resId){
        String dialNumber = null;
        int        keyCode = 0;
        switch (resId){
            case R.id.digit_1:
                dialNumber = "1";
                keyCode = KeyEvent.KEYCODE_1;
                break;
            case R.id.digit_2:
                dialNumber = "2";
                keyCode = KeyEvent.KEYCODE_2;
                break;
            case R.id.digit_3:
                dialNumber = "3";
                keyCode = KeyEvent.KEYCODE_3;
                break;
            case R.id.digit_4:
                dialNumber = "4";
                keyCode = KeyEvent.KEYCODE_4;
                break;
            case R.id.digit_5:
                dialNumber = "5";
                keyCode = KeyEvent.KEYCODE_5;
                break;
            case R.id.digit_6:
                dialNumber = "6";
                keyCode = KeyEvent.KEYCODE_6;
                break;
            case R.id.digit_7:
                dialNumber = "7";
                keyCode = KeyEvent.KEYCODE_7;
                break;
            case R.id.digit_8:
                dialNumber = "8";
                keyCode = KeyEvent.KEYCODE_8;
                break;
            case R.id.digit_9:
                dialNumber = "9";
                keyCode = KeyEvent.KEYCODE_9;
                break;
            case R.id.digit_star:
                dialNumber = "*";
                keyCode = KeyEvent.KEYCODE_STAR;
                break;
            case R.id.digit_0:
                dialNumber = "0";
                keyCode = KeyEvent.KEYCODE_0;
                break;
            case R.id.digit_pound:
                dialNumber = "#";
                keyCode = KeyEvent.KEYCODE_POUND;
                break;
            default:
                break;
        }
        mInputNumber.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));

        if(mDialMode == 3) {
            onNumberReady(dialNumber);
        }
    }
    
	@Override
	protected void handleMyMessage(Message message) {
        // Handles message codes 9, 3 and 24 and ignores all others. For code 24, an arg1 of 0
        // means the proximity sensor reports near.
        switch (message.what) {
        case 9: // GPhone state change
            int status = message.arg1;
            onGPhoneStChgEvent(status);
            break;
        case 3: // call event
            onCallEvent((CallEvent) message.obj);
            break;
        case 24: // proximity sensor change
            boolean isNear = (message.arg1 == 0);
            onProximityChanged(isNear);
            break;
        }
	}
	
    /**
     * Closes the pad whatever status arrives.
     */
    public void onGPhoneStChgEvent(int status){
        finish();
    }
    
    public void onCallEvent(CallEvent event) {
        // Events for other lines are ignored. The pad closes only in mode 3 and only when the own
        // line is in OFFHOOK, HFDTD_IDLE or IDLE.
        if(callManager.isMyLine(event.getOwner())){
            CallState state = callManager.getMyLineState();
            if ((3 == mDialMode) &&
                    (state == CallState.OFFHOOK || state == CallState.HFDTD_IDLE || state == CallState.IDLE))
                   finish();
        }
    }

    public void onProximityChanged(boolean isNear) {
        // The keypad is hidden only when VoIP is active and the sensor reads near; every other
        // combination shows it. The inherited IM and presence buttons are toggled only when the
        // service provider is "Lync".
        if(callManager.app().deviceVOIP().inVOIP() && isNear){
            mDialPadLayout.setVisibility(View.GONE);
            if("Lync".equals(MobileApp.instance().getSettings().getServiceProvider())) {
                mIMButton.setVisibility(View.GONE);
                mPresenceButton.setVisibility(View.GONE);
            }
        }else{
            mDialPadLayout.setVisibility(View.VISIBLE);
            if("Lync".equals(MobileApp.instance().getSettings().getServiceProvider())) {
                mIMButton.setVisibility(View.VISIBLE);
                mPresenceButton.setVisibility(View.VISIBLE);
            }

        }
    }
}
