/*
 * Handles line state changes with a boolean result, sets an int activity per pad, and deletes
 * extensions by a String.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.persistent.net.bean.event.LineStChgEvent;

public interface IFavoriteManager {

	public boolean onEventStateChange(LineStChgEvent evet);

	public void setExtActivity(int pad, int acti);

	public void deleteExtension(String fName);
}
