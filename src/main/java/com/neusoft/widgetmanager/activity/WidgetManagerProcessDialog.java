/*
 * Shows a modal progress dialog with a title and a looping frame animation. onCreate inflates the
 * layout and takes the AnimationDrawable from the image's background. The animation starts when
 * the window focus changes and stops in dismiss. Key events and Back are consumed, so the user
 * cannot close the dialog with a key.
 */
package com.neusoft.widgetmanager.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.neusoft.widgetmanager.R;

public class WidgetManagerProcessDialog extends Dialog {
	/**
	 * Holds a string resource id, not text; the one-argument constructor defaults it to
	 * R.string.processTitle.
	 */
	private int title;
	private AnimationDrawable frameAnimation;
	
	public WidgetManagerProcessDialog(Context context) {
		super(context);
		this.title = R.string.processTitle;
	}
	public WidgetManagerProcessDialog(Context context,int processTitleupdate){
		super(context);
		this.title = processTitleupdate;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progressbar);
		this.setTitle(title);	
		ImageView rocketImage = (ImageView) findViewById(R.id.rocket_image);
		rocketImage.setBackgroundResource(R.anim.progressbar);
		frameAnimation = (AnimationDrawable) rocketImage.getBackground();
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// frameAnimation is assigned in onCreate, which runs before the window can take focus;
		// start is called on both gaining and losing focus.
		frameAnimation.start();

	}
	
	@Override
	public void cancel() {
		super.cancel();
	}
	@Override
	public void dismiss() {
		// The null check covers a dismiss that arrives before onCreate has assigned the animation.
		if (frameAnimation != null) frameAnimation.stop();
		super.dismiss();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	public void show() {
		super.show();
		
	}
	/**
	 * Only logs, so Back does not cancel the dialog.
	 */
	public void onBackPressed() {
		Log.v("WidgetManagerProcessDialog", "onBackPressed");
	}
	/**
	 * Returning true reports every key event as handled without passing it on, so no key reaches
	 * the dialog's default handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event){
		return true;
	}

}
