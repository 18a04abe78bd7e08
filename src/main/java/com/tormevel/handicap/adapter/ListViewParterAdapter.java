/*
 * Shows one group's players in a list. Each row has the player's name and handicap, a tee
 * selector, a delete button and a stroke count measured against the lowest adjusted handicap in
 * the list. updateData installs the list and group, gives each player without a tee the default
 * tee for their gender, and recomputes the shared minHandicap. getView reads that minimum to fill
 * each row's count and writes the count back into the player's subCount. Deleting a row or picking
 * a tee in the dialog changes the same list and recomputes the minimum before redrawing, so
 * updateData must run before the list is shown.
 */
package com.tormevel.handicap.adapter;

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
import com.tormevel.handicap.listener.OnListBtnClickListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewParterAdapter extends BaseAdapter
{
	/**
	 * Set by updateData; getCount treats null as an empty list.
	 */
	private List<HoleUser> listItems;
	public int index = -1;
	private Context context;
	private OnListBtnClickListener onListBtnClickListener;

	public void setOnListBtnClickListener(OnListBtnClickListener onListBtnClickListener)
	{
		this.onListBtnClickListener = onListBtnClickListener;
	}

	public ListViewParterAdapter(Context context)
	{
		this.context = context;
	}

	public int getCount()
	{
		if (listItems != null)
		{
			return listItems.size();
		} else
		{
			return 0;
		}
	}

	public Object getItem(int arg0)
	{
		return null;
	}

	public long getItemId(int arg0)
	{
		return 0;
	}

	private CupGroup group;
	private int inputType;

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ListItemView listItemView = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.partter_listitem, null);
			listItemView = new ListItemView();
			listItemView.tvUsername = ((TextView) convertView.findViewById(R.id.tv_name));
			listItemView.tvScore = ((TextView) convertView.findViewById(R.id.tv_score));
			listItemView.btnDelete = ((ImageView) convertView.findViewById(R.id.btn_delete));
			listItemView.tvTeeName = ((TextView) convertView.findViewById(R.id.tv_tee_name));
			listItemView.llTeeName = ((LinearLayout) convertView.findViewById(R.id.ll_tee_name));
			convertView.setTag(listItemView);
		} else
		{
			listItemView = (ListItemView) convertView.getTag();
		}
		// A row whose userId is empty is drawn as a bare TextView holding only the name, with no
		// tee, count or delete controls.
		final HoleUser item = listItems.get(position);
		if (TextUtils.isEmpty(item.userId))
		{
			TextView tvName = new TextView(context);
			tvName.setText(item.userName);
			return tvName;
		}
		listItemView.tvUsername.setText(new StringBuilder(String.valueOf(item.userName)).append("/").append(item.handicap).toString());
		// The listener captures this bind's position; after the removal, later entries shift down
		// by one and the redraw rebinds every row with its new position.
		listItemView.btnDelete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				listItems.remove(position);
				// After a delete the minimum is recomputed from calculateHandicap, as in updateData.
				minHandicap = 1000000;
				// If the list is now empty the loop does nothing and the minimum keeps its
				// starting value.
				for (int i = 0; i < listItems.size(); i++)
				{
					float temp = calculateHandicap((float) listItems.get(i).handicapIndex, listItems.get(i).teeInfo);
					if (temp < minHandicap)
					{
						minHandicap = temp;
					}
				}
				notifyDataSetChanged();
			}
		});
		if (group == null)
		{
			// With no group set there are no tees to rate against, so the count is shown as 0.
			listItemView.tvScore.setText("0");
		} else
		{
			// Example: for index 10, slope 113 and course rating 72, the course handicap is 10 and
			// the adjusted value is 82. If the lowest player is also at 82, a player at 92 gets
			// subCount 10. The absolute value keeps the count non-negative.
			item.subCount = (int) Math.abs(minHandicap - calculateHandicap((float) item.handicapIndex, item.teeInfo));
			listItemView.tvScore.setText(String.valueOf(item.subCount));
		}
		// teeInfo may still be null if the group had no tees for this gender; the tee name is
		// then left blank.
		listItemView.tvTeeName.setText(item.teeInfo == null ? "" : item.teeInfo.teeName);
		final ListItemView finalListItemView = listItemView;
		listItemView.llTeeName.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showTeeDialog(item.gender, item, finalListItemView);
			}
		});
		return convertView;
	}

	/**
	 * Returns true only when the player has at least one cup score and every score is above zero;
	 * a null or empty score list gives false.
	 */
	private boolean checkItem(HoleUser item)
	{
		if (item.scoreCupList == null || item.scoreCupList.isEmpty())
		{
			return false;
		}
		for (int i = 0; i < item.scoreCupList.size(); i++)
		{
			if (item.scoreCupList.get(i).score <= 0)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a JSON array with one object per player, in list order, carrying the player's
	 * handicap values, counts and tee name.
	 */
	private String buildUsersStr() throws JSONException
	{
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject;
		HoleUser player;
		for (int i = 0; i < listItems.size(); i++)
		{
			jsonObject = new JSONObject();
			player = listItems.get(i);
			jsonObject.put("user_id", player.userId);
			jsonObject.put("user_name", player.userId);
			jsonObject.put("handicap", player.handicap);
			jsonObject.put("handicap_index", player.handicapIndex);
			jsonObject.put("sub_count", player.subCount);
			jsonObject.put("total_count", player.totalCount);
			jsonObject.put("net_count", player.netCount);
			jsonObject.put("tee_name", player.teeName);
			jsonArray.put(jsonObject);
		}
		return jsonArray.toString();
	}

	/**
	 * Turns a past millisecond timestamp into a relative label, dividing down through minutes,
	 * hours, days, 30-day months and 12-month years and stopping at the first unit below its
	 * limit. The division by 1000 is integer division, so ceil changes nothing. For example, 5400
	 * seconds becomes 90 minutes, then 1 hour. A future timestamp gives a negative difference and
	 * therefore the first label.
	 */
	public String getStandardDate(long timestamp)
	{
		StringBuilder sb = new StringBuilder();

		long diff = (long) Math.ceil((System.currentTimeMillis() - timestamp) / 1000);// 秒
		long r = 0;
		if (diff < 60)
		{
			sb.append("刚刚");
		} else
		{
			diff = diff / 60;// 分钟
			if (diff < 60)
			{
				r = diff;
				sb.append((int) (r)).append("分钟前");
			} else
			{
				diff = diff / 60;// 小时
				if (diff < 24)
				{
					r = diff;
					sb.append((int) (r)).append("小时前");
				} else
				{
					diff = diff / 24;// 天
					if (diff < 30)
					{
						r = diff;
						sb.append((int) (r)).append("天前");
					} else
					{
						diff = diff / 30;// 月
						if (diff < 12)
						{
							r = diff;
							sb.append((int) (r)).append("月前");
						} else
						{
							diff = diff / 12;// 年
							r = diff;
							sb.append((int) (r)).append("年前");
						}
					}
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Keeps the caller's list itself, so tee defaults assigned here are written into the caller's
	 * HoleUser objects. The minimum starts high so the first player's value replaces it; with an
	 * empty list it keeps that start value.
	 */
	public void updateData(List<HoleUser> listItems, CupGroup group, int inputType)
	{
		this.inputType = inputType;
		minHandicap = 10000000;
		this.listItems = listItems;
		this.group = group;
		for (int i = 0; i < listItems.size(); i++)
		{
			if (listItems.get(i).teeInfo == null)
			{
				listItems.get(i).teeInfo = getDefaultTee(listItems.get(i).gender);
			}
			// A player still without a tee contributes 0 here, and that 0 then becomes the
			// minimum.
			final float temp = calculateHandicap((float) listItems.get(i).handicapIndex, listItems.get(i).teeInfo);
			if (temp < minHandicap)
			{
				minHandicap = temp;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Lowest adjusted handicap in listItems, shared by getView, updateData and the delete handler.
	 */
	float minHandicap;

	/**
	 * View holder cached in each row's tag, so a recycled row skips the findViewById lookups.
	 */
	static class ListItemView
	{ // 自定义控件集合
		public TextView tvUsername, tvScore, tvTeeName;
		public ImageView btnDelete;
		public LinearLayout llTeeName;
	}

	private void showTeeDialog(int genderType, final HoleUser user, final ListItemView listItemView)
	{
		// getTeeList returns null when there is no group or no tee list for that gender; then
		// there is nothing to choose from.
		final List<TeeInfo> list = getTeeList(genderType);
		if (list == null)
		{
			return;
		}
		// An empty, non-null tee list still opens the dialog, just with no choices in it.
		String[] data = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			data[i] = list.get(i).teeName;
		}
		new AlertDialog.Builder(context, R.style.dialog).setTitle("请选择").setItems(data, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				user.teeInfo = list.get(which);
				listItemView.tvTeeName.setText(list.get(which).teeName);
				// Rerunning updateData on the current list recomputes the minimum, because one
				// player's new tee can change every row's count.
				updateData(listItems, group, inputType);
			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * Gender 1 selects mTeeList; every other value, including 0, selects fTeeList.
	 */
	private List<TeeInfo> getTeeList(int genderType)
	{
		if (group == null)
		{
			return null;
		} else if (genderType == 1)
		{
			return group.mTeeList;
		} else
		{
			return group.fTeeList;
		}
	}

	/**
	 * Adjusted handicap is the course rating plus the course handicap, rounded and cast to int; a
	 * null tee gives 0.
	 */
	private int calculateHandicap(float handicapIndex, TeeInfo teeInfo)
	{
		if (teeInfo != null)
		{
			return (int) Math.round(teeInfo.courseRating + calucateCourseHandicap(handicapIndex, teeInfo));
		}
		return 0;
	}

	/**
	 * Course handicap is index times slope rating divided by 113, rounded to nearest. Example:
	 * index 18 and slope 125 give 18*125/113 ≈ 19.9, which rounds to 20. A null tee gives 0.
	 */
	private int calucateCourseHandicap(float handicapIndex, TeeInfo teeInfo)
	{
		if (teeInfo != null)
		{
			return Math.round(handicapIndex * teeInfo.slopeRating / 113.0F);
		}
		return 0;
	}

	/**
	 * Net count is subCount minus the course handicap, for example 30 - 20 = 10; a null tee gives
	 * 0.
	 */
	private int calculateNetCount(int subCount, float handicapIndex, TeeInfo teeInfo)
	{
		if (teeInfo != null)
		{
			return Math.round(subCount - calucateCourseHandicap(handicapIndex, teeInfo));
		}
		return 0;
	}

	/**
	 * Returns the first tee in mTeeList whose name starts with the fixed prefix, otherwise the
	 * list's first tee. Returns null when there is no group or the list is null or empty.
	 */
	private TeeInfo getMTee()
	{
		if (group != null && group.mTeeList != null && !group.mTeeList.isEmpty())
		{
			for (TeeInfo teeInfo : group.mTeeList)
			{
				if (teeInfo.teeName.startsWith("蓝"))
				{
					return teeInfo;
				}
			}
			return group.mTeeList.get(0);
		}
		return null;
	}

	/**
	 * Same rule as getMTee, applied to fTeeList with its own name prefix.
	 */
	private TeeInfo getFTee()
	{
		if (group != null && group.fTeeList != null && !group.fTeeList.isEmpty())
		{
			for (TeeInfo teeInfo : group.fTeeList)
			{
				if (teeInfo.teeName.startsWith("红"))
				{
					return teeInfo;
				}
			}
			return group.fTeeList.get(0);
		}
		return null;
	}

	/**
	 * Uses the same gender rule as getTeeList: 1 goes to getMTee, and anything else goes to
	 * getFTee.
	 */
	private TeeInfo getDefaultTee(int genderType)
	{
		if (genderType == 1)
		{
			return getMTee();
		} else
		{
			return getFTee();
		}
	}

	/**
	 * Leaves the field focused but with no input type, so the system keyboard stays hidden and
	 * cannot type into it.
	 */
	private void limitInput(EditText editText)
	{
		// 隐藏系统键盘
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		editText.setInputType(InputType.TYPE_NULL); // 直接禁掉软键盘
		editText.requestFocus();
	}
}
