/*
 * Provides a number pad that inflates its buttons into itself and forwards each click to a single
 * ScoreInputListener. Fourteen buttons are wired up: digits 0 to 9, next, last, delete and hide.
 * Clicks arriving while no listener is set are ignored.
 */
package com.tormevel.handicap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tormevel.handicap.R;

public class ScoreInputLayout extends LinearLayout implements
		android.view.View.OnClickListener {

	private ScoreInputListener mListener;

	public ScoreInputLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public ScoreInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ScoreInputLayout(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Inflation attaches the layout to this view, so the button ids below can be found at once
		// in the constructor.
		inflate(getContext(), R.layout.score_input_layout, this);
		findViewById(R.id.input_0).setOnClickListener(this);
		findViewById(R.id.input_1).setOnClickListener(this);
		findViewById(R.id.input_2).setOnClickListener(this);
		findViewById(R.id.input_3).setOnClickListener(this);
		findViewById(R.id.input_4).setOnClickListener(this);
		findViewById(R.id.input_5).setOnClickListener(this);
		findViewById(R.id.input_6).setOnClickListener(this);
		findViewById(R.id.input_7).setOnClickListener(this);
		findViewById(R.id.input_8).setOnClickListener(this);
		findViewById(R.id.input_9).setOnClickListener(this);
		findViewById(R.id.input_next).setOnClickListener(this);
		findViewById(R.id.input_last).setOnClickListener(this);
		findViewById(R.id.input_delete).setOnClickListener(this);
		findViewById(R.id.input_hide).setOnClickListener(this);
	}
	/**
	 * 隐藏下一个和上一个按钮
	 */
	public void hideNextLast(){
		// Hides the container of the next and last buttons; the buttons keep their click listener.
		findViewById(R.id.ll_last_next).setVisibility(GONE);
	}
	
	@Override
	public void onClick(View v) {
		// Without a listener any click is dropped, so the pad can exist before a listener is
		// attached.
		if (mListener == null)
			return;
		// Each id is mapped to one callback; a digit button sends only its own digit, from 0 to 9.
		switch (v.getId()) {
		case R.id.input_0:
			mListener.inputNumber(0);
			break;
		case R.id.input_1:
			mListener.inputNumber(1);
			break;
		case R.id.input_2:
			mListener.inputNumber(2);
			break;
		case R.id.input_3:
			mListener.inputNumber(3);
			break;
		case R.id.input_4:
			mListener.inputNumber(4);
			break;
		case R.id.input_5:
			mListener.inputNumber(5);
			break;
		case R.id.input_6:
			mListener.inputNumber(6);
			break;
		case R.id.input_7:
			mListener.inputNumber(7);
			break;
		case R.id.input_8:
			mListener.inputNumber(8);
			break;
		case R.id.input_9:
			mListener.inputNumber(9);
			break;
		case R.id.input_next:
			mListener.inputNext();
			break;
		case R.id.input_last:
			mListener.inputLast();
			break;
		case R.id.input_delete:
			mListener.intputDelete();
			break;
		case R.id.input_hide:
			mListener.intputHide();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds one listener only; a new call replaces the old one, and null switches input off.
	 */
	public void setScoreInputListener(ScoreInputListener l) {
		mListener = l;
	}

	/**
	 * Callbacks receive single digits and commands, and it is up to the implementer to combine
	 * digits into a score and move between cells.
	 */
	public interface ScoreInputListener {
		public void inputNumber(int num);

		public void inputNext();

		public void inputLast();

		public void intputDelete();

		public void intputHide();
	}

}
