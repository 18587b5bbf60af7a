/*
 * Holds three Android resource ids for an empty-results display: a message text, an explanation
 * text and an indicator image. The constructor sets all three, and each setter replaces a single
 * id.
 */
package com.fentazo.auctions.ui.widget;

public class EmptyResultsInfo {
    
    private int mMessageTextResId;
    private int mExplanationTextResId;
    private int mIndicatorImageResId;
    
    public EmptyResultsInfo(
            int messageTextResId,
            int explanationTextResId,
            int indicatorImageResId) {
        mMessageTextResId = messageTextResId;
        mExplanationTextResId = explanationTextResId;
        mIndicatorImageResId = indicatorImageResId;
    }

    public int getMessageTextResId() {
        return mMessageTextResId;
    }

    /**
     * Stores the id as given, with no check that it refers to an existing resource.
     */
    public void setMessageText(int messageTextResId) {
        this.mMessageTextResId = messageTextResId;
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

    public void setIndicatorImage(int indicatorImageResId) {
        this.mIndicatorImageResId = indicatorImageResId;
    }
}
