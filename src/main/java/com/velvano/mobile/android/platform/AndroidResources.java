/*
 * Supplies localized text and packaged asset streams through the Android context taken from the
 * app. Call states are shown by mapping each state's numeric value to a string resource id with a
 * fixed switch, then resolving that id to text.
 */
package com.velvano.mobile.android.platform;

import android.content.Context;
import android.content.res.AssetManager;

import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.platform.Resources;

import java.io.IOException;
import java.io.InputStream;

public class AndroidResources implements Resources {
	/**
	 * Taken from the app at construction and used for both string lookup and asset access.
	 */
	Context _ctx;
	
	public AndroidResources(AndroidApp app) {
		_ctx = app.context();
	}

	/**
	 * @see com.velvano.mobile.platform.Resources#getString(int)
	 */
	public String getString(int id) {
		return _ctx.getString(id);
	}
	
	private int getStateStrID(int value) {
		// Every switch branch, including default, overwrites this starting value.
		int strid = R.string.state_Offhook;

		switch (value) {
		// Several codes share one label: 0 and 1 are idle, 4, 17 and 32 are off-hook, 22 and 23
		// play, 25 and 26 VR start, 14 and 40 error, 16 and 35 park.
		case 0:
			strid = R.string.state_Idle;
			break;
		case 1:
			strid = R.string.state_Idle;
			break;
		case 2:
			strid = R.string.state_Connected;
			break;
		case 3:
			strid = R.string.state_InUse;
			break;
		case 4:
		case 17:
		case 32:
			strid = R.string.state_Offhook;
			break;
		case 5:
			strid = R.string.state_CallPending;
			break;
		case 6:
			strid = R.string.state_RingBack;
			break;
		case 7:
			strid = R.string.state_Conference;
			break;
		case 8:
			strid = R.string.state_AA;
			break;
		case 9:
			strid = R.string.state_VM;
			break;
		case 10:
			strid = R.string.state_Hold;
			break;
		case 11:
			strid = R.string.state_HoldPending;
			break;
		case 12:
			strid = R.string.state_Proceeding;
			break;
		case 13:
			strid = R.string.state_Disconnect;
			break;
		case 14:
			strid = R.string.state_Error;
			break;
		case 15:
			strid = R.string.state_Ring;
			break;
		case 16:
			strid = R.string.state_Park;
			break;
		case 18:
			strid = R.string.state_MusicOnhold;
			break;
		case 19:
			strid = R.string.state_XferWaitForOnhook;
			break;
		case 20:
			strid = R.string.state_XferRingback;
			break;
		case 21:
			strid = R.string.state_Busy;
			break;
		case 22:
			strid = R.string.state_Play;
			break;
		case 23:
			strid = R.string.state_Play;
			break;
		case 24:
			strid = R.string.state_APC;
			break;
		case 25:
			strid = R.string.state_VRStart;
			break;
		case 26:
			strid = R.string.state_VRStart;
			break;
		case 27:
			strid = R.string.state_SilentMonitor;
			break;
		case 28:
			strid = R.string.state_Bargin;
			break;
		case 29:
			strid = R.string.state_Coach;
			break;
		case 31:
			strid = R.string.state_HoldConfer;
			break;
		case 33:
			strid = R.string.state_PlayCallStop;
			break;
		case 34:
			strid = R.string.state_PlayCall;
			break;
		case 35:
			strid = R.string.state_Park;
			break;
		case 36:
			strid = R.string.state_MeetMe;
			break;
		case 37:
			strid = R.string.state_PlayCallFail;
			break;
		case 38:
			strid = R.string.state_OffLine;
			break;
		case 39:
			strid = R.string.state_Redund;
			break;
		case 40:
			strid = R.string.state_Error;
			break;
		// Any code not listed, such as 30 or a negative value, shows the unknown-state text.
		default:
			strid = R.string.state_Unkown;
			break;
		}

		return strid;
	}
	
	/**
	 * @see com.velvano.mobile.platform.Resources#getStateName(com.velvano.mobile.model.bean.CallState)
	 */
	public String getStateName(CallState state) {
		// Example: a state with value 10 maps to state_Hold, which is then resolved to text in the
		// current locale.
		return getString(getStateStrID(state.getValue()));
	}

	/**
	 * @see com.velvano.mobile.platform.Resources#getResourceAsStream(String)
	 */
	public InputStream getResourceAsStream(String name) throws IOException
	{
		// The name is relative to the app's assets folder; a missing asset raises an IOException.
		// The streaming mode suits sequential reading.
		return _ctx.getAssets().open(name, AssetManager.ACCESS_STREAMING);
	}
	
}
