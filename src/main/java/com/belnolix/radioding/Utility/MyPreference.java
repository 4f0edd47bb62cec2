/*
 * Stores the favorite stations, a "count" value and three theme colour strings in the default
 * SharedPreferences through one shared instance. Favorites are kept as a single JSON array under
 * "favorite". addFavorite and removeFavorite each read the full list with getFavorites, change it
 * in memory and write all of it back with saveFavorites, so every change decodes and encodes the
 * whole list. Checking and removing a favorite both rely on Model_Stations.equals.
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
public class MyPreference {

    private static final String FAVORITES = "favorite";
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;
    private Context context;
    private int count=0;
    private static MyPreference instance = null;
    /**
     * Defaults to 1 when unset. AdPreference.Getcount reads this same key with a default of 0.
     */
    public int getCount() {
        return mPreferences.getInt("count", 1);
    }
    public void setCount(int count) {
        editor=  mPreferences.edit();
        editor.putInt("count", count);
        editor.commit();

    }
    private MyPreference(Context ctx) {
        if (ctx!=null)
        {
            mPreferences= PreferenceManager.getDefaultSharedPreferences(ctx);
            this.context=ctx;

        }
    }
    public static MyPreference getInstance(Context ctxt) {
        if(instance==null || instance.context==null){
            instance=new MyPreference(ctxt);
        }
        return instance;
    }
    public void putColorPrimary(String colorPrimary) {
        editor=  mPreferences.edit();
        editor.putString("colorPrimary", colorPrimary);
        editor.commit();
    }
    /**
     * Each colour getter returns an empty string until its setter has run once.
     */
    public String getColorPrimary() {

        return mPreferences.getString("colorPrimary","");
    }
    public void putColorPrimaryDark(String colorPrimaryDark) {
        editor=  mPreferences.edit();
        editor.putString("colorPrimaryDark", colorPrimaryDark);
        editor.commit();

    }
    public String getColorPrimaryDark() {

        return mPreferences.getString("colorPrimaryDark","");
    }

    public void putColorAccent(String colorAccent) {
        editor=  mPreferences.edit();
        editor.putString("colorAccent", colorAccent);
        editor.commit();

    }
    public String getColorAccent() {

        return mPreferences.getString("colorAccent","");
    }



    public void saveFavorites(Context context, List<Model_Stations> favorites) {


        Gson gson = new Gson();
        Log.d("LOGG","SAVED REmoved");
        String jsonFavorites = gson.toJson(favorites);
        editor=  mPreferences.edit();
        editor.putString(FAVORITES, jsonFavorites);
        editor.commit();
    }

    /**
     * There is no duplicate check, so adding a station that is already present stores it twice. On
     * the first add, a new list is created because none is saved yet.
     */
    public void addFavorite(Context context, Model_Stations product) {
        List<Model_Stations> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<Model_Stations>();
        favorites.add(product);
        saveFavorites(context, favorites);
    }

    /**
     * Returns false both when no favorites have been saved and when the station is not in the
     * saved list.
     */
    public boolean isFavorite(Model_Stations product){
        ArrayList<Model_Stations> favorites = getFavorites(context);
        boolean fav;
        if (favorites != null) {
            if (favorites.contains(product)) {
                fav = true;
            }else{
                fav = false;
            }
        }else{
            fav = false;
        }
        return fav;
    }
    /**
     * ArrayList.remove drops only the first element equal to the station, so a station added twice
     * stays listed once. Nothing is written when no favorites are saved.
     */
    public void removeFavorite(Context context, Model_Stations product) {
        ArrayList<Model_Stations> favorites = getFavorites(context);
        if (favorites != null) {
           favorites.remove(product);
           Log.d("favorite lis",""+favorites.toString());
            saveFavorites(context, favorites);
        }
    }

    /**
     * Returns null when the key was never written, so callers must check for null, as addFavorite,
     * isFavorite and removeFavorite do.
     */
    public ArrayList<Model_Stations> getFavorites(Context context) {
        ArrayList<Model_Stations> favorites=null;
        if (mPreferences.contains(FAVORITES)) {
            String jsonFavorites = mPreferences.getString(FAVORITES, null);
            Gson gson = new Gson();
            Model_Stations[] favoriteItems = gson.fromJson(jsonFavorites,Model_Stations[].class);
            favorites= new ArrayList<Model_Stations>(Arrays.asList(favoriteItems));
        }
        return favorites;
    }
}
