/*
 * Shows the saved favourite images in a two-column grid inside the drawer screen it inherits from
 * MS_MainActivity. onCreate first runs the whole parent setup, then swaps the parent's frame
 * content for the favourites layout. It loads the paths from MS_DATABASE into the static list and
 * hands that same list to MS_Favourite_Adapter, so deleteFromFav can update the database, the list
 * and the grid together.
 */
package com.valmetia.greetingideas;

import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MS_Favourites extends MS_MainActivity {

    RecyclerView rcv_fav;
    MS_Favourite_Adapter adapter;
    /**
     * Hides the parent's wl field, so super.onResume and super.onPause handle the parent's lock
     * while this class's own methods handle this one.
     */
    PowerManager.WakeLock wl;
    public static ArrayList<String> fav_img_path = new ArrayList<>();
    GridLayoutManager manager;
    MS_DATABASE obj_db;
    String img_arr[];
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (frame != null) {
            // super.onCreate has already inflated the latest-images layout into frame; clearing it
            // first keeps only the favourites layout visible.
            frame.removeAllViews();
            tv_toolbar_Title.setText(R.string.fav);

            getLayoutInflater().inflate(R.layout.ms_activity_favourites, frame);
            loadBanner();

            rcv_fav = findViewById(R.id.rcv_fav);
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");

            obj_db = new MS_DATABASE(this, MS_DATABASE.DB_NAME, null, MS_DATABASE.DATABASE_VERSION);
            fav_img_path = obj_db.getAllRecords();

            Log.e("fav", "" + fav_img_path.size());
            adapter = new MS_Favourite_Adapter(this, fav_img_path);
            manager = new GridLayoutManager(this, 2);
            rcv_fav.setAdapter(adapter);
            rcv_fav.setLayoutManager(manager);
        }
    }
    /**
     * position must be a valid index into fav_img_path; the adapter shares this list object, so
     * removing from it is what drops the cell from the grid.
     */
    public void deleteFromFav(int position){
        obj_db.deleteRecord(fav_img_path.get(position));
        fav_img_path.remove(position);
        adapter.notifyDataSetChanged();
        adapter.notifyItemRemoved(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    private void loadBanner() {
        adView = findViewById(R.id.adView);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }
}
