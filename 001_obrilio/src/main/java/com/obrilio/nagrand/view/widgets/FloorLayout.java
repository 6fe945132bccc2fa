/*
 * Floor picker: a RelativeLayout holding a ListView of floor names stacked above a small grey
 * TextView that shows the current floor. Tapping that text toggles the list between visible and
 * gone. initData fills the list. It builds the adapter, picks the starting floor and reports it to
 * the listener. It then sizes the list and attaches row clicks through renderList.
 * mCurrentPosition is the selected row shared by initData and the row click handler.
 */
package com.obrilio.nagrand.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.nagrand.data.DataElement;
import com.obrilio.nagrand.data.FloorModel;
import com.obrilio.nagrand.data.LocationList;
import com.obrilio.nagrand.data.LocationModel;
import com.obrilio.nagrand.tools.ViewUtils;
import com.obrilio.nagrand.view.adapter.DataListAdapter;

/**
 * 楼层选择组件
 */
public class FloorLayout extends RelativeLayout {
	/**
	 * Receives the chosen floor's id and address, both read from the LocationModel at the selected
	 * row.
	 */
	public interface OnFloorItemClickListener {
		void onItemClick(long floorId, String floorName);
	}

	public ListView mFloorRecyclerView;
	public TextView mBtnFloor;

	private DataListAdapter<LocationModel> mFloorAdapter;
	/**
	 * Row width in pixels, from 36 dp; it also serves as the unit for the list height computed in
	 * initData.
	 */
	private int mFloorWidth;
	private int mFloorHeight;
	private int mPastVisibleItemCount;
	private int mVisibleItemCount;
	private int mTotalItemCount;
	private boolean isEnd = true;
	/**
	 * Selected row index; starts at 0 and keeps its value across initData calls unless a default
	 * floor is found.
	 */
	private int mCurrentPosition = 0;
	private OnFloorItemClickListener mOnFloorItemClickListener;

	public FloorLayout(Context context) {
		super(context);

		initView();
	}

	public FloorLayout(Context context, AttributeSet set) {
		super(context, set);

		initView();
	}

	private void initView() {
		/** init floor list */
		mFloorRecyclerView = new ListView(getContext());
		mFloorRecyclerView.setScrollbarFadingEnabled(true);

		// RelativeLayout.BELOW anchors by view id, so the list needs one for the floor text to sit
		// under it.
		mFloorRecyclerView.setId(1);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The 10 dp bottom margin leaves a gap between the list and the floor text.
		layoutParams.setMargins(0, 0, 0, ViewUtils.dip2px(getContext(), 10));
		addView(mFloorRecyclerView, layoutParams);

		/** init btn floor */
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.BELOW, mFloorRecyclerView.getId());

		mBtnFloor = new TextView(getContext());
		mBtnFloor.setTextSize(ViewUtils.sp2px(getContext(), 8));
		mBtnFloor.setPadding(ViewUtils.dip2px(getContext(), 5), 0, ViewUtils.dip2px(getContext(), 5), 0);
		mBtnFloor.setText("F1");
		mBtnFloor.setBackgroundColor(Color.parseColor("#AAAAAAAA"));
		mBtnFloor.setTextColor(Color.BLACK);
		mBtnFloor.setGravity(Gravity.CENTER);

		addView(mBtnFloor, layoutParams);

		this.mFloorWidth = ViewUtils.dip2px(getContext(), 36);

		mBtnFloor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A visible list is hidden; a gone or invisible one is made visible.
				if (isListVisible())
					mFloorRecyclerView.setVisibility(View.GONE);
				else {
					mFloorRecyclerView.setVisibility(View.VISIBLE);
					// No rows before initData.
					if (mFloorAdapter != null)
						mFloorAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void initData(LocationList locationList) {
		// Each row is a grey TextView with black centred text showing the floor's address;
		// recycled rows are reused and only their text is reset.
		mFloorAdapter = new DataListAdapter<LocationModel>(getContext(), 0, locationList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView result = null;

				if (convertView == null) {
					result = new TextView(getContext());
					result.setBackgroundColor(Color.parseColor("#AAAAAAAA"));
					result.setTextColor(Color.BLACK);
					result.setGravity(Gravity.CENTER);
				}
				else {
					result = (TextView) convertView;
				}

				LocationModel locationModel = this.getItem(position);

				result.setText(LocationModel.address.get(locationModel));

				return result;
			}
		};

		// The loop has no break, so if several items are flagged default the last one wins; with
		// none flagged, mCurrentPosition keeps its earlier value.
		for (int i = 0; i < mFloorAdapter.getCount(); i++) {
			if (FloorModel.default_.get(mFloorAdapter.getItem(i))) {
				mCurrentPosition = i;
			}
		}

		// The starting floor is reported on every initData call, so a listener set later does not
		// hear it.
		if (mOnFloorItemClickListener != null) {
			mOnFloorItemClickListener.onItemClick(LocationModel.id.get(mFloorAdapter.getItem(mCurrentPosition)), LocationModel.address.get(mFloorAdapter.getItem(mCurrentPosition)));
		}

		// Three or more floors show three and a half rows, so a cut-off row shows there is more to
		// scroll; e.g. a 72 px width gives 3*72+36 = 252 px. Fewer floors get exactly count times
		// width.
		if (mFloorAdapter.getCount() >= 3) {
			this.mFloorHeight = 3 * mFloorWidth + mFloorWidth / 2;
		}
		else {
			this.mFloorHeight = this.mFloorWidth * mFloorAdapter.getCount();
		}

		// Reads the item at mCurrentPosition, so the list must hold an item at that index, which
		// needs a non-empty list.
		mBtnFloor.setText(LocationModel.address.get(mFloorAdapter.getItem(mCurrentPosition)));
		renderList();
	}

	private void renderList() {
		LayoutParams params = (LayoutParams) this.mFloorRecyclerView.getLayoutParams();
		params.width = this.mFloorWidth;
		params.height = this.mFloorHeight;
		this.mFloorRecyclerView.setLayoutParams(params);

		this.mFloorRecyclerView.setAdapter(mFloorAdapter);

		// After the adapter, which a selection needs.
		mFloorRecyclerView.setSelection(mCurrentPosition);

		mFloorRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already selected does nothing, and the list stays open
				// after any tap.
				if (mCurrentPosition != position) {
					mCurrentPosition = position;

					if (mOnFloorItemClickListener != null) {
						long floorID = LocationModel.id.get(mFloorAdapter.getItem(position));
						String floorName = LocationModel.address.get(mFloorAdapter.getItem(position));
						mOnFloorItemClickListener.onItemClick(floorID, floorName);
						// The floor text changes here only when a listener is set.
						mBtnFloor.setText(floorName);
					}
				}
			}
		});

		this.mFloorAdapter.notifyDataSetChanged();
	}

	public boolean isListVisible() {
		if (mFloorRecyclerView == null)
			return false;

		return mFloorRecyclerView.getVisibility() == View.VISIBLE;
	}

	public void setFloorText(String text) {
		if (mBtnFloor != null) {
			mBtnFloor.setText(text);
		}
	}

	/**
	 * Moves only the list's scroll selection; mCurrentPosition, the floor text and the listener
	 * are untouched, and initData must have run first because the adapter is used.
	 */
	public void setCurrent(int currentPosition) {
		mFloorRecyclerView.setSelection(currentPosition);
		this.mFloorAdapter.notifyDataSetChanged();
	}

	public void hideList() {
		if (mFloorRecyclerView != null)
			mFloorRecyclerView.setVisibility(View.GONE);
	}

	public void showList() {
		if (mFloorRecyclerView != null)
			mFloorRecyclerView.setVisibility(View.VISIBLE);
	}

	public void setOnFloorItemClickListener(OnFloorItemClickListener listener) {
		mOnFloorItemClickListener = listener;
	}

	public DataListAdapter<LocationModel> getFloorAdapter() {
		return this.mFloorAdapter;
	}

	public String getFloorText() {
		if (mBtnFloor != null) {
			return mBtnFloor.getText().toString();
		}

		return "";
	}
}
