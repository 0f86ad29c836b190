/*
 * Grid of widget icons, four columns wide, that can make its items shake with a looping animation
 * and stop it again. createGridView takes the instance from an inflated layout, the constructor
 * sets the grid's size and spacing, and start_shake and stop_shake control the animation.
 */
package com.neusoft.widgetmanager.activity;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AbsListView;
import android.widget.GridView;

import com.neusoft.widgetmanager.R;

import java.io.Serializable;

public class WidgetManagerGridView extends GridView implements Serializable {
	/** WidgetManagerGridView */
	private static final long serialVersionUID = -6447251434755868165L;

	private static LayoutInflater layoutInflater = null;

	private Context context;

	private Animation shake;

	public WidgetManagerGridView(Context context) {
		super(context);
		this.context = context;
		// GridView中的项居于居中位置
		this.setGravity(android.view.Gravity.CENTER);
		// The height is fixed at 620 pixels; the top padding is 35 and the vertical spacing is 17.
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 620));
		// 列数
		this.setNumColumns(4);
		this.setPadding(0, 35, 0, 0);
		this.setVerticalSpacing(15 + 2);
	}

	public static WidgetManagerGridView createGridView(Context context) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View bodylinear = layoutInflater.inflate(
				R.layout.manager_datagridview, null);
		// The layout must declare the view with id manager_data as this class, or the cast fails.
		WidgetManagerGridView widgetManagerGridView = (WidgetManagerGridView) bodylinear
				.findViewById(R.id.manager_data);
		return widgetManagerGridView;
	}

	/**
	 * 设置摇晃的动画
	 * 
	 */
	private void animation_shake() {
		/**
		 * 左右摇晃的动画
		 */

		Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		long Temp;
		shake.reset(); // 把动画补间重设为零状态
		shake.setRepeatCount(-1);// 设置动画的重复次数，-1为动画一直重复执行
		shake.setRepeatMode(Animation.REVERSE);
		shake.setFillAfter(true);
		// Math.random lies in [0, 1), so after rounding the duration is between 1000 and 3999 ms;
		// for example, 0.5 gives 2499.5, which rounds to 2500.
		Temp = Math.round(Math.random() * 2999 + 1000 );
		shake.setDuration(Temp);
		// The very small column and row delays make all cells start almost together, and each cell
		// repeats the animation without end, reversing direction each time.
		GridLayoutAnimationController controller = new GridLayoutAnimationController(
				shake, 0.001f, 0.001f);
		this.setLayoutAnimation(controller);
		controller.start();
	}

	/**
	 * 动画开始
	 */
	public void start_shake() {
		animation_shake();
	}

	/**
	 * 动画结束
	 */
	public void stop_shake() {
		// Clears the animation on each visible child; the layout animation set on the grid is left
		// in place.
		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			child.clearAnimation();
		}

	}
	
	/*
	 * (non-Javadoc)禁止出现选中的那个背景框
	 * 
	 * @see android.view.View#onFocusChanged(boolean, int, android.graphics.Rect)
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
	}
}
