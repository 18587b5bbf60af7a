package com.fentazo.auctions.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.job.AddShippingAddressJob;
import com.fentazo.auctions.svc.job.DeleteCreditCardJob;
import com.fentazo.auctions.svc.job.RefreshUserDetailsJob;
import com.fentazo.auctions.svc.job.RegisterCreditCardJob;
import com.fentazo.auctions.svc.job.UpdateCreditCardJob;
import com.fentazo.auctions.svc.job.UpdateRegistrationEntryJob;
import com.fentazo.auctions.svc.job.UpdateUserJob;
import com.fentazo.auctions.svc.job.UserLoginJob;
import com.fentazo.auctions.svc.job.UserRegistrationJob;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ObjectCacheWrapper;
import com.fentazo.auctions.util.Prefs;
import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.JobManager;
import com.stripe.android.model.Card;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

/**
 * This class keeps a cache of the current user profile and provides a link between event handlers and the backing
 * user profile.
 */
public class UserController {

    /**
     * Suffix appended to the user's email to form a per-user preference key, so each account keeps
     * its own image setting. For example, email x gives the key ximagesEnabled.
     */
    private static final String IMAGES_KEY = "imagesEnabled";

    /**
     * Only stored and returned by this class; nothing here acts on it.
     */
    private boolean mIsHomeActivityStarted;

    // Whether a profile refresh is already in flight, so that the same data
    // isn't requested again while waiting.
    private boolean mPendingUserProfileRefresh;

    /**
     * Used only by refreshUserProfile; the other job methods go through the application's job
     * manager instead.
     */
    private JobManager mJobManager;
    /**
     * Read only as a fallback in getBidForLotId when no profile is held yet.
     */
    private ObjectCacheWrapper mCacheManager;

    /**
     * Null until a refresh event, onUserProfileUpdated or the cache fallback sets it; logout sets
     * it back to null.
     */
    private CustomerDetailRecord mUserProfile;

    /**
     * Default constructor that attaches to the global event bus.
     */
    public UserController(JobManager jobManager, ObjectCacheWrapper cacheManager) {
        mJobManager = jobManager;
        mCacheManager = cacheManager;

        // Registering is what routes UserProfileRefreshedEvent to onEventMainThread; the bus keeps
        // a reference to this controller until cleanup() is called.
        EventBus.getDefault().register(this);
    }

    /**
     * Stop listening on the event bus.
     */
    public void cleanup() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Set the up-to-date user profile from the server in this case.
     *
     * @param event
     */
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        // Clearing the flag lets the next refreshUserProfile() call queue a new job. The event bus
        // calls this method on the main thread.
        mPendingUserProfileRefresh = false;
        mUserProfile = event.getUserDetails();
    }

    public void onUserProfileUpdated(CustomerDetailRecord user) {
        // Has the same effect as a refresh event, for callers that already hold a fresh profile.
        mPendingUserProfileRefresh = false;

        mUserProfile = user;
    }

    public void onStartUserProfileUpdates() {
        // Makes refreshUserProfile() skip queueing until a profile arrives through the event or
        // onUserProfileUpdated, which are the only places that clear the flag.
        mPendingUserProfileRefresh = true;
    }

    /**
     * Current user profile, if any.
     *
     * @return
     */
    public CustomerDetailRecord getUserProfile() {
        return mUserProfile;
    }

    /**
     * Full name of the current user, if any.
     *
     * @return
     */
    public String getUserFullName() {
        return mUserProfile != null ? mUserProfile.getName() : null;
    }

    /**
     * Trigger an refresh of the user profile object.
     */
    public void refreshUserProfile() {
        // The flag is set only by onStartUserProfileUpdates, not by this method.
        if (!mPendingUserProfileRefresh) {
            mJobManager.addJobInBackground(new RefreshUserDetailsJob());
        }
    }

    public void refreshUserProfile(boolean forceNetworkRequest) {
        // When true, a job is queued even if one is pending, and the flag is left unchanged.
        if (forceNetworkRequest) {
            // Force a network request by bypassing the fact that refreshUserProfile() doesn't request in the
            // event that there's already a request in flight
            mJobManager.addJobInBackground(new RefreshUserDetailsJob());
        } else {
            // Regular call here
            refreshUserProfile();
        }
    }

    /**
     * Helper to find the user's registration entry for an auction.
     *
     * @return
     */
    public RegistrationEntry getAuctionRegistration(final String auctionId) {
        // No auction id, no registration.
        if (auctionId == null) {
            return null;
        }

        // Stays null when no profile is loaded or nothing matches; if auction ids repeat, the
        // first match wins.
        RegistrationEntry registrationEntry = null;
        if (mUserProfile != null) {
            // Iterate through the registration entries to find one that matches the auctionId
            RegistrationEntry[] registrations = mUserProfile.getRegistrations();
            for (RegistrationEntry registration : registrations) {
                // auctionId is known to be non-null here, so entries with a null auction id simply
                // don't match.
                if (auctionId.equals((registration.getAuctionId()))) {
                    registrationEntry = registration;
                    break;
                }
            }
        }
        return registrationEntry;
    }

    /**
     * Get the registration entries
     *
     * @return
     */
    public RegistrationEntry[] getRegistrationEntries() {
        return mUserProfile.getRegistrations();
    }

    /**
     * Check if is registered to auction
     *
     * @param auctionId
     * @return
     */
    public boolean isRegisteredToAuction(String auctionId) {
        return getAuctionRegistration(auctionId) != null;
    }

    /**
     * Helper to fetch a bid entry correctly past the boundaries of missing user profile, registrations and no outstanding
     * bid entries for the lot.
     *
     * @return
     */
    public BidEntry getBidForLotId(final String auctionId, final String lotId) {
        // Load the user profile from the cache when none has been set yet.
        if (mUserProfile == null) {
            // Type handed to the cache so it can rebuild the stored profile object.
            Type type = new TypeToken<CustomerDetailRecord>() {}.getType();
            // A cache hit is kept in mUserProfile, so later calls and the other methods see it
            // too.
            mUserProfile = (CustomerDetailRecord) mCacheManager.get(CustomerDetailRecord.CACHE_TAG,
                    CustomerDetailRecord.class, type);
        }

        // Ensure that the user's profile is set.
        if (mUserProfile == null) {
            return null;
        }

        // Get the auction registration entry
        RegistrationEntry registrationEntry = getAuctionRegistration(auctionId);
        // Also null when auctionId is null, because getAuctionRegistration returns null for it.
        if (registrationEntry == null) {
            return null;
        }

        // Get the bid entry on the lot.
        BidEntry[] bidEntries = registrationEntry.getBids();
        for (int i = 0; i < bidEntries.length; i++) {
            // lotId must be non-null whenever the registration has bids, since equals is called on
            // it.
            if (lotId.equals(bidEntries[i].getLotId())) {
                return bidEntries[i];
            }
        }
        return null;
    }


    /**
     * This returns the bid entry matching a given lot id from the bids given by the
     * Registration Entry.
     *
     * @param lotEntry
     * @return
     */
    public BidEntry getBidEntryFromRegistrationEntries(AuctionLotSummaryEntry lotEntry) {
        // Uses the controller held by the application, and unlike getBidForLotId it has no cache
        // fallback.
        UserController userController = BaseApplication.getAppInstance().getUserController();
        if (userController.getUserProfile() == null) {
            return null;
        }

        RegistrationEntry registrationEntry = userController.getAuctionRegistration(lotEntry.getAuction().getId());
        if (registrationEntry == null) {
            return null;
        }

        BidEntry[] bidEntries = registrationEntry.getBids();
        for (BidEntry bidEntry : bidEntries) {
            // Each bid's lot id must be non-null, since equals is called on it.
            if (bidEntry.getLotId().equals(lotEntry.getId())) {
                return bidEntry;
            }
        }
        return null;
    }

    public void registerCreditCard(Card card) {
        final RegisterCreditCardJob job = new RegisterCreditCardJob(card);
        // addJob adds the job on the calling thread; addJobInBackground, used by some methods
        // below, defers that step.
        BaseApplication.getAppInstance().getJobManager().addJob(job);
    }

    public void updateCreditCard(final EditCreditCardRequest request, String cardId) {
        UpdateCreditCardJob job = new UpdateCreditCardJob(request, cardId);
        BaseApplication.getAppInstance().getJobManager().addJob(job);
    }

    public void setCreditCardPreferred(final CreditCardEntry creditCardEntry) {
        // Same job type as updateCreditCard, built from the card entry instead of an edit request.
        UpdateCreditCardJob job = new UpdateCreditCardJob(creditCardEntry);
        BaseApplication.getAppInstance().getJobManager().addJobInBackground(job);
    }

    public void deleteCreditCard(final String cardId) {
        DeleteCreditCardJob job = new DeleteCreditCardJob(cardId);
        BaseApplication.getAppInstance().getJobManager().addJobInBackground(job);
    }

    public void addShippingAddress(AddressEntry addressEntry) {
        AddShippingAddressJob job = new AddShippingAddressJob(addressEntry);
        BaseApplication.getAppInstance().getJobManager().addJob(job);
    }

    public void updateUserData(UpdateCustomerRequest request) {
        UpdateUserJob job = new UpdateUserJob(request);
        BaseApplication.getAppInstance().getJobManager().addJob(job);
    }

    public void loginByEmail(String email, String password) {
        UserLoginJob job = new UserLoginJob(email, password);
        BaseApplication.getAppInstance().getJobManager().addJobInBackground(job);
    }

    public void registerNewUser(UserRegistrationRequest request) {
        UserRegistrationJob job = new UserRegistrationJob(request);
        BaseApplication.getAppInstance().getJobManager().addJob(job);
    }

    public void updateAuctionRegistration(RegistrationEntry entry) {
        // The auction id comes from the entry itself.
        UpdateRegistrationEntryJob job = new UpdateRegistrationEntryJob(entry.getAuctionId(), entry);
        BaseApplication.getAppInstance().getJobManager().addJobInBackground(job);
    }

    public boolean areImagesEnabled(Context context) {
        SharedPreferences prefs = Prefs.get(context);
        if (mUserProfile != null) {
            // False when the key was never written, and also when no user is held.
            return prefs.getBoolean(mUserProfile.getEmail() + IMAGES_KEY, false);
        } else {
            return false;
        }
    }

    public void setImagesEnabled(Context context, boolean isEnabled) {
        // Without a profile there is no key, so the call does nothing.
        if (mUserProfile != null) {
            SharedPreferences prefs = Prefs.get(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(mUserProfile.getEmail() + IMAGES_KEY, isEnabled);
            // commit writes to storage before returning.
            editor.commit();
        }
    }

    public boolean isHomeActivityStarted() {
        return mIsHomeActivityStarted;
    }

    public void setHomeActivityStarted(boolean homeActivityStarted) {
        mIsHomeActivityStarted = homeActivityStarted;
    }

    public void logout() {
        // Clears only the profile; the pending-refresh and home-started flags keep their values.
        mUserProfile = null;
    }

    /**
     * onSuccess receives the loaded profile; onError receives the failure instead.
     */
    public interface UserProfileCallback {
        void onSuccess(CustomerDetailRecord userProfile);
        void onError(Exception ex);
    }
}
