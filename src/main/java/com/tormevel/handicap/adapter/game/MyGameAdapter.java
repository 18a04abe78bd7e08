/*
 * Drives a golf scorecard list in which each row is one player (HoleUser) with a name cell, one
 * cell per hole and a total cell, and every row's horizontal scroller is kept in step with a
 * header scroller. Tapping a cell focuses it and shows the keypad. Keypad events arrive through
 * the ScoreInputListener methods, which write the score into the focused ScoreCup and cell, settle
 * that hole's game points under the rules held by the GameCompetionController singleton, refresh
 * totals and net count, and notify the data listener. The focused cell (currentLine, currentIndex)
 * and viewMap are shared by the scoring helpers, which read the focused hole instead of taking it
 * as an argument. updateData must supply the players before rows are built, and each row must have
 * been built before scoring reaches it through viewMap.
 */
package com.tormevel.handicap.adapter.game;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.ScoreCup;
import com.tormevel.handicap.controller.GameController;
import com.tormevel.handicap.controller.game.GameCompetionController;
import com.tormevel.handicap.widget.GameScoreInputItemLayout;
import com.tormevel.handicap.widget.ScoreInputLayout;
import com.tormevel.handicap.widget.scroll.MyHScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGameAdapter extends BaseAdapter implements ScoreInputLayout.ScoreInputListener  {

	private List<HoleUser> mData;
	private Context mContext;
	private MyHScrollView myHScrollView;
	private ScoreInputLayout scoreInputLayout;
	/**
	 * -1 means no cell is focused; keypad methods return early until a click sets both.
	 */
	private int currentLine = -1;
	private int currentIndex = -1;
	/**
	 * Default until updateData sets it; it bounds the next-hole checks, the wrap in focus movement
	 * and the hole read by the correction test.
	 */
	private int holeCount = 18;
	/**
	 * Called after every score entry or deletion, once totals are updated.
	 */
	private DataChangendListener mDataChangedListenr;
	// Each hole's players' teamNo as the hole was first settled, by hole index.
	private Map<Integer, int[]> holeTeams = new HashMap<Integer, int[]>();

	public interface DataChangendListener {
		void onDataChanged();
	}

	/**
	 * Holders are not attached as view tags; they are kept in viewMap by position.
	 */
	class ViewHolder {
		MyHScrollView scrollView;
		GameScoreInputItemLayout tvName, tvTotal;
		GameScoreInputItemLayout[] tvScores;
	}

	public MyGameAdapter(Context context, MyHScrollView myHScrollView,
			ScoreInputLayout layout) {
		this.mContext = context;
		this.myHScrollView = myHScrollView;
		this.scoreInputLayout = layout;
		// The adapter becomes the keypad's listener here, so key presses reach inputNumber,
		// inputNext, inputLast, intputDelete and intputHide.
		scoreInputLayout.setScoreInputListener(this);
	}

	/**
	 * Holds the holder of the latest row built for each position; all cell updates and focus
	 * changes go through it, so a position that has not been built has no entry.
	 */
	private Map<Integer, ViewHolder> viewMap = new HashMap<Integer, ViewHolder>();
	/**
	 * One header listener per position, registered with the header scroller only once so repeated
	 * getView calls do not pile up listeners on it.
	 */
	private Map<Integer, OnScrollChangedListenerImp> headerListeners = new HashMap<Integer, OnScrollChangedListenerImp>();

	/**
	 * Zero rows until updateData supplies a list.
	 */
	public int getCount() {
		if (mData == null) {
			return 0;
		}
		return mData.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View itemView, ViewGroup parent) {

		final HoleUser user = mData.get(position);
		// A fresh row is inflated on every call without reusing itemView, so each call makes a new
		// holder that replaces the position's entry in viewMap.
		itemView = LayoutInflater.from(mContext).inflate(
				R.layout.game_input_list_item, null);

		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.scrollView = (MyHScrollView) itemView
				.findViewById(R.id.listHorizontalScrol);
		viewHolder.tvName = (GameScoreInputItemLayout) itemView
				.findViewById(R.id.item00);
		viewHolder.tvName.setVisibility(View.VISIBLE);
		viewHolder.tvTotal = (GameScoreInputItemLayout) itemView
				.findViewById(R.id.itemTotal);

		// Scroll sync runs both ways: the header scroller moves this row, and this row moves the
		// header. The header listener is added once per position and then retargeted to the newest row.
		OnScrollChangedListenerImp headerListener = headerListeners.get(position);
		if (headerListener == null) {
			headerListener = new OnScrollChangedListenerImp(viewHolder.scrollView);
			headerListeners.put(position, headerListener);
			this.myHScrollView.AddOnScrollChangedListener(headerListener);
		} else {
			headerListener.mScrollViewArg = viewHolder.scrollView;
		}

		// Only 18 cell ids exist, so a scoreCupList longer than 18 would index past this array.
		int[] scoreIds = new int[] { R.id.item01, R.id.item02, R.id.item03,
				R.id.item04, R.id.item05, R.id.item06, R.id.item07,
				R.id.item08, R.id.item09, R.id.item10, R.id.item11,
				R.id.item12, R.id.item13, R.id.item14, R.id.item15,
				R.id.item16, R.id.item17, R.id.item18 };
		// One cell per ScoreCup is made visible; cells beyond the list length are left as the
		// layout defines them.
		viewHolder.tvScores = new GameScoreInputItemLayout[user.scoreCupList
				.size()];
		for (int i = 0; i < viewHolder.tvScores.length; i++) {
			viewHolder.tvScores[i] = (GameScoreInputItemLayout) itemView
					.findViewById(scoreIds[i]);
			viewHolder.tvScores[i].setVisibility(View.VISIBLE);
		}

		// The row notifies its own new listener, targeted at the header, whenever it scrolls, so
		// dragging a row moves the header too.
		viewHolder.scrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
				myHScrollView));
		// Must be stored before updateTotalView and updateTotalGameLine below, since both reach
		// the total cell through viewMap.
		viewMap.put(position, viewHolder);

		// A single player shows a bold name then the tee; a pair shows both names then the tee.
		// The tee name comes from teeInfo when present, otherwise from the teeName field.
		if (TextUtils.isEmpty(user.userName2)) {
			if (user.teeInfo != null) {
				String str = "<font color='#333333'> <b>" + user.userName
						+ " </b><font>" + "<br/> \n" + user.teeInfo.teeName;
				viewHolder.tvName.setStr(Html.fromHtml(str));
			} else {
				String str = "<font color='#333333'> <b>" + user.userName
						+ " </b><font>" + "<br/> \n" + user.teeName;
				viewHolder.tvName.setStr(Html.fromHtml(str));
			}

		} else {
			if (user.teeInfo != null) {
				String text = "<font color='#333333'>" + user.userName + "\n"
						+ user.userName2 + " </font>\n" + user.teeInfo.teeName;
				// Html.fromHtml treats newlines as plain spaces, so they become explicit breaks.
				Spanned spanned = Html.fromHtml(text.replace("\n", "<br />"));
				viewHolder.tvName.setStr(spanned);
			} else {
				String text = "<font color='#333333'>" + user.userName + "\n"
						+ user.userName2 + " </font>\n" + user.teeName;
				Spanned spanned = Html.fromHtml(text.replace("\n", "<br />"));
				viewHolder.tvName.setStr(spanned);
			}
		}

		updateTotalView(position);
		updateTotalGameLine(position);

		for (int i = 0; i < viewHolder.tvScores.length; i++) {
			viewHolder.tvScores[i].setScore(user.scoreCupList.get(i).score);
			viewHolder.tvScores[i].setGameScore(user.scoreCupList.get(i).gameScore);
			// temp fixes the hole index for the click listener, which runs after the loop has
			// moved on.
			final int temp = i;
			viewHolder.tvScores[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onItemClick(position, temp, v);
				}
			});
		}

		return itemView;
	}

	/**
	 * Only positive scores count, so empty holes (0) and negative values add nothing; scores 4, 0,
	 * 5 give 9. A null or empty list gives 0.
	 */
	private int getTotalScore(int position) {
		int totalScore = 0;
		List<ScoreCup> scoreCups = mData.get(position).scoreCupList;
		if (scoreCups == null || scoreCups.isEmpty()) {
			return totalScore;
		}
		for (int i = 0; i < scoreCups.size(); i++) {
			int score = scoreCups.get(i).score;
			if (score > 0) {
				totalScore += score;
			}
		}
		return totalScore;
	}

	/**
	 * Same rule as getTotalScore, applied to each hole's game points.
	 */
	private int getTotalGameScore(int position) {
		int totalScore = 0;
		List<ScoreCup> scoreCups = mData.get(position).scoreCupList;
		if (scoreCups == null || scoreCups.isEmpty()) {
			return totalScore;
		}
		for (int i = 0; i < scoreCups.size(); i++) {
			int score = scoreCups.get(i).gameScore;
			if (score > 0) {
				totalScore += score;
			}
		}
		return totalScore;
	}

	/**
	 * Also stores the gross total and the net count on the HoleUser, so the data listener sees
	 * current values; teeInfo may be null here, as in getView.
	 */
	private void updateTotalView(int position) {
		int totalScore = getTotalScore(position);
		viewMap.get(position).tvTotal.setStr(totalScore + "");
		mData.get(position).totalCount = totalScore;
		mData.get(position).netCount = GameController.calculateNetCount(
				totalScore, (float) mData.get(position).handicapIndex,
				mData.get(position).teeInfo);
	}

	/**
	 * One settlement changes points for every player on the hole, so all rows' game totals are
	 * refreshed.
	 */
	private void updateTotalGame() {
		for (int i = 0; i < mData.size(); i++) {
			updateTotalGameLine(i);
		}
	}

	private void updateTotalGameLine(int position) {
		int totalScore = getTotalGameScore(position);
		viewMap.get(position).tvTotal.setGameScore(totalScore);
	}

	/**
	 * Tapping the already focused cell does nothing; otherwise the old cell loses its highlight,
	 * the new one gains it, and the keypad is shown.
	 */
	private void onItemClick(int line, int index, View view) {
		if (index == currentIndex && currentLine == line) {
			return;
		}
		if (currentLine >= 0 && currentIndex >= 0) {
			viewMap.get(currentLine).tvScores[currentIndex].removeFouce();
		}
		viewMap.get(line).tvScores[index].setFouce();
		currentIndex = index;
		currentLine = line;
		showInputLayout();
	}

	public void setDataChangedListenr(DataChangendListener listener) {
		mDataChangedListenr = listener;
	}

	/**
	 * Focus and the teams remembered in holeTeams are kept across this call; notifyDataSetChanged
	 * makes the list rebuild its rows.
	 */
	public void updateData(List<HoleUser> data, int holeCount) {
		mData = data;
		this.holeCount = holeCount;
		notifyDataSetChanged();
	}

	/**
	 * Mirrors each scroll onto its target, except when the scroller that moved is the target
	 * itself, which would only re-apply its own position.
	 */
	class OnScrollChangedListenerImp implements
			MyHScrollView.OnScrollChangedListener {

		MyHScrollView mScrollViewArg;

		public OnScrollChangedListenerImp(MyHScrollView myViewArg) {
			mScrollViewArg = myViewArg;
		}

		public void onScrollChanged(int l, int t, int oldl, int oldt,
				MyHScrollView child) {
			if (child != mScrollViewArg) {
				mScrollViewArg.scrollTo(l, t);
			}
		}
	};

	/**
	 * Both focus helpers need a focused cell; their callers check currentIndex first.
	 */
	private GameScoreInputItemLayout getFocousCup() {
		return viewMap.get(currentLine).tvScores[currentIndex];
	}

	private ScoreCup getFocousScore() {
		return mData.get(currentLine).scoreCupList.get(currentIndex);
	}

	@Override
	public void inputNumber(int number) {
		if (currentIndex < 0) {
			return;
		}

		// Two-digit entry: an existing 1 to 9 becomes the tens digit. For example, 4 then 5 gives
		// 45, and focus then moves on. A cell already at 10 or more rejects further digits unless
		// GameScoreInputItemLayout.isNewFocus is set, in which case the digit overwrites it.
		int score = getFocousCup().getScore();
		// Set when two digits were combined, so focus advances to the next cell after saving.
		boolean second = false;
		if (score > 0) {
			if (score > 0 && score <= 9) {
				number = score * 10 + number;
				second = true;
			} else if (!GameScoreInputItemLayout.isNewFocus) {
				Toast.makeText(mContext, "只能输入两位数", 0).show();
				return;
			}
		}
		// The model is written before the view and before settlement, since updateGameScore reads
		// scores from mData.
		getFocousScore().score = number;
		getFocousCup().setScore(number);
		updateGameScore();
		updateTotalGame();
		// The row total is recomputed after game scores, so netCount uses the new score; the live
		// save then sends the new total.
		updateTotalView(currentLine);
		if (mDataChangedListenr != null) {
			mDataChangedListenr.onDataChanged();
		}

		if (second) {
			inputNext();
		}
	}

	private void updateGameScore() {
		// A hole whose next hole (the first after the last, as 下一洞 goes) is scored by every player
		// is a correction: it changes its own points only, and the current teams and the next hole's
		// host marks stay as they were.
		boolean correction = true;
		for (HoleUser user : mData) {
			// An empty player list leaves correction true. With 18 holes and focus on hole index
			// 17 the test reads hole index 0.
			correction = correction && user.scoreCupList.get((currentIndex + 1) % holeCount).score > 0;
		}
		// 本洞成绩未输满
		for (HoleUser lastUser : mData) {
			// Game scores are settled only when every player has a positive score on the focused
			// hole. One empty score clears the hole's game scores, host flags and (unless it is a
			// correction) next-hole host markers for all rows, then stops.
			if (lastUser.scoreCupList.get(currentIndex).score <= 0) {
				for (int i = 0; i < mData.size(); i++) {
					mData.get(i).scoreCupList.get(currentIndex).gameScore = 0;
					// Clearing the next hole's host marker needs a next column, and the last hole
					// has none.
					mData.get(i).scoreCupList.get(currentIndex).is_host = 0;
					viewMap.get(i).tvScores[currentIndex].setGameScore(0);
					if (currentIndex < holeCount - 1 && !correction) {
						viewMap.get(i).tvScores[currentIndex + 1]
								.setHost(false);
					}
				}
				return;
			}
		}
		// A hole settled again (another digit, 删除) keeps the teams it was first settled with, since
		// teamType 1 regroups the players for the next hole after each settling; the regroup below
		// marks the next hole's host anew.
		int[] current = new int[mData.size()];
		// Teams in force before this settlement, put back at the end for a correction so the teams
		// used to settle this hole do not replace the current grouping.
		for (int i = 0; i < mData.size(); i++) {
			current[i] = mData.get(i).teamNo;
		}
		// The first settlement of a hole stores a copy; later settlements of the same hole load
		// those teams into every player before scoring.
		int[] teams = holeTeams.get(currentIndex);
		if (teams == null) {
			teams = current.clone();
			holeTeams.put(currentIndex, teams);
		}
		// Next-hole host marks are cleared here and set again by the regroup, unless this is a
		// correction.
		for (int i = 0; i < mData.size(); i++) {
			mData.get(i).teamNo = teams[i];
			if (currentIndex < holeCount - 1 && !correction) {
				viewMap.get(i).tvScores[currentIndex + 1].setHost(false);
			}
		}

		// competionType 0 scores a team averaged over two players against a side taken as is; type
		// 1 scores team 1 against team 2 according to scoreType.
		switch (GameCompetionController.getInstance().competionType) {
		case 0:
			// If team 1 does not have exactly two players the labels swap, so team1 is the
			// averaged side and team2 the other.
			int team1 = 1;
			int team2 = 2;
			if (getPayerCount(team1) != 2) {
				int temp = team1;
				team1 = team2;
				team2 = temp;
			}
			// getTeamScore also sets is_host 1 for team2's players and 0 for team1's. Integer
			// division truncates the average: 4 and 5 give 4, so against a single 4 the hole is
			// halved and both get 0.
			float team1Score = getTeamScore(team1, 2);
			float team2Score = getTeamScore(team2, 1);
			// Fewer strokes win: if team1's average is higher, team2 gets 2 points and the host
			// flag; otherwise each team1 player gets 1. setGameScore then multiplies by scoreType
			// + 1.
			if (team1Score == team2Score) {
				setGameScore(team1, 0, false);
				setGameScore(team2, 0, false);
			} else if (team1Score > team2Score) {
				setGameScore(team1, 0, false);
				setGameScore(team2, 2, true);
			} else {
				setGameScore(team1, 1, true);
				setGameScore(team2, 0, false);
			}
			// teamType 1 regroups players after the last played hole and marks the next hole's host.
			if (GameCompetionController.getInstance().teamType == 1 && !correction) {
				// team2 is the side scored without averaging; adjustDizhuTeam reads it only when
				// all three scores tie.
				adjustDizhuTeam(team2);
			}

			break;
		case 1:
			int gang1 = 1;
			int gang2 = 2;
			// In scoreType 1 to 3 each team gets its own count of won comparisons and the team
			// with more is flagged host; equal counts set both without host.
			switch (GameCompetionController.getInstance().scoreType) {
			case 0:
				// Compares each team's best ball (its lowest score). The team with the lower score
				// gets 1 point.
				int aScore = getBestScore(gang1);
				int bScore = getBestScore(gang2);
				if (aScore > bScore) {
					setGameScore(gang2, 1, true);
					setGameScore(gang1, 0, false);
				} else if (aScore < bScore) {
					setGameScore(gang1, 1, true);
					setGameScore(gang2, 0, false);
				} else {
					setGameScore(gang1, 0, false);
					setGameScore(gang2, 0, false);
				}
				break;
			case 1:
				// Example: team 1 best 4 and worst 6, team 2 both 5: best ball goes to team 1 and
				// worst ball to team 2, so n1 = n2 = 1 and neither is host.
				int aScore1 = getBestScore(gang1);
				int bScore2 = getBestScore(gang2);
				int aScore3 = getWorstScore(gang1);
				int bScore4 = getWorstScore(gang2);

				int n1=getScore(aScore1, bScore2, 1)+getScore(aScore3, bScore4, 1);
				int n2=getScore(aScore1, bScore2, 2)+getScore(aScore3, bScore4, 2);

				if (n1 >n2) {
					setGameScore(gang1, n1, true);
					setGameScore(gang2, n2, false);
				} else if (n1 < n2) {
					setGameScore(gang1, n1, false);
					setGameScore(gang2, n2, true);
				} else {
					setGameScore(gang1, n1, false);
					setGameScore(gang2, n2, false);
				}

				break;
			case 2:
				int aScore1_2 = getBestScore(gang1);
				int bScore2_2 = getBestScore(gang2);
				// Adds a team-total comparison to best ball, so two points are at stake per hole.
				int aScore5 = getTotalTeamScore(gang1);
				int bScore6 = getTotalTeamScore(gang2);

				int n3=getScore(aScore1_2, bScore2_2, 1)+getScore(aScore5, bScore6, 1);
				int n4=getScore(aScore1_2, bScore2_2, 2)+getScore(aScore5, bScore6, 2);

				if (n3 >n4) {
					setGameScore(gang1, n3, true);
					setGameScore(gang2, n4, false);
				} else if (n3 < n4) {
					setGameScore(gang1, n3, false);
					setGameScore(gang2, n4, true);
				} else {
					setGameScore(gang1, n3, false);
					setGameScore(gang2, n4, false);
				}

				break;
			case 3:
				int aScore1_3 = getBestScore(gang1);
				int bScore2_3 = getBestScore(gang2);
				int aScore3_3 = getWorstScore(gang1);
				int bScore4_3 = getWorstScore(gang2);
				int aScore5_3 = getTotalTeamScore(gang1);
				int bScore6_3 = getTotalTeamScore(gang2);

				// Best, worst and total are all compared, so a hole can give up to 3 points to one
				// team.
				int n5=getScore(aScore1_3, bScore2_3, 1)+getScore(aScore3_3, bScore4_3, 1)+getScore(aScore5_3, bScore6_3, 1);
				int n6=getScore(aScore1_3, bScore2_3, 2)+getScore(aScore3_3, bScore4_3, 2)+getScore(aScore5_3, bScore6_3, 2);

				if (n5 >n6) {
					setGameScore(gang1, n5, true);
					setGameScore(gang2, n6, false);
				} else if (n5 < n6) {
					setGameScore(gang1, n5, false);
					setGameScore(gang2, n6, true);
				} else {
					setGameScore(gang1, n5, false);
					setGameScore(gang2, n6, false);
				}

				break;

			default:
				break;
			}

			// adjustLasiTeam reads the first four players' scores.
			if (GameCompetionController.getInstance().teamType == 1 && !correction) {
				adjustLasiTeam();
			}
			break;

		default:
			break;
		}
		if (correction) {
			for (int i = 0; i < mData.size(); i++) {
				mData.get(i).teamNo = current[i];
			}
		}
	}

	/**
	 * Reads only the first three players. When all three tie, teams stay as they are and the first
	 * team2 player is announced and marked host on the next hole. Otherwise the highest and lowest
	 * scorers form team 1, and the first remaining player forms team 2 and is marked host.
	 */
	private void adjustDizhuTeam(int team2) {

		int score1 = getCurrentScore(mData.get(0));
		int score2 = getCurrentScore(mData.get(1));
		int score3 = getCurrentScore(mData.get(2));
		if (score1 == score2 && score2 == score3) {

			for (int i = 0; i < mData.size(); i++) {
				if (mData.get(i).teamNo == team2) {
					Toast.makeText(mContext, mData.get(i).userName + "当地主",
							Toast.LENGTH_SHORT).show();
					if (currentIndex < holeCount - 1) {
						viewMap.get(i).tvScores[currentIndex + 1]
								.setHost(true);
					}
					break;
				}
			}
			return;
		}
		// 如果有一个当地主
		HoleUser largestUser = getMaxUser();
		HoleUser smallUser = getMinUser();
		// Both extremes join team 1 before the loop, which leaves team 2 to the first player who
		// is neither.
		largestUser.teamNo = 1;
		smallUser.teamNo = 1;
		// 分组
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i) != largestUser && mData.get(i) != smallUser) {
				mData.get(i).teamNo = 2;
				Log.d("wahaha", mData.get(i).userName + "当地主");
				Toast.makeText(mContext, mData.get(i).userName + "当地主",
						Toast.LENGTH_SHORT).show();
				if (currentIndex < holeCount - 1) {
					viewMap.get(i).tvScores[currentIndex + 1].setHost(true);
				}
				break;
			}
		}
	}

	/**
	 * On a four-way tie the next hole copies each player's host mark from this hole. Otherwise the
	 * highest and lowest scorers form team 1 and every other player forms team 2, marked host on
	 * the next hole while team 1's marks there are cleared.
	 */
	private void adjustLasiTeam() {

		int score1 = getCurrentScore(mData.get(0));
		int score2 = getCurrentScore(mData.get(1));
		int score3 = getCurrentScore(mData.get(2));
		int score4 = getCurrentScore(mData.get(3));
		if (score1 == score2 && score2 == score3 && score3 == score4) {
			if (currentIndex < holeCount - 1) {
				for (int i = 0; i < mData.size(); i++) {
					if (viewMap.get(i).tvScores[currentIndex].isHost()) {
						viewMap.get(i).tvScores[currentIndex + 1].setHost(true);
					} else {
						viewMap.get(i).tvScores[currentIndex + 1].setHost(false);
					}
				}

			}
			return;
		}
		// 如果有一个当地主
		HoleUser largestUser = getMaxUser();
		HoleUser smallUser = getMinUser();
		largestUser.teamNo = 1;
		smallUser.teamNo = 1;
		// 分组
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i) != largestUser && mData.get(i) != smallUser) {
				mData.get(i).teamNo = 2;
				Log.d("wahaha", mData.get(i).userName + "当地主");
				if (currentIndex < holeCount - 1) {
					viewMap.get(i).tvScores[currentIndex + 1].setHost(true);
				}
			}else{
				if (currentIndex < holeCount - 1) {
					viewMap.get(i).tvScores[currentIndex + 1].setHost(false);
				}
			}
		}
	}

	/**
	 * Returns whether currentUser ranks above bigUser: a higher score on the hole wins, equal
	 * scores fall back hole by hole to earlier holes, and a tie through hole 0 goes to the higher
	 * handicapIndex. Example: both 5 on hole 3 but 6 against 4 on hole 2 makes currentUser bigger.
	 */
	private boolean isBiger(HoleUser currentUser, HoleUser bigUser, int holeIndex) {
		boolean result = false;
		int currentScore = currentUser.scoreCupList.get(holeIndex).score;
		int bigScore = bigUser.scoreCupList.get(holeIndex).score;
		if (currentScore == bigScore) {
			// A complete tie, equal handicapIndex included, returns true.
			if (holeIndex == 0) {
				if (currentUser.handicapIndex == bigUser.handicapIndex) {
					result = true;
				} else {
					result = currentUser.handicapIndex > bigUser.handicapIndex;
				}
			} else {
				return isBiger(currentUser, bigUser, holeIndex - 1);
			}

		} else {
			result = currentUser.scoreCupList.get(holeIndex).score > bigUser.scoreCupList
					.get(holeIndex).score;
		}
		return result;
	}

	/**
	 * Because a complete tie counts as bigger, a later player with an identical record replaces
	 * the earlier pick.
	 */
	private HoleUser getMaxUser() {
		HoleUser largeUser = mData.get(0);
		for (int i = 1; i < mData.size(); i++) {
			if (isBiger(mData.get(i), largeUser, currentIndex)) {
				largeUser = mData.get(i);
			}
		}
		return largeUser;
	}

	/**
	 * Keeps the player every other player out-ranks; by the same tie rule, a later identical
	 * player also replaces the current pick here.
	 */
	private HoleUser getMinUser() {
		HoleUser smallestUser = mData.get(0);
		for (int i = 1; i < mData.size(); i++) {
			if (isBiger(smallestUser, mData.get(i), currentIndex)) {
				smallestUser = mData.get(i);
			}
		}
		return smallestUser;
	}

	private int getCurrentScore(HoleUser user) {
		return user.scoreCupList.get(currentIndex).score;
	}

	/**
	 * Lowest score on the focused hole among team members; Integer.MAX_VALUE if the team has none.
	 */
	private int getBestScore(int teamNo) {
		int min = Integer.MAX_VALUE;
		for (HoleUser user : mData) {
			if (user.teamNo == teamNo) {
				int temp = user.scoreCupList.get(currentIndex).score;
				if (temp < min) {
					min = temp;
				}
			}
		}
		return min;
	}

	/**
	 * Highest score on the focused hole among team members; 0 if the team has none.
	 */
	private int getWorstScore(int teamNo) {
		int max = 0;
		for (HoleUser user : mData) {
			if (user.teamNo == teamNo) {
				int temp = user.scoreCupList.get(currentIndex).score;
				if (temp > max) {
					max = temp;
				}
			}
		}
		return max;
	}

	/**
	 * Sum of team members' scores on the focused hole; 0 for an empty team.
	 */
	private int getTotalTeamScore(int teamNo) {
		int total = 0;
		for (HoleUser user : mData) {
			if (user.teamNo == teamNo) {
				total += user.scoreCupList.get(currentIndex).score;
			}
		}
		return total;
	}

	/**
	 * A host team with isDouble set is multiplied by getBirdScore; temp restores the base so the
	 * factor applies once per player and does not compound across the loop. Example: base 1, one
	 * member scoring 3 on a par 4 with isDouble 1 gives factor 2, so each member gets 2.
	 */
	private void setGameScore(int teamNo, int score, boolean ishost) {
		if (GameCompetionController.getInstance().competionType == 0) {
			score *= getScoreTypeScore();
		}
		for (int i = 0; i < mData.size(); i++) {
			HoleUser user = mData.get(i);
			if (user.teamNo == teamNo) {
				int temp = score;
				if (ishost && GameCompetionController.getInstance().isDouble > 0) {
					int birdScore = getBirdScore(teamNo);
					if (birdScore > 0) {
						score = birdScore * score;
					}
				}
				Log.d("wahaha" + currentIndex, user.userName + ": " + score);
				user.scoreCupList.get(currentIndex).gameScore = score;
				viewMap.get(i).tvScores[currentIndex].setGameScore(score);
				score = temp;
			}
		}
	}

	/**
	 * Product of getDouble over team members with a positive value; 1 when no member beat par,
	 * leaving the points unchanged.
	 */
	private int getBirdScore(int team) {
		int total = 1;
		for (HoleUser user : mData) {
			if (user.teamNo == team) {
				int birdScore = getDouble(user, currentIndex);
				if (birdScore > 0) {
					total *= birdScore;
				}
			}
		}
		return total;
	}

	/**
	 * Strokes under par, capped at 3, pick a factor by isDouble: 1 gives 2, 4, 8; 2 gives 3, 6, 9;
	 * 3 gives 4, 8, 16. Par or worse, isDouble 0 or any other value gives 0. Example: par 5 scored
	 * 1 is 4 under, capped to 3, so isDouble 2 gives 9.
	 */
	private int getDouble(HoleUser user, int coldIndex) {
		int par = user.scoreCupList.get(coldIndex).par;
		int score = user.scoreCupList.get(coldIndex).score;

		int delta = par - score;
		delta = delta > 3 ? 3 : delta;
		int bunus = GameCompetionController.getInstance().isDouble;

		if (delta <= 0) {
			return 0;
		}
		if (bunus == 0) {
			return 0;
		}else if (bunus == 1) {
			switch (delta) {
			case 1:
				return 2;
			case 2:
				return 4;
			case 3:
				return 8;
			default:
				break;
			}
		}else if (bunus == 2) {
			switch (delta) {
			case 1:
				return 3;
			case 2:
				return 6;
			case 3:
				return 9;
			default:
				break;
			}
		}else if (bunus == 3) {
			switch (delta) {
			case 1:
				return 4;
			case 2:
				return 8;
			case 3:
				return 16;
			default:
				break;
			}
		}
		return 0;
	}

	/**
	 * Number of players whose teamNo matches.
	 */
	private int getPayerCount(int teamNo) {
		int count = 0;
		for (HoleUser user : mData) {
			if (user.teamNo == teamNo) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Integer division: a pair scoring 4 and 5 gives 4. Members also get is_host 1 when divide is
	 * 1 and 0 otherwise.
	 */
	private int getTeamScore(int teamNo, int divide) {
		int score = 0;
		for (HoleUser user : mData) {
			if (user.teamNo == teamNo) {
				score += user.scoreCupList.get(currentIndex).score;
				if (divide == 1) {
					user.scoreCupList.get(currentIndex).is_host = 1;
				}else{
					user.scoreCupList.get(currentIndex).is_host = 0;
				}
			}
		}
		return score / divide;
	}

	/**
	 * Lowest score on the focused hole among team members, Integer.MAX_VALUE if none.
	 */
	private int getLaohuScore(int teamNo, int divide) {
		int score = Integer.MAX_VALUE;
		;
		for (HoleUser user : mData) {
			if (user.teamNo == teamNo) {
				if (score > user.scoreCupList.get(currentIndex).score) {
					score = user.scoreCupList.get(currentIndex).score;
				}
			}
		}
		return score;
	}
	/**
	 * 比较两组成绩：杆数少的一组得1分，另一组得0分，平局都得0分
	 */
	private int getScore(int score1, int score2, int gang) {
		int n1, r;
		/**
		 * n1为第一组的得分，平局为-1
		 */
		if (score1 > score2) {
			// 第二组胜
			n1 = 0;
		}else if (score1 < score2) {
			// 第一组胜
			n1 = 1;
		}else {
			// 平
			n1 = -1;
		}

		// 平局无分数
		if (n1 == -1) {
			return 0;
		}

		// For the second group the result is inverted: getScore(6, 5, 2) gives n1 = 0, so r = 1
		// because group two had fewer strokes.
		if (gang == 1) {
			r = n1;
		}else {
			// 第二组反转
			r = n1 == 0 ? 1 : 0;

		}

		return r;
	}

	/**
	 * Moves focus down one row in the same hole; from the last row it wraps to the first row of
	 * the next hole, and from the last hole back to hole 0. With four rows, row 3 hole 5 goes to
	 * row 0 hole 6.
	 */
	@Override
	public void inputNext() {
		if (currentIndex < 0 || currentLine < 0) {
			return;
		}
		this.getFocousCup().removeFouce();
		boolean flag = false;
		// viewMap.size() serves as the row count, so this relies on every row having been built.
		if (currentLine == viewMap.size() - 1) {
			flag = true;
			currentLine = 0;
			if (currentIndex == holeCount - 1) {
				currentIndex = 0;
			} else {
				currentIndex++;
			}
		} else {
			currentLine++;
		}
		this.getFocousCup().setFouce();
		// Only a column change scrolls: the first row is moved to the new cell's x, and the scroll
		// listeners set up in getView carry the move to the header.
		if (flag) {
			viewMap.get(currentLine).scrollView.scrollTo(
					(int) this.getFocousCup().getX(),
					myHScrollView.getScrollY());
		}
	}

	/**
	 * Mirror of inputNext: up one row, and from row 0 to the last row of the previous hole,
	 * wrapping from hole 0 to the last hole.
	 */
	@Override
	public void inputLast() {
		if (currentIndex < 0 || currentLine < 0) {
			return;
		}
		this.getFocousCup().removeFouce();
		boolean flag = false;
		if (currentLine == 0) {
			flag = true;
			currentLine = viewMap.size() - 1;
			if (currentIndex == 0) {
				currentIndex = holeCount - 1;
			} else {
				currentIndex--;
			}
		} else {
			currentLine--;
		}
		this.getFocousCup().setFouce();
		if (flag) {
			viewMap.get(currentLine).scrollView.scrollTo(
					(int) this.getFocousCup().getX(),
					myHScrollView.getScrollY());
		}
	}

	/**
	 * A cell score of -1 is left untouched. One digit clears the cell and stores 0; two digits
	 * drop the last, so 45 becomes 4. The hole is then settled again, and a cleared score makes
	 * updateGameScore wipe the hole's points.
	 */
	@Override
	public void intputDelete() {
		if (currentIndex < 0) {
			return;
		}
		int score = getFocousCup().getScore();
		if (score == -1) {
			return;
		}
		if (score >= 0 && score <= 9) {
			getFocousCup().deleteScore();
			getFocousScore().score = 0;
		}
		if (score > 9) {
			score = score / 10;
			getFocousCup().setScore(score);
			getFocousScore().score = score;
		}
		updateGameScore();
		updateTotalGame();
		updateTotalView(currentLine);
		if (mDataChangedListenr != null) {
			mDataChangedListenr.onDataChanged();
		}
	}

	@Override
	public void intputHide() {
		hideInputLayout();
	}

	/**
	 * Visibility is set only when it would change.
	 */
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

	/**
	 * scoreType 0 keeps points as they are; scoreType 2 triples them.
	 */
	private int getScoreTypeScore() {
		return GameCompetionController.getInstance().scoreType +1;
	}



}
