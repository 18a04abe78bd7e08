/*
 * Drives a score-entry grid with one row per HoleUser: a name cell, up to 18 hole cells and a
 * total cell. Each row sits in a horizontal scroll view kept in step with a shared header scroll
 * view. getView inflates a fresh row each time and records its holder in viewMap by position,
 * which the focus and input code use to reach cells. Tapping a cell focuses it and shows the
 * ScoreInputLayout pad, which sends its key presses here. Each key edits the focused ScoreCup,
 * recomputes the row total and net count, and notifies the DataChangendListener. currentLine and
 * currentIndex hold the focused row and hole, with -1 meaning no focus.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.ScoreCup;
import com.tormevel.handicap.controller.GameController;
import com.tormevel.handicap.widget.ScoreInputItemLayout;
import com.tormevel.handicap.widget.ScoreInputLayout;
import com.tormevel.handicap.widget.scroll.MyHScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseAdapter implements ScoreInputLayout.ScoreInputListener {
    private List<HoleUser> mData;
    private Context mContext;
    private int currentLine = -1;
    private int currentIndex = -1;
    /**
     * Number of holes used to wrap focus between the last and first hole. updateData sets it; it
     * defaults to 18.
     */
    private int holeCount = 18;
    /**
     * Holders of the rows built so far, keyed by position. A later bind of the same position
     * replaces the entry, and the map's size serves as the row count for focus wrapping.
     */
    private Map<Integer, ViewHolder> viewMap = new HashMap<>();
    /**
     * One header-to-row scroll listener per position, reused on rebind so the header does not
     * collect a new listener for every inflated row.
     */
    private Map<Integer, OnScrollChangedListenerImp> headerListeners = new HashMap<>();
    private MyHScrollView myHScrollView;
    private ScoreInputLayout scoreInputLayout;
    private DataChangendListener mDataChangedListenr;

    public MyAdapter(Context context, MyHScrollView viewGroup, ScoreInputLayout scoreInputLayout) {
        this.myHScrollView = viewGroup;
        this.mContext = context;
        this.scoreInputLayout = scoreInputLayout;
        // Registers this adapter for the pad's key events: inputNumber, inputNext, inputLast,
        // intputDelete and intputHide.
        this.scoreInputLayout.setScoreInputListener(this);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HoleUser user = mData.get(position);
        // No recycling: each call inflates a new row, so the holder and cell listeners below
        // always belong to this row.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.hole_input_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.scrollView = (MyHScrollView) convertView.findViewById(R.id.listHorizontalScrol);
        //球员名字
        holder.tvName = (ScoreInputItemLayout) convertView.findViewById(R.id.item00);
        holder.tvName.setVisibility(View.VISIBLE);
        //总杆数
        holder.tvTotal = (ScoreInputItemLayout) convertView.findViewById(R.id.itemTotal);
        // The first bind of a position registers a listener on the header that scrolls this row.
        // Later binds retarget that listener to the new row's scroll view.
        OnScrollChangedListenerImp headerListener = headerListeners.get(position);
        if (headerListener == null) {
            headerListener = new OnScrollChangedListenerImp(holder.scrollView);
            headerListeners.put(position, headerListener);
            myHScrollView.AddOnScrollChangedListener(headerListener);
        } else {
            headerListener.mScrollViewArg = holder.scrollView;
        }
        int[] rowResid = new int[]{
                R.id.item01, R.id.item02, R.id.item03, R.id.item04, R.id.item05, R.id.item06, R.id.item07, R.id.item08, R.id.item09,
                R.id.item10, R.id.item11, R.id.item12, R.id.item13, R.id.item14, R.id.item15, R.id.item16, R.id.item17, R.id.item18};
        // One cell per ScoreCup, looked up through rowResid, so a user with more than 18 cups
        // would index past the id table. Cells beyond the cup count keep the visibility set in the
        // layout.
        ScoreInputItemLayout[] tvScores = new ScoreInputItemLayout[user.scoreCupList.size()];
        holder.tvScores = tvScores;
        for (int i = 0; i < tvScores.length; i++) {
            tvScores[i] = (ScoreInputItemLayout) convertView.findViewById(rowResid[i]);
            tvScores[i].setVisibility(View.VISIBLE);
        }
        // Reverse direction: scrolling this row scrolls the header, whose listeners then move the
        // other rows.
        holder.scrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(myHScrollView));
        // Must be stored before updateTotalView, which reads the holder back from viewMap.
        viewMap.put(position, holder);
        // With no second name, the cell shows userName in bold above the tee name. Otherwise both
        // names stack above the tee name, with newlines turned into <br /> tags. The tee name
        // comes from teeInfo when present, else from teeName.
        if (TextUtils.isEmpty(user.userName2)) {
            if (user.teeInfo != null) {
                String text = "<font color='#333333'> <b>" + user.userName + " </b><font><br/> \n" + user.teeInfo.teeName;
                holder.tvName.setStr(android.text.Html.fromHtml(text));
            } else {
                String text = "<font color='#333333'> <b>" + user.userName + " </b><font><br/> \n" + user.teeName;
                holder.tvName.setStr(android.text.Html.fromHtml(text));

            }
        } else {
            Spanned txt = null;
            if (user.teeInfo != null) {
                txt = android.text.Html.fromHtml(("<font color='#333333'>" + user.userName + "\n" + user.userName2 + " </font>\n" + user.teeInfo.teeName).replace("\n", "<br />"));
            } else {
                txt = android.text.Html.fromHtml(("<font color='#333333'>" + user.userName + "\n" + user.userName2 + " </font>\n" + user.teeName).replace("\n", "<br />"));
            }
            holder.tvName.setStr(txt);
        }

        //总杆数
        updateTotalView(position);
        for (int i = 0; i < tvScores.length; i++) {
            tvScores[i].setScore(user.scoreCupList.get(i).score);
            final int temp = i;
            // temp captures the hole index for the click handler because the loop variable i
            // cannot be captured.
            tvScores[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(position, temp, view);
                }
            });
        }

        return convertView;
    }

    /**
     * Sums only positive scores, so zero or negative entries do not count: scores 4, 5, 0 and -1
     * give 9. A null or empty list gives 0.
     */
    private int getTotalScore(int user) {
        List<ScoreCup> scoreCupList = mData.get(user).scoreCupList;
        if (scoreCupList == null || scoreCupList.isEmpty()) {
            return 0;
        }
        int totalScore = 0;
        for (int i = 0; i < scoreCupList.size(); i++) {
            int score = scoreCupList.get(i).score;
            if (score > 0) {
                totalScore += score;
            }
        }
        return totalScore;
    }

    /**
     * Shows the total in the row's total cell and writes it back to the HoleUser as totalCount. It
     * also stores the net count GameController derives from the total, handicap index and tee. The
     * row's holder must already be in viewMap.
     */
    private void updateTotalView(int user) {
        int total = getTotalScore(user);
        viewMap.get(user).tvTotal.setStr("" + total);
        mData.get(user).totalCount=total;
        mData.get(user).netCount= GameController.getInstance().calculateNetCount(total, (float) mData.get(user).handicapIndex, mData.get(user).teeInfo);
    }

    private void onItemClick(int user, int hole, View view) {
        // Tapping the focused cell again does nothing. Otherwise the previous cell loses focus,
        // the tapped one gains it and the input pad is shown.
        if (hole == currentIndex && currentLine == user) {
            return;
        }
        if (currentLine >= 0 && currentIndex >= 0) {
            viewMap.get(currentLine).tvScores[currentIndex].removeFouce();
        }
        viewMap.get(user).tvScores[hole].setFouce();

        currentIndex = hole;
        currentLine = user;
        showInputLayout();
    }

    public void setDataChangedListenr(DataChangendListener dataChangedListenr) {
        mDataChangedListenr = dataChangedListenr;
    }

    public void updateData(List<HoleUser> mData, int holeCount) {
        this.mData = mData;
        this.holeCount = holeCount;
        notifyDataSetChanged();
    }

    /**
     * Both focus getters need currentLine and currentIndex to point at a bound row and an existing
     * hole.
     */
    private ScoreInputItemLayout getFocousCup() {
        return viewMap.get(currentLine).tvScores[currentIndex];
    }

    private ScoreCup getFocousScore() {
        return mData.get(currentLine).scoreCupList.get(currentIndex);
    }

    @Override
    public void inputNumber(int number) {
        // No focused cell, so the key press is dropped.
        if (currentIndex < 0) {
            return;
        }
        int score = getFocousCup().getScore();
        boolean isJump2Next = false;
        // Builds scores of at most two digits. An empty cell takes the digit. A one-digit score
        // appends it (4 then 2 gives 42) and moves focus on. A two-digit score is replaced only
        // when ScoreInputItemLayout.isNewFocus is set; otherwise a toast refuses the input.
        if (score > 0) {
            if (score > 0 && score <= 9) {
                score *= 10;
                score += number;
                isJump2Next = true;
            } else {
                if (!ScoreInputItemLayout.isNewFocus) {
                    Toast.makeText(mContext, "只能输入两位数", Toast.LENGTH_SHORT).show();
                    return;
                }
                score = number;
            }
        } else {
            score = number;
        }
        // Model and cell are both updated so the grid and the totals computed from mData agree.
        getFocousScore().score = score;
        getFocousCup().setScore(score);
        updateTotalView(currentLine);
        if (mDataChangedListenr != null) {
            mDataChangedListenr.onDataChanged();
        }
        // Advances only after a second digit, leaving a single-digit entry open for another digit.
        if (isJump2Next) {
            inputNext();
        }
    }

    @Override
    public void inputNext() {
        if (currentIndex < 0 || currentLine < 0) {
            return;
        }
        getFocousCup().removeFouce();
        boolean scollTo = false;
        //更换当前焦点view坐标和位置
        if (currentLine == viewMap.size() - 1) {
            currentLine = 0;
            if (currentIndex == holeCount - 1) {
                currentIndex = 0;
            } else {
                currentIndex += 1;
            }
            scollTo = true;
        } else {
            currentLine += 1;
        }
        getFocousCup().setFouce();
        // Scrolls only when the column changed. Scrolling row 0 to the cell's x also moves the
        // header and the other rows through the scroll listeners.
        if (scollTo) {
            viewMap.get(currentLine).scrollView.scrollTo((int) getFocousCup().getX(), myHScrollView.getScrollY());
        }
    }

    @Override
    public void inputLast() {
        if (currentIndex < 0 || currentLine < 0) {
            return;
        }
        boolean needscroll = false;
        getFocousCup().removeFouce();
        // Mirror of inputNext: moves up a row, and above row 0 wraps to the last row of the
        // previous hole, with hole 0 wrapping to holeCount-1.
        if (currentLine == 0) {
            //更新坐标和位置
            currentLine = viewMap.size() - 1;
            if (currentIndex == 0) {
                currentIndex = holeCount - 1;
            } else {
                currentIndex -= 1;
            }
            needscroll = true;
        } else {
            currentLine -= 1;
        }
        getFocousCup().setFouce();
        if (needscroll) {
            viewMap.get(currentLine).scrollView.scrollTo((int) getFocousCup().getX(), myHScrollView.getScrollY());
        }
    }

    @Override
    public void intputDelete() {
        if (currentIndex < 0) {
            return;
        }
        int score = getFocousCup().getScore();
        // A score of -1 means there is nothing to delete.
        if (score == -1) {
            return;
        }
        // One digit clears the cell and stores 0; two digits drop the last one, so 42 becomes 4.
        if (score >= 0 && score <= 9) {
            getFocousCup().deleteScore();
            getFocousScore().score = 0;
        }
        if (score > 9) {
            score /= 10;
            getFocousCup().setScore(score);
            getFocousScore().score = score;
        }
        updateTotalView(currentLine);
        if (mDataChangedListenr != null) {
            mDataChangedListenr.onDataChanged();
        }
    }

    @Override
    public void intputHide() {
        hideInputLayout();
    }


    class ViewHolder {
        MyHScrollView scrollView;
        ScoreInputItemLayout tvName;
        ScoreInputItemLayout tvTotal;
        ScoreInputItemLayout[] tvScores;
    }

    private void showInputLayout() {
        if (scoreInputLayout.getVisibility() != View.VISIBLE) {
            scoreInputLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideInputLayout() {
        if (scoreInputLayout.getVisibility() == View.VISIBLE) {
            scoreInputLayout.setVisibility(View.GONE);
        }
    }

    class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
        MyHScrollView mScrollViewArg;

        public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
            mScrollViewArg = scrollViewar;
        }

        public void onScrollChanged(int l, int t, int oldl, int oldt, MyHScrollView scrollView) {
            // Skips events from the view this listener drives, so a scroll does not loop back to
            // its source.
            if (scrollView != mScrollViewArg)
                mScrollViewArg.scrollTo(l, t);
        }
    }

    /**
     * Called after every score edit from the pad.
     */
    public interface DataChangendListener {
        void onDataChanged();
    }
}
