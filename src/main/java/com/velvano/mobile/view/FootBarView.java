/*
 * Drives the footer tab bar shared by the favorites, history, directory, calling and voicemail
 * screens. The object is a View that this code never adds to a layout; it only serves as the click
 * listener for five ImageButtons found in the parent activity. The constructor records the current
 * page, initResource wires the buttons and disables the current page's button, and onClick starts
 * the chosen screen and then finishes the parent. initResource must run after the parent has set
 * its content view.
 */
package com.velvano.mobile.view;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;

public class FootBarView extends View implements View.OnClickListener{

	
	/**
	 * Page codes passed to the constructor; each one selects the button initResource disables and
	 * the activity class the parent must be.
	 */
	public static final int footBar_favorites = 0;
	public static final int footBar_history = 1;
	public static final int footBar_directory = 2;
	public static final int footBar_call2 = 3;
	public static final int footBar_VM = 4;
	
	
	private int currentPage;
	private ListActivity parentView;
	private ImageButton mBtnFavorites;
	private ImageButton mBtnCallLog;
	private ImageButton mBtnDirectory;
	private ImageButton mBtnCall;
	private ImageButton mBtnVM;	
	
	/**
	 * Each cast requires parentView to be the activity class that matches currentPage, and a
	 * mismatch throws ClassCastException. An unknown page leaves parentView null.
	 */
	public FootBarView(Context context,int currentPage,ListActivity parentView){
		super(context);
		this.currentPage = currentPage;
		switch(this.currentPage){
		case footBar_favorites:
			this.parentView = (FavoritesView)parentView;
			break;
		case footBar_history:
			this.parentView = (HistoryView)parentView;
			break;
		case footBar_directory:
			this.parentView = (DirectoryView)parentView;
			break;
		case footBar_call2:
			this.parentView = (CallingView)parentView;
			break;
		case footBar_VM:
			this.parentView = (VoiceMailView)parentView;
			break;
		default:
			break;
		}		
	}
	public void initResource(){
		
		mBtnFavorites = (ImageButton)parentView.findViewById(R.id.footBar_favorites);
		mBtnCallLog = (ImageButton)parentView.findViewById(R.id.footBar_call_history);
		mBtnDirectory =(ImageButton)parentView.findViewById(R.id.footBar_directory);
		mBtnCall = (ImageButton)parentView.findViewById(R.id.footBar_call2);
		mBtnVM = (ImageButton) parentView.findViewById(R.id.footBar_vm);
		
		// Listeners are attached only to buttons the layout contains; setThisOnClickListener skips
		// ids it cannot find.
		setThisOnClickListener(R.id.footBar_favorites);
		setThisOnClickListener(R.id.footBar_directory);
		setThisOnClickListener(R.id.footBar_call2);
		setThisOnClickListener(R.id.footBar_vm);
		setThisOnClickListener(R.id.footBar_call_history);		
		
		// The current page's button is disabled and given its page image, so it cannot relaunch
		// the screen that is already showing.
		switch(this.currentPage){
		case footBar_favorites:
			mBtnFavorites.setEnabled(false);
			mBtnFavorites.setImageResource(R.drawable.foot_favorites);
			break;
		case footBar_history:
			mBtnCallLog.setEnabled(false);
			mBtnCallLog.setImageResource(R.drawable.foot_call_history);
			break;
		case footBar_directory:
			mBtnDirectory.setEnabled(false);
			mBtnDirectory.setImageResource(R.drawable.foot_directory);
			break;
		case footBar_call2:
			mBtnCall.setEnabled(false);
			mBtnCall.setImageResource(R.drawable.foot_call);
			break;
		case footBar_VM:
			mBtnVM.setEnabled(false);
			mBtnVM.setImageResource(R.drawable.foot_voice_mail);
			break;
		default:
			break;
		}	
		
		// 是否使用visual Voice mail
		if (!AndroidApp.instance().getSettings().isUseVisualVoicemail()) {
			// Voicemail stays disabled whenever visual voicemail is off, even when voicemail is
			// not the current page.
			mBtnVM.setEnabled(false);
		}
	}
	/**
	 * Every tab handler builds the same kind of intent: CLEAR_TOP reuses an existing instance of
	 * the target screen and drops anything above it, and NO_ANIMATION suppresses the transition.
	 */
	private void onClickFavorites() {
		Intent intent = new Intent(parentView.getApplicationContext(), FavoritesView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		parentView.startActivityIfNeeded(intent,0);
	}

	private void onClickDirectory() {
		Intent intent = new Intent(parentView.getApplicationContext(), DirectoryView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		parentView.startActivityIfNeeded(intent,0);
	}

	private void onClickCallHistory() {
		Intent intent = new Intent(parentView.getApplicationContext(), HistoryView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		parentView.startActivityIfNeeded(intent,0);
	}
	private void onClickCall2() {
		Intent intent = new Intent(parentView.getApplicationContext(), CallingView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		parentView.startActivityIfNeeded(intent,0);
	}

	private void onClickVoiceMail() {
		// The setting is checked again, so a click here starts nothing when visual voicemail is
		// off.
		if (AndroidApp.instance().getSettings().isUseVisualVoicemail()) {
			Intent intent = new Intent(parentView.getApplicationContext(), VoiceMailView.class);				
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);		
			parentView.startActivityIfNeeded(intent,0);
		}
	}

	private void setThisOnClickListener(int id) {
		ImageButton mBtn = (ImageButton)parentView.findViewById(id);
		if (mBtn != null) {
			mBtn.setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.footBar_favorites:
    		this.onClickFavorites();
    		break;
    	case R.id.footBar_call_history:
    		this.onClickCallHistory();
    		break;
    	case R.id.footBar_directory:
    		this.onClickDirectory();
    		break;
    	case R.id.footBar_call2:
    		this.onClickCall2();
    		break;
    	case R.id.footBar_vm:
    		this.onClickVoiceMail();
    		break;    		    		    		
    	default:
    		break;
    	}
    	// The parent activity finishes after every click handled here, whichever button it was.
    	parentView.finish();
    }	
}
