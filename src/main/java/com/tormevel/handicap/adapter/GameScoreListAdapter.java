/*
 * Feeds a list of player score rows, each with a name, a group name and a horizontal strip of hole
 * score cells, and keeps every row's strip scrolled in step with the shared header strip.
 * updateData swaps in the rows, and getView builds each row from the HoleUser at that position.
 * Scrolling is linked both ways: the header holds one listener per position that moves that row,
 * and each row holds a listener that moves the header.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.widget.ScoreInputItemLayout;
import com.tormevel.handicap.widget.scroll.MyHScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameScoreListAdapter extends BaseAdapter {
	private List<HoleUser> mData;
	private MyHScrollView myHScrollView; // 头部水平下滑容器，用于统一控制liseve listener
	private Context mContext;
	private int holeCount = 18;
	/**
	 * Holder of the most recently built row for each position; rebuilding a position overwrites
	 * its entry.
	 */
	private Map<Integer, ViewHolder> viewMap = new HashMap<Integer, ViewHolder>();
	/**
	 * One header listener per position, registered with the header only the first time that
	 * position is built; later builds just retarget it, so the header's listener count grows with
	 * distinct positions, not with getView calls.
	 */
	private Map<Integer, OnScrollChangedListenerImp> headerListeners = new HashMap<Integer, OnScrollChangedListenerImp>();

	public GameScoreListAdapter(Context context, MyHScrollView scrollView) {
		myHScrollView = scrollView;
		mContext = context;
	}

	public int getCount() {
		if (mData == null) {
			return 0;
		}
		return mData.size();
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return 0;
	}

	/**
	 * A new row is inflated on every call and the recycled view is ignored; the header keeps one
	 * scroll listener per position, which is pointed at the newest row for that position.
	 */
	public View getView(final int position, View view, ViewGroup viewgroup) {
		HoleUser holeUser = mData.get(position);
		View row = LayoutInflater.from(mContext).inflate(
				R.layout.group_score_list_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.scrollView = (MyHScrollView) row
				.findViewById(R.id.listHorizontalScrol);
		holder.tvName = ((TextView) row.findViewById(R.id.user_name));
		holder.tvName.setVisibility(View.VISIBLE);
		holder.tvGroupName = ((TextView) row.findViewById(R.id.group_name));
		OnScrollChangedListenerImp headerListener = headerListeners.get(position);
		if (headerListener == null) {
			headerListener = new OnScrollChangedListenerImp(holder.scrollView);
			headerListeners.put(position, headerListener);
			myHScrollView.AddOnScrollChangedListener(headerListener);
		} else {
			headerListener.mScrollViewArg = holder.scrollView;
		}

		int cellIds[] = { R.id.item01, R.id.item02, R.id.item03, R.id.item04,
				R.id.item05, R.id.item06, R.id.item07, R.id.item08,
				R.id.item09, R.id.item10, R.id.item11, R.id.item12,
				R.id.item13, R.id.item14, R.id.item15, R.id.item16,
				R.id.item17, R.id.item18 };
		// One cell per score entry, so scoreCupList may hold at most 18 entries, the length of
		// cellIds.
		holder.tvScores = new ScoreInputItemLayout[holeUser.scoreCupList.size()];
		for (int i = 0; i < holder.tvScores.length; i++) {
			holder.tvScores[i] = (ScoreInputItemLayout) row
					.findViewById(cellIds[i]);
			holder.tvScores[i].setVisibility(View.VISIBLE);
		}
		// Each new row also gets a listener that moves the header to this strip's position
		// whenever the strip scrolls.
		holder.scrollView
				.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
						myHScrollView));
		viewMap.put(position, holder);

		holder.tvName.setText(holeUser.userName);
		holder.tvGroupName.setText(holeUser.groupName);
		for (int index = 0; index < holder.tvScores.length; index++) {
			holder.tvScores[index].setScore(holeUser.scoreCupList.get(index).score);
		}

		return row;
	}

	/**
	 * The hole count is only stored here; a null list makes getCount return 0.
	 */
	public void updateData(List<HoleUser> list, int h) {
		mData = list;
		holeCount = h;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tvName;
		TextView tvGroupName;
		ScoreInputItemLayout[] tvScores;
		MyHScrollView scrollView;
	}

	class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {

		MyHScrollView mScrollViewArg;

		public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
			mScrollViewArg = scrollViewar;
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt,
				MyHScrollView scrollView) {
			// Skips the scroll when the event comes from the target itself, so a strip does not
			// act on its own event.
			if (scrollView != mScrollViewArg){
				mScrollViewArg.scrollTo(l, t);
			}
		}
	}
}
