/*
 * Fills list rows for PayoutHistoryModel entries. Each row shows the payout type, redeemed points
 * and date, with an icon marking whether processing has finished. Rows reuse a ViewHolder stored
 * in the view's tag. getItem returns the model, and the item id is the position.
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
import com.calmelor.dailyearncash.model.PayoutHistoryModel;

import java.util.ArrayList;
import java.util.List;

public class PayoutHistoryListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inLayoutInflater;
    private ArrayList<PayoutHistoryModel> arrayList;
    private List<ApplicationInfo> packages;


    public PayoutHistoryListAdapter(Context context, ArrayList<PayoutHistoryModel> currecyList) {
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
        // A row is inflated and its widgets looked up only when no recycled view is supplied.
        // Otherwise the saved holder is reused.
        if (convertView == null) {
            inLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inLayoutInflater.inflate(R.layout.row_payout_history_list, viewGroup,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.tvAd = (TextView) convertView.findViewById(R.id.tvAdName);
            viewHolder.tvAdDate = (TextView) convertView.findViewById(R.id.tvAdDate);
            viewHolder.tvAdPoints = (TextView) convertView.findViewById(R.id.tvAdpoints);
            viewHolder.ivAdIcon = (ImageView) convertView.findViewById(R.id.ivAdIcon);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

      // Only the exact value "1" (case is irrelevant for a digit) counts as complete. Any other
      // value, including "0" or an empty string, shows the pending icon. getProcess_complete must
      // not return null.
      if (arrayList.get(position).getProcess_complete().equalsIgnoreCase("1")){

            viewHolder.ivAdIcon.setImageResource(R.drawable.ic_complete);
        }else{
          viewHolder.ivAdIcon.setImageResource(R.drawable.ic_pending);
      }

        // Type, points and date are rewritten on every bind so that a recycled row shows none of
        // the previous entry's values.
        viewHolder.tvAd.setText(arrayList.get(position).getType());
        viewHolder.tvAdPoints.setText(arrayList.get(position).getRedeem_points());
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
