package com.velvano.mobile.view.bean;

import android.os.Handler;

// a screen that takes the messages AmpMsgMonitor posts (what = IMsgMonitor.MSG_*)
public interface IMsgHandler {
	public Handler getMsgHandler();
}
