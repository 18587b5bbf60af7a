/*
 * Holds one set of search filter choices (view mode, sort order, auction id, categories, price and
 * vintage bounds, lot flags, location, bids and currency) and moves it between Android components
 * as a Parcelable. The Parcel constructor reads the fields in the same order and with the same
 * types that writeToParcel writes them, so any field added, removed or moved must change in both
 * places together. reset() returns most filters to their defaults but leaves the auction id, the
 * timed-auction flag and the currency as they were. The getters and setters store and return
 * values without validation.
 */
package com.fentazo.auctions.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.svc.node.CategorySummaryEntry;

import java.util.ArrayList;

public class SearchFilterParameters implements Parcelable {

    /**
     * The default constructor leaves mViewMode at 0, which is VIEW_MODE_LIST.
     */
    public static final int VIEW_MODE_LIST = 0;
    public static final int VIEW_MODE_GRID = 1;

    /**
     * Sort codes are stored in mSortBy; setSortBy accepts any int, and reset picks
     * SORT_BY_LOT_NUM.
     */
    public static final int SORT_BY_LOT_NUM = 0;
    public static final int SORT_BY_ARTIST = 1;
    public static final int SORT_BY_ESTIMATE_LOW = 2;
    public static final int SORT_BY_ESTIMATE_HIGH = 3;
    public static final int SORT_BY_TIME_LEFT = 4;
    // Specific Sorts
    public static final int SORT_BY_VINTAGE_ASC = 5;
    public static final int SORT_BY_VINTAGE_DESC = 6;

    private int mViewMode;
    private int mSortBy;
    private String mAuctionID;
    private boolean mIsTimedAuction;
    /**
     * A null value means no category selection. reset sets it to null, but the Parcel constructor
     * assigns a new list before reading, so an instance rebuilt from a Parcel never has null
     * categories.
     */
    private ArrayList<CategorySummaryEntry> mCategories;
    /**
     * The default constructor and reset both leave the price bounds at 0.
     */
    private int mMinPrice;
    private int mMaxPrice;
    /**
     * The vintage bounds are kept as strings, not numbers; reset clears them to null.
     */
    private String mMinVintageYear;
    private String mMaxVintageYear;
    private String mBottleType;
    /**
     * This is the only flag that reset sets to true. A new instance from the default constructor
     * has it false, so a fresh instance and a reset one differ here.
     */
    private boolean mIsIncludeMixedLots;
    private boolean mIsSingleBottleLots;
    private boolean mIsCardboardOnlyLots;
    private boolean mIsNewLotsOnly;
    private String mLotLocation;
    private boolean mIsWinesWithNoVintage;
    private String mCurrentBids;
    private String mCurrency;

    /**
     * Android uses this factory to rebuild instances; createFromParcel passes the work to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<SearchFilterParameters> CREATOR = new Parcelable.Creator<SearchFilterParameters>() {
        public SearchFilterParameters createFromParcel(Parcel in) {
            return new SearchFilterParameters(in);
        }

        public SearchFilterParameters[] newArray(int size) {
            return new SearchFilterParameters[size];
        }
    };

    public SearchFilterParameters() {
    }

    /**
     * Each boolean is read back from one byte, and any non-zero byte counts as true. The category
     * list is read with CategorySummaryEntry's class loader so its entries can be recreated.
     */
    @SuppressWarnings("unchecked")
    public SearchFilterParameters(Parcel in) {
        super();
        mViewMode = in.readInt();
        mSortBy = in.readInt();
        mAuctionID = in.readString();
        mIsTimedAuction = in.readByte() != 0;
        mCategories = new ArrayList<CategorySummaryEntry>();
        in.readList(mCategories, CategorySummaryEntry.class.getClassLoader());
        mMinPrice = in.readInt();
        mMaxPrice = in.readInt();
        mMinVintageYear = in.readString();
        mMaxVintageYear = in.readString();
        mBottleType = in.readString();
        mLotLocation = in.readString();
        mCurrentBids = in.readString();
        mIsCardboardOnlyLots = in.readByte() != 0;
        mIsNewLotsOnly = in.readByte() != 0;
        mIsIncludeMixedLots = in.readByte() != 0;
        mIsSingleBottleLots = in.readByte() != 0;
        mIsWinesWithNoVintage = in.readByte() != 0;
        mCurrency = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. The write order below is what the Parcel constructor depends on.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mViewMode);
        dest.writeInt(mSortBy);
        dest.writeString(mAuctionID);
        dest.writeByte((byte) (mIsTimedAuction ? 1 : 0));

        // The entries are copied into a new list before writing. A null selection is written as a
        // null list, which the reader still reads into the new list it creates.
        if (mCategories != null) {
            ArrayList<CategorySummaryEntry> list = new ArrayList<CategorySummaryEntry>();
            for (CategorySummaryEntry entry : mCategories) {
                list.add(entry);
            }
            dest.writeList(list);
        } else {
            dest.writeList(null);
        }
        dest.writeInt(mMinPrice);
        dest.writeInt(mMaxPrice);
        dest.writeString(mMinVintageYear);
        dest.writeString(mMaxVintageYear);

        dest.writeString(mBottleType);
        dest.writeString(mLotLocation);
        dest.writeString(mCurrentBids);
        dest.writeByte((byte) (mIsCardboardOnlyLots ? 1 : 0));
        dest.writeByte((byte) (mIsNewLotsOnly ? 1 : 0));
        dest.writeByte((byte) (mIsIncludeMixedLots ? 1 : 0));
        dest.writeByte((byte) (mIsSingleBottleLots ? 1 : 0));
        dest.writeByte((byte) (mIsWinesWithNoVintage ? 1 : 0));
        dest.writeString(mCurrency);

    }

    public void setAuctionID(String auctionID) {
        this.mAuctionID = auctionID;
    }

    public String getAuctionID() {
        return this.mAuctionID;
    }

    public void setViewMode(int mode) {
        mViewMode = mode;
    }

    public int getViewMode() {
        return mViewMode;
    }

    /**
     * Any mode other than 0 or 1, for example setViewMode(2), makes both isViewModeList and
     * isViewModeGrid return false.
     */
    public boolean isViewModeList() {
        return VIEW_MODE_LIST == mViewMode;
    }

    public boolean isViewModeGrid() {
        return VIEW_MODE_GRID == mViewMode;
    }

    public void setSortBy(int sortBy) {
        this.mSortBy = sortBy;
    }

    public int getSortBy() {
        return this.mSortBy;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setCategories(ArrayList<CategorySummaryEntry> selections) {
        mCategories = selections;
    }

    public ArrayList<CategorySummaryEntry> getCategories() {
        return mCategories;
    }

    public String getMaxVintageYear() {
        return mMaxVintageYear;
    }

    public void setMaxVintageYear(String maxVintageYear) {
        mMaxVintageYear = maxVintageYear;
    }

    public String getMinVintageYear() {
        return mMinVintageYear;
    }

    public void setMinVintageYear(String minVintageYear) {
        mMinVintageYear = minVintageYear;
    }

    public int getMinPrice() {
        return mMinPrice;
    }

    public void setMinPrice(int minPrice) {
        mMinPrice = minPrice;
    }

    public int getMaxPrice() {
        return mMaxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        mMaxPrice = maxPrice;
    }

    public String getBottleType() {
        return mBottleType;
    }

    public void setBottleType(String bottleType) {
        mBottleType = bottleType;
    }

    public boolean isIncludeMixedLots() {
        return this.mIsIncludeMixedLots;
    }

    public void setIncludeMixedLots(boolean includeMixedLots) {
        this.mIsIncludeMixedLots = includeMixedLots;
    }

    public boolean isSingleBottleLots() {
        return this.mIsSingleBottleLots;
    }

    public void setSingleBottleLots(boolean singleBottleLots) {
        this.mIsSingleBottleLots = singleBottleLots;
    }

    public boolean isCardboardOnlyLots() {
        return this.mIsCardboardOnlyLots;
    }

    public void setCardboardOnlyLots(boolean checkboxCardboardLots) {
        this.mIsCardboardOnlyLots = checkboxCardboardLots;
    }

    public boolean isNewLotsOnly() {
        return this.mIsNewLotsOnly;
    }

    public void setNewLotsOnly(boolean checkboxNewLots) {
        this.mIsNewLotsOnly = checkboxNewLots;
    }

    public String getLotLocation() {
        return this.mLotLocation;
    }

    public void setLotLocation(String lotLocation) {
        this.mLotLocation = lotLocation;
    }

    public String getCurrentBids() {
        return this.mCurrentBids;
    }

    public void setCurrentBids(String currentBids) {
        this.mCurrentBids = currentBids;
    }

    public void setCurrency(String currency) {
        this.mCurrency = currency;
    }

    public String getCurrency() {
        return this.mCurrency;
    }

    public boolean isWinesWithNoVintage() {
        return mIsWinesWithNoVintage;
    }

    public void setWinesWithNoVintage(boolean winesWithNoVintage) {
        this.mIsWinesWithNoVintage = winesWithNoVintage;
    }

    public void setIsTimedAuction(boolean isTimedAuction) {
        mIsTimedAuction = isTimedAuction;
    }

    public boolean isTimedAuction() {
        return mIsTimedAuction;
    }

    /**
     * mAuctionID, mIsTimedAuction and mCurrency are not touched, so a reset keeps the current
     * auction context.
     */
    public void reset() {
        mViewMode = VIEW_MODE_LIST;
        mSortBy = SORT_BY_LOT_NUM;
        mCategories = null;
        mBottleType = null;
        mMaxVintageYear = null;
        mMinVintageYear = null;
        mMaxPrice = 0;
        mMinPrice = 0;
        mIsCardboardOnlyLots = false;
        // Mixed lots are included by default, unlike the other lot flags, which reset to false.
        mIsIncludeMixedLots = true;
        mIsNewLotsOnly = false;
        mIsSingleBottleLots = false;
        mIsWinesWithNoVintage = false;
        mLotLocation = null;
        mCurrentBids = null;
    }
}
