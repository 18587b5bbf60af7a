/*
 * Shows the screen for an auction the user won. It inflates the won-auction layout and hides the
 * action label inside the flash-auction block. It wires the wire, cheque and credit labels to one
 * listener that returns to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP. No analytics screen name is
 * supplied.
 */
package com.fentazo.auctions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.util.BaseFragment;

public class AuctionRoomUserWonFragment extends BaseFragment {

	public static final String TAG = AuctionRoomUserWonFragment.class.getSimpleName();
	
	@Override
	protected String getAnalyticsScreenName() {
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_auction_won, container, false);
		
		View   containerFlashAuction   = root.findViewById(R.id.containerFlashAuction);
		
		View   lblAction               = containerFlashAuction.findViewById(R.id.lblAction);
		
		lblAction.setVisibility(View.GONE);

		// One listener is shared by all three payment labels, so choosing any of them has the same
		// effect: it clears back to HomeActivity. No payment choice is recorded.
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), HomeActivity.class);
				// CLEAR_TOP finishes the activities above an existing HomeActivity instead of
				// pushing a new one onto the task.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);     
				startActivity(i);
			}
		};
		
		root.findViewById(R.id.lblWire).setOnClickListener(clickListener);
		
		root.findViewById(R.id.lblCheque).setOnClickListener(clickListener);
		
		root.findViewById(R.id.lblCredit).setOnClickListener(clickListener);
		
		return root;
	}

}
