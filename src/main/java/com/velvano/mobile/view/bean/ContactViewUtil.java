/*
 * Turns contact number type codes into labels, icons and badge backgrounds: 1 home, 2 mobile, 3
 * work, and any other value gets the "other" label or the unknown icon. Each setter ignores a null
 * view.
 */
package com.velvano.mobile.view.bean;

import android.widget.ImageView;
import android.widget.TextView;

import com.velvano.mobile.lync.R;

import java.util.HashMap;

public class ContactViewUtil {
	/**
	 * Keyed by type code, with string and drawable resource ids as values; the static block fills
	 * them.
	 */
	private static HashMap<Integer, Integer> contactTypeNameMap = new HashMap<Integer, Integer>(3);
	private static HashMap<Integer, Integer> contactTypeIconMap = new HashMap<Integer, Integer>(3);

	static {
		addContactTypeResourceMap(3, R.string.contact_type_work, R.drawable.dir_type_work);
		addContactTypeResourceMap(2, R.string.contact_type_mobile, R.drawable.dir_type_mobile);
		addContactTypeResourceMap(1, R.string.contact_type_home, R.drawable.dir_type_home);
	}
	
	private static void addContactTypeResourceMap(int type, int nameId, int iconId) {
		contactTypeNameMap.put(type, nameId);
		contactTypeIconMap.put(type, iconId);
	}
	
	public static void setContactText(TextView view, int type) {
		if (view == null) {
			return ;
		}
		
		// Default comes first in the switch, but it still runs only for codes 1 to 3 not matching.
		switch (type) {
		default:
		    view.setText(R.string.contact_type_other);
		    break;
		case 3:
		    view.setText(R.string.contact_type_work);
		    break;
		case 2:
		    view.setText(R.string.contact_type_mobile);
		    break;
		case 1:
		    view.setText(R.string.contact_type_home);
		    break;
		}
	}	
        
	public static void setContactImage(ImageView view, int type) {
		if (view == null) {
			return ;
		}
		
		switch (type) {
		default:
		    view.setImageResource(R.drawable.dir_type_unknown);
		    break;
		case 3:
		    view.setImageResource(R.drawable.dir_type_work);
		    break;
		case 2:
		    view.setImageResource(R.drawable.dir_type_mobile);
		    break;
		case 1:
		    view.setImageResource(R.drawable.dir_type_home);
		    break;
		}

	}
	
	/**
	 * Uses the same type-to-badge mapping as the call list does for non-extension numbers.
	 */
	public static void setContactBg(TextView view, int type) {
        if (view == null) {
            return ;
        }
        
        switch (type) {
        default:
            view.setBackgroundResource(R.drawable.dir_type_unknown);
            break;
        case 3:
            view.setBackgroundResource(R.drawable.dir_type_work);
            break;
        case 2:
            view.setBackgroundResource(R.drawable.dir_type_mobile);
            break;
        case 1:
            view.setBackgroundResource(R.drawable.dir_type_home);
            break;
        }
	}
}
