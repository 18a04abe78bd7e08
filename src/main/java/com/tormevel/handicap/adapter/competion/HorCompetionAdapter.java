/*
 * Binds a list of Competion items into rows that show a logo image and a game name, reusing each
 * inflated row through a holder stored in the view's tag. Data arrives only through updateData,
 * which swaps the list reference and asks the attached list view to redraw; until then getCount
 * reports zero rows. A tap on a logo is passed, with the row position, to an optional
 * OnLogoClickListener set through setLogoClickListener.
 */
package com.tormevel.handicap.adapter.competion;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.Competion;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class HorCompetionAdapter extends BaseAdapter {
	private List<Competion> listItems;
	private LayoutInflater listContainer;
	private Context context;
	private OnListBtnClickListener mBtnListener;
	private OnLogoClickListener mLogoClickListener;
	private int itemViewResource;

	public void setBtnListener(OnListBtnClickListener onListBtnClickListener) {
		mBtnListener = onListBtnClickListener;
	}
	
	public void setLogoClickListener(
			OnLogoClickListener onLogoClickListener) {
		this.mLogoClickListener = onLogoClickListener;
	}

	/**
	 * Holds the two child views found once per inflated row, so a recycled row skips the
	 * findViewById lookups.
	 */
	static class ListItemView {
		public TextView tvGameName;
		public RemoteImageView mGameLogo;
	}

	public HorCompetionAdapter(Context context) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		// A null list, as before the first updateData, gives zero rows, so getView is never asked
		// to read from a null list.
		if (listItems != null)
			return listItems.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ListItemView holder;
		if (convertView == null) {
			convertView = listContainer.inflate(
					R.layout.hor_competion_list_item, null);
			holder = new ListItemView();

			holder.tvGameName = (TextView) convertView
					.findViewById(R.id.tv_game_name);
			holder.mGameLogo = (RemoteImageView) convertView
					.findViewById(R.id.iv_game_logo);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set at inflation; the cast holds because
			// convertView only comes from rows this adapter inflated.
			holder = (ListItemView) convertView.getTag();
		}
		final Competion compet = listItems.get(position);

		// The logo is set only when there is a URL. A recycled row with an empty gameLogo has
		// its previous image cleared.
		if (!TextUtils.isEmpty(compet.gameLogo)) {
			holder.mGameLogo.setToCrop(true);
			holder.mGameLogo.setIsToCorner(true);
			holder.mGameLogo.setFullScreen(true);
			holder.mGameLogo.setImageUrl(compet.gameLogo);
		} else {
			holder.mGameLogo.setImageUrl(null);
		}
		// A new listener is attached on every bind so a recycled row reports its current position,
		// not the one it was created for; mLogoClickListener is read at click time, so a listener
		// set later still takes effect.
		holder.mGameLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mLogoClickListener != null)
					mLogoClickListener.onLogoClick(position);
			}
		});

		holder.tvGameName.setText(compet.gameName);
		
		return convertView;
	}

	// 数据更新接口
	public void updateData(List<Competion> listItems) {
		// The list reference is kept as passed, and notifyDataSetChanged makes the list view call
		// getCount and getView again.
		this.listItems = listItems;
		notifyDataSetChanged();
	}
	

	public interface OnLogoClickListener {
		/**
		 * The position is the adapter index of the tapped row.
		 */
		public void onLogoClick(int position);
	}

}
