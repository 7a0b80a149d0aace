package com.velvano.mobile.view.cursor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.InstantMessage;
import com.velvano.mobile.model.manager.IMManager;

import java.util.List;

// rows of one conversation: what the user sent on the outgoing layout, the rest on the incoming one
public class ConversationCursor extends BaseAdapter {

	private LayoutInflater inflater;
	private List<InstantMessage> list;

	public ConversationCursor(Context context, List<InstantMessage> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).getSendByMe() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InstantMessage im = list.get(position);
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(im.getSendByMe() ? R.layout.conversation_item_outgoing
					: R.layout.conversation_item_incoming, parent, false);
		}
		((TextView) view.findViewById(R.id.im_memo)).setText(im.getMemo());
		((TextView) view.findViewById(R.id.im_date)).setText(im.getTimeAndDateString());
		View warning = view.findViewById(R.id.im_warning);
		if (warning != null) {
			warning.setVisibility(im.getStatus() != IMManager.STATUS_SUCCESS ? View.VISIBLE : View.GONE);
		}
		return view;
	}

}
