/*
 * Lists MinimobModel offers, showing each offer's icon, title and coin reward. Icons load through
 * the image loader and options held by the CalmeLor application object. Tapping a row launches the
 * offer's app if it is already installed. Otherwise it fills the user id and payout into the
 * offer's objective URL and hands that URL to the hosting MiniMobActivity.
 */
package com.calmelor.dailyearncash.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmelor.dailyearncash.R;
import com.calmelor.dailyearncash.CalmeLor;
import com.calmelor.dailyearncash.activity.MiniMobActivity;
import com.calmelor.dailyearncash.model.MinimobModel;
import com.tumblr.remember.Remember;

import java.util.ArrayList;

public class MinimobListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inLayoutInflater;
    private ArrayList<MinimobModel> arrayList;


    public MinimobListAdapter(Context context, ArrayList<MinimobModel> currecyList) {
        this.context = context;
        arrayList = currecyList;

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer, not the MinimobModel. Callers needing the
        // model must index the list themselves.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            inLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inLayoutInflater.inflate(R.layout.row_minmob_list, viewGroup,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.tvAd = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvAdPoints = (TextView) convertView.findViewById(R.id.tvPoints);
            viewHolder.ivAdIcon = (ImageView) convertView.findViewById(R.id.ivAdIcon);

            convertView.setTag(viewHolder);

        } else {
            // Recycled rows reuse the holder saved in the tag. The icon, title, points and click
            // listener are all rebound below for the new position.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ((CalmeLor)context.getApplicationContext()).getImageLoader().displayImage(arrayList.get(position).getAppIconLink(), viewHolder.ivAdIcon,((CalmeLor)context.getApplicationContext()).getDisplayImageOptions());

        viewHolder.tvAd.setText(arrayList.get(position).getAppTitle());
        // The payout string is parsed as a float, multiplied by 500 and truncated toward zero. For
        // example, "0.25" gives "Earn 125 coins" and "0.003" gives 1.5, shown as 1. A non-numeric
        // payout makes Float.valueOf throw NumberFormatException.
        viewHolder.tvAdPoints.setText("Earn "+((int) (Float.valueOf(arrayList.get(position).getPayout())*500F)) + " coins");

        // The listener is replaced on every bind so that a recycled row acts on its current
        // position rather than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager pm = context.getPackageManager();
                // A non-null launch intent for the offer's appId means the package is installed,
                // so the app is opened instead of the offer.
                Intent appStartIntent = pm.getLaunchIntentForPackage(arrayList.get(position).getAppId());
                if (appStartIntent != null) {
                    Toast.makeText(context, context.getString(R.string.app_already_installed), Toast.LENGTH_SHORT).show();
                    context.startActivity(appStartIntent);
                } else {
                   String urlToLoad= arrayList.get(position).getObjectiveUrl();
                    // String.replace swaps every occurrence of "{click_id}" for the stored user
                    // id. If no id has been saved, the placeholder becomes an empty string.
                    urlToLoad=urlToLoad.replace("{click_id}",Remember.getString(context.getString(R.string.userId_shared_pref),""));
                    // "{revenue}" receives the raw payout string, not the coin figure shown in the
                    // row. The URL is then passed to loadUrl, which needs the context to be a
                    // MiniMobActivity.
                    urlToLoad=urlToLoad.replace("{revenue}",arrayList.get(position).getPayout());
                    ((MiniMobActivity) context).loadUrl(urlToLoad);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tvAd;
        TextView tvAdDesc;
        TextView tvAdPoints;
        ImageView ivAdIcon;
    }

}
