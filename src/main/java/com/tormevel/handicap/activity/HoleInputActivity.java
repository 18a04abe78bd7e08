/*
 * Lets players enter per-hole scores and submit them. onCreate takes the shared GameController,
 * builds the header and the list, and then asks the controller for data. The CUP_INIT response
 * supplies the hole list and a game page address. updateHeader then fills eighteen header columns
 * and the total par, and gives each row without scores its own copy of the hole list. Every edit
 * reported by MyAdapter saves live scores to the server and locally. A GAME_LIVE_SCORE response
 * reloads the page. The end button checks that every score is filled in, asks for confirmation and
 * submits, and the GAME_SUBMIT_SCORE response offers to go back or open ScoreHistoryActivity.
 * Touches on the list and on the header are both fed to the header's horizontal scroller.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.MyAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.ScoreCup;
import com.tormevel.handicap.controller.GameController;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.HoleInputHeaderItemLayout;
import com.tormevel.handicap.widget.ScoreInputLayout;
import com.tormevel.handicap.widget.scroll.MyHScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 成绩录入页面
 */
public class HoleInputActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The header's horizontal scroller; MyAdapter receives it cast to MyHScrollView, and both
	 * touch listeners feed it events.
	 */
	private HorizontalScrollView headSrcrollView;
	private LinearLayout mHead;
	private TextView tvCardInfo,tvTotal;
	private ListView mListView1;
	private ImageView mBtnBack;
	private TextView mTVTitle, mBtnAction;
	private MyAdapter myAdapter;// listView1的适配器

	/**
	 * One view per hole column, item01 to item18; updateHeader fills only the first min(hole
	 * count, 18) of them.
	 */
	HoleInputHeaderItemLayout[] headerItemLayouts;
	/**
	 * Template holes from the CUP_INIT response; it stays empty until that response arrives.
	 */
	private List<ScoreCup> mInitData = new ArrayList<ScoreCup>();

	private GameController mController;
	private ScoreInputLayout mInputLayout;
	private String mUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController = GameController.getInstance();
		mController.needRefrsh = true;
		setContentView(R.layout.hole_input_layout);
		updateData();
		// initViews must run before requestData, because the response handlers use mWebView,
		// myAdapter, headerItemLayouts and tvTotal.
		initViews();
		mController.requestData(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The tip is shown on every resume until the second button records it through
		// showScoreInputTips; the first button only closes the dialog.
		if(!mController.hasShowScoreInputTips()){
			new AlertDialog.Builder(this).setTitle("提示!")
			   .setMessage("录入的成绩会实时自动保存!")
			   .setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	dialog.cancel();
			   }
			}).setNegativeButton("知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mController.showScoreInputTips();
					dialog.cancel();
				}
			}).create().show();
	   }
	}

	private void initViews() {
		initHeader();
		initList();
	}

	public void initList() {
		mInputLayout = (ScoreInputLayout) findViewById(R.id.score_input_layout);
		mListView1 = (ListView) findViewById(R.id.listView1);

		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		myAdapter = new MyAdapter(HoleInputActivity.this,
				(MyHScrollView) headSrcrollView,mInputLayout);
		// Each change reported by the adapter triggers both a live save to the server and a local
		// save.
		myAdapter.setDataChangedListenr(new MyAdapter.DataChangendListener() {
			
			@Override
			public void onDataChanged() {
				mController.saveLiveScore2Server(HoleInputActivity.this);
				mController.saveToLocal();
			}
		});
		mListView1.setAdapter(myAdapter);
		// The list height is fixed at 50dp per row, measured at creation; for example, 4 rows give
		// dip2px(200).
		mListView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Tool.dip2px(this, mController.mListItem.size()*50)));
		
		mWebView = (WebView) findViewById(R.id.webView);
		WebSettings settings = mWebView.getSettings();
		// With LOAD_NO_CACHE, the reload after each live score save fetches the page afresh
		// instead of from the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(true);
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
	}

	private WebView mWebView;
	private void initHeader() {
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("成绩录入");
		mBtnAction = (TextView) findViewById(R.id.btn_action);
		mBtnAction.setVisibility(View.VISIBLE);
		mBtnAction.setText("结束记分");
		mBtnAction.setOnClickListener(this);
		
		mHead = (LinearLayout) findViewById(R.id.head);
		tvCardInfo = (TextView) mHead.findViewById(R.id.tv_card_info);
		tvCardInfo.setText(mController.buildCardInfo());
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		headSrcrollView = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
		headSrcrollView.setHorizontalFadingEdgeEnabled(false);// 取消水平渐变边框
		headSrcrollView.scrollTo(0, 0);
		//bar：洞、标杆
		HoleInputHeaderItemLayout bar = (HoleInputHeaderItemLayout)mHead.findViewById(R.id.item00);
		TextView tv_cup=(TextView) bar.findViewById(R.id.tv_cup);
		TextView tv_par=(TextView)bar.findViewById(R.id.tv_par);
		tv_cup.setText("球洞");
		tv_par.setText("标杆");
		bar.setVisibility(View.VISIBLE);
		bar.setBackgroundColor(getResources().getColor(R.color.header_blue));
		//总杆
		HoleInputHeaderItemLayout totalBar = (HoleInputHeaderItemLayout)mHead.findViewById(R.id.itemTotal);
		TextView total_tv_cup = (TextView)totalBar.findViewById(R.id.tv_cup);
		// This is the par text of the total column, which updateHeader fills with the summed par.
		tvTotal=(TextView)totalBar.findViewById(R.id.tv_par);
		total_tv_cup.setText("总杆");
		
		final int[] itemIds = new int[] { R.id.item01, R.id.item02, R.id.item03, R.id.item04, R.id.item05, R.id.item06, R.id.item07, R.id.item08, R.id.item09,
										  R.id.item10, R.id.item11, R.id.item12, R.id.item13, R.id.item14, R.id.item15, R.id.item16, R.id.item17, R.id.item18};
		headerItemLayouts = new HoleInputHeaderItemLayout[itemIds.length];
		
		for (int i = 0; i < itemIds.length; i++) {
			headerItemLayouts[i] = (HoleInputHeaderItemLayout)mHead.findViewById(itemIds[i]);
			headerItemLayouts[i].setVisibility(View.VISIBLE);
		}
	}
	
	private void updateHeader(){
		int totalPar=0;
		// Holes with a par of 0 or less are shown but left out of the total; for example, pars 4,
		// 3, 0 and 5 give 12.
		for(int i=0;i<mInitData.size()&&i<headerItemLayouts.length;i++){
			headerItemLayouts[i].setData(mInitData.get(i));
			if(mInitData.get(i).par>0)
				totalPar+=mInitData.get(i).par;
		}
		tvTotal.setText(totalPar+"");
		
		// Rows with a null or empty score list get a copy of the template, and rows that already
		// hold scores are kept as they are.
		for (int i = 0; i < mController.mListItem.size(); i++) {
			if(mController.mListItem.get(i).scoreCupList == null || mController.mListItem.get(i).scoreCupList.isEmpty()){
				mController.mListItem.get(i).scoreCupList = cloneList(mInitData);
			}	
		}
		myAdapter.updateData(mController.mListItem,mInitData.size());
	}
	
	/**
	 * Builds a new list of ScoreCup.clone results, so each row gets its own list rather than the
	 * template instance.
	 */
	List<ScoreCup> cloneList(List<ScoreCup> src){
		List<ScoreCup> dec=new ArrayList<ScoreCup>(src.size());
		for(int i=0;i<src.size();i++){
			dec.add(ScoreCup.clone(src.get(i)));
		}
		return dec;
	}
	
	private void updateData() {
		
	}

	@Override
	public void parseResponse(Request request) {
		JSONObject data = request.getDataJSONObject();
		// Responses without a data object are ignored for every tag.
		if (data == null) {
			return;
		}
		switch (request.getRequestTag()) {
		case ApiClient.CUP_INIT:
			mInitData = ScoreCup.praseList(data.optJSONArray("score_cup_list"));
			mUrl = data.optString("game_url");
			mWebView.loadUrl(mUrl);
			updateHeader();
			break;
		case ApiClient.GAME_LIVE_SCORE:
			// The page is reloaded only after CUP_INIT has set a game address.
			if(!TextUtils.isEmpty(mUrl)) 
				mWebView.reload();
			break;
		case ApiClient.GAME_SUBMIT_SCORE:
			new AlertDialog.Builder(this).setMessage("您的PK成绩已成功保存在成绩单中")
			   .setPositiveButton("返回上一页", new android.content.DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	AppManager.getAppManager().finishActivity(HoleInputActivity.this);
			    	dialog.cancel();
			   }
			}).setNegativeButton("查看记分卡", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Bundle bundle = new Bundle();
					// The value 1 under "index" is handed to ScoreHistoryActivity as it stands.
					bundle.putInt("index", 1);
					UIHelper.startActivity(ScoreHistoryActivity.class,bundle,0);
					dialog.cancel();
				}
			}).create().show();
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			 AppManager.getAppManager().finishActivity(this);
			break;

		case R.id.btn_action:
			// The confirmation dialog appears only when checkScores finds no gaps.
			if (checkScores()) {
				commit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检测是否有的杆数为未填写。
	 */
	private boolean checkScores() {
		// The labelled break stops at the first gap, so only one toast is shown. A null row list
		// fails the check, an empty one passes, and with no rows at all the result is true.
		boolean ret = true;
		scorecup_for: for (int i = 0; i < mController.mListItem.size(); i++) {
			List<ScoreCup> scores = mController.mListItem.get(i).scoreCupList;
			if (scores == null) {
				Toast.makeText(HoleInputActivity.this, "请录入完整!", Toast.LENGTH_SHORT).show();
				ret = false;
				break scorecup_for;
			}
			for (int j = 0; j < scores.size(); j++) {
				if (scores.get(j).score <= 0) {
					Toast.makeText(HoleInputActivity.this, "请录入完整!", Toast.LENGTH_SHORT).show();
					ret = false;
					break scorecup_for;
				}
			}
		}
		return ret;
	}

	private void commit() {
		new AlertDialog.Builder(this).setTitle("是否确认提交？")
			.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	dialog.cancel();
			}
		}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The result comes back to parseResponse as GAME_SUBMIT_SCORE, which shows the
				// follow-up dialog.
				mController.saveData2Server(HoleInputActivity.this);
			}
		}).create().show();
	}

	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			headSrcrollView.onTouchEvent(event);
			// Returning false leaves the touched view to handle the event as usual after the
			// scroller has seen it.
			return false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the score input panel if it is open and otherwise finishes
		// the screen; repeated key events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(mInputLayout.getVisibility() == View.VISIBLE)
				mInputLayout.setVisibility(View.GONE);
			else
				AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
