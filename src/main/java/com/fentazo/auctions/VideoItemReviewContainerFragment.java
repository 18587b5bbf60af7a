/*
 * Hosts two child fragments on one screen: a VideoFragment in the video container and a
 * LotItemReviewFragment in the item-review container, both built from the VideoMetaData and
 * AuctionLotDetailEntry passed in arguments. onCreateView reads the arguments, finds both
 * FrameLayouts and calls replaceFragments, so the view must exist before showVideo, hideVideo or
 * updateAuctionLotDetailEntry run. showVideo swaps or removes the video child and toggles its
 * container; updateAuctionLotDetailEntry rebuilds both children from the stored fields.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.VideoMetaData;
import com.fentazo.auctions.util.BaseFragment;

public class VideoItemReviewContainerFragment extends BaseFragment {

    private static final String TAG = VideoItemReviewContainerFragment.class.getName();

    private static final String ARG_VIDEO_META_DATA = TAG + ".videoMetaData";

    private static final String ARG_AUCTION_LOT = TAG + ".auctionLot";

    private FrameLayout mVideoContainer;

    private FrameLayout mItemReviewContainer;

    private VideoMetaData mVideoMetaData;

    private AuctionLotDetailEntry mAuctionLot;

    public static VideoItemReviewContainerFragment newInstance(VideoMetaData videoMetaData, AuctionLotDetailEntry auctionLot) {
        VideoItemReviewContainerFragment fragment = new VideoItemReviewContainerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIDEO_META_DATA, videoMetaData);
        args.putParcelable(ARG_AUCTION_LOT, auctionLot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.fragment_video_item_review_container, viewGroup, false);
        Bundle args = getArguments();
        // The fields are reloaded from the arguments each time the view is created, so values set
        // later through showVideo or updateAuctionLotDetailEntry give way to the original ones
        // when the view is recreated.
        mVideoMetaData = args.getParcelable(ARG_VIDEO_META_DATA);
        mAuctionLot = args.getParcelable(ARG_AUCTION_LOT);
        mVideoContainer = (FrameLayout) v.findViewById(R.id.containerVideo);
        mItemReviewContainer = (FrameLayout) v.findViewById(R.id.containerItemReview);
        replaceFragments();
        return v;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    public void hideVideo() {
        // Clearing the stored metadata here also means a later replaceFragments call adds no video
        // child.
        showVideo(null, false);
    }

    public void showVideo(VideoMetaData videoMetaData) {
        showVideo(videoMetaData, true);
    }

    public void showVideo(VideoMetaData videoMetaData, boolean show) {
        mVideoMetaData = videoMetaData;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // With show true but null metadata the container becomes visible while the transaction
        // stays empty.
        mVideoContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            // The class-name tag is the same one both replace calls use.
            Fragment fragmentToRemove = getChildFragmentManager().findFragmentByTag(VideoFragment.class.getName());
            if (fragmentToRemove != null) {
                ft.remove(fragmentToRemove);
            }
        } else if (mVideoMetaData != null) {
            ft.replace(R.id.containerVideo, VideoFragment.newInstance(mVideoMetaData), VideoFragment.class.getName());
        }
        ft.commit();
    }

    public LotItemReviewFragment getLotItemReviewFragment() {
        // Returns null until a review child has been attached to that container.
        return (LotItemReviewFragment) getChildFragmentManager().findFragmentById(R.id.containerItemReview);
    }

    public boolean isVideoVisible() {
        // The null check lets this be called before onCreateView has run.
        return mVideoContainer != null && mVideoContainer.getVisibility() == View.VISIBLE;
    }

    public void updateAuctionLotDetailEntry(AuctionLotDetailEntry auctionLotDetailEntry) {
        mAuctionLot = auctionLotDetailEntry;
        replaceFragments();
    }

    public void replaceFragments() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The video child is skipped when no metadata is stored, but the review child below is
        // replaced on every call with whatever lot is stored.
        if (mVideoMetaData != null) {
            ft.replace(R.id.containerVideo, VideoFragment.newInstance(mVideoMetaData), VideoFragment.class.getName());
            ft.commit();
        }
        ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.containerItemReview, LotItemReviewFragment.createInstance(mAuctionLot));
        ft.commit();
    }

}
