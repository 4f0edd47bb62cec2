/*
 * Keeps ad timing values, an int "time" and a long "prev", in the app's default SharedPreferences
 * through one shared instance, and each write commits synchronously. The same file also holds the
 * keys that ListPreference and MyPreference write.
 */
package com.belnolix.radioding.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressLint("CommitPrefEdits")
public class AdPreference {


    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;
    private static AdPreference instance = null;
    Context context;

    private AdPreference(Context ctx) {
        if (ctx!=null)
        {
            mPreferences= PreferenceManager.getDefaultSharedPreferences(ctx);
            this.context=ctx;

        }
    }
    /**
     * A new instance is built when none exists or when the cached one was made from a null
     * context.
     */
    public static AdPreference getInstance(Context ctxt) {
        if(instance==null || instance.context==null){
        instance=new AdPreference(ctxt);
        }
        return instance;
    }
    /**
     * Clears the whole default preferences file, which also holds the station list, the favorites
     * and the colours stored by the other helpers.
     */
    public void ClearPref() {

        editor=  mPreferences.edit();
        editor.clear();
        editor.commit();
    }
    public void save_time(int time) {
        editor=  mPreferences.edit();
        editor.putInt("time", time);
        editor.commit();
    }
    public int get_saved_time() {

        return mPreferences.getInt("time",0);
    }

    public void save_prev_time(long time) {
        editor=  mPreferences.edit();
        editor.putLong("prev", time);
        editor.commit();
    }

    public long get_prev_time() {
        return mPreferences.getLong("prev",0);
    }
    /**
     * Reads the same "count" key that MyPreference.setCount writes, but falls back to 0 where
     * MyPreference.getCount falls back to 1.
     */
    public int Getcount() {
        return mPreferences.getInt("count", 0);
    }


}
