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

/**
 * Each write uses commit(), which is synchronous, so the lint warning about commit is suppressed.
 */
@SuppressLint("CommitPrefEdits")
public class ListPreference {


    private static final String FAVORITES = "mylist";
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;
    private Context context;
    private static ListPreference instance = null;

    /**
     * A null context leaves the preferences unset, and getInstance then retries on its next call.
     */
    private ListPreference(Context ctx) {
        if (ctx!=null)
        {
            mPreferences= PreferenceManager.getDefaultSharedPreferences(ctx);
            this.context=ctx;

        }
    }
    public static ListPreference getInstance(Context ctxt) {
        if(instance==null || instance.context==null){
            instance=new ListPreference(ctxt);
        }
        return instance;
    }

    /**
     * Overwrites the whole list stored under "mylist" with the Gson JSON array of the given
     * stations.
     */
    public void SaveList(Context context, List<Model_Stations> favorites) {


        Gson gson = new Gson();
        Log.d("LOGG","SAVED REmoved");
        String jsonFavorites = gson.toJson(favorites);
        editor=  mPreferences.edit();
        editor.putString(FAVORITES, jsonFavorites);
        editor.commit();
    }

    /**
     * Returns null, not an empty list, when nothing has been saved yet. Otherwise it returns a new
     * ArrayList, so callers may add to it or remove from it freely.
     */
    public ArrayList<Model_Stations> getList(Context context){

        ArrayList<Model_Stations> favorites=null;
        if (mPreferences.contains(FAVORITES)) {
            String jsonFavorites = mPreferences.getString(FAVORITES, null);
            Gson gson = new Gson();
            // Gson decodes the stored JSON array into Model_Stations objects.
            Model_Stations[] favoriteItems = gson.fromJson(jsonFavorites,Model_Stations[].class);
            favorites= new ArrayList<Model_Stations>(Arrays.asList(favoriteItems));
        }
        return favorites;
    }

}
