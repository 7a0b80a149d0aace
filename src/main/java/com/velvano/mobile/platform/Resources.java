/*
 * Platform hook for loading bundled resources as streams, looking up strings by id and naming call
 * states.
 */
package com.velvano.mobile.platform;

import com.velvano.mobile.model.bean.CallState;

import java.io.IOException;
import java.io.InputStream;

public interface Resources {
    public InputStream getResourceAsStream(String name) throws IOException;
    public String getString(int resId);
	public String getStateName(CallState state);
}
