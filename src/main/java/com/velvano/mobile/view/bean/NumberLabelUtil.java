package com.velvano.mobile.view.bean;

import android.content.Context;

import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.NumberInfo;

// "type number" labels for rows without a name, or as their second line
public class NumberLabelUtil {

	private Context context;

	public NumberLabelUtil(Context context) {
		this.context = context;
	}

	public String getUnknownLabel() {
		return context.getString(R.string.dir_name_unknow);
	}

	public String getNumberLabel(String number, int numberType, int extType) {
		int labelId = getLabelId(numberType, extType);
		return labelId == 0 ? number : context.getString(labelId) + " " + number;
	}

	private int getLabelId(int numberType, int extType) {
		switch (numberType) {
		case NumberInfo.TYPE_HOME:
			return R.string.contact_type_home;
		case NumberInfo.TYPE_MOBILE:
			return R.string.contact_type_mobile;
		case NumberInfo.TYPE_WORK:
			return R.string.contact_type_work;
		case NumberInfo.TYPE_FAX_WORK:
			return R.string.contact_type_work_fax;
		case NumberInfo.TYPE_FAX_HOME:
			return R.string.contact_type_home_fax;
		case NumberInfo.TYPE_PAGER:
			return R.string.contact_type_pager;
		case NumberInfo.TYPE_CUSTOM:
		case NumberInfo.TYPE_OTHER:
			return R.string.contact_type_other;
		case NumberInfo.TYPE_EXTENSION:
			switch (extType) {
			case Extension.TYPE_WORKGROUP:
				return R.string.dir_label_group;
			case Extension.TYPE_VIR:
				return R.string.dir_label_virtual;
			case Extension.TYPE_RMTEXT:
				return R.string.dir_label_rmtext;
			case Extension.TYPE_APP:
				return R.string.dir_label_apc;
			default:
				return R.string.dir_label_ext;
			}
		}
		return 0;
	}
}
