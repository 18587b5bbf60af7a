/*
 * Registers the user to bid in one auction as a fixed sequence. It updates customer data, creates
 * or updates the shipping address, creates a billing address if one was given, then registers with
 * the chosen card and spending limit. Each call finishes before the next begins. An error response
 * from the first or last call, or any thrown exception, ends the run and is posted as
 * AuctionRegistrationFailedEvent with the auction id. Changes made by earlier steps stay on the
 * server when a later step fails.
 */
package com.fentazo.auctions.svc.job;

import android.text.TextUtils;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.AuctionRegistrationFailedEvent;
import com.fentazo.auctions.event.AuctionRegistrationSuccessEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.RegisterToBidRequest;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class RegisterToBidJob extends BaseJob {

    private final static String TAG = RegisterToBidJob.class.getSimpleName();
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    transient UserController userController = BaseApplication.getAppInstance().getUserController();
    private AuctionRegistrationRequest mRequest;

    public RegisterToBidJob(AuctionRegistrationRequest request) {
        // Shares the "register-to-bid" group with UpdateRegistrationEntryJob, so the queue runs
        // the two one at a time.
        super(new Params(Priority.UI).groupBy("register-to-bid"));
        mRequest = request;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun()");
        // Update the information related to the customer
        GenericServerResponse updateCustomerResponse = apiService.updateCustomerData(mRequest.updateCustomerRequest);
        if (updateCustomerResponse.hasError()) {
            throw new Throwable(updateCustomerResponse.getError().toString());
        }


        // Update the Shipping address
        CustomerDetailRecord customerDetailRecord = userController.getUserProfile();
        AddressEntry shippingAddress = customerDetailRecord.getShippingAddress();


        // An existing address with a non-empty id is updated in place. Otherwise the same address
        // data is sent twice: once as a user address and once as a shipping address.
        if (shippingAddress != null && !TextUtils.isEmpty(shippingAddress.getId())) {
            apiService.updateUserAddress(shippingAddress.getId(), mRequest.shippingAddress);
        } else {
            apiService.createUserAddress(mRequest.shippingAddress);

            apiService.createShippingAddress(mRequest.shippingAddress);
        }

        // Create the Billing address if one was given
        if(mRequest.billingAddress != null){
            apiService.createBillingAddress(mRequest.billingAddress);
        }

        // Register for Auction
        RegisterToBidRequest request = new RegisterToBidRequest();

        request.card_id = mRequest.creditCardId;
        request.max_spendable = mRequest.spendingLimit;
        GenericServerResponse genericServerResponse = apiService.registerForAuction(mRequest.auctionId, request);

        // Only the customer update and this registration response are checked for server errors;
        // the address calls stop the job only by throwing.
        if (genericServerResponse.hasError()) {
            throw new Throwable(genericServerResponse.getError().toString());
        }
        EventBus.getDefault().post(new AuctionRegistrationSuccessEvent(mRequest.auctionId));
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {

        LogUtil.LOGE(TAG, throwable, "Failed to register for auction");
        EventBus.getDefault().post(new AuctionRegistrationFailedEvent(throwable, mRequest.auctionId));
        return false;
    }
}
