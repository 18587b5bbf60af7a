package com.fentazo.auctions.util;

import android.content.res.Resources;

import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.Fieldset;

import java.math.BigDecimal;

/**
 * The features and settings of a build. A tenant changes them in TenantBuildRules, which getInstance() returns.
 * The defaults switch on every feature the app has; where a rule picks one of two versions of a screen,
 * it picks the one that offers more.
 */
public class DefaultBuildRules {

    private static DefaultBuildRules sInstance;

    public static synchronized DefaultBuildRules getInstance() {
        if (sInstance == null) {
            sInstance = new TenantBuildRules();
        }
        return sInstance;
    }

    // --- menu drawer sections

    public boolean isBrowseEnabled() {
        return true;
    }

    public boolean isCalendarEnabled() {
        return true;
    }

    public boolean isDepartmentsEnabled() {
        return true;
    }

    public boolean isConsignmentEnabled() {
        return true;
    }

    public boolean isMenuDrawerHelpEnabled() {
        return true;
    }

    public boolean isFlashAuctionsEnabled() {
        return true;
    }

    public boolean isArtistsEnabled() {
        return true;
    }

    public boolean isLiveSalesEnabled() {
        return true;
    }

    public boolean isTermsAvailable() {
        return true;
    }

    /**
     * @return the screen the drawer's Help opens, or null for the "how bidding works" web page
     */
    public Class<?> getHelpActivityClass() {
        return null;
    }

    /**
     * @return whether AuthActivity, not HomeActivity, is the first screen
     */
    public boolean isApplicationStartsWithAuthActivity() {
        return false;
    }

    // --- account and registration

    public boolean isFacebookLoginEnabled() {
        return true;
    }

    /**
     * @return whether a new user registers in the 3 steps that include a payment card (otherwise the single form)
     */
    public boolean useUnifiedRegistration() {
        return true;
    }

    /**
     * @return an address to email for an account instead of the registration form, or null
     */
    public String getEmailToRegisterUser() {
        return null;
    }

    public boolean hasRegistrationPasswordConfirmation() {
        return true;
    }

    public boolean hasUserRegistrationAgeConfirmation() {
        return false;
    }

    public boolean hasAuctionRegistrationAgeConfirmation() {
        return false;
    }

    public boolean isRegisterToBidEnabled() {
        return true;
    }

    /**
     * @return whether users bid without registering for the auction first
     */
    public boolean isBypassingBidderRegistration() {
        return false;
    }

    public boolean isAccountInfoEnabled() {
        return true;
    }

    public boolean isAddingCreditCardEnabled() {
        return true;
    }

    public boolean isPreferredPaymentMethodEnabled() {
        return true;
    }

    public boolean isShippingOptionsEnabled() {
        return true;
    }

    /**
     * @return the publishable key the card tokens are made with
     */
    public String getStripeToken() {
        return "YOUR_STRIPE_PUBLISHABLE_KEY";
    }

    // --- bidding

    /**
     * @return whether the bid screen is the version with the bid list, the delete button and group bidding
     */
    public boolean usePlaceBidV2Fragment() {
        return true;
    }

    public boolean isAllowingDeletingBids() {
        return true;
    }

    /**
     * @return whether a live auction's bid list also offers amounts below the user's absentee bid
     */
    public boolean isAllowingLowerBids() {
        return false;
    }

    public boolean isGroupBiddingEnabled() {
        return true;
    }

    public boolean isMaxSpendableFeatureEnabled() {
        return true;
    }

    public boolean isMyBidsTotalSpentHeaderEnabled() {
        return true;
    }

    public boolean hasBidListAuctionHeader() {
        return true;
    }

    /**
     * @return the highest amount the bid list goes up to
     */
    public BigDecimal getMaximumBidAmount() {
        return BigDecimal.valueOf(QuickConsts.MAX_CURRENCY_VALUE);
    }

    /**
     * @return whether prices are shown with cents
     */
    public boolean isApplicationUsingDecimalPrices() {
        return false;
    }

    // --- catalog and lots

    public boolean hasCategories() {
        return false;
    }

    public boolean isCategoryFilterEnabled() {
        return true;
    }

    public boolean isJumpToLotEnabled() {
        return true;
    }

    public boolean isUsingRelevanceSearchOrderParameter() {
        return false;
    }

    public boolean isUsingSquareLotListRowImage() {
        return false;
    }

    public boolean showsHeaderForPastAuctionLots() {
        return true;
    }

    public boolean hasHtmlLotDescriptions() {
        return false;
    }

    public boolean isBlankBackgroundForEmptyScreenEnabled() {
        return false;
    }

    /**
     * @return the field sets asked for in lot lists, or null for the server's default
     */
    public Fieldset[] getLotQueryFieldsets() {
        return null;
    }

    /**
     * @return the field sets asked for in lot details, or null for the server's default
     */
    public Fieldset[] getItemReviewFieldsets() {
        return null;
    }

    /**
     * @return "low - high", only "low" when both are the same or there is no high, or null without a low estimate
     */
    public String getEstimateString(CurrencyValue estimateLow, CurrencyValue estimateHigh) {
        if (estimateLow == null) {
            return null;
        }
        String low = CurrencyUtils.getSimpleCurrencyString(estimateLow);
        String high = estimateHigh != null ? CurrencyUtils.getSimpleCurrencyString(estimateHigh) : null;
        if (high == null || high.equals(low)) {
            return low;
        }
        return low + " - " + high;
    }

    // --- sharing and contact

    public boolean isAuctionShareEnabled() {
        return true;
    }

    public boolean isShareActionBarItemEnabled() {
        return true;
    }

    /**
     * @return the share text for the tenant, or null for the app's standard text
     */
    public String getCustomShareText(Resources res, int shareType, AuctionSummaryEntry auction,
            AuctionLotDetailEntry lot, String title) {
        return null;
    }

    /**
     * @return the short (Twitter) share text for the tenant, or null for the app's standard text
     */
    public String getCustomShareShortFormText(Resources res, int shareType, AuctionSummaryEntry auction,
            AuctionLotDetailEntry lot, String title) {
        return null;
    }

    public String getContactEmailAddress() {
        return "contact@auctions-host.example";
    }

    /**
     * @return the house's phone number, or null if it takes no calls
     */
    public String getContactPhoneNumber() {
        return "+1-555-0100";
    }

    // --- consignment

    /**
     * @return whether the consignment photos are free shots (otherwise fixed art photo slots)
     */
    public boolean isGenericConsignmentImages() {
        return true;
    }

    public boolean isConsignmentDepthEnabled() {
        return true;
    }

    // --- calendar

    /**
     * @return hours a calendar event lasts when the auction gives no duration
     */
    public long getEventDefaultDuration() {
        return 2;
    }
}
