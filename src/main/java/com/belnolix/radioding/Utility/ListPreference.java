/*
 * Stores the station list as one Gson-serialized JSON array under the "mylist" key of the default
 * SharedPreferences, behind a lazily created single instance. SaveList replaces the whole stored
 * list, and getList rebuilds a fresh ArrayList from it, so callers change their copy and save it
 * back.
 */
package com.belnolix.radioding.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.belnolix.radioding.Model.Model_Stations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("CommitPrefEdits")
public class ListPreference {


    private static final String STATIONS = "mylist";
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;
    private Context context;
    private static ListPreference instance = null;

    private ListPreference(Context ctx) {
        if (ctx!=null)
        {
            mPreferences= PreferenceManager.getDefaultSharedPreferences(ctx);
            this.context=ctx;

        }
    }
    /**
     * The instance is recreated if the cached one has no context, which happens only when it was
     * built from a null argument.
     */
    public static ListPreference getInstance(Context ctxt) {
        if(instance==null || instance.context==null){
            instance=new ListPreference(ctxt);
        }
        return instance;
    }

    public void SaveList(Context context, List<Model_Stations> stations) {


        Gson gson = new Gson();
        Log.d("LOGG","SAVED REmoved");
        String jsonStations = gson.toJson(stations);
        editor=  mPreferences.edit();
        editor.putString(STATIONS, jsonStations);
        editor.commit();
    }

    /**
     * Returns null, not an empty list, when nothing has been saved yet. After an empty list is
     * saved, the stored text is "[]" and the result is an empty ArrayList.
     */
    public ArrayList<Model_Stations> getList(Context context){

        ArrayList<Model_Stations> stations=null;
        if (mPreferences.contains(STATIONS)) {
            String jsonStations = mPreferences.getString(STATIONS, null);
            Gson gson = new Gson();
            Model_Stations[] stationItems = gson.fromJson(jsonStations,Model_Stations[].class);
            // Arrays.asList returns a fixed-size list, so copying it into a new ArrayList lets
            // callers add and remove items.
            stations= new ArrayList<Model_Stations>(Arrays.asList(stationItems));
        }
        return stations;
    }

}
