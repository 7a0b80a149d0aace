package com.velvano.mobile.persistent;

import com.velvano.mobile.platform.MobileApp;

public abstract class ATransport implements ITransport {
	private MobileApp _app;
	
	protected ATransport(MobileApp app) {
		_app = app;
	}
	
	public MobileApp app() {
		return _app;
	}
}
