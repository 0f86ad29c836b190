/*
 * Draws each WidgetEntity as a cell with an icon, a name and a badge count. getView inflates the
 * layout into a new LinearLayout or reuses the recycled one. When the settled config file exists,
 * it looks up the entity's pending count by uuid through ceair and picks a badge background by the
 * count's number of digits. It then loads the icon from file or a bundled default, and greys the
 * name when WebViewStruct holds the uuid.
 */
package com.neusoft.widgetmanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.API.Widget.Device.ceair;
import com.neusoft.widgetmanager.R;
import com.neusoft.widgetmanager.common.util.StringUtils;
import com.neusoft.widgetmanager.common.util.WebViewStruct;
import com.neusoft.widgetmanager.entity.WidgetEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class ImageAdapter extends ArrayAdapter<WidgetEntity> {

	private static final String TAG = "ImageAdapter";

	private static final boolean LOG = false;

	private Context context = null;

	private List<WidgetEntity> _items = null;

	/**
	 * Layout resource id inflated into every newly created cell.
	 */
	private int resource = 0;

	public ImageAdapter(Context _context, int _resource,
			List<WidgetEntity> _items) {
		super(_context, _resource, _items);

		this.context = getContext();

		this._items = _items;

		this.resource = _resource;

	}

	@Override
	public int getCount() {

		return super.getCount();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		WidgetEntity item = getItem(position);
		View itemView = convertView;
		LinearLayout itemLayout;
		if (itemView == null) {
			itemView = new LinearLayout(getContext());
			itemLayout = (LinearLayout) itemView;
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					inflater);
			// attachToRoot is true, so the inflated layout becomes a child of the new LinearLayout
			// and the findViewById calls below search inside it.
			vi.inflate(resource, itemLayout, true);
		} else {
			itemLayout = (LinearLayout) itemView;
		}

		ImageView imageView = (ImageView) itemLayout
				.findViewById(R.id.ItemImage);
		TextView textView = (TextView) itemLayout.findViewById(R.id.ItemText);
		TextView textViewNum = (TextView) itemLayout
				.findViewById(R.id.ItemText01);
		// Cleared first because a recycled cell keeps the badge background from its previous item.
		textViewNum.setBackgroundResource(0);
	
		String thingNumber = null;
		
		String path = "/data/data/com.neusoft.widgetmanager/files/config/settledConfig.txt";
		File file = new File(path);
		// The file's existence only gates the lookup; its contents are not read here.
		if (file.exists()) {
			ceair tmpCeair = new ceair();
			int widgetNum = tmpCeair.getWidgetNum();
			String[][] thingNum;
			if (widgetNum > 0) {
				// If getUnsettledNum throws, this array of widgetNum rows of nulls remains and no
				// uuid matches.
				thingNum = new String[widgetNum][2];
				try {
					thingNum = tmpCeair.getUnsettledNum();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Each row is [uuid, count]; if several rows match, the last one wins.
				for (int i = 0; i < thingNum.length; i++) {
					if (item.getStrUuid().equals(thingNum[i][0])) {
						thingNumber = thingNum[i][1];
					}
				}
			}
		}

		if (thingNumber != null) {
			
			// Counts the digits: 7 gives 1, 42 gives 2, 305 gives 3; four or more digits match no
			// case and keep the cleared background, and a non-numeric string throws
			// NumberFormatException.
			int i = Integer.parseInt(thingNumber);
			  int j=0;
			  do{
			   i=i/10;
			   j++;
			   }while(i!=0);
			  switch(j){
			  case 1:
				  textViewNum.setBackgroundResource(R.drawable.bg4);
				  break;
			  case 2:
				  textViewNum.setBackgroundResource(R.drawable.bg14);
				  break;
			  case 3:
				  textViewNum.setBackgroundResource(R.drawable.bg114);
				  break;
			  
			  }
		}
		// A null count clears the text, so a recycled cell does not show the previous item's
		// number.
		textViewNum.setText(thingNumber);
		textViewNum.setGravity(Gravity.CENTER);
		textViewNum.setTextColor(android.graphics.Color.WHITE);
		
		//如果icon存在，则使用icon；不存在使用默认的"info.png"
		File iconFile=new File(item.getStrIcon());
		// Falls back to the bundled info drawable when the icon path does not name an existing
		// regular file.
		if (iconFile.exists()&&iconFile.isFile()) {
			imageView.setImageBitmap(getBitmap(item.getStrIcon()));

		} else {
			Bitmap mBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.info));// icon默认显示图片
			imageView.setImageBitmap(mBitmap);
		}
        
		String name;
		if (item.getStrName() != null)
			name = item.getStrName();
		else
			name= "";
		textView.setText(StringUtils.validate(name));
		
		// Both colours are set every time because views are recycled; the name is grey when
		// WebViewStruct contains the uuid, white otherwise.
		if(WebViewStruct.containsKey(item.getStrUuid())){
			textView.setTextColor(Color.GRAY);
		}else{
			textView.setTextColor(Color.WHITE);
		}
		itemLayout.setGravity(Gravity.CENTER);
		return itemLayout;
	}

	// 通过图片地址将图片转化为Bitmap
	private Bitmap getBitmap(String path) {

		Bitmap bitmap = null;

		File pic = new File(path);

		try {

			// A missing file is logged and null is returned, which leaves the ImageView without a
			// bitmap.
			bitmap = BitmapFactory.decodeStream(new FileInputStream(pic), null,
					null);

		} catch (FileNotFoundException ex) {

			Log.e("InstallWidgetServiceImpl.installWidget",
					"An error generate during installation.", ex);

		}

		return bitmap;

	}

}
