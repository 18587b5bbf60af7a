/*
 * Lists the user's bid groups for one auction so the user can choose a group for a bid.
 * prepareList rebuilds mGroupList from the bids in the user's registration for the lot's auction.
 * It groups the bids by group id, sorts the groups and notifies the GroupsAdapter that shares the
 * same list. Row clicks reach the host activity's Callbacks: the first row means no group, the
 * second asks for a new group with a generated name, and later rows select an existing group.
 * TabletCallbacks is optional and is only told about detach.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.adapter.GroupsAdapter;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.GroupNameHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GroupSelectFragment extends PlaceBidV2FragmentDefaultImpl {

    private static final String AUCTION_LOT_ENTRY_KEY = "auctionLotSummaryEntry";

    /**
     * The same list instance is given to GroupsAdapter, so it is changed in place and never
     * reassigned.
     */
    protected List<GroupEntry> mGroupList = new ArrayList<GroupEntry>();
    /**
     * prepareList maps each bid that has a group id to the GroupEntry built for it.
     */
    protected HashMap<BidEntry, GroupEntry> mGroupMap = new HashMap<BidEntry, GroupEntry>();
    protected GroupsAdapter mGroupsAdapter;
    protected ListView mGroupsListView;
    protected GroupSelectFragment.Callbacks mCallbacks;
    protected GroupSelectFragment.TabletCallbacks mTabletCallbacks;
    protected AuctionLotSummaryEntry mAuctionLotSummaryEntry;

    /**
     * Callbacks for interaction with parent activity
     */
    public interface Callbacks {
        public void onGroupSelected(Group group);

        public void onNewGroupButtonClick(String groupName);
    }

    /**
     * Add a new callbacks interface to the interface implemented in the parent
     * Activity.
     */
    public interface TabletCallbacks {
        void onCancel(Fragment fragment);

        void onDismiss(Fragment fragment);
    }

    public static GroupSelectFragment newInstance(AuctionLotSummaryEntry auctionLotSummaryEntry) {
        GroupSelectFragment selectGroupFragment = new GroupSelectFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(AUCTION_LOT_ENTRY_KEY, auctionLotSummaryEntry);

        selectGroupFragment.setArguments(arguments);

        return selectGroupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstance) {
        View v = layoutInflater.inflate(R.layout.fragment_groupselect, container, false);

        // The adapter must exist before prepareList runs, since prepareList calls
        // notifyDataSetChanged on it.
        mGroupsAdapter = new GroupsAdapter(getActivity(), mGroupList);
        // Read before prepareList, which needs the lot's auction id.
        mAuctionLotSummaryEntry = getArguments().getParcelable(AUCTION_LOT_ENTRY_KEY);

        getActivity().setTitle(getString(R.string.fragment_groupselect_selectgroup));

        prepareList();
        initViews(v);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Callbacks is mandatory, and a host without it fails here.
            mCallbacks = (GroupSelectFragment.Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName() +
                    " must implement GroupSelectFragment.Callbacks interface");
        }

        // TabletCallbacks is optional and stays null for hosts that do not implement it.
        if (activity instanceof TabletCallbacks) {
            mTabletCallbacks = (GroupSelectFragment.TabletCallbacks) activity;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mTabletCallbacks != null) {
            // Tells a tablet host that this fragment is going away whenever it detaches.
            mTabletCallbacks.onDismiss(this);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    public void refreshGroupList() {
        prepareList();
    }

    @Override
    public void initViews(View v) {
        mSelectButton = (Button) v.findViewById(R.id.view_placebid_chosengroup_button);
        mSelectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The select button does not pick anything; it behaves like the back key.
                getActivity().onBackPressed();
            }
        });

        mArtistTextView = (TextView) v.findViewById(R.id.lblArtist);
        mLotNumberTextView = (TextView) v.findViewById(R.id.lblLotNumber);
        mLotTitleTextView = (TextView) v.findViewById(R.id.lblLotTitle);
        mEstimateTextView = (TextView) v.findViewById(R.id.lblEstimate);
        mCurrentBidTextView = (TextView) v.findViewById(R.id.lblCurrentBid);
        mThumbnailImageView = (ImageView) v.findViewById(R.id.imgLotThumbnail);
        mBidLayout = (LinearLayout) v.findViewById(R.id.bidLayout);
        setHeader(getArguments().getParcelable(AUCTION_LOT_ENTRY_KEY));

        mGroupsListView = (ListView) v.findViewById(R.id.view_groupselect_listview);
        mGroupsListView.setAdapter(mGroupsAdapter);
        mGroupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows 0 and 1 are fixed entries. Later positions are shifted by the adapter's
                // offset: with an offset of 2, position 2 selects mGroupList index 0.
                if (position == 0) {
                    mCallbacks.onGroupSelected(null);
                } else if (position == 1) {
                    mCallbacks.onNewGroupButtonClick(prepareNewGroupName());
                } else {
                    int index = position - mGroupsAdapter.getPositionOffset();
                    Group group = mGroupList.get(index);

                    mCallbacks.onGroupSelected(group);
                }
            }
        });

        setCurrentBid();
    }

    @Override
    public void refreshBidList() {
        // do nothing
    }

    private void prepareList() {
        mGroupList.clear();

        // Expects a registration for this auction; getBids is called on the result without a null
        // check.
        RegistrationEntry registrationEntry =
                BaseApplication.getAppInstance().getUserController().
                        getAuctionRegistration(mAuctionLotSummaryEntry.getAuction().getId());

        List<GroupEntry> list = new ArrayList<GroupEntry>();

        for (BidEntry bidEntry : registrationEntry.getBids()) {
            // TextUtils.isEmpty already treats null as empty, so bids without a group id are
            // skipped.
            if (TextUtils.isEmpty(bidEntry.getGroupId()) || bidEntry.getGroupId() == null) {
                continue;
            }

            // A fresh entry named by the bid's group id is built for every bid. It is kept in the
            // list only when no group with that name exists yet.
            GroupEntry newGroup = new GroupEntry(bidEntry.getGroupId(), "1", 1);
            mGroupMap.put(bidEntry, newGroup);

            GroupEntry existingGroup = getGroup(newGroup, list);

            if (existingGroup == null) {
                newGroup.getLots().add(bidEntry);
                // The confirmed state is rechecked after each added bid, so it reflects every bid
                // gathered so far.
                newGroup.checkAndSetIfConfirmed();
                list.add(newGroup);
            } else {
                existingGroup.getLots().add(bidEntry);
                existingGroup.checkAndSetIfConfirmed();
            }
        }

        // The new list is built and sorted aside, then copied into the shared list in one step
        // before the adapter is notified.
        Collections.sort(list, new GroupEntry.GroupEntryComparator());
        mGroupList.clear();
        mGroupList.addAll(list);
        mGroupsAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search by name; returns the first match, or null when there is none.
     */
    private GroupEntry getGroup(GroupEntry entry, List<GroupEntry> list) {
        GroupEntry result = null;

        for (GroupEntry e : list) {
            if (e.getName().equals(entry.getName())) {
                result = e;
                break;
            }
        }

        return result;
    }

    private String prepareNewGroupName() {
        GroupNameHelper nameHelper = new GroupNameHelper();
        // The generated name depends on the groups the adapter currently holds.
        nameHelper.setGroupEntries(mGroupsAdapter.getGroupEntryList());
        return nameHelper.getName();
    }
}
