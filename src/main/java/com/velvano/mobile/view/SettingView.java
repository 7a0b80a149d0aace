/*
 * Base Activity with helpers that read and write widgets of the current layout by view id, for
 * settings screens. Most setters look the view up and do nothing when the id is not in the layout.
 * getEditText, getSpinSelectedPosition, setSpinnerItems and both remove methods need the id to
 * resolve. The spinner helpers all bind the same platform item and drop-down layouts, so every
 * spinner built here looks alike. setThisOnClickListener routes clicks to this class's onClick.
 */
package com.velvano.mobile.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingView extends Activity implements View.OnClickListener {

	public static final int REQUEST_SETTING_EXT = 1002;
	
	@Override
	public void onClick(View v) {
		
		
	}
	
	/**
	 * The click goes to this Activity's onClick. A missing id is skipped, so a shared layout
	 * without the button still works.
	 */
	protected void setThisOnClickListener(int id) {
		View view = findViewById(id);
		if (view != null) {
			view.setOnClickListener(this);	
		}
	}
	
	/**
	 * A null text returns early and leaves the current text in place. Any other object is shown
	 * through toString(), so an Integer 5 shows as "5".
	 */
	protected void setEditText(int id, Object text) {
		if (text == null) {
			return;
		}
	
		TextView view = (TextView) findViewById(id);
		if (view != null) {		
			view.setText(text.toString());
			view.invalidate();
		}
	}	
	
	/**
	 * Returns the text with outer spaces trimmed, so "  abc " gives "abc". The id must resolve to
	 * a TextView in the current layout.
	 */
	protected String getEditText(int id) {
		TextView view = (TextView) findViewById(id);
		return view.getText().toString().trim();
	}
	
	protected void setEnabled(int id, boolean enabled) {
		View view = (View) findViewById(id);
		if (view != null) {
			view.setEnabled(enabled);
		}
	}	
	
	protected void setChecked(int id, boolean checked) {
		CheckBox view = (CheckBox) findViewById(id);
		if (view != null)
			view.setChecked(checked);
	}	

	/**
	 * A missing checkbox reads as unchecked rather than failing.
	 */
	protected boolean isChecked(int id) {
		CheckBox view = (CheckBox) findViewById(id);
		return (view != null) ? view.isChecked() : false;
	}
	
	protected void setSelected(int id, boolean selected) {
		View view = (View) findViewById(id);
		if (view != null) {
			view.setSelected(selected);
		}
	}
	
	/**
	 * Reads the View selected state, which is not the same as a checkbox check or a spinner
	 * choice.
	 */
	protected boolean isSelected(int id) {
		View view = (View) findViewById(id);
		return (view != null) ? view.isSelected() : false;		
	}
	
	/**
	 * The id must resolve to a Spinner.
	 */
	protected int getSpinSelectedPosition(int spinnerId) {
		Spinner repeatSpin = (Spinner) findViewById(spinnerId);
		return repeatSpin.getSelectedItemPosition();
	}
	
	/**
	 * Replaces the spinner's adapter with the given strings and then selects the given position.
	 * The id must resolve to a Spinner.
	 */
	protected void setSpinnerItems(int spinId, CharSequence[] strings, int selection) {
		Spinner spin = (Spinner) findViewById(spinId);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, strings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
		spin.setSelection(selection);		
	}
	
	/**
	 * A null array leaves the spinner untouched. Otherwise it sets the adapter and then selects
	 * curPosition, with the false argument turning off the selection animation.
	 */
	protected void initSpinner(Spinner spinner, Object[] strings, int curPosition) {
		if (strings != null) {
			ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, strings);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(curPosition, false);
			spinner.invalidate();
		}
	}	
	
	/**
	 * Works like the overload above, but attaches the listener after the initial selection is
	 * applied. A null listener leaves any existing listener in place.
	 */
	protected void initSpinner(Spinner spinner, Object[] strings, int curPosition, AdapterView.OnItemSelectedListener listener) {
		if (strings != null) {
			ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, strings);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(curPosition, false);
			if (listener != null)
				spinner.setOnItemSelectedListener(listener);
		}
	}	

	/**
	 * The adapter is replaced only for a positive resource id. With 0 the spinner keeps its
	 * current adapter and only gets the listener.
	 */
	protected void initSpinner(Spinner spinner, int arrayId, AdapterView.OnItemSelectedListener listener) {		
		//初始化
		if (spinner != null) {		
			
			//设置Adapter
			if (arrayId > 0) {
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
			}
			
			//设置监听器
			if (listener != null)
				spinner.setOnItemSelectedListener(listener);		
		}
	}
	
	protected CharSequence[] getTextArray(int id) {
		return getResources().getTextArray(id);
	}
	
	/**
	 * Both flags are set, so the view can take focus from keys and from touch alike.
	 */
	protected void setFocusable(int id, boolean focusable) {
		View view = findViewById(id);
		if (view != null) {
			view.setFocusable(focusable);
			view.setFocusableInTouchMode(focusable);
		}
	}
	
	/**
	 * false uses GONE rather than INVISIBLE, so the hidden view also gives up its layout space.
	 */
	protected void setVisibility(int id, boolean b) {
		View view = findViewById(id);
		if (view != null) {
			view.setVisibility(b ? View.VISIBLE : View.GONE);
		}
	}
	
	protected void setLabelText(int viewId, int strId) {
		setEditText(viewId, getString(strId));
	}
	
	protected void setLabelText(int viewId, String text) {
		setEditText(viewId, text);
	}
	
	/**
	 * Removes the view's parent container, such as a row holding a label and its field, from the
	 * grandparent. The parent's parent must be a ViewGroup.
	 */
	protected void removeViewLayout(int viewId) {
		View view = findViewById(viewId);
		ViewGroup parent = (ViewGroup)view.getParent().getParent();
		parent.removeView((View)view.getParent());
	}
	
	/**
	 * Removes only the view itself from its direct parent.
	 */
	protected void removeThisViewLayout(int viewId) {
		View view = findViewById(viewId);
		ViewGroup parent = (ViewGroup)view.getParent();
		parent.removeView(view);
	}
	
	protected boolean hasViewLayout(int viewId) {
		View view = findViewById(viewId);
		return view != null;
	}
}
