/*
 * Shows a form, built in code, for a new player's name, gender and phone number. submit checks the
 * fields in order and stops at the first empty one with a toast. When all are given it hands them
 * to the hosting activity and dismisses. The host activity must implement DialogFragmentDataImp,
 * since submit casts getActivity() to it.
 */
package com.tormevel.handicap.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

/**
 * 新建球员：填写姓名、性别、手机号，确定后交给宿主Activity
 */
public class CreateUserDialog extends DialogFragment {

	/** sex as the server uses it: 1 男, 0 女 */
	private static final int MALE = 1;
	private static final int FEMALE = 0;

	private EditText mEtName;
	private EditText mEtPhone;
	private RadioButton mRbMale;
	private RadioButton mRbFemale;

	/**
	 * Callback the host activity implements; gender is MALE (1) or FEMALE (0), and name and phone
	 * arrive trimmed and non-empty.
	 */
	public interface DialogFragmentDataImp {
		void onResult(String name, int gender, String phone);
	}

	public static CreateUserDialog newInstance() {
		return new CreateUserDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment must be shown as a dialog, since getDialog() is used here to set the title.
		getDialog().setTitle("新建球员");
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		// 16dp of padding converted to pixels: at density 3.0 it is 48 px.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		mEtName = new EditText(getActivity());
		mEtName.setHint("姓名");
		mEtName.setSingleLine();
		root.addView(mEtName);

		// The buttons share a RadioGroup, so checking one unchecks the other; neither starts
		// checked, which is why submit tests both.
		RadioGroup rgGender = new RadioGroup(getActivity());
		rgGender.setOrientation(RadioGroup.HORIZONTAL);
		mRbMale = new RadioButton(getActivity());
		mRbMale.setText("男");
		rgGender.addView(mRbMale);
		mRbFemale = new RadioButton(getActivity());
		mRbFemale.setText("女");
		rgGender.addView(mRbFemale);
		root.addView(rgGender);

		mEtPhone = new EditText(getActivity());
		mEtPhone.setHint("手机号");
		mEtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		root.addView(mEtPhone);

		LinearLayout buttons = new LinearLayout(getActivity());
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button btnCancel = new Button(getActivity());
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Width 0 with weight 1 on both buttons splits the row in half.
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button btnOk = new Button(getActivity());
		btnOk.setText("确定");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		return root;
	}

	private void submit() {
		String name = mEtName.getText().toString().trim();
		String phone = mEtPhone.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!mRbMale.isChecked() && !mRbFemale.isChecked()) {
			Toast.makeText(getActivity(), "请选择性别", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Safe to decide from mRbMale alone because the check above guarantees one of the two is
		// checked.
		int gender = mRbMale.isChecked() ? MALE : FEMALE;
		((DialogFragmentDataImp) getActivity()).onResult(name, gender, phone);
		dismiss();
	}
}
