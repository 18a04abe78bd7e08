/*
 * Shows the players of a competition group as list rows with name and handicap, strokes received,
 * tee and team, and lets each row change its tee or team or be removed. updateData stores the list
 * and group, gives players without a tee the group's default tee for their gender, and records the
 * lowest playing handicap in minHandicap. getView derives each row's strokes from that minimum, so
 * updateData must run before rows are drawn and again after any tee change. Tee and team choices
 * write straight into the HoleUser, and when the controller is a RoundController the round is
 * marked as edited.
 */
package com.tormevel.handicap.adapter.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.CupGroup;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.TeeInfo;
import com.tormevel.handicap.controller.IAddUserController;
import com.tormevel.handicap.controller.RoundController;
import com.tormevel.handicap.controller.RoundListConroller;
import com.tormevel.handicap.listener.OnListBtnClickListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCompetionPlayerAdapter extends BaseAdapter {
	/**
	 * Set by reference in updateData; null until then, which getCount reports as zero rows.
	 */
	private List<HoleUser>	listItems;

	/**
	 * Receives removals; its concrete type decides whether tee and team changes mark a round as
	 * edited.
	 */
	private IAddUserController mController;

	private int competionType = 0;

	//flags
	private String[]		flags		= { "第1队", "第2队" };

	// ViewHolder静态类
	static class ListItemView {
		public TextView		tvUsername, tvTeeName, tvScore, tvTeamFlag,tvHandicap;
		public ImageView	btnDelete,ivArrow;

		public LinearLayout	llTeamFlag, llTeeName;

		public View			flagLine,handicapLine;
	}

	private OnListBtnClickListener onListBtnClickListener;

	public void setOnListBtnClickListener(OnListBtnClickListener onListBtnClickListener) {
		this.onListBtnClickListener = onListBtnClickListener;
	}

	private Context context;

	public GameCompetionPlayerAdapter(Context context, IAddUserController controller) {
		this.context = context;
		mController = controller;
	}

	public void setCompetionType(int competionType) {
		this.competionType = competionType;
	}

	public int index = -1;

	@Override
	public int getCount() {
		return listItems != null ? listItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers reach players through their own list rather than through the
		// adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView =  LayoutInflater.from(context).inflate(R.layout.competion_player_listitem, null);
			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.tvUsername = (TextView) convertView.findViewById(R.id.tv_name);
			listItemView.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
			listItemView.btnDelete = (ImageView) convertView.findViewById(R.id.btn_delete);

			listItemView.tvTeeName = (TextView) convertView.findViewById(R.id.tv_tee_name);
			listItemView.llTeeName = (LinearLayout) convertView.findViewById(R.id.ll_tee_name);

			listItemView.llTeamFlag = (LinearLayout) convertView.findViewById(R.id.ll_team_flag);
			listItemView.tvTeamFlag = (TextView) convertView.findViewById(R.id.tv_team_flag);


			listItemView.flagLine = convertView.findViewById(R.id.flag_line);

			listItemView.ivArrow=(ImageView)convertView.findViewById(R.id.iv_arrow);
			listItemView.tvHandicap = (TextView) convertView.findViewById(R.id.tv_handicap);
			listItemView.handicapLine = convertView.findViewById(R.id.handicap_line);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		}
		else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final HoleUser item = listItems.get(position);
		// Rows with an empty userId get a bare TextView instead of the inflated row. That view
		// carries no ListItemView tag, so when it comes back as convertView a new row is inflated
		// instead.
		if (TextUtils.isEmpty(item.userId)) {
			TextView btnPartner = new TextView(context);
			btnPartner.setText(item.userName);
			return btnPartner;
		}

		listItemView.tvUsername.setText(item.userName + "/" + item.handicap);
		listItemView.btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loop below runs after the removal, over whatever listItems then holds.
				mController.removeUser(item);
				// Recomputes the minimum from the playing handicaps of the remaining players,
				// using calculateHandicap as updateData does.
				minHandicap = 1000000;
				for (int i = 0; i < listItems.size(); i++) {
					float temp = calculateHandicap((float) listItems.get(i).handicapIndex, listItems.get(i).teeInfo);
					if (temp < minHandicap) {
						minHandicap = temp;
					}
				}
				notifyDataSetChanged();
			}
		});
		// Without a group there is no tee data to compare, so strokes show as 0.
		if (group == null) {
			listItemView.tvScore.setText("0");
		}
		else {
			// Strokes received are the distance from the lowest playing handicap: with minHandicap
			// 80 and this player's 84 the row shows 4. The value is also stored in item.subCount,
			// which buildUsersStr writes as sub_count.
			int subCount = (int) Math.abs(minHandicap - calculateHandicap((float) item.handicapIndex, item.teeInfo));
			item.subCount= subCount;
			listItemView.tvScore.setText(String.valueOf((subCount)));
			listItemView.tvHandicap.setText(""+calucateCourseHandicap((float) item.handicapIndex, item.teeInfo));

		}
		listItemView.tvTeeName.setText(item.teeInfo == null ? "" : item.teeInfo.teeName);

		// Final copy so the click listeners can update this row's views directly.
		final ListItemView finalListItemView = listItemView;
		listItemView.llTeeName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					showTeeDialog(item.gender, item, finalListItemView);
			}
		});

		listItemView.llTeamFlag.setVisibility(View.VISIBLE);
		listItemView.flagLine.setVisibility(View.VISIBLE);
		// The course handicap column and its divider are hidden on every row, so the value set
		// above is not on screen.
		listItemView.tvHandicap.setVisibility(View.GONE);
		listItemView.handicapLine.setVisibility(View.GONE);
		// Team 0 is treated as team 1 so the flags lookup below gets index 0; flags has entries
		// only for teams 1 and 2.
		if (item.teamNo == 0) {
			item.teamNo = 1;
		}

		listItemView.ivArrow.setVisibility(View.VISIBLE);

		listItemView.tvTeamFlag.setText(flags[item.teamNo - 1]);
		listItemView.llTeamFlag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					showFlagDialog(item, finalListItemView);
			}
		});

		return convertView;
	}

	/**
	 * True only when the player has at least one score entry and every entry is above zero; a
	 * missing or empty list counts as incomplete.
	 */
	private boolean checkItem(HoleUser item) {
		if (item.scoreCupList == null || item.scoreCupList.isEmpty()) {
			return false;
		}
		for (int i = 0; i < item.scoreCupList.size(); i++) {
			if (item.scoreCupList.get(i).score <= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Serializes every player in listItems, in list order, into a JSON array string with one
	 * object per player; a JSONException from put goes to the caller.
	 */
	private String buildUsersStr() throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < listItems.size(); i++) {
			JSONObject json = new JSONObject();
			HoleUser item = listItems.get(i);
			json.put("user_id", item.userId);
			json.put("user_name", item.userId);
			json.put("handicap", item.handicap);
			json.put("handicap_index", item.handicapIndex);
			json.put("sub_count", item.subCount);
			json.put("total_count", item.totalCount);
			json.put("net_count", item.netCount);
			json.put("tee_name", item.teeName);
			array.put(json);
		}
		return array.toString();
	}

	public String getStandardDate(long timeStamp) {
		StringBuffer sb = new StringBuffer();
		// Whole seconds elapsed, since the long division drops the fraction.
		long t = (long) Math.ceil((System.currentTimeMillis() - timeStamp) / 1000);

		// 秒
		if (t < 60) {
			sb.append("刚刚");
			return sb.toString();

		}
		// 分钟
		if ((t /= 60) < 60) {
			sb.append((int) t);
			sb.append("分钟前");
			return sb.toString();
		}
		// 小时
		if ((t /= 60) < 24) {
			sb.append((int) t);
			sb.append("小时前");
			return sb.toString();
		}
		// 天
		if ((t /= 24) < 30) {
			sb.append((int) t);
			sb.append("天前");
			return sb.toString();
		}
		// 月
		if ((t /= 30) < 12) {
			sb.append((int) t);
			sb.append("月前");
			return sb.toString();
		}
		// 年
		t /= 12;
		sb.append((int) t);
		sb.append("年前");
		return sb.toString();
	}

	/**
	 * Lowest playing handicap among the current players; it starts high so any real handicap
	 * replaces it.
	 */
	float minHandicap = 10000000;

	public void updateData(List<HoleUser> listData, CupGroup group) {
		// A null list leaves the previous list, group and minimum untouched.
		if (listData == null) {
			return;
		}

		minHandicap = 10000000;
		this.listItems = listData;
		this.group = group;
		for (int i = 0; i < listItems.size(); i++) {
			// The default tee is stored on the HoleUser, so the row's tee name and later
			// calculations use the same tee.
			if (listItems.get(i).teeInfo == null) {
				listItems.get(i).teeInfo = getDefaultTee(listItems.get(i).gender);
			}
			float temp = calculateHandicap((float) listItems.get(i).handicapIndex, listItems.get(i).teeInfo);

			if (temp < minHandicap) {
				minHandicap = temp;
			}

		}
		notifyDataSetChanged();
	}

	/**
	 * Source of tee lists and default tees; null means no tee choices, and the strokes column
	 * shows 0.
	 */
	private CupGroup	group;

	private void showTeeDialog(final int gender, final HoleUser user, final ListItemView listItemView) {
		// getTeeList returns null when there is no group or no tee list for that gender, and then
		// there is nothing to choose from.
		final List<TeeInfo> list = getTeeList(gender);
		if (list == null) {
			return;
		}
		String[] tees = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			tees[i] = list.get(i).teeName;
		}
			new AlertDialog.Builder(context,com.tormevel.handicap.R.style.dialog).setTitle("请选择").setItems(tees, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// After one player's tee changes, the whole list is recomputed through
					// updateData, because the lowest playing handicap, and with it every row's
					// strokes, may change.
					user.teeInfo = list.get(which);
					listItemView.tvTeeName.setText(list.get(which).teeName);
					updateData(listItems, group);
					if (mController instanceof RoundController) {
						RoundListConroller.getInstance().markEdit(((RoundController)mController).roundId);
					}
				}
		 	}).setNegativeButton( "取消", null).show();
	}
	private void showFlagDialog(final HoleUser user, final ListItemView listItemView) {
		new AlertDialog.Builder(context,com.tormevel.handicap.R.style.dialog).setTitle("请选择")
				.setItems(flags, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Dialog positions 0 and 1 map to teams 1 and 2; the label is set directly
						// and the list is not refreshed.
						user.teamNo = which + 1;
						listItemView.tvTeamFlag.setText(flags[which]);
						if (mController instanceof RoundController) {
							RoundListConroller.getInstance().markEdit(((RoundController)mController).roundId);
						}
					}

				}).setNegativeButton( "取消", null).show();
	}

	/**
	 * Gender 1 picks the men's tee list and any other value the women's. Returns null when there
	 * is no group, and the chosen list itself may also be null.
	 */
	private List<TeeInfo> getTeeList(int gender) {
		if (group == null) {
			return null;
		}
		List<TeeInfo> list;

		if (gender == 1) {
			list = group.mTeeList;
		}
		else {
			list = group.fTeeList;
		}
		return list;
	}



	/**
	 * Playing handicap is the course handicap plus the tee's course rating, rounded: index 10.0 on
	 * slope 130 gives 12, and with rating 72.0 the result is 84. A null tee yields 0.
	 */
	private int calculateHandicap(float handicapIndex, TeeInfo tee) {
		int handicap = 0;

		if (tee != null) {
			handicap = calucateCourseHandicap(handicapIndex, tee);
			handicap = (int) Math.round(tee.courseRating + handicap);
		}
		return handicap;
	}

	/**
	 * Scales the index by slope over 113 and rounds: 10.0 × 130 / 113 ≈ 11.5, which rounds to 12.
	 * A null tee yields 0.
	 */
	private int calucateCourseHandicap(float handicapIndex, TeeInfo tee) {
		int handicap = 0;
		if (tee != null) {
			handicap = Math.round(handicapIndex * tee.slopeRating / 113);
		}
		return handicap;
	}

	/**
	 * Net score is gross minus course handicap: 90 strokes with a course handicap of 12 give 78. A
	 * null tee gives 0.
	 */
	private int calculateNetCount(int totalCount, float handicapIndex, TeeInfo tee) {
		int netCount = 0;
		if (tee != null) {
			int h = calucateCourseHandicap(handicapIndex, tee);
			netCount = Math.round(totalCount - h);
		}
		return netCount;
	}

	/**
	 * Picks the first men's tee whose name starts with 蓝, or else the first in the list. Returns
	 * null when there is no group or the list is missing or empty.
	 */
	private TeeInfo getMTee() {
		if (group == null || group.mTeeList == null || group.mTeeList.isEmpty()) {
			return null;
		}
		for (TeeInfo tee : group.mTeeList) {
			if (tee.teeName.startsWith("蓝")) {
				return tee;
			}
		}
		return group.mTeeList.get(0);
	}

	/**
	 * Picks the first women's tee whose name starts with 红, or else the first in the list. Returns
	 * null when there is no group or the list is missing or empty.
	 */
	private TeeInfo getFTee() {
		if (group == null || group.fTeeList == null || group.fTeeList.isEmpty()) {
			return null;
		}
		for (TeeInfo tee : group.fTeeList) {
			if (tee.teeName.startsWith("红")) {
				return tee;
			}
		}
		return group.fTeeList.get(0);
	}

	/**
	 * Gender 1 gets the men's default and every other value the women's, matching getTeeList.
	 */
	private TeeInfo getDefaultTee(int gender) {
		if (gender == 1) { return getMTee(); }
		return getFTee();
	}

	/**
	 * Hides the soft keyboard for this field and sets its input type to none so typing cannot
	 * reopen it, while keeping focus on the field.
	 */
	private void limitInput(EditText editText) {
		InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		editText.setInputType(InputType.TYPE_NULL);
		editText.requestFocus();
	}

}
