/*
 * Shows a small menu screen whose entries each close it and hand a numeric result code back to the
 * activity that started it: exit 0, uninstall 1, sort 2, update 3, about 4. onCreate reads the
 * selected widget id, the unstallFlag byte and an uninstall-enabled switch from the launching
 * intent's extras. The update entry turns those extras into a result intent. The uninstall and
 * about entries return the launching intent itself as their result data.
 */
package com.neusoft.widgetmanager.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.widgetmanager.R;
import com.neusoft.widgetmanager.entity.WidgetContainerStruct;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;

/**
 * @describe Context menu UI
 *
 */
public class ManagerMenuContext extends CActivityBase {
	private TextView sortTextView = null;
	private TextView unstallTextView = null;
	private TextView exitTextView = null;
	private TextView updateTextView = null;
	private TextView aboutTextView = null;
	private WidgetContainerStruct widgetContainerStruct = null;
	private int selectedWidgetId;
	private byte unstallFlag;
	private GridView managerGridView = null;
	private Intent intent = null;

	private View.OnClickListener sortTextViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Log.v("ManagerMenuContext", "sortonClick");
			// Result code 2 carries no data intent, so the caller can tell this choice only by the
			// code.
			setResult(2, null);
			finish();
		}
	};

	private View.OnClickListener exitTextViewwOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Log.v("ManagerMenuContext", "exitTextViewwOnClickListener");
			// Code 0 with no data just dismisses the menu back to the caller.
			setResult(0, null);
			finish();
		}
	};

	private View.OnClickListener updateTextViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Log.v("ManagerMenuContext", "updateTextViewOnClickListener");
			Intent intent = new Intent();
			// Maps unstallFlag 1 to gridviewflag 0 and 2 to gridviewflag 1. Any other value,
			// including the 0 that getByte gives when the extra is absent, adds no gridviewflag
			// extra.
			switch (unstallFlag) {
			case 1:
				intent.putExtra("gridviewflag", 0);
				break;
			case 2:
				intent.putExtra("gridviewflag", 1);
				break;
			}
			// The id read in onCreate goes back to the caller so it knows which widget to update.
			intent.putExtra("upwidgetid", selectedWidgetId);
			setResult(3, intent);
			finish();
		}

	};

	private View.OnClickListener unstallTextViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Log.v("ManagerMenuContext", "unstallTextViewOnClickListener");
			// Returns the launching intent as result data, so the caller gets back the extras it
			// sent, such as selectedWidgetId.
			setResult(1, intent);
			finish();
		}
	};

	private View.OnClickListener aboutTextViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Log.v("ManagerMenuContext", "aboutTextViewOnClickListener");
			// Code 4 echoes the launching intent in the same way as the uninstall entry.
			setResult(4, intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("ManagerMenuContext", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.context_menu);
		// setViews must run after setContentView so findViewById can find the menu items, and
		// before setListener, which attaches handlers to the fields setViews fills.
		setViews();
		setListener();
		this.intent = this.getIntent();
		// The launching intent must carry extras, because getExtras returns null when there are
		// none and the reads below would then throw.
		Bundle bd = this.getIntent().getExtras();
		this.selectedWidgetId = bd.getInt("selectedWidgetId");
		this.unstallFlag = bd.getByte("unstallFlag");
		this.widgetContainerStruct = SystemEnvironmentHolder.getInstance()
				.getWidgetContainerStruct();
		this.managerGridView = WidgetManagerFrame.getWidgetManagerGriView();

		// When the launcher omits uninstall_is_enable, the uninstall entry stays enabled.
		this.unstallTextView.setEnabled(bd.getBoolean("uninstall_is_enable",
				true));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("ManagerMenuContext", "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("ManagerMenuContext", "onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v("ManagerMenuContext", "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("ManagerMenuContext", "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("ManagerMenuContext", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("ManagerMenuContext", "onStop");
	}

	/**
	 * 获取页面布局中的各元素定义.
	 */
	private void setViews() {
		Log.v("ManagerMenuContext", "setViews");
		this.unstallTextView = (TextView) findViewById(R.id.menuuninstall);
		this.exitTextView = (TextView) findViewById(R.id.menuexit);
		this.updateTextView = (TextView) findViewById(R.id.menuupdate);
		this.aboutTextView = (TextView) findViewById(R.id.menuabout);
	}

	/**
	 * 获取页面布局中的各元素的监听定义.
	 */
	private void setListener() {
		this.unstallTextView.setOnClickListener(unstallTextViewOnClickListener);
		this.exitTextView.setOnClickListener(exitTextViewwOnClickListener);
		this.updateTextView.setOnClickListener(updateTextViewOnClickListener);
		this.aboutTextView.setOnClickListener(aboutTextViewOnClickListener);
	}

	private Intent getIntent(String keyName, byte keyValue) {
		Intent intent = new Intent(getApplicationContext(),
				WidgetManagerFrame.class);
		intent.putExtra(keyName, keyValue);
		return intent;
	}
}
