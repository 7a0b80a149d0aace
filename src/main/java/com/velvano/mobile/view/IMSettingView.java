/*
 * Settings screen with one checkbox for IM auto-answer, preset from the IM manager's current flag.
 * Pressing Apply writes the checked state through the configuration manager and closes the screen;
 * leaving any other way discards the change.
 */
package com.velvano.mobile.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.velvano.mobile.lync.R;
import com.velvano.mobile.platform.MobileApp;

public class IMSettingView extends SettingView{
	
	private CheckBox autoanswer;
	private Button apply;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_setting);
		setTitle(R.string.im_autoanswer_title);
		autoanswer = (CheckBox)findViewById(R.id.auto_answer);
		autoanswer.setChecked(MobileApp.instance().getIMManager().getIMAutoAnswerFlag());
		apply = (Button)findViewById(R.id.apply);
		
		apply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checkbox state is read at click time, so the last toggle before Apply is
				// what gets saved.
				MobileApp.instance().getConfigurationManager().setIMAutoAnswer(autoanswer.isChecked());
				IMSettingView.this.finish();
			}
		});
	}

}
