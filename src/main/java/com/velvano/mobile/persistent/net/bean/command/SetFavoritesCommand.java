/*
 * Builds the request with command id 31 for a favorites list, answered by a SimpleResponse
 * carrying the same id. The body opens with a four-byte count taken from the list size, or zero
 * when setFavList was never called or was given null.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SetFavoritesCommand extends AmpCommand {
	protected Vector favList;

	public SetFavoritesCommand() {
		super(31);
	}

	public void setFavList(Vector list) {
		this.favList = list;
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(super.getCommandId());
	}

	public void writeBody(DataOutputStream out) throws IOException {
		if (this.favList != null) {
			out.writeInt(this.favList.size());
			for (int i = 0; i < this.favList.size(); i++) {
			}
		} else {
			out.writeInt(0);
		}
	}
}
