/*
 * TextView used as a two-state toggle whose state lives only in its text. A tap compares the text
 * with textOn, flips it to the other label and tells the listener the new state.
 */
package com.obrilio.nagrand.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obrilio.nagrand.tools.ViewUtils;

public class Switch extends TextView {
	public interface OnSwitchListener {
		/**
		 * @param isOn
		 *            true if on else off
		 */
		void onSwitch(Switch switchView, boolean isOn);
	}

	private String textOn;
	private String textOff;

	private OnSwitchListener listener;

	public Switch(Context context) {
		super(context);

		setTextSize(ViewUtils.sp2px(context, 8));
		setPadding(ViewUtils.dip2px(context, 5), 0, ViewUtils.dip2px(context, 5), 0);
		setText("default");
		setBackgroundColor(Color.parseColor("#AAAAAAAA"));
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any text other than textOn counts as off, so the initial "default" text switches
				// to on at the first tap.
				boolean isOn = getText().equals(textOn);
				setText(isOn ? textOff : textOn);
				if (listener != null)
					listener.onSwitch(Switch.this, !isOn);
			}
		});
	}

	/**
	 * Sets the label without calling the listener; the on and off texts must be set first, since
	 * this shows whatever they hold.
	 */
	public void setStatus(boolean isOn) {
		setText(isOn ? textOn : textOff);
	}

	public void setTextOn(String text) {
		this.textOn = text;
	}

	public void setTextOff(String text) {
		this.textOff = text;
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.listener = listener;
	}
}
