/*
 * Shows a fixed menu of 23 payout options and turns a tap on one into a redemption request.
 * getView inflates or reuses a row, caches its three views in a ViewHolder and fills them from
 * string and drawable resources chosen by row position. The click listener set on that row maps
 * the same position to a point cost and a type string, compares the cost with the hosting
 * activity's totalPoints and then either shows a dialog or starts RequestPaymentActivity for a
 * result. The display ladder, the click ladder and getCount all rely on the same position
 * numbering, so a change to one needs the same change in the others.
 */
package com.calmelor.dailyearncash.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmelor.dailyearncash.R;
import com.calmelor.dailyearncash.activity.BaseActivity;
import com.calmelor.dailyearncash.activity.RequestPaymentActivity;
import com.calmelor.dailyearncash.utils.Utils;

/**
 * Serves as the ListView adapter for the payout screen; rows have no backing data list, and each
 * row's content and cost come only from its position.
 */
public class PayoutListAdapter extends BaseAdapter {

    /**
     * The context is used for resources, for the inflater service and, on click, as a
     * BaseActivity, so it must be an instance of that activity.
     */
    private Context context;
    /**
     * Kept as a field but reassigned each time a new row is inflated; no other method reads it.
     */
    private LayoutInflater inLayoutInflater;

    /**
     * Holds the row's three views so a recycled row can be refilled without calling findViewById
     * again; it is stored in the row through setTag.
     */
    static class ViewHolder {
        TextView tvName, tvCredits;
        ImageView imageView;
    }

    public PayoutListAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        // Fixed at 23 to match positions 0 through 22 handled in getView and onClick; a position
        // outside that range would get no text, icon or cost.
        return 23;
    }

    @Override
    public Object getItem(int position) {
        // No item objects exist, so the position itself is returned as the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id because the list never changes order or size.
        return position;
    }


    /**
     * Inflating with the parent and false applies the parent's layout params without attaching the
     * row, which is what an adapter must return.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final ViewHolder viewHolder;
        // A null convertView means the list has no row to recycle, so a new one is inflated and
        // its views are looked up once; otherwise the holder saved in the tag is reused.
        if (convertView == null) {

            inLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inLayoutInflater.inflate(R.layout.row_request_payment, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            viewHolder.tvCredits = convertView.findViewById(R.id.tvCredits);
            viewHolder.imageView = convertView.findViewById(R.id.imageView);
            convertView.setTag(viewHolder);

        } else {

            // Any recycled row came from this adapter, so its tag is always a ViewHolder set in
            // the branch above.
            viewHolder = (ViewHolder) convertView.getTag();
        }

            // Every branch sets all three views because a recycled row still shows the previous
            // row's name, credits and icon until they are overwritten. Positions 0 to 6 use the
            // PayPal icon, 7 to 20 the Amazon icon and 21 and 22 the Google Play icon.
            if (position == 0) {
                viewHolder.tvName.setText(context.getString(R.string.one_paypal));
                viewHolder.tvCredits.setText(context.getString(R.string.one_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_paypal);
            } else if (position == 1) {
                viewHolder.tvName.setText(context.getString(R.string.two_paypal));
                viewHolder.tvCredits.setText(context.getString(R.string.two_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_paypal);
            } else if (position == 2) {
                viewHolder.tvName.setText(context.getString(R.string.three_paypal));
                viewHolder.tvCredits.setText(context.getString(R.string.three_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_paypal);
            } else if (position == 3) {
                viewHolder.tvName.setText(context.getString(R.string.five_paypal));
                viewHolder.tvCredits.setText(context.getString(R.string.five_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_paypal);
            } else if (position == 4) {
                viewHolder.tvName.setText(context.getString(R.string.ten_paypal));
                viewHolder.tvCredits.setText(context.getString(R.string.ten_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_paypal);
            } else if (position == 5) {
                viewHolder.tvName.setText(context.getString(R.string.twenty_paypal));
                viewHolder.tvCredits.setText(context.getString(R.string.twenty_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_paypal);
            } else if (position == 6) {
                viewHolder.tvName.setText(context.getString(R.string.fifty_paypal));
                viewHolder.tvCredits.setText(context.getString(R.string.fifty_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_paypal);
            } else if (position == 7) {
                // Positions 7 to 13 reuse the same credit labels as the PayPal rows but pair them
                // with the amazon_fr name strings.
                viewHolder.tvName.setText(context.getString(R.string.one_amazon_fr));
                viewHolder.tvCredits.setText(context.getString(R.string.one_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_amazon);
            } else if (position == 8) {
                viewHolder.tvName.setText(context.getString(R.string.two_amazon_fr));
                viewHolder.tvCredits.setText(context.getString(R.string.two_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_amazon);
            } else if (position == 9) {
                viewHolder.tvName.setText(context.getString(R.string.three_amazon_fr));
                viewHolder.tvCredits.setText(context.getString(R.string.three_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_amazon);
            } else if (position == 10) {
                viewHolder.tvName.setText(context.getString(R.string.five_amazon_fr));
                viewHolder.tvCredits.setText(context.getString(R.string.five_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_amazon);
            } else if (position == 11) {
                viewHolder.tvName.setText(context.getString(R.string.ten_amazon_fr));
                viewHolder.tvCredits.setText(context.getString(R.string.ten_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_amazon);
            } else if (position == 12) {
                viewHolder.tvName.setText(context.getString(R.string.twenty_amazon_fr));
                viewHolder.tvCredits.setText(context.getString(R.string.twenty_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_amazon);
            } else if (position == 13) {
                viewHolder.tvName.setText(context.getString(R.string.thirty_amazon_fr));
                viewHolder.tvCredits.setText(context.getString(R.string.thirty_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_amazon);
            } else if (position == 14) {
                // Positions 14 to 20 repeat the credit ladder of rows 7 to 13 with the plain
                // amazon name strings.
                viewHolder.tvName.setText(context.getString(R.string.one_amazon));
                viewHolder.tvCredits.setText(context.getString(R.string.one_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_amazon);
            } else if (position == 15) {
                viewHolder.tvName.setText(context.getString(R.string.two_amazon));
                viewHolder.tvCredits.setText(context.getString(R.string.two_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_amazon);
            } else if (position == 16) {
                viewHolder.tvName.setText(context.getString(R.string.three_amazon));
                viewHolder.tvCredits.setText(context.getString(R.string.three_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_amazon);
            } else if (position == 17) {
                viewHolder.tvName.setText(context.getString(R.string.five_amazon));
                viewHolder.tvCredits.setText(context.getString(R.string.five_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_amazon);
            } else if (position == 18) {
                viewHolder.tvName.setText(context.getString(R.string.ten_amazon));
                viewHolder.tvCredits.setText(context.getString(R.string.ten_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_amazon);
            } else if (position == 19) {
                viewHolder.tvName.setText(context.getString(R.string.twenty_amazon));
                viewHolder.tvCredits.setText(context.getString(R.string.twenty_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_amazon);
            } else if (position == 20) {
                viewHolder.tvName.setText(context.getString(R.string.thirty_amazon));
                viewHolder.tvCredits.setText(context.getString(R.string.thirty_credit));
                viewHolder.imageView.setImageResource(R.drawable.ic_amazon);
            } else if (position == 21) {
                // The two Google Play rows use their own credit strings and do not share the
                // labels from the ladders above.
                viewHolder.tvName.setText(context.getString(R.string.google_play_ten_us));
                viewHolder.tvCredits.setText(context.getString(R.string.ten_credit_google_play_us));
                viewHolder.imageView.setImageResource(R.drawable.ic_google_play_new);
            } else if (position == 22) {
                viewHolder.tvName.setText(context.getString(R.string.google_play_fifty_eu));
                viewHolder.tvCredits.setText(context.getString(R.string.fifty_credit_google_play_eu));
                viewHolder.imageView.setImageResource(R.drawable.ic_google_play_new);
            }

        // A new listener is attached on every getView call, so a recycled row's old listener,
        // which captured another position, is replaced by one bound to the current position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    // Starts at zero with an empty type; for positions 0 to 22 both are always
                    // replaced in the ladder below.
                    int requestPoints = 0;
                    String type = "";

                    // The point costs follow the same position order as the display ladder. PayPal
                    // rows 0 to 6 cost 1000, 2000, 3000, 5000, 10000, 20000 and 50000. Both Amazon
                    // groups cost 1000 up to 30000 in place of 50000. The two Google Play rows
                    // cost 11000 and 17000.
                    if (position == 0) {
                        requestPoints = 1000;
                        type = context.getString(R.string.type_paypal);
                    } else if (position == 1) {
                        requestPoints = 2000;
                        type = context.getString(R.string.type_paypal);
                    } else if (position == 2) {
                        requestPoints = 3000;
                        type = context.getString(R.string.type_paypal);
                    } else if (position == 3) {
                        requestPoints = 5000;
                        type = context.getString(R.string.type_paypal);
                    } else if (position == 4) {
                        requestPoints = 10000;
                        type = context.getString(R.string.type_paypal);
                    } else if (position == 5) {
                        requestPoints = 20000;
                        type = context.getString(R.string.type_paypal);
                    } else if (position == 6) {
                        requestPoints = 50000;
                        type = context.getString(R.string.type_paypal);
                    } else if (position == 7) {
                        requestPoints = 1000;
                        type = context.getString(R.string.type_amazon_fr);
                    } else if (position == 8) {
                        requestPoints = 2000;
                        type = context.getString(R.string.type_amazon_fr);
                    } else if (position == 9) {
                        requestPoints = 3000;
                        type = context.getString(R.string.type_amazon_fr);
                    } else if (position == 10) {
                        requestPoints = 5000;
                        type = context.getString(R.string.type_amazon_fr);
                    } else if (position == 11) {
                        requestPoints = 10000;
                        type = context.getString(R.string.type_amazon_fr);
                    } else if (position == 12) {
                        requestPoints = 20000;
                        type = context.getString(R.string.type_amazon_fr);
                    } else if (position == 13) {
                        requestPoints = 30000;
                        type = context.getString(R.string.type_amazon_fr);
                    } else if (position == 14) {
                        requestPoints = 1000;
                        type = context.getString(R.string.type_amazon_us);
                    } else if (position == 15) {
                        requestPoints = 2000;
                        type = context.getString(R.string.type_amazon_us);
                    } else if (position == 16) {
                        requestPoints = 3000;
                        type = context.getString(R.string.type_amazon_us);
                    } else if (position == 17) {
                        requestPoints = 5000;
                        type = context.getString(R.string.type_amazon_us);
                    } else if (position == 18) {
                        requestPoints = 10000;
                        type = context.getString(R.string.type_amazon_us);
                    } else if (position == 19) {
                        requestPoints = 20000;
                        type = context.getString(R.string.type_amazon_us);
                    } else if (position == 20) {
                        requestPoints = 30000;
                        type = context.getString(R.string.type_amazon_us);
                    } else if (position == 21) {
                        // Unlike the other rows, these costs do not follow the 1000-step ladder.
                        requestPoints = 11000;
                        type = context.getString(R.string.type_google_play_us);
                    } else if (position == 22) {
                        requestPoints = 17000;
                        type = context.getString(R.string.type_google_play_eu);
                    }

                    // The balance is read from the hosting BaseActivity's public totalPoints at
                    // the moment of the tap. A cost equal to the balance is accepted. With
                    // totalPoints 2500, tapping position 2 (3000) shows the dialog, while tapping
                    // position 1 (2000) proceeds.
                    if (requestPoints > ((BaseActivity) context).totalPoints) {

                        Utils.displayDialog(context, context.getString(R.string.redeem_greater));
                    } else {
                        // The cost and the type string are passed as the "redeemPoints" and "type"
                        // extras. The activity is started from the host activity with request code
                        // ACTIVITY_FOR_PAYMENT, so the result returns to that activity's
                        // onActivityResult and not to this adapter.
                        Intent intent = new Intent(context, RequestPaymentActivity.class);
                        intent.putExtra("redeemPoints", requestPoints);
                        intent.putExtra("type", type);
                        ((BaseActivity) context).startActivityForResult(intent, BaseActivity.ACTIVITY_FOR_PAYMENT);
                    }

            }
        });

        // The same row is returned whether it was newly inflated or recycled, now refilled and
        // bound to this position.
        return convertView;
    }

}
