/*
 * Shows the screen for an auction the user lost. It inflates the lost-auction layout, hides the
 * action label inside the flash-auction block, and fills the next-auction block with a fixed title
 * while making its start time visible. The return-home button goes back to HomeActivity. No
 * analytics screen name is supplied.
 */
package com.fentazo.auctions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.util.BaseFragment;

public class AuctionRoomUserLostFragment extends BaseFragment {

	public static final String TAG = AuctionRoomUserLostFragment.class.getSimpleName();
	
	@Override
	protected String getAnalyticsScreenName() {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_auction_lost, container, false);

		View   containerFlashAuction         = root.findViewById(R.id.containerFlashAuction);
		View   containerNextFlashAuction     = root.findViewById(R.id.containerNextFlashAuction);
		// The lookup is scoped to containerFlashAuction, so only that block's lblAction is hidden,
		// even if the same id appears in other blocks of the layout.
		View   lblAction                     = containerFlashAuction.findViewById(R.id.lblAction);
		
		// The title and start-time labels are searched inside containerNextFlashAuction, not the
		// whole root, so they refer to that block's copies of those ids.
		TextView lblTitle                    = (TextView)     containerNextFlashAuction.findViewById(R.id.lblTitle);
		TextView lblStartingTime             = (TextView)     containerNextFlashAuction.findViewById(R.id.lblStartingTime);
		View     btnReturnHome               = root.findViewById(R.id.btnReturnHome);
		
		lblAction.setVisibility(View.GONE);
		lblTitle.setText("Schrader Cabernet Sauvignon 2008");
		lblStartingTime.setVisibility(View.VISIBLE);
		
		btnReturnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), HomeActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity in the task is brought
				// forward and the activities above it, including this screen's host, are finished,
				// instead of stacking a new HomeActivity on top.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);       
				startActivity(i);
			}
		});
		
		return root;
	}

}
