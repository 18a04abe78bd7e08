/*
 * Chooses one of three news row views per item from the number of photos the item has, and fills
 * it with the News item. getItemViewType picks the kind and createItemView builds the matching
 * view the first time a row is needed. getView then reuses the recycled view and only calls
 * setItem on it. setData replaces the list and triggers the redraw.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormevel.handicap.bean.News;
import com.tormevel.handicap.widget.news.BaseNewsItem;
import com.tormevel.handicap.widget.news.SinglePhotoNewsItem;
import com.tormevel.handicap.widget.news.TextNewsItem;
import com.tormevel.handicap.widget.news.ThreePhotoNewsItem;

import java.util.List;

/**
 * 新闻Adapter
 */
public class ListViewNewsAdapter extends BaseAdapter {

    private Context context;

    /**
     * Null until setData or after setData(null); getCount then returns 0.
     */
    private List<News> listItems;

    public ListViewNewsAdapter(Context context) {
        super();
        this.context = context;
    }

    public int getCount() {
        return listItems == null ? 0 : listItems.size();
    }

    public Object getItem(int arg0) {
        return listItems.get(arg0);
    }

    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseNewsItem item;
        // The row view is itself the BaseNewsItem, so no holder or tag is needed. Because
        // getViewTypeCount reports the types, a recycled convertView already has the type for this
        // position, which makes the cast and reuse valid.
        if (convertView == null) {
            item = createItemView(position);
        } else {
            item = (BaseNewsItem) convertView;
        }
        item.setItem(listItems.get(position));
        return item;
    }

    /**
     * Maps the view type to a concrete item view, with any type other than 0 or 1 falling to the
     * three-photo view.
     */
    private BaseNewsItem createItemView(int position) {
        int type = getItemViewType(position);
        BaseNewsItem item = null;
        if (type == 0) {
            item = new TextNewsItem(context);
        } else if (type == 1) {
            item = new SinglePhotoNewsItem(context);
        } else {
            item = new ThreePhotoNewsItem(context);
        }
        return item;
    }


    public void setData(List<News> listItems) {
        this.listItems = listItems;
        notifyDataSetChanged();
    }


    // 0: text only, 1: fewer than three photos, 2: three or more photos
    @Override
    public int getItemViewType(int position) {
        // Assumes photos is never null. For example, an item with 2 photos returns 1 and is shown
        // with SinglePhotoNewsItem, while 3 or more photos return 2.
        News news = listItems.get(position);
        if (news.photos.isEmpty()) {
            return 0;
        } else if (news.photos.size() < 3) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Must match the number of distinct values getItemViewType can return. The ListView sizes its
     * recycle pools from it and would otherwise hand back views of the wrong kind.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

}
