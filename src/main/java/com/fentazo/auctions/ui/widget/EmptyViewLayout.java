/*
 * Renders a placeholder for screens with nothing to show: an icon, a message line, an explanation
 * line, an optional action button and a background image, inflated from one layout into this
 * vertical, centred LinearLayout. The static Helper methods fill every slot for one named
 * situation, make the view visible and record an EmptyViewType, so callers usually pick a Helper
 * method rather than calling the setters one by one. Clicks reach the caller's listener only
 * through the action button. A tenant rule from TenantBuildRules makes both the constructor and
 * the Helper methods use a blank background, grey text and grey icon variants.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.ProcessedAppImageCache;
import com.fentazo.auctions.util.TenantBuildRules;

import java.io.File;

public class EmptyViewLayout extends LinearLayout implements View.OnClickListener {

    private TextView mMessageText;
    private TextView mExplanationText;
    private ImageView mIndicatorImage;
    private Button mActionBtn;
    private ImageView mBackgroundImage;
    /**
     * Caller's listener, stored here rather than registered on the layout itself.
     */
    private OnClickListener mClickListener;
    /**
     * Last state recorded by a Helper display method or setEmptyViewType; a fresh view reports
     * Unknown even before any error is shown.
     */
    private EmptyViewType mEmptyViewType = EmptyViewType.Unknown;

    public EmptyViewLayout(Context context) {
        this(context, null);
    }

    public EmptyViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // inflate attaches the layout's children to this view, so the findViewById lookups below
        // search them; each id must exist in view_empty_layout for the setters to work.
        this.inflate(context, R.layout.view_empty_layout, this);

        mMessageText = (TextView) findViewById(R.id.lblAction);
        mExplanationText = (TextView) findViewById(R.id.lblExplanation);
        mIndicatorImage = (ImageView) findViewById(R.id.imgIndicator);
        mActionBtn = (Button) findViewById(R.id.btnAction);
        mBackgroundImage = (ImageView) findViewById(R.id.imgBackground);

        // With the blank-background rule on, the background image is removed from layout and both
        // text lines turn grey; the Helper methods follow the same rule by picking the grey icons.
        if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
            mBackgroundImage.setVisibility(GONE);
            mMessageText.setTextColor(getContext().getResources().getColor(R.color.grey_88));
            mExplanationText.setTextColor(getContext().getResources().getColor(R.color.grey_88));
        }

        // Called with true on every construction, so the background comes either from the
        // solid-colour resource or from the cached processed image; it runs even when the image
        // was hidden above.
        setBackgroundImageBlur(true);
    }

    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            mClickListener.onClick(this);
        }
    }

    /**
     * Overrides View's handling without calling super: the button is wired to onClick and shown
     * only for a non-null listener. Example: passing null clears the listener and hides the
     * button.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        mClickListener = onClickListener;

        mActionBtn.setOnClickListener(this);
        setActionable(onClickListener != null);
    }

    /**
     * Toggles between VISIBLE and GONE, so a hidden button takes no space in the centred column.
     * Helper methods other than displayNoCategories leave this as it was, so button visibility
     * carries over from earlier calls.
     */
    public void setActionable(boolean actionable) {
        if (actionable) {
            mActionBtn.setVisibility(View.VISIBLE);
        }
        else {
            mActionBtn.setVisibility(View.GONE);
        }
    }

    public void setIconResource(int resourceId) {
        mIndicatorImage.setImageResource(resourceId);
    }

    public void setIconBitmap(Bitmap bitmap){
        mIndicatorImage.setImageBitmap(bitmap);
    }


    /**
     * Resolves the id now and fills the top message line through setActionText; an unknown id
     * makes getString throw Resources.NotFoundException.
     */
    public void setMessageText(int actionTextResourceId) {
        String actionText = getResources().getString(actionTextResourceId);
        setActionText(actionText);
    }


    public void setActionText(String actionText) {
        mMessageText.setText(actionText);
    }


    public void setExplanationText(int explanationResourceId) {
        String explanationText = getResources().getString(explanationResourceId);
        setExplanationText(explanationText);
    }


    public void setExplanationText(String explanation) {
        mExplanationText.setText(explanation);
    }


    /**
     * Clears only the two text lines; the icon, button label, visibility and recorded type stay as
     * they were.
     */
    public void resetView() {
        mExplanationText.setText("");
        mMessageText.setText("");
    }

    /**
     * Copies three resource ids from EmptyResultsInfo; the message and explanation ids go through
     * getString, so both must be valid string ids.
     */
    public void setInfo(EmptyResultsInfo emptyResultsInfo) {
        setIconResource(emptyResultsInfo.getIndicatorImageResId());
        setMessageText(emptyResultsInfo.getMessageTextResId());
        setExplanationText(emptyResultsInfo.getExplanationTextResId());
    }

    /**
     * Sets the label only; whether the button shows is decided by setActionable and
     * setOnClickListener.
     */
    public void setButtonText(int text){
        String actionText = getResources().getString(text);
        mActionBtn.setText(actionText);
    }

    public void setEmptyViewType(EmptyViewType emptyViewType) {
        mEmptyViewType = emptyViewType;
    }

    public EmptyViewType getEmptyViewType() {
        return mEmptyViewType;
    }

    /**
     * When the boolean resource solid_empty_background_color is true it wins over blur and shows
     * empty_background; when blur is false without it, the plain background drawable is used;
     * otherwise the file from ProcessedAppImageCache, queried with 2, is loaded through the shared
     * image loader. Example: blur true and the resource false takes the cache branch, and if that
     * file is null the image view keeps what the layout gave it.
     */
    private void setBackgroundImageBlur(boolean blur) {
        boolean solidEmptyBackground = getResources().getBoolean(R.bool.solid_empty_background_color);

        if (!blur || solidEmptyBackground) {
            if (solidEmptyBackground) {
                mBackgroundImage.setImageResource(R.drawable.empty_background);
            }
            else {
                mBackgroundImage.setImageResource(R.drawable.background);
            }
        }
        else {
            File blurredImageFile = ProcessedAppImageCache.getProcessedImageFile(getContext(), 2);
            if (blurredImageFile != null) {
                ImageLoaderWrapper.getImageLoader().displayImage(blurredImageFile, mBackgroundImage, true);
            }
        }
    }

    /**
     * Each Helper display method records exactly one of these values, and Unknown doubles as the
     * initial value.
     */
    public enum EmptyViewType {
        Connectivity,
        Unknown,
        EmptySearch,
        ZeroLot,
        ZeroWonLots,
        ZeroLostLots,
        ZeroAuctions,
        NoPlacedBids,
        ZeroFavArtists,
        NoPastAuctions,
        NoPastBids,
        NoCalendarEvents,
        NoCategories
    }

    /**
     * Presets, one per EmptyViewType. Each display method sets the icon, message and explanation,
     * usually the button label, then makes the view visible and records its type; the icon
     * switches to a grey drawable when the blank-background rule is on. Exceptions:
     * displayEmptySearchResults sets no button label, displayZeroAuctions uses one logo regardless
     * of the rule, and displayNoCategories also hides the button.
     */
    public static class Helper {

        /**
         * Changes visibility only; texts, icon and the recorded type remain, so getEmptyViewType
         * still returns the last shown state.
         */
        public static void hide(EmptyViewLayout emptyViewLayout) {
            emptyViewLayout.setVisibility(View.GONE);
        }

        /**
         * Sets the button label but not its visibility, so the button appears only if a listener
         * was set earlier.
         */
        public static void displayConnectivityError(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_connection_grey);
            }
            else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_connection);
            }

            emptyViewLayout.setMessageText(R.string.empty_error_connection);
            emptyViewLayout.setExplanationText(R.string.empty_error_connection_issue);
            emptyViewLayout.setButtonText(R.string.empty_error_connection_button);

            emptyViewLayout.setVisibility(View.VISIBLE);
            emptyViewLayout.setEmptyViewType(EmptyViewType.Connectivity);
        }

        public static void displayUnknownError(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_oops_grey);
            }
            else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_oops);
            }

            emptyViewLayout.setMessageText(R.string.empty_error_unknown);
            emptyViewLayout.setExplanationText(R.string.empty_error_unknown_more);
            emptyViewLayout.setButtonText(R.string.empty_error_unknown_button);

            emptyViewLayout.setVisibility(View.VISIBLE);
            emptyViewLayout.setEmptyViewType(EmptyViewType.Unknown);
        }

        public static void displayEmptySearchResults(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_search_grey);
            }
            else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_search);
            }

            // No setButtonText here, so a visible button keeps the label of whatever state was
            // shown before.
            emptyViewLayout.setMessageText(R.string.empty_zero_search_results);
            emptyViewLayout.setExplanationText(R.string.empty_zero_search_results_more);

            emptyViewLayout.setVisibility(View.VISIBLE);
            emptyViewLayout.setEmptyViewType(EmptyViewType.EmptySearch);
        }

        /**
         * ZeroLot, ZeroWonLots, ZeroLostLots and NoCategories share the gears icon and differ only
         * in strings and the recorded type.
         */
        public static void displayZeroLotItems(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_gears_grey);
            }
            else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_gears);
            }

            emptyViewLayout.setMessageText(R.string.empty_zero_lots);
            emptyViewLayout.setExplanationText(R.string.empty_zero_lots_more);
            emptyViewLayout.setButtonText(R.string.empty_zero_lots_button);

            emptyViewLayout.setVisibility(View.VISIBLE);
            emptyViewLayout.setEmptyViewType(EmptyViewType.ZeroLot);
        }

        public static void displayZeroWonLotItems(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_gears_grey);
            }
            else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_gears);
            }

            emptyViewLayout.setMessageText(R.string.empty_zero_won_lots);
            emptyViewLayout.setExplanationText(R.string.empty_zero_won_lots_more);
            emptyViewLayout.setButtonText(R.string.empty_zero_won_lots_button);

            emptyViewLayout.setVisibility(View.VISIBLE);
            emptyViewLayout.setEmptyViewType(EmptyViewType.ZeroWonLots);
        }

        public static void displayZeroLostLotItems(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_gears_grey);
            }
            else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_gears);
            }

            emptyViewLayout.setMessageText(R.string.empty_zero_lost_lots);
            emptyViewLayout.setExplanationText(R.string.empty_zero_lost_lots_more);
            emptyViewLayout.setButtonText(R.string.empty_zero_lost_lots_button);

            emptyViewLayout.setVisibility(View.VISIBLE);
            emptyViewLayout.setEmptyViewType(EmptyViewType.ZeroLostLots);
        }

        public static void displayZeroAuctions(EmptyViewLayout emptyViewLayout) {
            // Uses logo_empty whether or not the blank-background rule is on.
            emptyViewLayout.setIconResource(R.drawable.logo_empty);

            emptyViewLayout.setMessageText(R.string.empty_zero_auctions);
            emptyViewLayout.setExplanationText(R.string.empty_zero_auctions_more);
            emptyViewLayout.setButtonText(R.string.empty_zero_auctions_button);

            emptyViewLayout.setVisibility(View.VISIBLE);
            emptyViewLayout.setEmptyViewType(EmptyViewType.ZeroAuctions);
        }

        public static void displayNoPlacedBids(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_bids_grey);
            }
            else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_bids);
            }

            emptyViewLayout.setMessageText(R.string.empty_no_placed_bids);
            emptyViewLayout.setExplanationText(R.string.empty_no_placed_bids_more);
            emptyViewLayout.setButtonText(R.string.empty_no_placed_bids_button);

            emptyViewLayout.setVisibility(View.VISIBLE);
            emptyViewLayout.setEmptyViewType(EmptyViewType.NoPlacedBids);
        }

        public static void displayZeroFavArtists(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_artist_grey);
            }
            else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_artist);
            }

            emptyViewLayout.setMessageText(R.string.empty_zero_fav_artists);
            emptyViewLayout.setExplanationText(R.string.empty_zero_fav_artists_more);
            emptyViewLayout.setButtonText(R.string.empty_zero_fav_artists_button);

            emptyViewLayout.setVisibility(View.VISIBLE);
            emptyViewLayout.setEmptyViewType(EmptyViewType.ZeroFavArtists);
        }

        public static void displayNoPastAuctions(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_past_grey);
            }
            else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_past);
            }

            emptyViewLayout.setMessageText(R.string.empty_no_past_auctions);
            emptyViewLayout.setExplanationText(R.string.empty_no_past_auctions_more);
            emptyViewLayout.setButtonText(R.string.empty_no_past_auctions_button);

            emptyViewLayout.setVisibility(View.VISIBLE);
            emptyViewLayout.setEmptyViewType(EmptyViewType.NoPastAuctions);
        }

        public static void displayNoPastBids(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_pastbids_grey);
            }
            else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_pastbids);
            }

            emptyViewLayout.setMessageText(R.string.empty_no_past_bids);
            emptyViewLayout.setExplanationText(R.string.empty_no_past_bids_more);
            emptyViewLayout.setButtonText(R.string.empty_no_past_bids_button);

            emptyViewLayout.setVisibility(View.VISIBLE);
            emptyViewLayout.setEmptyViewType(EmptyViewType.NoPastBids);
        }

        public static void displayNoCalendarEvents(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_calendar_grey);
            }
            else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_calendar);
            }

            emptyViewLayout.setMessageText(R.string.empty_no_calendar_events);
            emptyViewLayout.setExplanationText(R.string.empty_no_calendar_events_more);
            emptyViewLayout.setButtonText(R.string.empty_no_calendar_events_button);

            emptyViewLayout.setVisibility(View.VISIBLE);
            emptyViewLayout.setEmptyViewType(EmptyViewType.NoCalendarEvents);
        }

        public static void displayNoCategories(EmptyViewLayout emptyViewLayout) {
            if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_gears_grey);
            }
            else {
                emptyViewLayout.setIconResource(R.drawable.ico_nodata_gears);
            }

            emptyViewLayout.setMessageText(R.string.empty_no_categories);
            emptyViewLayout.setExplanationText(R.string.empty_no_categories_more);

            emptyViewLayout.setVisibility(View.VISIBLE);
            // The only preset that hides the button itself, even when a listener was set earlier;
            // a later setOnClickListener with a non-null listener or setActionable(true) shows it
            // again.
            emptyViewLayout.setActionable(false);
            emptyViewLayout.setEmptyViewType(EmptyViewType.NoCategories);
        }

    }
}
