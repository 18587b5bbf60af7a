/*
 * Builds a fixed preview of a single flash-auction lot, with a hard-coded title, estimate and
 * description, one image in a ViewPager, and most detail sections hidden. The action button opens
 * a dialog that lists three accounts. Picking one starts AuctionRoomActivity with that account's
 * user and password as extras. No arguments or saved state are read, so the whole screen comes
 * from the layout and the constants set in onCreateView.
 */
package com.fentazo.auctions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.ui.AuctionRoomActivity;
import com.fentazo.auctions.util.BaseFragment;

public class FlashAuctionItemReviewFragment extends BaseFragment {

    public static final String TAG = FlashAuctionItemReviewFragment.class.getSimpleName();

    @Override
    protected String getAnalyticsScreenName() {
        return "FlashAuctionItemReview"; 
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_item_review, container, false);
                    
        Button btn = (Button) root.findViewById(R.id.btnAction);
        // The action button is optional in this layout; without it the screen shows only the
        // static details.
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setText("Join the Flash Auction");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pick a test account and open the auction room with it
                    String[] list = new String[] {"dummy1", "dummy2", "dummy3"};
                    new AlertDialog.Builder(getActivity())
                        .setTitle("Choose Test Account")
                        .setItems(list, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index of the tapped row, 0-2, follows the order of the list;
                                // any other index leaves both values null, and the activity still
                                // starts.
                                String user = null, pass = null;
                                if (which == 0) {
                                    user = "dummy1@chat.example";
                                    pass = "PASSWORD_PLACEHOLDER_1";
                                }
                                else if (which == 1) {
                                    user = "dummy2@chat.example";
                                    pass = "PASSWORD_PLACEHOLDER_2";
                                }
                                else if (which == 2) {
                                    user = "dummy3@chat.example";
                                    pass = "PASSWORD_PLACEHOLDER_3";
                                }
                                Intent intent = new Intent(getActivity(), AuctionRoomActivity.class);
                                // The credentials travel to AuctionRoomActivity under the short
                                // extra keys u and p.
                                intent.putExtra("u", user);
                                intent.putExtra("p", pass);
                                startActivity(intent);
                            }
                        })
                        .show();
                }
            });
        }

        ((TextView) root.findViewById(R.id.lblTitle)).setText("6 Bottles of Dominus 1983");
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewPager);
        // A one-page adapter. instantiateItem returns the ImageView itself as the page key, so
        // isViewFromObject can compare by identity and destroyItem removes that same view.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageResource(R.drawable.wine);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        ((TextView) root.findViewById(R.id.lblValue)).setText("$2000 - $3000");

        View lblDescriptionHeader = root.findViewById(R.id.lblDescriptionHeader);
        TextView lblDescription = (TextView) root.findViewById(R.id.lblDescription);
        // Read More is null-checked because the layout may lack it; the other views here are used
        // without a check.
        View lblReadMore = root.findViewById(R.id.lblReadMore);
        lblDescriptionHeader.setVisibility(View.VISIBLE);
        lblDescription.setText("6 Bottles of Dominus in excellent condition");
        lblDescription.setVisibility(View.VISIBLE);
        if (lblReadMore != null)
            lblReadMore.setVisibility(View.VISIBLE);

        TextView lblTitleArtist = (TextView) root.findViewById(R.id.lblTitleArtist);
        // The artist, provenance, size, exhibited, literature and condition sections are all set
        // to GONE, so they take no space in the layout.
        lblTitleArtist.setVisibility(View.GONE);
        View containerArtist = root.findViewById(R.id.containerArtist);
        containerArtist.setVisibility(View.GONE);
        
        View lblProvenanceHeader = root.findViewById(R.id.lblProvenanceHeader);
        TextView lblProvenance = (TextView) root.findViewById(R.id.lblProvenance);
        lblProvenanceHeader.setVisibility(View.GONE);
        lblProvenance.setVisibility(View.GONE);

        View lblSizeHeader = root.findViewById(R.id.lblSizeHeader);
        TextView lblSize = (TextView) root.findViewById(R.id.lblSize);
        lblSizeHeader.setVisibility(View.GONE);
        lblSize.setVisibility(View.GONE);
        
        View lblExhibitedHeader= root.findViewById(R.id.lblExhibitedHeader);
        TextView lblExhibited = (TextView) root.findViewById(R.id.lblExhibited);
        lblExhibitedHeader.setVisibility(View.GONE);
        lblExhibited.setVisibility(View.GONE);
                
        View lblLiteratureHeader= root.findViewById(R.id.lblLiteratureHeader);
        TextView lblLiterature = (TextView) root.findViewById(R.id.lblLiterature);
        lblLiteratureHeader.setVisibility(View.GONE);
        lblLiterature.setVisibility(View.GONE);
        
        View lblConditionHeader = root.findViewById(R.id.lblConditionHeader);
        TextView lblCondition = (TextView) root.findViewById(R.id.lblCondition);
        lblConditionHeader.setVisibility(View.GONE);
        lblCondition.setVisibility(View.GONE);
        
        return root;
    }

    /**
     * Adds nothing beyond the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
