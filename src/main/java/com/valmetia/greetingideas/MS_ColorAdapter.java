/*
 * Binds a list of colour ints to swatch cards in a RecyclerView and shows a check on the card
 * whose colour equals the saved theme colour. Tapping a card stores that colour and its index
 * through MS_ThemeColors.setNewThemeColor and shows its check; other cards keep whatever check
 * they had until they are bound again.
 */
package com.valmetia.greetingideas;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MS_ColorAdapter extends RecyclerView.Adapter<MS_ColorAdapter.MyViewHolder> {

    List<Integer> color_list = new ArrayList<>();
    Context context;

    public MS_ColorAdapter(Context context, List<Integer> color_list) {
        this.context = context;
        this.color_list = color_list;
    }

    @Override
    public int getItemCount() {
        return color_list.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The swatch is tinted with a colour filter, so one card layout serves every colour.
        holder.img_color.setColorFilter(color_list.get(position));
        if (MS_ThemeColors.getThemeColor(context) == color_list.get(position)) {
            holder.img_check.setVisibility(View.VISIBLE);
        } else {
            holder.img_check.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Uses the position captured when the card was bound, together with that
                // position's colour.
                MS_ThemeColors.setNewThemeColor(context, color_list.get(position), position);
                holder.img_check.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms_card_color, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_color, img_check;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_color = itemView.findViewById(R.id.img_color);
            img_check = itemView.findViewById(R.id.img_check);
        }
    }
}
