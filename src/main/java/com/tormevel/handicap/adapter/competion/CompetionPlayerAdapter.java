/*
 * Shows the players entered for a competition, with each player's name and handicap, chosen tee,
 * stroke difference and, in team modes, team. updateData stores the players and the group, gives
 * each player that has no tee a default tee from the group by gender, and records the lowest
 * tee-adjusted handicap in minHandicap. getView shows each player's distance from that minimum as
 * subCount. Choosing a tee reruns updateData, and deleting a row asks the controller to remove the
 * player and then recomputes the minimum. When the controller is a RoundController, a tee or team
 * change also marks that round as edited.
 */
package com.tormevel.handicap.adapter.competion;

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

public class CompetionPlayerAdapter extends BaseAdapter {
	private List<HoleUser> listItems;// 数据集合
	private Context context;// 运行上下文
	private IAddUserController mController;
	private OnListBtnClickListener onListBtnClickListener;
	/**
	 * 0 hides the team column and shows the course handicap; any positive value shows teams, and 2
	 * shows each player's fixed teamName instead of a team the user can pick.
	 */
	private int competionType = 0;
	/**
	 * Team labels offered by showFlagDialog; a player's teamNo is one-based, so teamNo 1 maps to
	 * flags[0].
	 */
	private String[] flags = new String[] { "第1队", "第2队", "第3队", "第4队", "第5队", "第6队",
			"第7队", "第8队", "第9队", "第10队", "第11队", "第12队", "第13队", "第14队", "第15队", "第16队",
			"第17队", "第18队", "第19队", "第20队" };
	public int index = -1;
	/**
	 * Supplies the tee lists; while it is null every row shows a score of 0 and the tee dialog
	 * does not open.
	 */
	private CupGroup group;
	/**
	 * Lowest calculateHandicap value over the current list, set by updateData and after a
	 * deletion; each row's subCount is measured from it.
	 */
	float minHandicap;

	public CompetionPlayerAdapter(Context context, IAddUserController controller) {
		// 设置上下文
		this.context = context;
		this.mController = controller;
	}

	public void setOnListBtnClickListener(
			OnListBtnClickListener onListBtnClickListener) {
		this.onListBtnClickListener = onListBtnClickListener;
	}

	public void setCompetionType(int competionType) {
		this.competionType = competionType;

	}

	/**
	 * 获取列表数
	 */
	public int getCount() {
		// 如果非空则返回列表数，否则返回0
		if (listItems != null) {
            return listItems.size();
        } else {
            return 0;
        }
	}

	/**
	 * 获取列表项
	 */
	public Object getItem(int position) {
		// Items are not exposed through the adapter; rows read listItems directly.
		return null;
	}

	/**
	 * 获取列表项ID
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 获取列表项显示视图
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 初始化列表项视图
		ListItemView listItemView = null;
		// Rows with an empty userId are returned as a bare TextView that has no tag, so when such
		// a view is recycled the tag check replaces it with a freshly inflated row.
		if (convertView == null || convertView.getTag() == null) {
			// 获取列表项布局文件的视图
			convertView = LayoutInflater.from(context).inflate(
					R.layout.competion_player_listitem, null);

			// 获取列表项视图控件
			listItemView = new ListItemView();
			listItemView.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_name);
			listItemView.tvScore = (TextView) convertView
					.findViewById(R.id.tv_score);
			listItemView.btnDelete = (ImageView) convertView
					.findViewById(R.id.btn_delete);
			listItemView.tvTeeName = (TextView) convertView
					.findViewById(R.id.tv_tee_name);
			listItemView.llTeeName = (LinearLayout) convertView
					.findViewById(R.id.ll_tee_name);
			listItemView.llTeamFlag = (LinearLayout) convertView
					.findViewById(R.id.ll_team_flag);
			listItemView.tvTeamFlag = (TextView) convertView
					.findViewById(R.id.tv_team_flag);
			listItemView.flagLine = convertView.findViewById(R.id.flag_line);
			listItemView.ivArrow = (ImageView) convertView
					.findViewById(R.id.iv_arrow);
			listItemView.tvHandicap = (TextView) convertView
					.findViewById(R.id.tv_handicap);
			listItemView.handicapLine = convertView
					.findViewById(R.id.handicap_line);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		final HoleUser item = listItems.get(position);
		// Entries without a userId are drawn as a plain name label with no controls.
		if (TextUtils.isEmpty(item.userId)) {
			TextView v = new TextView(context);
			v.setText(item.userName);
			return v;
		}
		listItemView.tvUsername.setText(item.userName + "/" + item.handicap);

		listItemView.btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.removeUser(item);
				// After a removal the minimum is rebuilt from calculateHandicap, as updateData
				// does.
				minHandicap = 1000000;
				for (int i = 0; i < listItems.size(); i++) {
					float temp = calculateHandicap(
							(float) listItems.get(i).handicapIndex,
							listItems.get(i).teeInfo);
					// A player whose teeInfo is null scores 0 here, and that 0 then becomes the
					// minimum.
					if (temp < minHandicap) {
						minHandicap = temp;
					}
				}
				notifyDataSetChanged();
			}
		});
		if (group == null) {
			listItemView.tvScore.setText("0");
		} else {
			// Example: tee-adjusted values of 83 and 90 give minHandicap 83, so the two rows show
			// 0 and 7; the value is also written back to item.subCount.
			item.subCount = (int) Math.abs(minHandicap
					- calculateHandicap((float) item.handicapIndex,
							item.teeInfo));
			listItemView.tvScore.setText(String.valueOf(item.subCount));
			// The handicap column shows the course handicap alone, without the course rating that
			// calculateHandicap adds.
			listItemView.tvHandicap.setText(""
					+ calucateCourseHandicap((float) item.handicapIndex,
							item.teeInfo));
		}

		listItemView.tvTeeName
				.setText(item.teeInfo == null ? "" : item.teeInfo.teeName);
		// The tee and team dialogs update this row's views directly, so they capture the holder
		// bound here.
		final ListItemView finalListItemView = listItemView;
		listItemView.llTeeName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTeeDialog(item.gender, item, finalListItemView);
			}
		});
		if (competionType > 0) {
			listItemView.llTeamFlag.setVisibility(View.VISIBLE);
			// 不显示差点
			listItemView.flagLine.setVisibility(View.VISIBLE);
			listItemView.tvHandicap.setVisibility(View.GONE);
			listItemView.handicapLine.setVisibility(View.GONE);

			// 显示固定队名，不可选择
			if (competionType == 2) {
				listItemView.tvTeamFlag.setText(item.teamName);
				listItemView.ivArrow.setVisibility(View.GONE);
				listItemView.llTeamFlag.setOnClickListener(null);
			} else {
				// A player with no team yet is put in the first team, and this default is written
				// back to the item.
				if (item.teamNo == 0) {// 默认第1队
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
			}
		} else {
			// Outside team modes the team number is cleared on the model itself, not only hidden
			// on screen.
			item.teamNo = 0;
			listItemView.llTeamFlag.setVisibility(View.GONE);
			listItemView.flagLine.setVisibility(View.GONE);
			listItemView.tvHandicap.setVisibility(View.VISIBLE);
			listItemView.handicapLine.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Returns true only when the player has at least one cup score and every score is above zero;
	 * a null or empty list counts as incomplete.
	 */
	private boolean checkItem(HoleUser hu) {

		if (hu.scoreCupList == null || hu.scoreCupList.isEmpty()) {
			return false;
		}
		for (int j = 0; j < hu.scoreCupList.size(); j++) {
			if (hu.scoreCupList.get(j).score <= 0) {
				return false;
			}
		}

		return true;
	}

	// 列表项控件缓存
	static class ListItemView {

		public TextView tvUsername;// 名字
		public TextView tvScore;// 分数
		public ImageView btnDelete;// 删除
		public TextView tvTeeName;// 开始点
		public LinearLayout llTeeName;// 区域
		public LinearLayout llTeamFlag;
		public TextView tvTeamFlag;
		public View flagLine;
		public ImageView ivArrow;
		public TextView tvHandicap;
		public View handicapLine;
	}

	/**
	 * Builds one JSON object per player, in list order, holding the player's id, handicap fields,
	 * counts and tee name, and returns the array as a string.
	 */
	private String buildUsersStr() throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < listItems.size(); i++) {
			JSONObject obj = new JSONObject();
			HoleUser item = listItems.get(i);
			obj.put("user_id", item.userId);
			obj.put("user_name", item.userId);
			obj.put("handicap", item.handicap);
			obj.put("handicap_index", item.handicapIndex);
			obj.put("sub_count", item.subCount);
			obj.put("total_count", item.totalCount);
			obj.put("net_count", item.netCount);
			obj.put("tee_name", item.teeName);

			array.put(obj);
		}

		return array.toString();
	}

	/**
	 * 格式化日期
	 */
	public String getStandardDate(long timestamp) {

		StringBuffer sb = new StringBuffer();

		// t is the elapsed time in whole seconds; each band divides it by its own unit, using
		// 30-day months and 360-day years. Example: a timestamp 7,200,000 ms in the past gives t =
		// 7200, which falls in the hour band and yields 2.
		long t = (long) Math.ceil((System.currentTimeMillis() - timestamp) / 1000);

		if (t < 60) {
			sb.append("刚刚");
		} else if (t < 60 * 60) {
			sb.append((int) (t / 60));
			sb.append("分钟前");
		} else if (t < 60 * 60 * 24) {
			sb.append((int) (t / 3600));
			sb.append("小时前");
		} else if (t < 60 * 60 * 24 * 30) {
			sb.append((int) (t / (3600 * 24)));
			sb.append("天前");
		} else if (t < 60 * 60 * 24 * 30 * 12) {
			sb.append((int) (t / (3600 * 24 * 30)));
			sb.append("月前");
		} else {
			sb.append((int) (t / (3600 * 24 * 30 * 12)));
			sb.append("年前");
		}

		return sb.toString();
	}

	public void updateData(List<HoleUser> listItems, CupGroup group) {
		// A null list is ignored, and the previous data and minimum stay in place.
		if (listItems == null) {
			return;
		}
		minHandicap = 10000000;
		this.listItems = listItems;
		// group must be stored before the loop, because getDefaultTee reads its tee lists.
		this.group = group;

		for (int i = 0; i < listItems.size(); i++) {

			if (listItems.get(i).teeInfo == null) {
				// The default tee is written into the caller's HoleUser objects, not into a copy.
				listItems.get(i).teeInfo = getDefaultTee(listItems.get(i).gender);
			}
			float temp = calculateHandicap(
					(float) listItems.get(i).handicapIndex,
					listItems.get(i).teeInfo);
			if (temp < minHandicap) {
				minHandicap = temp;
			}
		}

		notifyDataSetChanged();

	}

	/**
	 * 显示Tee
	 * 
	 * @param gender
	 * @param item
	 * @param listItemView
	 */
	private void showTeeDialog(int gender, final HoleUser item,
			final ListItemView listItemView) {

		// getTeeList returns null when no group is set; then no dialog is shown.
		final List<TeeInfo> list = getTeeList(gender);
		if (list == null) {
			return;
		}
		String[] items = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			items[i] = list.get(i).teeName;
		}

		new AlertDialog.Builder(context, R.style.dialog)
				.setTitle("请选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						item.teeInfo = list.get(which);
						listItemView.tvTeeName.setText(list.get(which).teeName);
						// Rerunning updateData recomputes minHandicap, because one player's new
						// tee can change every row's subCount.
						updateData(listItems, group);

						// Only when the controller is a RoundController is its round marked as
						// edited through RoundListConroller, keyed by roundId.
						if (mController instanceof RoundController) {
							RoundListConroller.getInstance().markEdit(
									((RoundController) mController).roundId);
						}
					}
				}).setNegativeButton("取消", null).show();

	}

	private void showFlagDialog(final HoleUser item,
			final ListItemView listItemView) {

		new AlertDialog.Builder(context, R.style.dialog)
				.setTitle("请选择")
				.setItems(flags, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which is zero-based, so adding 1 keeps teamNo one-based to match
						// flags[teamNo - 1] in getView.
						item.teamNo = which + 1;
						listItemView.tvTeamFlag.setText(flags[which]);

						if (mController instanceof RoundController) {
							RoundListConroller.getInstance().markEdit(
									((RoundController) mController).roundId);
						}
					}
				}).setNegativeButton("取消", null).show();

	}

	private List<TeeInfo> getTeeList(int gender) {
		if (group == null) {
			return null;
		}
		// Gender 1 uses mTeeList; any other value uses fTeeList.
		if (gender == 1) {
			return group.mTeeList;
		} else {
			return group.fTeeList;
		}
	}

	/**
	 * 差点=(slope_rating/113)*指数 + course_rating
	 * 
	 * @param handicapIndex
	 * @param tee
	 * @return
	 */
	private int calculateHandicap(float handicapIndex, TeeInfo tee) {
		if (tee != null) {
			// Example: an index of 10.0 and a slope of 125 give a course handicap of round(11.06)
			// = 11; with a course rating of 72 the result is 83. A null tee gives 0.
			return (int) Math.round(calucateCourseHandicap(handicapIndex, tee)
					+ tee.courseRating);
		} else {
			return 0;
		}
	}

	/**
	 * 净杆数 = 击球数 - 球场差点
	 * 
	 * @param parCount
	 * @param handicapIndex
	 * @param tee
	 * @return
	 */
	private int calculateNetCount(int parCount, float handicapIndex, TeeInfo tee) {
		if (tee != null) {
			// Example: 90 strokes with a course handicap of 11 give a net count of 79; a null tee
			// gives 0.
			return (int) Math.round(parCount
					- calucateCourseHandicap(handicapIndex, tee));
		} else {
			return 0;
		}
	}

	private int calucateCourseHandicap(float handicapIndex, TeeInfo tee) {
		if (tee != null) {
			// Dividing by 113f keeps the division in floating point before it is rounded to the
			// nearest int.
			return Math.round(handicapIndex * tee.slopeRating / 113f);
		} else {
			return 0;
		}
	}

	private TeeInfo getMTee() {
		if (group != null && group.mTeeList != null
				&& !group.mTeeList.isEmpty()) {
			for (TeeInfo t : group.mTeeList) {
				// Returns the first tee in mTeeList whose name starts with this character,
				// otherwise the first tee in the list; returns null when there is no group or the
				// list is empty.
				if (t.teeName.startsWith("蓝")) {
					return t;
				}
			}
			return group.mTeeList.get(0);
		}
		return null;
	}

	private TeeInfo getFTee() {
		if (group != null && group.fTeeList != null
				&& !group.fTeeList.isEmpty()) {
			for (TeeInfo t : group.fTeeList) {
				// Same as getMTee but for fTeeList, with its own name prefix.
				if (t.teeName.startsWith("红")) {
					return t;
				}
			}
			return group.fTeeList.get(0);
		}
		return null;
	}

	private TeeInfo getDefaultTee(int gender) {
		return gender == 1 ? getMTee() : getFTee();
	}

	private void limitInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard, then switches the field to no input type so it keeps focus
		// without taking typed text from a keyboard.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 隐藏键盘
		editText.setInputType(InputType.TYPE_NULL);
		editText.requestFocus();
	}

}
