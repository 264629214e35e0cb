/*
 * Fills list rows for HistoryModel entries. Each row shows the entry's name, amount and date, plus
 * an icon chosen from the name. Rows are recycled through a ViewHolder kept in the view's tag.
 * getItem returns the model itself, and the item id is the position.
 */
package com.calmelor.dailyearncash.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmelor.dailyearncash.R;
import com.calmelor.dailyearncash.model.HistoryModel;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inLayoutInflater;
    private ArrayList<HistoryModel> arrayList;
    private List<ApplicationInfo> packages;


    public HistoryListAdapter(Context context, ArrayList<HistoryModel> currecyList) {
        this.context = context;
        arrayList = currecyList;

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated only when the list has no recycled view to offer. The inflater is
        // fetched lazily, on the first such inflation.
        if (convertView == null) {
            inLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inLayoutInflater.inflate(R.layout.row_history_list, viewGroup,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.tvAd = (TextView) convertView.findViewById(R.id.tvAdName);
            viewHolder.tvAdDate = (TextView) convertView.findViewById(R.id.tvAdDate);
            viewHolder.tvAdPoints = (TextView) convertView.findViewById(R.id.tvAdpoints);
            viewHolder.ivAdIcon = (ImageView) convertView.findViewById(R.id.ivAdIcon);

            // The holder is kept in the tag so that recycled rows reuse the looked-up widgets
            // instead of calling findViewById again.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Matches the name ignoring case, so "TAPJOY" also gets the Tapjoy icon, and any name that
        // is neither provider gets the generic rewards icon. Every branch sets an icon, so a
        // recycled row never keeps the previous entry's icon. getName must not return null here.
        if (arrayList.get(position).getName().equalsIgnoreCase("Tapjoy")) {
            viewHolder.ivAdIcon.setImageResource(R.drawable.ic_tapjoy);
        } else if (arrayList.get(position).getName().equalsIgnoreCase("Fyber")) {
            viewHolder.ivAdIcon.setImageResource(R.drawable.ic_fyber);
        } else {
            viewHolder.ivAdIcon.setImageResource(R.drawable.icon_rewards);
        }

        // All three texts are overwritten on every bind for the same recycling reason.
        viewHolder.tvAd.setText(arrayList.get(position).getName());
        viewHolder.tvAdPoints.setText(arrayList.get(position).getAmount());
        viewHolder.tvAdDate.setText(arrayList.get(position).getDate());
        return convertView;
    }

    static class ViewHolder {
        TextView tvAd;
        TextView tvAdPoints;
        TextView tvAdDate;
        ImageView ivAdIcon;
    }

}
