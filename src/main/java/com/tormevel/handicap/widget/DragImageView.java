/*
 * Adds nothing to ImageView: both constructors only call through, so it is inflated and behaves
 * exactly like an ImageView.
 */
package com.tormevel.handicap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Base of RemoteImageView; the app uses it as a plain ImageView.
 */
public class DragImageView extends ImageView {

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
