/*
 * Lists auction summaries together with the shipping option the user chose for each one. getView
 * fills the title and a lot-count-and-date line from the AuctionSummaryEntry. It then looks up the
 * user's registration for that auction through the application's UserController and maps the
 * registration's shipping method code to a display label. Auctions without a registration show an
 * empty option.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;

import java.util.Arrays;
import java.util.List;

public class ShippingPreferencesAdapter extends BaseAuctionSummaryAdapter {

    private Context mContext;
    static class ViewHolder {
        TextView title;
        TextView date;
        TextView shippingOption;
    }

    public ShippingPreferencesAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_item_shipping_preference, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.lblTitle);
            holder.date = (TextView) convertView.findViewById(R.id.lblEventDate);
            holder.shippingOption = (TextView) convertView.findViewById(R.id.lblShippingOption);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AuctionSummaryEntry auctionSummaryEntry = (AuctionSummaryEntry) getItem(position);

        holder.title.setText(auctionSummaryEntry.getTitle());

        String startTimeString = DateUtils.convertDateToFullString(auctionSummaryEntry.getStartTime());
        holder.date.setText(String.format(mContext.getString(R.string.classic_auction_info_lot_count_and_date), auctionSummaryEntry.getLotCount(),
                startTimeString));

        // The registration is read for each row from the application's UserController; a null
        // result means there is no registration for this auction id.
        UserController userController = BaseApplication.getAppInstance().getUserController();
        RegistrationEntry registrationEntry = userController.getAuctionRegistration(auctionSummaryEntry.getId());

        if (registrationEntry != null) {
            String shippingMethod = registrationEntry.getShippingMethod();
            holder.shippingOption.setText(getTextBasedOnShippingMethod(shippingMethod));
        } else {
            holder.shippingOption.setText("");
        }

        return convertView;
    }

    /**
     * Maps a shipping method code to its label by walking shipping_options_fields_array. counter
     * is increased before the comparison, so a match at field index i returns label i+1, and label
     * 0 is returned when nothing matches, including a null code. For example, a code equal to the
     * field at index 1 returns shippingMethods[2].
     */
    private String getTextBasedOnShippingMethod(String shippingMethod) {

        String[] shippingMethods = mContext.getResources().getStringArray(R.array.shipping_options_array);
        List<String> shippingMethodFields = Arrays.asList(mContext.getResources().getStringArray(R.array.shipping_options_fields_array));
        int counter = 0;
        for (String shippingMethodField : shippingMethodFields) {
            counter++;
            if (shippingMethodField.equals(shippingMethod)) {
                return shippingMethods[counter];
            }
        }
        return shippingMethods[0];
    }

}
