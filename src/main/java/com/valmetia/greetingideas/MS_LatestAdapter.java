/*
 * Binds a list of image file paths to square grid cells, each with a favourite toggle backed by
 * MS_DATABASE and a tap that opens MS_Cat_View_Image. Every bind reloads all favourite paths from
 * the database to pick the pressed or unpressed icon. Toggling inserts or deletes the record and
 * calls notifyDataSetChanged, so all visible cells re-bind and read the new state. Cell size comes
 * from the screen width read once in the constructor.
 */
package com.valmetia.greetingideas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import java.io.InputStream;
import java.util.ArrayList;

public class MS_LatestAdapter extends RecyclerView.Adapter<MS_LatestAdapter.MyViewHolder> {

    Context context;
    ArrayList<String> img_arr;
    InputStream is;
    Bitmap bmp;
    MS_DATABASE obj_db;
    String path;
    /**
     * Overwritten on every bind with a fresh database query; the click listeners read this field,
     * so they see the list from the latest bind of any cell, not a new query.
     */
    ArrayList<String> all_FAV_path = new ArrayList<>();
    int status = 0;
    int screenheight, screenwidth;
    DisplayMetrics metrics;

    public MS_LatestAdapter(Context context, ArrayList<String> img_arr) {
        this.context = context;
        this.img_arr = img_arr;
        obj_db = new MS_DATABASE(context, MS_DATABASE.DB_NAME, null, MS_DATABASE.DATABASE_VERSION);

        metrics = context.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms_card_selected_cat, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        path = img_arr.get(position);
        // DiskCacheStrategy.NONE makes Glide read the file again instead of keeping a disk copy;
        // the result is loaded as a bitmap into the cell's image view.
        Glide.with(context).load(path).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.img_latest);

        all_FAV_path = obj_db.getAllRecords();
        if (all_FAV_path.contains(path)) {
            holder.img_fav.setImageResource(R.drawable.fav_press);
        } else {
            holder.img_fav.setImageResource(R.drawable.fav_unpress);
        }

        holder.img_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership decides between delete and insert; the icon is set at once, and the
                // full refresh then re-binds it from the database.
                if (all_FAV_path.contains(img_arr.get(position))) {
                    holder.img_fav.setImageResource(R.drawable.fav_unpress);
                    obj_db.deleteRecord(img_arr.get(position));
                    notifyDataSetChanged();
                } else {
                    holder.img_fav.setImageResource(R.drawable.fav_press);
                    obj_db.insertRecord(img_arr.get(position));
                    notifyDataSetChanged();
                }
            }
        });

        holder.img_latest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // status records 1 for a favourite and 0 otherwise before the viewer starts; the
                // viewer itself gets only the path and position extras.
                if (all_FAV_path.contains(img_arr.get(position))) {
                    status = 1;
                } else {
                    status = 0;
                }

                Intent intent = new Intent(context, MS_Cat_View_Image.class);
                intent.putExtra("img_path", img_arr.get(position));
                intent.putExtra("position", position);
                context.startActivity(intent);


            }
        });

    }

    @Override
    public int getItemCount() {
        return img_arr.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img_over, img_latest, img_fav;
        RelativeLayout mainRelative;
        TextView tv_views;

        public MyViewHolder(View itemView) {
            super(itemView);
            mainRelative = itemView.findViewById(R.id.main_layout);
            img_over = itemView.findViewById(R.id.img_over);
            img_latest = itemView.findViewById(R.id.img_selected_cat);
            img_fav = itemView.findViewById(R.id.img_favourite);

            ViewGroup.LayoutParams para = mainRelative.getLayoutParams();
            // Both sides use the width so cells stay square and two fit a row; on a
            // 1080-pixel-wide screen each cell is 540 by 540.
            para.width = screenwidth / 2;
            para.height = screenwidth / 2;
            mainRelative.setLayoutParams(para);

            BitmapFactory.decodeResource(context.getResources(), R.drawable.latest_bg);
        }
    }


}
