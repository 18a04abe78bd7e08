/*
 * Shows a paged, searchable list of competitions fetched from the server, filtered by a five-tab
 * bar and, when the fourth tab is chosen, a four-tab sub bar. Search text, tab and sub-tab changes
 * all go through updateData, which resets to page 0 and calls updateSearch to send a GAME_LIST
 * request. parseResponse then replaces or appends rows, and processError rolls back a failed page.
 * mData is shared by the adapter callbacks, by the delete flow through removePosition and by the
 * logo flow through selectedCompetion. A new logo goes from PickHeadPhotoActivity through
 * onActivityResult to AvatarUplaodTask, which uploads the file and hands the returned photo id to
 * uploadLogo.
 */
package com.tormevel.handicap.activity.competion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.CheckPwdActivity;
import com.tormevel.handicap.activity.PickHeadPhotoActivity;
import com.tormevel.handicap.activity.competion.multi.CreateMultiCompetionActivity;
import com.tormevel.handicap.adapter.competion.ListViewCompetionAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Competion;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.listener.CommonTabOnClickListener;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.NetworkTool;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.utils.WSError;
import com.tormevel.handicap.widget.FiveTabLayout;
import com.tormevel.handicap.widget.FourTabLayout;
import com.tormevel.handicap.widget.RemoteImageZoomView;
import com.tormevel.handicap.widget.crop.CropUtil;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompetionListActivity extends BaseActivity implements View.OnClickListener {
	public static final int PHOTO_CROP_DATA = 3;
	private ListView commonListView;
    private TextView mTVTitle,mRightButton;
    private EditText mETSearch;

    private PullToRefreshListView mLVCommonComment;

    private ListViewCompetionAdapter mAdapter;

    /**
     * Rows the adapter shows. On page 0 parseResponse replaces this with a new list, so every
     * callback reads the field afresh rather than keeping a reference.
     */
    private List<Competion> mData = new ArrayList<Competion>();
    /**
     * Zero-based page of itemNumber rows. For example, page 2 asks the server for start 40, count
     * 20.
     */
    private int page = 0;
    private int itemNumber = 20;

    private ImageView mBtnBack;

    private LinearLayout mLlBigUserface;
    private RemoteImageZoomView mIvBigUsetFace;

    private String tabTitles[] = new String[] {"全部","巡回赛","段位赛","差点微分赛","我的比赛"};
    private FiveTabLayout tabLayout;
    /**
     * Index into tabTitles, sent as the type parameter. Index 3 is the only tab that shows the sub
     * bar.
     */
    private int tab = 0;

    private String subTabTitles[] = new String[] {"全部","多轮赛","多场赛","我的"};
    private FourTabLayout subTabLayout;
    /**
     * Sent as sub_type on every request, including when the sub bar is hidden.
     */
    private int subTab = 0;

    /**
     * -1 means no delete is waiting. Otherwise it holds the row to drop when the delete reply
     * arrives, and only the latest long-pressed position is kept.
     */
    private int removePosition = -1;

    /**
     * Row whose logo was last tapped. The photo upload, uploadLogo and the long-press save all act
     * on it.
     */
    private Competion selectedCompetion;
    private Bitmap tempPhoto;

    private final int SELECT_COURSE_CODE = 1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if(i != null){
            // Read before initUI, so the tab bar is drawn on the requested tab. A missing extra
            // gives tab 0.
            tab = i.getIntExtra("tab_index",0);
        }
		setContentView(R.layout.competion_list_layout);

		initUI();

        // First load: page 0 with an empty keyword.
        updateData();
	}

    @Override
    protected void onResume() {
        super.onResume();

        //检查是否更新
        if( NeedRefresh.needRefresh() ){
            updateData();
        }
    }

    /**
     * Rebuilds the list from page 0 using the current key, tab and sub-tab. Every filter change
     * comes through here.
     */
    private void updateData(){
        //恢复搜索结果
        mETSearch.setText(mKey);
        //清空已有搜索结果
        mData.clear();
        page = 0;
        //必须调用adapter
        mAdapter.notifyDataSetChanged();

        // The cleared list stays empty until the GAME_LIST reply fills it.
        updateSearch();
    }

	private void initUI() {
        mRightButton = (TextView) findViewById(R.id.btn_action);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(this);
        mRightButton.setText("创建比赛");
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);

        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVTitle.setText("比赛列表");

    	// Mode BOTH allows pull-down to reload and pull-up to fetch the next page. updateSearch
    	// sets it again before each request.
    	mLVCommonComment = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
    	mAdapter = new ListViewCompetionAdapter(CompetionListActivity.this, mData, R.layout.competion_listitem);
    	commonListView = mLVCommonComment.getRefreshableView();
    	mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
        commonListView.setAdapter(mAdapter);
        // Per-row button. Recorders of a competition that has not finished go to score entry;
        // everyone else goes to the ranking page.
        mAdapter.setBtnListener(new OnListBtnClickListener() {
            @Override
            public void onBtnClick(int position) {
                Competion competion = mData.get(position);
                // Status 0 or 1 together with isRecorder 1 opens entry. Any other combination
                // falls to the ranking branch.
                if((competion.status == 0 ||  competion.status == 1) && competion.isRecorder == 1){
                    if(competion.recordType == 0){//进入记录比赛录入
                        // The controller is released first, then gameId is written onto the
                        // instance getInstance returns, so the entry screen reads this
                        // competition's id.
                        CompetionController.release();
                        CompetionController.getInstance().gameId = competion.gameId;
                        UIHelper.startActivity(CompetionInputActivity.class);
                    }
                    else {//进入多场赛录入页面
                        Bundle bundle = new Bundle();
                        bundle.putInt("game_id",competion.gameId);
                        UIHelper.startActivity(GroupListActivity.class,bundle);
                    }
                }
                else{
                    // Rows without a linkUrl do nothing. The bundle matches the one the item click
                    // builds.
                    if (!TextUtils.isEmpty(competion.linkUrl)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", mData.get(position).linkUrl);
                        bundle.putString("title", mData.get(position).gameName);
                        bundle.putInt("game_id", mData.get(position).gameId);
                        bundle.putInt("group_id", mData.get(position).groupId);
                        bundle.putInt("feed_count", mData.get(position).feedCount);
                        bundle.putString("content", "比赛时间:" + mData.get(position).playDate);
                        bundle.putInt("is_recorder", mData.get(position).isRecorder);
                        bundle.putInt("record_type", mData.get(position).recordType);
                        UIHelper.startActivity(CompetionRankListActivity.class, bundle, 0);
                    }
                }
            }
        });
        // Tapping a logo lets the user replace it if canDelete is 1. Otherwise it opens the zoom
        // overlay on the current logo.
        mAdapter.setLogoClickListener(new ListViewCompetionAdapter.OnLogoClickListener() {
            @Override
            public void onLogoClick(int position) {
                selectedCompetion = mData.get(position);
                if (selectedCompetion.canDelete == 1) {
                    new AlertDialog.Builder(CompetionListActivity.this, R.style.dialog)
                            .setTitle("请选择")
                            .setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both choices start PickHeadPhotoActivity with cropping on.
                                    // The result returns to onActivityResult under
                                    // PHOTO_CROP_DATA.
                                    if (which == 0) pickHeadPhoto(2, true);//camera
                                    if (which == 1) pickHeadPhoto(1, true);//gallery
                                    dismissAlertDialog();
                                }
                            }).setNegativeButton("取消", null).show();
                } else {
                    // The overlay views are looked up later in initUI, so this guard covers a tap
                    // before they exist.
                    if (mLlBigUserface == null || mIvBigUsetFace == null) {
                        return;
                    }
                    mLlBigUserface.setVisibility(View.VISIBLE);
                    mIvBigUsetFace.setCompress(false);
                    mIvBigUsetFace.setFullScreen(false);
                    mIvBigUsetFace.setImageUrl(selectedCompetion.gameLogo);
                }
            }
        });
    	mLVCommonComment.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down does not clear mData. Because page is 0, parseResponse replaces the
                // list when the reply comes.
                page = 0;
                updateSearch();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // page is raised before the request. processError lowers it again if the request
                // fails, so the next pull-up asks for the same page.
                page++;
                updateSearch();
			}
		});
    	commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
                // A plain tap opens the ranking page for any row with a linkUrl, whatever its
                // status.
                if (!TextUtils.isEmpty(mData.get(position).linkUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", mData.get(position).linkUrl);
                    bundle.putString("title", mData.get(position).gameName);
                    bundle.putInt("game_id", mData.get(position).gameId);
                    bundle.putInt("group_id", mData.get(position).groupId);
                    bundle.putInt("feed_count", mData.get(position).feedCount);
                    bundle.putString("content","比赛时间:" + mData.get(position).playDate);
                    bundle.putInt("is_recorder", mData.get(position).isRecorder);
                    bundle.putInt("record_type", mData.get(position).recordType);
                    UIHelper.startActivity(CompetionRankListActivity.class, bundle, 0);
                }
    		}
		});

        commonListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final Competion competion = mData.get(position);
                // Returning false leaves the long press unhandled, so only deletable rows get the
                // dialog.
                if(competion.canDelete != 1){
                    return false;
                }
                // The cancel string is on the positive button and the ok string on the negative
                // one. The negative button is the one that sends the delete.
                AlertDialog delAlert = new AlertDialog.Builder(CompetionListActivity.this).setMessage("确认删除这场比赛？")
                        .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String,Object> params = new HashMap<String,Object>();
                                // The server deletes by gameId. The row is removed locally only
                                // when TAG_REQ_DELETE_COMPETION comes back.
                                params.put("game_id",competion.gameId);

                                ApiClient.deleteCompetion(CompetionListActivity.this, params);
                                // Stored after the request is sent. parseResponse reads it and
                                // resets it to -1.
                                removePosition = position;
                            }
                        }).create();
                delAlert.show();
                return true;
            }
        });

        // setTab(tab) marks the tab read from the intent. Clicks go to switchTab, which ignores
        // the tab already selected.
        tabLayout = (FiveTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTitles(tabTitles);
        tabLayout.setTab(tab);
        tabLayout.setCommonTabOnClickListener(new CommonTabOnClickListener() {
            @Override
            public void onItemClick(int position) {
                switchTab(position);
            }
        });

        // The sub bar starts on index 0. Only switchTab changes its visibility.
        subTabLayout = (FourTabLayout) findViewById(R.id.tab_layout2);
        subTabLayout.setTitles(subTabTitles);
        subTabLayout.setTab(subTab);
        subTabLayout.setCommonTabOnClickListener(new CommonTabOnClickListener() {
            @Override
            public void onItemClick(int position) {
                switchSubTab(position);
            }
        });

        mLlBigUserface = (LinearLayout) findViewById(R.id.ll_big_userface);
        mLlBigUserface.setOnClickListener(this);

        mIvBigUsetFace = (RemoteImageZoomView)findViewById(R.id.iv_userface_big);
        mIvBigUsetFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIvBigUsetFace == null) {
                    return;
                }

                // Tapping the zoomed image closes the overlay, as does tapping its container
                // through onClick or pressing back.
                mLlBigUserface.setVisibility(View.GONE);
            }
        });

        mIvBigUsetFace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press saves the logo of the row last tapped, if it has a URL.
                if(selectedCompetion != null && !TextUtils.isEmpty(selectedCompetion.gameLogo)){
                    saveBitmap(selectedCompetion.gameLogo);
                }
                return true;
            }
        });

        mETSearch = (EditText)findViewById(R.id.et_search);
        mETSearch.clearFocus();

        // Only onTextChanged acts. Each keystroke that changes the text starts a new page-0
        // search, and replies for older keywords are dropped in parseResponse.
        TextWatcher keyWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This guard stops the loop caused by updateData writing mKey back into the box.
                if(s.toString().equals(mKey))return;
                mKey = s.toString();
                updateData();
                // Keeps the caret at the end after the text is rewritten.
                mETSearch.setSelection(s.length());
            }
        };
        mETSearch.addTextChangedListener(keyWatcher);

        findViewById(R.id.btn_check).setOnClickListener(this);
	}

    /**
     * 从相机或者相册中选择头像
     */
    public void pickHeadPhoto(final int pick_app, final boolean iscrop) {
        // pick_app is 1 for the gallery and 2 for the camera. The cropped file path comes back in
        // the "data" extra.
        Intent pickIntent = new Intent(CompetionListActivity.this, PickHeadPhotoActivity.class);
        pickIntent.putExtra("pick_app", pick_app);
        pickIntent.putExtra("is_crop", iscrop);
        startActivityForResult(pickIntent, PHOTO_CROP_DATA);
    }

    private void switchTab(int tab) {
        // Reselecting the current tab does not reload.
        if (this.tab == tab) {
            return;
        }

        this.tab = tab;
        if(this.tab == 3){//选中差点微分赛时显示二级菜单
            subTabLayout.setVisibility(View.VISIBLE);
        }else{
            subTabLayout.setVisibility(View.GONE);
        }
        // Sub-tab is not reset, so its last value is sent with the new tab.
        updateData();
    }

    private void switchSubTab(int subTab) {
        // Reselecting the current sub-tab does not reload.
        if (this.subTab == subTab) {
            return;
        }

        this.subTab = subTab;
        updateData();
    }

    private void updateSearch(){
        // An earlier short or unreadable page may have switched to pull-down only, so every new
        // request allows pull-up again.
        mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);

        HashMap<String,Object> params = new HashMap<String,Object>();
        // start is an offset in rows. For example, page 3 gives start 60, count 20.
        params.put("start", itemNumber * page);
        params.put("count", itemNumber);
        params.put("keyword", mKey);
        params.put("type", tab);
        params.put("sub_type",subTab);

        // The reply arrives in parseResponse or processError under the GAME_LIST tag.
        ApiClient.getAllGameList(this, params);
    }

    private String mKey = "";
    @Override
    public void onClick(View v) {
    	int ViewId = v.getId();
    	switch (ViewId) {
    	case R.id.btn_back:
            // Closed through AppManager, the same way onKeyDown closes the screen.
            AppManager.getAppManager().finishActivity(CompetionListActivity.this);
    		break;
        case R.id.btn_action:
            // Lets the user pick a single-round or a multi-round competition creator.
            new AlertDialog.Builder(CompetionListActivity.this, R.style.dialog)
                    .setTitle("请选择").setItems(new String[] { "单轮比赛", "多轮比赛" }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) UIHelper.startActivity(MainCompetionActivity.class);
                    else UIHelper.startActivity(CreateMultiCompetionActivity.class);
                    dismissAlertDialog();
                }
            }).setNegativeButton("取消", null).show();
        case R.id.ll_big_userface:
            mLlBigUserface.setVisibility(View.GONE);
            break;
        case R.id.btn_check:
            UIHelper.startActivity(CheckPwdActivity.class);
            break;
    	}
    }

    /**
     * Shows the uploaded URL on the row straight away, then asks the server to attach photo picId
     * using the row's groupId. The reply, UPLOAD_GAME_LOGO, only toasts and redraws.
     */
    private void uploadLogo(int picId, String filePath){
        if(selectedCompetion != null && !TextUtils.isEmpty(filePath)){
            selectedCompetion.gameLogo = filePath;
        }
        if(selectedCompetion != null) {
            ApiClient.updateGameLogo(this,selectedCompetion.groupId,picId);
        }
    }

    @Override
    public void parseResponse(Request ret) {
        // Replies are told apart by request tag. Tags not listed here are ignored.
        int tag = ret.getRequestTag();
        switch (tag) {
            case ApiClient.TAG_REQ_DELETE_COMPETION: {
                // Bounds are checked because the list may have been reloaded or shortened while
                // the delete was in flight.
                if (mData != null && removePosition >= 0 && removePosition < mData.size()) {
                    mData.remove(removePosition);
                    mAdapter.notifyDataSetChanged();
                    removePosition = -1;
                    Toast.makeText(this,"删除成功!",Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case ApiClient.GAME_LIST:{
                // The refresh indicator is stopped before the keyword check, so dropped replies
                // still end the spinner.
                mLVCommonComment.onRefreshComplete();
                // A reply to a keyword typed over since is dropped, so the rows of the keyword now in the
                // box are not mixed with older ones.
                if (ret.getParam("keyword") != null && !mKey.equals(ret.getParam("keyword"))) {
                    return;
                }
                JSONObject data = ret.getDataJSONObject();
                List<Competion> page_ret= new ArrayList<Competion>();
                page_ret = Competion.praseList(data);
                // A null parse turns off pull-up and keeps the current rows unchanged.
                if(page_ret == null){
                    mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                    return;
                }else if(page_ret.size() < itemNumber ){
                    mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                }
                // Page 0 replaces the whole list. Later pages are appended in order.
                if(page == 0){
                    //初次搜索
                    mData = page_ret;
                }
                else{
                    //添加
                    for(Competion item : page_ret){
                        mData.add(item);
                    }
                }
                //更新
                mAdapter.updateData(mData);
            }break;
            case ApiClient.UPLOAD_GAME_LOGO:{
                Toast.makeText(CompetionListActivity.this, "更新LOGO成功!", Toast.LENGTH_SHORT).show();
                // The row's gameLogo was already changed in uploadLogo, so a redraw is enough.
                mAdapter.notifyDataSetChanged();
            }break;

        }
    }

    @Override
    public boolean processError(Request request) {
        // A failed page also ends the refresh indicator and undoes the pull-up's page++.
        if (request.getRequestTag() == ApiClient.GAME_LIST) {
            // Pull-down keeps page at 0. A failed pull-up is stepped back, so a retry fetches the
            // same page.
            mLVCommonComment.onRefreshComplete();
            if (page > 0) {
                page--;
            }
        }
        // The base class still handles the error itself and decides the return value.
        return super.processError(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode){
            // Request code 1 means the started screen asked for a fresh list.
            case 1://need refresh
                updateData();
            break;

            case PHOTO_CROP_DATA: {
                if (resultCode == RESULT_OK) {// 结果码不等于取消时候
                    // With no intent data, path stays empty and the load is expected to yield no
                    // bitmap.
                    String path = "";
                    if (data != null) {
                        path = data.getStringExtra("data");
                    }
                    tempPhoto = BitmapUtility.LoadBitmapFromFile(path);
                    // The cropped file is deleted right after decoding, so from here on the image
                    // lives only in tempPhoto.
                    BitmapUtility.DeleteFile(path);
                    if (tempPhoto != null) {
                        // The upload runs only when decoding succeeded.
                        new AvatarUplaodTask(tempPhoto).execute();
                    }
                }
            }
            break;
        }
    }

    /**
     * 上传头像异步方法
     */
    private final class AvatarUplaodTask extends
            AsyncTask<HashMap<String, Object>, WSError, String> {
        private String photoUrl = "";
        private Bitmap corpPhoto = null;
        private File photoFile = null;
        private String filename = "";

        public AvatarUplaodTask(Bitmap userPhoto) {
            this.corpPhoto = userPhoto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with dismissProgressDialog in onPostExecute.
            showNetLoading();
        }

        @Override
        protected String doInBackground(HashMap<String, Object>... params) {
            // The download branch runs only when no bitmap was given and photoUrl holds more than
            // 10 characters.
            if (corpPhoto == null && photoUrl != null && photoUrl.length() > 10) {
                InputStream inputStream = null;
                try {
                    URL url = new URL(photoUrl);
                    inputStream = url.openStream();
                    corpPhoto = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            // 将位set图片转换到文件
            if (corpPhoto != null) {
                String filePath = Tool.getFileDir();
                try {
                    // Any earlier TEMPIMG.jpeg in the file directory is removed before the new
                    // file is written. A failure there is only logged.
                    Tool.delFolder(filePath + "TEMPIMG.jpeg");
                } catch (Exception ix) {
                    ix.printStackTrace();
                }
                // A UUID name gives each upload its own file.
                filename = filePath + Tool.getUUID() + ".png";
                photoFile = CropUtil.makeTempFile(
                        corpPhoto, filename);
            }
            Map<String, String> map = null;
            // No file means nothing to upload. The sentinel tells onPostExecute to stop quietly.
            if (photoFile == null)
                return NetConsts.UPLOAD_RESULT;
            map = new HashMap<String, String>();
            map.put("app_key", "YOUR_APP_KEY");
            Map<String, File> fileMap = new HashMap<String, File>();
            fileMap.put("photo", photoFile);
            // The sentinel is kept if uploadFileClient throws, so an IO failure looks the same as
            // having no file.
            String ret = NetConsts.UPLOAD_RESULT;

            try {
                ret = NetworkTool.uploadFileClient(map, fileMap, "https://app.example/v1/res/photo", ".png");
            } catch (IOException e) {
                return ret;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String rets) {
            dismissProgressDialog();

            if (NetConsts.UPLOAD_RESULT.equals(rets)) {//调用系统上传文件出错
                return;
            }

            JSONObject json = null;
            try {
                json = new JSONObject(rets);
                // Only result "1" counts as success. photo_id and main_url then go to uploadLogo.
                if ("1".equals(json.getString("result"))) {
                    int photoId = json.optInt("photo_id");
                    String main_url = json.optString("main_url");

                    uploadLogo(photoId, main_url);
                } else {
                    // On failure the raw reply JSON is shown to the user.
                    showToast(json.toString());
                }
                // Malformed JSON is silently ignored, with no toast.
                photoFile = null;
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled only on its first event, not on key repeats. It closes the zoom overlay
        // if that is open, and otherwise closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mLlBigUserface != null && mLlBigUserface.getVisibility() == View.VISIBLE) {
                mLlBigUserface.setVisibility(View.GONE);
                return true;
            } else {
                AppManager.getAppManager().finishActivity(CompetionListActivity.this);
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
