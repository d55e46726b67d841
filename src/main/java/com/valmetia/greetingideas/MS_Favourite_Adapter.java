/*
 * RecyclerView adapter that shows each favourite image path as a square card, half the screen
 * width on each side, with a filled heart. Tapping the heart switches it to the unpressed icon and
 * passes the row position to deleteFromFav on the hosting MS_Favourites, which handles the
 * removal. Tapping the image opens MS_Fav_Images with the path and position as extras. The context
 * must be an MS_Favourites activity, because the heart handler casts it to that type.
 */
package com.valmetia.greetingideas;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class MS_Favourite_Adapter extends
        RecyclerView.Adapter<MS_Favourite_Adapter.MyViewHolder> {

    ArrayList<String> img_arr = new ArrayList<String>();
    int pos;
    /**
     * Overwritten on every bind and every click. Each handler reads the path again from img_arr,
     * so the value matches the row that was tapped.
     */
    String fav_img_path;
    DisplayMetrics metrics;
    Context context;
    MS_DATABASE obj_db;

    /**
     * Read once in the constructor. Only the width is used, to size the cards.
     */
    int screenheight, screenwidth;

    public MS_Favourite_Adapter(Context context, ArrayList<String> img_arr) {
        this.context = context;
        this.img_arr = img_arr;

        // DataBase
        obj_db = new MS_DATABASE(this.context, MS_DATABASE.DB_NAME, null, MS_DATABASE.DATABASE_VERSION);

        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.ms_card_selected_cat, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,  final int position) {
        fav_img_path = img_arr.get(position);

        // DiskCacheStrategy.NONE stops Glide from keeping a disk copy, so an image that is
        // rewritten on disk shows its new content.
        Glide.with(context).load(fav_img_path).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.img_favourite);

        // Every row starts with the filled heart, because each path in this list comes from the
        // favourites.
        holder.img_fav.setImageResource(R.drawable.fav_press);
        holder.img_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fav_img_path = img_arr.get(position);
                holder.img_fav.setImageResource(R.drawable.fav_unpress);
                ((MS_Favourites) context).deleteFromFav(position);
            }
        });

        holder.img_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fav_img_path = img_arr.get(position);
                Intent i = new Intent(context, MS_Fav_Images.class);
                // These extra keys match the ones MS_Fav_Images.getBundle reads: "position" and
                // "img_path".
                i.putExtra("position", position);
                i.putExtra("img_path", fav_img_path);
                context.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return img_arr.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_favourite, img_fav;
        RelativeLayout mainRelative;
        TextView tv_views;

        public MyViewHolder(View itemView) {
            super(itemView);

            mainRelative = itemView.findViewById(R.id.main_layout);
            img_favourite = itemView
                    .findViewById(R.id.img_selected_cat);
            img_fav = itemView.findViewById(R.id.img_favourite);

            ViewGroup.LayoutParams lp = mainRelative.getLayoutParams();
            // Width and height are both set to half the screen width, so the card is square: a
            // 1080-pixel-wide screen gives 540 by 540.
            lp.width = screenwidth / 2;
            lp.height = screenwidth / 2;
            mainRelative.setLayoutParams(lp);
            BitmapFactory.decodeResource(context.getResources(), R.drawable.latest_bg);

        }

    }
}
