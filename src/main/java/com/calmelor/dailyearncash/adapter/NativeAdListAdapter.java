/*
 * Drives the home screen's fixed list of earning options. Each position in the Integer list has a
 * set meaning and supplies that row's coin figure. The rows are: 0 the letter-word Fyber offer, 1
 * the letter-word install offer, 2 daily attendance, 3 Minimob, and 4 the referral bonus. Taps
 * call back into the HomeFragment passed to the constructor. For position 1, both the text and the
 * tap action depend on the appWallInstalled preference read through Remember.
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
import com.calmelor.dailyearncash.fragment.HomeFragment;
import com.tumblr.remember.Remember;

import java.util.ArrayList;
import java.util.List;

public class NativeAdListAdapter extends BaseAdapter {
    private HomeFragment homeFragment;
    private Context context;
    private LayoutInflater inLayoutInflater;
    /**
     * One coin count per row. Its index, not its content, decides which option the row shows.
     */
    private ArrayList<Integer> currecyList;
    private List<ApplicationInfo> packages;

    public NativeAdListAdapter(Context context, HomeFragment homeFragment, ArrayList<Integer> currecyList) {
        this.context = context;
        this.homeFragment = homeFragment;
        this.currecyList = currecyList;

    }

    @Override
    public int getCount() {
        return currecyList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the coin count stored there.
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
            convertView = inLayoutInflater.inflate(R.layout.row_offer_list, viewGroup,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.tvAd = (TextView) convertView.findViewById(R.id.tvAdName);
            viewHolder.tvAdPoints = (TextView) convertView.findViewById(R.id.tvAdpoints);
            viewHolder.tvAdDesc = (TextView) convertView.findViewById(R.id.tvAdDesc);
            viewHolder.ivAdIcon = (ImageView) convertView.findViewById(R.id.ivAdIcon);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        if (position == 100) {
            viewHolder.tvAd.setText(context.getString(R.string.tapjoy));
            viewHolder.ivAdIcon.setImageResource(R.drawable.ic_tapjoy);
            viewHolder.tvAdPoints.setText("" +String.valueOf(currecyList.get(position)));
            viewHolder.tvAdDesc.setText(context.getString(R.string.complete_offers));
        } else if (position == 0) {
            viewHolder.tvAd.setText(context.getString(R.string.letter_word));
            viewHolder.ivAdIcon.setImageResource(R.drawable.iconword);
            viewHolder.tvAdDesc.setText(context.getString(R.string.earn_coins_letters));
            viewHolder.tvAdPoints.setText(String.valueOf(currecyList.get(position))+ " "+context.getString(R.string.coins_earned));
            // Visibility is set explicitly because a recycled view may come from row 2 or 3, which
            // hide the points text.
            viewHolder.tvAdPoints.setVisibility(View.VISIBLE);
        } else if (position == 1) {

            viewHolder.tvAd.setText(context.getString(R.string.letter_word));
            viewHolder.ivAdIcon.setImageResource(R.drawable.iconword);
            viewHolder.tvAdDesc.setText(context.getString(R.string.letter_word_install));
            // The preference value "0" shows an "Earn N coins" prompt. Any other value, including
            // the empty default when the key was never stored, shows N as already earned.
            if (Remember.getString(context.getString(R.string.appWallInstalled_shared_pref), "").equalsIgnoreCase("0")) {
                viewHolder.tvAdPoints.setText("Earn " + String.valueOf(currecyList.get(position)) + " " + context.getString(R.string.coins));

            } else {
                viewHolder.tvAdPoints.setText(String.valueOf(currecyList.get(position)) + " " + context.getString(R.string.coins_earned));
            }

            viewHolder.tvAdPoints.setVisibility(View.VISIBLE);
        } else if (position == 2) {

            viewHolder.tvAd.setText(context.getString(R.string.daily_attendance));
            viewHolder.ivAdIcon.setImageResource(R.drawable.ic_attendance);
            viewHolder.tvAdPoints.setText("" + String.valueOf(currecyList.get(position)));
            viewHolder.tvAdDesc.setText(context.getString(R.string.check_and_earn));
            // Attendance and Minimob rows still set the points text but hide it, so only their
            // title and description are visible.
            viewHolder.tvAdPoints.setVisibility(View.GONE);
        } else if (position == 3) {

            viewHolder.tvAd.setText(context.getString(R.string.minimob));
            viewHolder.ivAdIcon.setImageResource(R.drawable.ic_minimob);
            viewHolder.tvAdPoints.setText("" + String.valueOf(currecyList.get(position)));
            viewHolder.tvAdDesc.setText(context.getString(R.string.install_open));
            viewHolder.tvAdPoints.setVisibility(View.GONE);
        } else if (position == 4) {
            viewHolder.tvAd.setText(context.getString(R.string.referral_bonus_text));
            viewHolder.ivAdIcon.setImageResource(R.drawable.ic_refer);
            // The referral count is always shown as already earned, and the row is made visible
            // again after a possibly hidden recycled row.
            viewHolder.tvAdPoints.setText(String.valueOf(currecyList.get(position)) + " " + context.getString(R.string.coins_earned));
            viewHolder.tvAdDesc.setText(context.getString(R.string.referral_text));
            viewHolder.tvAdPoints.setVisibility(View.VISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position != 100) {
                    if (position == 0) {
                        // Row 0 shares the letter-word title with row 1, but its tap opens the
                        // Fyber offer wall.
                        homeFragment.openFyber();
                    }
                    else if (position == 1) {
                        // Repeats the same preference test used for the text, so a row prompting
                        // "Earn" opens AppNext and a row showing earned coins triggers a data
                        // fetch instead.
                        if (Remember.getString(context.getString(R.string.appWallInstalled_shared_pref), "").equalsIgnoreCase("0")) {
                            homeFragment.openAppNext();
                        } else {
                            // Called with true for the installed letter-word row, while the
                            // attendance row below passes false.
                            homeFragment.callFetchData(true);
                        }
                    }
                    else if (position == 2){
                        // daily attendance
                        homeFragment.callFetchData(false);
                    }else if (position == 3){
                        // Both this and the referral branch simply hand control to the fragment,
                        // with no state read in the adapter.
                        homeFragment.openMiniMob();
                    }else if(position ==4){
                        homeFragment.openInvites();
                    }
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
