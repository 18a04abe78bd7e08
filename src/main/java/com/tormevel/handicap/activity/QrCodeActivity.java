/*
 * Shows the user's invite link as a QR code with a rounded logo in its centre, and lets the user
 * copy a download link or share a picture through WXTool. onCreate loads the logo from the
 * "qr_logo" extra first, then builds the views. initUI encodes NavigateActivity.inviteUrl with
 * ZXing into a 200x200 bitmap, and addLogo draws the logo over it. The share button toggles a menu
 * panel whose entries copy NavigateActivity.downloadUrl or render the share_view layout for
 * WXTool. The composed QR bitmap and the logo are kept in fields so onDestroy can recycle them.
 */
package com.tormevel.handicap.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.WXTool;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.ToastFactory;
import com.tormevel.handicap.widget.BitmapUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBtnBack;
    private TextView mTvTitle;
    private TextView mBtnRight;

    private RelativeLayout mMenuLayout;
    private ImageView mIvQrcode;
    

    /**
     * Pixel size of the encoded code. The pixel loop uses both values, and addLogo scales the logo
     * to a fifth of the width.
     */
    private int QR_WIDTH = 200;
    private int QR_HEIGHT = 200;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.qrcode_layout);
        // Must run before initUI, because initUI builds the QR image and addLogo reads logoBitmap.
        updateData();
        initUI();
    }
    
    /** 
     * 主要是获取logo,生存二维码需要 
     */  
    Bitmap logoBitmap;  
    private void updateData(){  
        Intent intent = getIntent();  
        if (intent != null) {  
            String url = intent.getStringExtra("qr_logo");  
            // Without an intent, logoBitmap stays null, which addLogo treats as no logo and
            // returns the plain code.
            logoBitmap = BitmapUtil.GetBitmap(url, 100);
        }
    }  
    
    private void initUI() {
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("我的二维码");
        
        mBtnRight = (TextView) findViewById(R.id.btn_action);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText("分享");
        mBtnRight.setOnClickListener(this);

        mMenuLayout = (RelativeLayout) findViewById(R.id.menu_panel);
        mMenuLayout.findViewById(R.id.web_copy).setOnClickListener(this);
        mMenuLayout.findViewById(R.id.web_weixin_friend).setOnClickListener(this);
        mMenuLayout.findViewById(R.id.web_weixin_timeline).setOnClickListener(this);
        mMenuLayout.setOnClickListener(this);
        

        mIvQrcode = (ImageView) findViewById(R.id.qr_code);
        // With no invite URL, the image view stays empty and no bitmap is created for onDestroy to
        // recycle.
        if(!TextUtils.isEmpty(NavigateActivity.inviteUrl)){
			createQRImage(NavigateActivity.inviteUrl);

        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            AppManager.getAppManager().finishActivity(this); 
            break;
        case R.id.btn_action:
            // The share button toggles the menu, while a tap on the panel background (menu_panel)
            // only hides it.
            if(mMenuLayout.getVisibility() != View.VISIBLE) {
                mMenuLayout.setVisibility(View.VISIBLE);
            } else {
                mMenuLayout.setVisibility(View.GONE);
            }
            break;
        case R.id.menu_panel:
            if(mMenuLayout.getVisibility() == View.VISIBLE) {
                mMenuLayout.setVisibility(View.GONE);
            }
            break;
        case R.id.web_copy:
            ClipboardManager cmb = 
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
            // Copies the download link, not the invite URL that is encoded in the QR image.
            cmb.setText(NavigateActivity.downloadUrl.trim());
            ToastFactory.makeText(getApplicationContext(),"已复制链接").show();            
            break;
        case R.id.web_weixin_friend:
            // Scene 0 is passed for the friend entry and 1 for the timeline entry, and sharePic
            // receives it unchanged.
            shareToFriend(0);
            break;
        case R.id.web_weixin_timeline:
            shareToFriend(1);
            break;
        default:
            break;
        }
    }
    
    
    @Override
    public void parseResponse(Request request) {
        request.getRequestTag();
    }
    
    
    
    
    
    Bitmap bitmap;
    public void createQRImage(String url) {
    	try {
    		// 判断URL合法性
    		if (url == null || "".equals(url) || url.length() < 1) {
    			return;
    		}
    		Hashtable<EncodeHintType, Object> hst = null;
    		hst = new Hashtable<EncodeHintType, Object>();
    		// 设置字符集编码类型
    		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
    		// 纠错信息等级 H最高
    		hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

    		// Error level H lets the code still be read with part of it covered, which leaves room
    		// for the centre logo.
    		BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE,
    				QR_WIDTH, QR_HEIGHT, hst);
    		// 把矩阵转换为黑白像素数组
    		int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
    		for (int y = 0; y < QR_HEIGHT; y++) {
    			for (int x = 0; x < QR_WIDTH; x++) {
    				if (matrix.get(x, y)) {
    					// Row-major index, so x=5, y=2 lands at 2*200+5 = 405. Set modules become
    					// opaque black and the rest opaque white.
    					pixels[y * QR_WIDTH + x] = 0xff000000;
    				} else {
    					pixels[y * QR_WIDTH + x] = 0xffffffff;
    				}
    			}
    		}

    		bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
    				Bitmap.Config.ARGB_8888);
    		// 通过像素数组生成bitmap
    		bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
    		// When a logo is drawn, addLogo recycles the plain bitmap, so only its return value
    		// may be used from here on.
    		bitmap = addLogo(bitmap, logoBitmap);
    		mIvQrcode.setImageBitmap(bitmap);
    	} catch (WriterException e) {
    		e.printStackTrace();
    	}
    }

    
    @Override
    public void onDestroy() {
        // Holds the composed result; the plain code was already recycled inside addLogo when a
        // logo was present.
        if (bitmap != null && !bitmap.isRecycled()) {
        	bitmap.recycle();
        }
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
        	logoBitmap.recycle();
        }
        super.onDestroy();
    }
    
    private void shareToFriend(int scene) {
        WXTool tool = WXTool.getInstance();
        tool.init(this);
        // The share_view layout is rasterised as it is currently drawn, so the shared picture is
        // what the screen shows.
        Bitmap bitmap = createViewBitmap(findViewById(R.id.share_view));
        tool.sharePic(bitmap, scene);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes through AppManager and is consumed; auto-repeat
        // events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	AppManager.getAppManager().finishActivity(this); 

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    
    /**
     * 在二维码中心绘制圆角logo，src 会被回收
     */
    private static Bitmap addLogo(Bitmap src, Bitmap watermark) {  
        if (src == null) {  
            return null;  
        }  
  
        if (watermark == null) {  
            return src;  
        }  
        // The width and height below are read from the rounded copy, which is the bitmap that gets
        // drawn.
        watermark = BitmapUtility.toRoundCorner(watermark, 20);
        int w = src.getWidth();  
        int h = src.getHeight();  
        int ww = watermark.getWidth();  
        int wh = watermark.getHeight();  
        // 以绘制的源图片的宽高为准的  
        if (w == 0 || h == 0) {  
            return null;  
        }  
  
        // A zero-sized logo leaves the code unchanged, and src is returned without being recycled.
        if (ww == 0 || wh == 0) {  
            return src;  
        }  
        //logo是二维码的1/5  
        float sc = 1.0f * w / 5 / ww;  
        // For example, w=200 and ww=100 give sc = 200/5/100 = 0.4, so the logo is drawn 40 pixels
        // wide.
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  
        try {  
            Canvas canvas = new Canvas(newb);  
            canvas.drawBitmap(src, 0, 0, null);  
            //在Canvas上缩放图片  
            canvas.scale(sc, sc, w / 2, h / 2);  
            // The canvas is scaled about the centre, so a logo drawn centred in unscaled
            // coordinates stays centred after scaling.
            canvas.drawBitmap(watermark, (w - ww) / 2, (h - wh) / 2, null);
            canvas.save();  
            canvas.restore();  
        } catch (Exception e) {  
            newb = null;  
            e.getStackTrace();  
        } finally{  
        	// src is recycled whether or not drawing succeeded, but only on this path; the early
        	// returns above hand it back untouched.
        	src.recycle();  
        }  
  
        return newb;  
    }  
    
    /**
     * The view must already be laid out, because Bitmap.createBitmap rejects a zero width or
     * height.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }
}
