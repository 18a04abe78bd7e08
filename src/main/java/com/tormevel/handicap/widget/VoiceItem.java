package com.tormevel.handicap.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.bean.Audio;

/**
 * 语音条：显示时长，点击播放，再点停止
 */
public class VoiceItem extends LinearLayout implements View.OnClickListener {

	private ImageView mIcon;
	private TextView mTvDuration;
	private Audio mAudio;
	private MediaPlayer mPlayer;

	public VoiceItem(Context context) {
		super(context);
		init();
	}

	public VoiceItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mIcon = new ImageView(getContext());
		mIcon.setImageResource(android.R.drawable.ic_media_play);
		addView(mIcon);
		mTvDuration = new TextView(getContext());
		addView(mTvDuration);
		setOnClickListener(this);
	}

	public void setData(Audio audio) {
		stop();
		mAudio = audio;
		mTvDuration.setText(audio.duration + "\"");
	}

	@Override
	public void onClick(View v) {
		if (mPlayer != null) {
			stop();
			return;
		}
		if (mAudio == null) {
			return;
		}
		// A clip just recorded plays from its file, one from the server from its url.
		String source = TextUtils.isEmpty(mAudio.filePath) ? mAudio.audioUrl : mAudio.filePath;
		if (TextUtils.isEmpty(source)) {
			return;
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(source);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mPlayer.prepareAsync();
			mIcon.setImageResource(android.R.drawable.ic_media_pause);
		} catch (Exception e) {
			stop();
			Toast.makeText(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mIcon.setImageResource(android.R.drawable.ic_media_play);
	}
}
