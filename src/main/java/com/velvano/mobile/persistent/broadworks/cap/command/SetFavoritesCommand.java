/*
 * Sends the favorites list as a CAP monitoringUsersRequest that adds each favorite as a monitored
 * user. It extends the shared SetFavoritesCommand base, which supplies favList, and writes through
 * an inner CAPCommand that points back at itself. The user id is kept in that inner command.
 */
package com.velvano.mobile.persistent.broadworks.cap.command;

import com.velvano.mobile.model.bean.Favorite;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.cap.response.SetFavoritesResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SetFavoritesCommand extends com.velvano.mobile.persistent.net.bean.command.SetFavoritesCommand
		implements ICAPCommand {

	CAPCommand _inner = new CAPCommand(getCommandId(), this);

	public String getCmdType() {
		return "monitoringUsersRequest";
	}

	public IMaxResponse getResponseBean() {
		return new SetFavoritesResponse(getCommandId(), getUser());
	}

	public int writeObject(OutputStream os) throws IOException {
		return _inner.writeObject(os);
	}

	public void writeBody(OutputStream os) throws IOException {
		_inner.writeBody(os);
		OutputStreamWriter writer = new OutputStreamWriter(os, _inner.getEncoding());
		writer.write("<user");
		writer.write(" userType=\"");
		writer.write(getUserType());
		writer.write("\" id=\"");
		writer.write(getUser());
		writer.write("\"><monitoring monType=\"Add\"/>");
		// A null list still produces a user element, just with no monUser entries; each element
		// must be a Favorite, or the cast throws ClassCastException.
		if (favList != null) {
			for (int i = 0; i < favList.size(); i++) {
				Favorite fav = (Favorite) favList.elementAt(i);
				writer.write("<monUser>");
				writer.write(fav.getMemo());
				writer.write("</monUser>");
			}
		}
		writer.write("<applicationId>");
		writer.write(ICAPCommand.APP_ID);
		writer.write("</applicationId></user>");
		writer.flush();
	}

	public void setUser(String user) {
		_inner.setUser(user);
	}

	public String getUser() {
		return _inner.getUser();
	}

	/**
	 * The user type is fixed, and setUserType below has no effect.
	 */
	public String getUserType() {
		return TYPE_ATTCONSOLE;
	}

	public void setUserType(String type) {
	}
}
