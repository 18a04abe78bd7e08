/*
 * Opens a second private preferences file, named by APP_SHARD and separate from the one
 * SharedPrefHelper uses, and hands out a single cached editor for it. No method here commits, so
 * each caller commits its own edits.
 */
package com.tormevel.handicap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormevel.handicap.app.AppApplication;

public class SharedPreferencesLastingHelper {

    public static final String APP_SHARD = "bizconnection";
    private static SharedPreferences mSharedPreferences = null;
    /**
     * Pending edits on this shared editor are written only when some caller commits.
     */
    private static SharedPreferences.Editor mEditor = null;

    public static SharedPreferences getSharedPreferences(){
        if(mSharedPreferences == null){
            mSharedPreferences = AppApplication.getInstance().getSharedPreferences(APP_SHARD, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }


    public static SharedPreferences.Editor getEditor(){

        if(mEditor == null){
            mEditor = getSharedPreferences().edit();
        }
        return mEditor;
    }

}
