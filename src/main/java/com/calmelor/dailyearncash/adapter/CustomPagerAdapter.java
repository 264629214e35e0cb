/*
 * Builds the pages of a step-by-step tutorial pager. Each page shows a description, a short
 * caption, an image and a button. The isFyber flag picks one of two page sequences: six pages when
 * true, seven when false. Each page's texts and image are chosen by its position. The button text
 * decides what a click does: a page whose button reads the "next" string advances the pager
 * through the hosting AppNextInstallActivity, and any other text hides the tutorial and records in
 * Remember that it was completed.
 */
package com.calmelor.dailyearncash.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmelor.dailyearncash.R;
import com.calmelor.dailyearncash.activity.AppNextInstallActivity;
import com.tumblr.remember.Remember;

public class CustomPagerAdapter extends PagerAdapter {
    /**
     * Chooses the page sequence for this adapter's whole life. It is only set in the constructor,
     * so switching sequences means creating a new adapter.
     */
    private boolean isFyber;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public CustomPagerAdapter(Context context, boolean isFyber) {
        mContext = context;
        this.isFyber = isFyber;
        // The inflater is fetched once here and reused for every page that instantiateItem builds.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // With isFyber true the pager asks for positions 0–5, and page 5 is the one whose button
        // reads "done". With it false, positions 0–6 are used, and page 6 ends the tutorial.
        return isFyber ? 6 : 7;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares by identity against the object returned by instantiateItem. The cast needs that
        // view to be a LinearLayout, so the root of row_pager must stay one, or this and
        // destroyItem throw ClassCastException.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so the container's layout params apply, but the view is
        // not added yet. The explicit addView further down does that.
        View itemView = mLayoutInflater.inflate(R.layout.row_pager, container, false);
        final TextView tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
        TextView tvShortDesc = (TextView) itemView.findViewById(R.id.tvShortDec);
        final TextView tvNext = (TextView) itemView.findViewById(R.id.tvNext);
        ImageView ivImage = (ImageView) itemView.findViewById(R.id.ivImage);

        // The position checks are separate ifs, not a switch. Each position from 0 to 6 sets all
        // four widgets, so no page in the counted range keeps the layout's default text or image.
        if (position == 0) {
            if (isFyber) {
                tvDesc.setText(mContext.getString(R.string.click_download_open_fybe));
                tvShortDesc.setText(mContext.getString(R.string.open_playstore));
                tvNext.setText(mContext.getString(R.string.next));
                ivImage.setImageResource(R.drawable.img_fybe);
            } else {

                tvDesc.setText(mContext.getString(R.string.click_download_open));
                tvShortDesc.setText(mContext.getString(R.string.open_playstore));
                tvNext.setText(mContext.getString(R.string.next));
                ivImage.setImageResource(R.drawable.img);
            }

        }
        if (position == 1) {
            tvDesc.setText(mContext.getString(R.string.click_install));
            tvShortDesc.setText(mContext.getString(R.string.install_app));
            tvNext.setText(mContext.getString(R.string.next));
            ivImage.setImageResource(R.drawable.img2);
        }
        if (position == 2) {
            tvDesc.setText(mContext.getString(R.string.click_open));
            tvShortDesc.setText(mContext.getString(R.string.open_app));
            tvNext.setText(mContext.getString(R.string.next));
            ivImage.setImageResource(R.drawable.img4);
        }
        if (position == 3) {
            if (isFyber) {
                tvDesc.setText(mContext.getString(R.string.click_start));
                tvShortDesc.setText(mContext.getString(R.string.click_blue_button));
                tvNext.setText(mContext.getString(R.string.next));
                ivImage.setImageResource(R.drawable.img12);
            } else {
                tvDesc.setText(mContext.getString(R.string.click_open_offerwall));
                tvShortDesc.setText(mContext.getString(R.string.click_blue_button));
                tvNext.setText(mContext.getString(R.string.next));
                ivImage.setImageResource(R.drawable.img9);
            }

        }
        if (position == 4) {
            if (isFyber) {
                tvDesc.setText(mContext.getString(R.string.click_plus));
                tvShortDesc.setText(mContext.getString(R.string.install_reward_playstore));
                tvNext.setText(mContext.getString(R.string.next));
                ivImage.setImageResource(R.drawable.img13);
            } else {
                tvDesc.setText(mContext.getString(R.string.click_install_appnext));
                tvShortDesc.setText(mContext.getString(R.string.install_reward_playstore));
                tvNext.setText(mContext.getString(R.string.next));
                ivImage.setImageResource(R.drawable.img10);

            }

        }
        if (position == 5) {

            // In Fyber mode this is the last page, so its button reads "done". In the other mode
            // page 5 still reads "next" and page 6 follows.
            if (isFyber){
                tvDesc.setText(mContext.getString(R.string.complete_offers_fyber));
                tvShortDesc.setText(mContext.getString(R.string.install_reward));
                tvNext.setText(mContext.getString(R.string.done));
                ivImage.setImageResource(R.drawable.img14);

            }else {
                tvDesc.setText(mContext.getString(R.string.click_install));
                tvShortDesc.setText(mContext.getString(R.string.install_reward));
                tvNext.setText(mContext.getString(R.string.next));
                ivImage.setImageResource(R.drawable.img7);
            }
        }
        // Only reached when isFyber is false, because getCount stops the Fyber sequence at six
        // pages.
        if (position == 6) {
            tvDesc.setText(mContext.getString(R.string.click_open_appnext));
            tvShortDesc.setText(mContext.getString(R.string.open_app_rewarded));
            tvNext.setText(mContext.getString(R.string.done));
            ivImage.setImageResource(R.drawable.img11);
        }
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action depends on the button's displayed text, compared ignoring case, not
                // on the position. Giving any page a button string other than "next" makes it
                // close the tutorial. Both branches cast the context, so this adapter must be
                // built with an AppNextInstallActivity.
                if (tvNext.getText().toString().equalsIgnoreCase(mContext.getString(R.string.next))) {
                    ((AppNextInstallActivity) mContext).nextPage();

                } else {
                    ((AppNextInstallActivity) mContext).hideTutorial();
                    // Stores true under the tutorial preference key once the tutorial has been
                    // hidden.
                    Remember.putBoolean(mContext.getString(R.string.tutorial_shared_pref), true);
                }
            }
        });

        // PagerAdapter expects instantiateItem to attach the page itself. The returned view is
        // also the key object that isViewFromObject and destroyItem later receive.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the same view that instantiateItem added. The LinearLayout cast carries the
        // same layout requirement as isViewFromObject.
        container.removeView((LinearLayout) object);
    }
}
