package com.fentazo.auctions.ui.widget;

public class EmptyResultsInfo {
    
    private int mActionTextResId;
    private int mExplanationTextResId;
    private int mIndicatorImageResId;
    
    public EmptyResultsInfo(
            int messageTextResId,
            int explanationTextResId,
            int indicatorImageResId) {
        mActionTextResId = messageTextResId;
        mExplanationTextResId = explanationTextResId;
        mIndicatorImageResId = indicatorImageResId;
    }

    public int getMessageTextResId() {
        return mActionTextResId;
    }

    public void setMessageText(int actionTextResId) {
        this.mActionTextResId = actionTextResId;
    }

    public int getExplanationTextResId() {
        return mExplanationTextResId;
    }

    public void setExplanationText(int explanationTextResId) {
        this.mExplanationTextResId = explanationTextResId;
    }

    public int getIndicatorImageResId() {
        return mIndicatorImageResId;
    }

    public void setIndicatorImage(int actionImageResId) {
        this.mIndicatorImageResId = actionImageResId;
    }
}
