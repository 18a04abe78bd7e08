package com.tormevel.handicap.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.tormevel.handicap.bean.Video;

/**
 * 视频预览：显示缩略图和播放图标，点击后在原位播放
 */
public class MyVideoView extends FrameLayout implements View.OnClickListener {

	private VideoView mVideo;
	private RemoteImageView mThumb;
	private ImageView mPlayIcon;
	private String mSource;

	public MyVideoView(Context context) {
		super(context);
		init();
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mVideo = new VideoView(getContext());
		mVideo.setVisibility(View.GONE);
		addView(mVideo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
		mThumb = new RemoteImageView(getContext());
		mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPlayIcon = new ImageView(getContext());
		mPlayIcon.setImageResource(android.R.drawable.ic_media_play);
		addView(mPlayIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				showPreview();
			}
		});
		setOnClickListener(this);
	}

	/**
	 * A video from the server: its local file when set, else its mp4 url; the thumbnail is jpgUrl.
	 */
	public void setVideoFile(Video video) {
		showPreview();
		if (!TextUtils.isEmpty(video.filePath)) {
			setVideoFile(video.filePath);
			return;
		}
		mSource = video.videoUrl;
		mThumb.setImageUrl(video.jpgUrl);
	}

	/**
	 * A video file on the device; the thumbnail is taken from the file.
	 */
	public void setVideoFile(String path) {
		showPreview();
		mSource = path;
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		if (thumb != null) {
			mThumb.setImage(thumb);
		}
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(mSource)) {
			return;
		}
		if (mVideo.isPlaying()) {
			showPreview();
			return;
		}
		mThumb.setVisibility(View.GONE);
		mPlayIcon.setVisibility(View.GONE);
		mVideo.setVisibility(View.VISIBLE);
		mVideo.setVideoPath(mSource);
		mVideo.start();
	}

	private void showPreview() {
		mVideo.stopPlayback();
		mVideo.setVisibility(View.GONE);
		mThumb.setVisibility(View.VISIBLE);
		mPlayIcon.setVisibility(View.VISIBLE);
	}
}
