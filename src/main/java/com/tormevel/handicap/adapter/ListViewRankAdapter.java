/*
 * Binds ranking rows showing avatar, name, province or the viewer's own rank, handicap, like count
 * and like state, plus a challenge button. A non-empty selfRank marks the viewer's own row: that
 * row gets vertical padding, hides the rank number, challenge button and gender, and shows
 * selfRank where the province would go. rankType, set through setRankType, decides whether the
 * level label can appear and which handicap text is shown. Taps open the user's profile, the level
 * image or the challenge screen. Like taps are handed to the listener with the row position.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BigPhotoActivity;
import com.tormevel.handicap.activity.UserInfoActivity;
import com.tormevel.handicap.activity.golf.CreateChallengeActivity;
import com.tormevel.handicap.bean.Rank;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.MemberTypeTextView;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class ListViewRankAdapter extends BaseAdapter
{
	private List<Rank> listItems;
	private Context context;
	private OnListBtnClickListener btnClickListener;
	/**
	 * Type 0 shows the level label when the rank has one; type 2 replaces the handicap text with
	 * handicapDiff; any other value gets neither.
	 */
	private int rankType = 0;

	public void setBtnClickListener(OnListBtnClickListener btnClickListener)
	{
		this.btnClickListener = btnClickListener;
	}

	public ListViewRankAdapter(Context context)
	{
		this.context = context;
	}

	public void setRankType(int type)
	{
		this.rankType = type;
	}

	public int getCount()
	{
		return listItems == null ? 0 : listItems.size();
	}

	public Object getItem(int arg0)
	{
		return null;
	}

	public long getItemId(int arg0)
	{
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Rank rank = listItems.get(position);
		ListItemView listItemView = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.rank_listitem_self, null);
			listItemView = new ListItemView();
			listItemView.ivFace = ((RemoteImageView) convertView.findViewById(R.id.iv_userface));
			listItemView.tvUsername = ((TextView) convertView.findViewById(R.id.tv_username));
			listItemView.tvCity = ((TextView) convertView.findViewById(R.id.tv_city));
			listItemView.tvRank = ((TextView) convertView.findViewById(R.id.tv_rank));
			listItemView.tvHandicap = ((TextView) convertView.findViewById(R.id.tv_handicap));
			listItemView.tvLikeCount = ((TextView) convertView.findViewById(R.id.tv_like_count));
			listItemView.btnLike = (ImageView) convertView.findViewById(R.id.like_btn);
			listItemView.llLike = ((RelativeLayout) convertView.findViewById(R.id.ll_like));
			listItemView.btnChallenge = (TextView) convertView.findViewById(R.id.btn_challenge);
			listItemView.tvGender = (TextView) convertView.findViewById(R.id.tv_gender);
			listItemView.memberTypeTextView = (MemberTypeTextView) convertView.findViewById(R.id.tv_member_type);
			listItemView.tvYong = (TextView) convertView.findViewById(R.id.tv_yong);
			listItemView.tvDuanLevel = (TextView) convertView.findViewById(R.id.tv_duan_level);
			convertView.setTag(listItemView);
		} else
		{
			listItemView = (ListItemView) convertView.getTag();
		}
		// Padding is set on both branches because rows are recycled; a view that last showed the
		// self row must lose its padding when reused for a normal row.
		if (TextUtils.isEmpty(rank.selfRank))
		{
			convertView.setPadding(0, 0, 0, 0);
		} else
		{
			convertView.setPadding(0, 16, 0, 16);
		}
		listItemView.tvUsername.setText(rank.realname);
		String imageUri = rank.headUrl;
		// Rows without a head URL show the placeholder image instead of loading one.
		if (StringUtils.isEmpty(imageUri))
		{
			listItemView.ivFace.setImageResource(R.drawable.person_img);
		} else
		{
			listItemView.ivFace.setCompress(true);
			listItemView.ivFace.setFullScreen(true);
			listItemView.ivFace.setIsToCorner(true);
			listItemView.ivFace.setImageUrl(imageUri);
		}

		listItemView.ivFace.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				// The numeric userId is passed as a string under the user_id key.
				bundle.putString("user_id", rank.userId + "");
				UIHelper.startActivity(UserInfoActivity.class, bundle, 0);
			}
		});
		// The handicap's right margin is 5 dp when the level label is shown beside it and 20 dp
		// when the label is hidden.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listItemView.tvHandicap.getLayoutParams();
		if (rankType == 0 && !TextUtils.isEmpty(rank.duanLevel))
		{
			listItemView.tvDuanLevel.setText(rank.duanLevel);
			listItemView.tvDuanLevel.setVisibility(View.VISIBLE);
			params.setMargins(0, 0, Tool.dip2px(context, 5), 0);
		} else
		{
			listItemView.tvDuanLevel.setVisibility(View.GONE);
			params.setMargins(0, 0, Tool.dip2px(context, 20), 0);
		}

		// Only silver and gold members show the membership badge; any other value hides it, which
		// also clears a badge left on a recycled row.
		if (rank.memberTypeInt == NetConsts.MEMBER_TYPE_SILVER || rank.memberTypeInt == NetConsts.MEMBER_TYPE_GOLD)
		{
			listItemView.memberTypeTextView.setMemberType(rank.memberTypeInt);
			listItemView.memberTypeTextView.setVisibility(View.VISIBLE);
		} else
		{
			listItemView.memberTypeTextView.setVisibility(View.GONE);
		}
		String handicapStr = rank.handicapView;
		if (rankType == 2)
		{
			handicapStr = rank.handicapDiff;
		}
		listItemView.tvHandicap.setText(handicapStr);
		listItemView.tvDuanLevel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping a level label that has no image URL does nothing.
				if (!TextUtils.isEmpty(rank.duanUrl))
				{
					Bundle bundle = new Bundle();
					bundle.putString("photo_url", rank.duanUrl);
					UIHelper.startActivity(BigPhotoActivity.class, bundle);
				}
			}
		});

		if (rank.hasChallenge == 1)
		{
			listItemView.btnChallenge.setBackgroundResource(R.drawable.red_round_border);
			listItemView.btnChallenge.setTextColor(context.getResources().getColor(R.color.red));
			listItemView.btnChallenge.setText(" 已  挑  战 ");
		} else
		{
			listItemView.btnChallenge.setBackgroundResource(R.drawable.black_round_border);
			listItemView.btnChallenge.setTextColor(context.getResources().getColor(R.color.black));
			listItemView.btnChallenge.setText(Html.fromHtml("挑战<big><b>·</b></big>打假"));
		}
		listItemView.btnChallenge.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				// An existing challenge opens in edit mode by its id; otherwise a new challenge is
				// started against this user, passing the user's id and name.
				if (rank.hasChallenge == 1)
				{
					bundle.putInt("challenge_id", rank.challengeId);
					bundle.putBoolean("is_edit", true);
				} else
				{
					bundle.putInt("user_id", rank.userId);
					bundle.putString("user_name", rank.realname);
				}
				UIHelper.startActivity(CreateChallengeActivity.class, bundle);
			}
		});

		// The self row hides the rank number with INVISIBLE, so its space is kept, but removes the
		// challenge button with GONE.
		if (!TextUtils.isEmpty(rank.selfRank))
		{
			listItemView.tvRank.setVisibility(View.INVISIBLE);
			listItemView.tvCity.setText(rank.selfRank);
			listItemView.btnChallenge.setVisibility(View.GONE);
		} else
		{
			listItemView.tvRank.setVisibility(View.VISIBLE);
			listItemView.tvCity.setText(rank.province);
			listItemView.tvRank.setText(rank.rank + "");
			listItemView.btnChallenge.setVisibility(View.VISIBLE);
		}
		listItemView.tvLikeCount.setText(rank.likeCount + "");
		if (rank.liked == 1)
		{
			listItemView.btnLike.setImageResource(R.drawable.icon_liked);
		} else
		{
			listItemView.btnLike.setImageResource(R.drawable.icon_no_like);
		}
		listItemView.llLike.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The adapter only forwards the position; the like icon and count change on the
				// next bind from the data.
				if (btnClickListener != null)
				{
					btnClickListener.onBtnClick(position);
				}
			}
		});

		if (!TextUtils.isEmpty(rank.selfRank))
		{
			listItemView.tvGender.setVisibility(View.GONE);
		} else
		{
			listItemView.tvGender.setVisibility(View.VISIBLE);
			if (rank.sex == 1)
			{
				listItemView.tvGender.setBackgroundResource(R.drawable.set_gender_man);
			} else
			{
				listItemView.tvGender.setBackgroundResource(R.drawable.set_gender_women);
			}
			boolean isYong = false;
			// tvYong is shown only when some badge equals the fixed string; the scan stops at the
			// first match, and a null or empty badge array leaves it hidden.
			if (rank.badgesNew != null && rank.badgesNew.length > 0)
			{
				for (int i = 0; i < rank.badgesNew.length; i++)
				{
					if ("青".equals(rank.badgesNew[i]))
					{
						isYong = true;
						break;
					}
				}
			}
			if (isYong)
			{
				listItemView.tvYong.setVisibility(View.VISIBLE);
			} else
			{
				listItemView.tvYong.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Replaces the list reference and redraws; a null list shows no rows.
	 */
	public void setData(List<Rank> listItems)
	{
		this.listItems = listItems;
		notifyDataSetChanged();
	}

	/**
	 * View holder stored in each row's tag so recycled rows reuse their looked-up views.
	 */
	static class ListItemView
	{
		public TextView tvUsername, tvCity, tvHandicap, tvLikeCount, btnChallenge, tvGender, tvRank, tvYong, tvDuanLevel;
		public RemoteImageView ivFace;
		public ImageView btnLike;
		public MemberTypeTextView memberTypeTextView;
		public RelativeLayout llLike;
	}
}
