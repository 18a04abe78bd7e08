/*
 * Shows a hole-by-hole scorecard list: each row has a name cell with the player's name above the
 * tee name, eighteen hole score cells, and total, net and sub cells drawn in a light style.
 * updateData replaces the list and refreshes the view. getView inflates a fresh row on each call,
 * fills it from the HoleUser at that position and records its holder by position.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.widget.ScoreInputItemLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HoleDetailAdapter extends BaseAdapter {
	private List<HoleUser> mData;
	private Context mContext;
	/**
	 * Holder of the latest row built for each position, overwritten when that position is rebuilt.
	 */
	private Map<Integer, ViewHolder> viewMap = new HashMap<Integer, ViewHolder>();

	public HoleDetailAdapter(Context context) {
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

	public View getView(final int position, View view, ViewGroup viewgroup) {

		View row = LayoutInflater.from(mContext).inflate(
				R.layout.hole_detail_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.tvName = (ScoreInputItemLayout) row.findViewById(R.id.item00);
		holder.tvTotal = (ScoreInputItemLayout) row
				.findViewById(R.id.itemTotal);
		holder.tvNet = (ScoreInputItemLayout) row.findViewById(R.id.itemNet);
		holder.tvSub = (ScoreInputItemLayout) row.findViewById(R.id.itemSub);
		int[] cellIds = { R.id.item01, R.id.item02, R.id.item03, R.id.item04,
				R.id.item05, R.id.item06, R.id.item07, R.id.item08,
				R.id.item09, R.id.item10, R.id.item11, R.id.item12,
				R.id.item13, R.id.item14, R.id.item15, R.id.item16,
				R.id.item17, R.id.item18 };
		// Always eighteen cells, one per id in cellIds, however many scores the player has; the
		// loop below fills only those with a score.
		holder.tvScores = new ScoreInputItemLayout[18];
		for (int i = 0; i < 18; i++) {
			holder.tvScores[i] = (ScoreInputItemLayout) row
					.findViewById(cellIds[i]);
		}
		viewMap.put(position, holder);

		HoleUser holeUser = mData.get(position);
		StringBuilder sb = new StringBuilder();
		// The name cell gets HTML: the name in bold dark grey, a line break, then the tee name,
		// turned into styled text by Html.fromHtml.
		sb.append("<font color='#333333'> <b>").append(holeUser.userName)
				.append("</b> <font> <br/>").append(holeUser.teeName);
		holder.tvName.setStr(Html.fromHtml(sb.toString()));
		// Concatenating with an empty string turns each count into its text, so a total of 85
		// shows as "85".
		holder.tvTotal.setStr(holeUser.totalCount + "");
		holder.tvTotal.setLightStyle();
		holder.tvNet.setStr(holeUser.netCount + "");
		holder.tvNet.setLightStyle();
		holder.tvSub.setStr(holeUser.subCount + "");
		holder.tvSub.setLightStyle();
		for (int i = 0; i < holder.tvScores.length; i++) {
			// A null list leaves every hole cell unset; a 9-hole list fills the first nine.
			if (holeUser.scoreCupList != null && i < holeUser.scoreCupList.size()) {
				holder.tvScores[i]
						.setScore(holeUser.scoreCupList.get(i).score);
			}
		}
		return row;
	}

	/**
	 * A null list makes getCount return 0, so no rows are requested.
	 */
	public void updateData(List<HoleUser> list) {
		mData = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ScoreInputItemLayout tvName;
		ScoreInputItemLayout tvTotal;
		ScoreInputItemLayout tvNet;
		ScoreInputItemLayout tvSub;
		ScoreInputItemLayout[] tvScores;
	}
}
