package com.tormevel.handicap.activity;

/**
 * Has no members of its own; all behaviour comes from BaseActivity.
 */
public class MainTabActivity extends BaseActivity {
	
}
