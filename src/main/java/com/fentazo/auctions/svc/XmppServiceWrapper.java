/*
 * Bridges a client and a bound service over Android Messenger IPC. Outgoing calls wrap a request
 * code and, for text and bids, a string payload in a Message sent to the service's messenger.
 * Replies arrive on XmppHandler, which routes each by its what code to a private unpacker that
 * reads Bundle keys and forwards the values to the single registered OnEventsListener.
 * setServiceMessenger must be called before register or unregister. The service can only reply
 * once register has handed it this wrapper's messenger through replyTo.
 */
package com.fentazo.auctions.svc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.fentazo.auctions.svc.xmpp.XmppUserRecord;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class XmppServiceWrapper {
    
    public static final String TAG = XmppServiceWrapper.class.getSimpleName();

    /**
     * Set by setServiceMessenger and null until then; while null, sendMessage and sendBid do
     * nothing.
     */
    private Messenger mServiceMessenger = null;
    /**
     * Built when the wrapper is constructed, so the no-argument Handler binds to that thread's
     * Looper. Construction must happen on a thread that has one, and every listener callback runs
     * on that thread.
     */
    private final Messenger mActivityMessenger = new Messenger(new XmppHandler());
    /**
     * Only one listener is held; setting another replaces it, and while it is null incoming events
     * are dropped.
     */
    private OnEventsListener mEventListener = null;
    
    /**
     * Callbacks for events decoded from service messages; in this class each one is invoked only
     * from the private handlers reached through XmppHandler.
     */
    public static interface OnEventsListener {
        
        public void onConnectionSuccessful(String myJid);
        
        public void onConnectionError(Exception error);
        
        public void onUserListUpdate(List<String> updatedUserList);
        
        public void onUserMetaUpdate(List<XmppUserRecord> updatedUserRecords);
        
        public void onAuctionStarting(long startingTimestamp, String startingPrice);
        
        public void onAuctionInProgress(String currentPrice);
        
        public void onAuctionClosed(String winner, String winningPrice);
        
        public void onAuctionWaiting(String startingPrice);
        
        public void onBidReceived(String fromBidder, String bidAmount);
        
        /**
         * error is null on success; on failure newBidPrice may still carry whatever price the
         * service reported.
         */
        public void onBidResponse(String newBidPrice, Exception error);
        
        public void onMessageReceived(String fromUserRecord, String message);
    }
    
    public void setServiceMessenger(Messenger serviceMessenger){
        mServiceMessenger = serviceMessenger;
    }
    
    /**
     * Handed to the service as replyTo by register and unregister so the service can post events
     * back here.
     */
    public Messenger getMessenger() {
        return mActivityMessenger;
    }
    
    public void setOnEventsListener(OnEventsListener eventListener) {
        mEventListener = eventListener;
    }
    
    /**
     * Handles reply code 1. A non-null error wins over the JID and must deserialize as an
     * XMPPException, or the cast throws ClassCastException. Otherwise success is reported with the
     * JID, which is null if the key is absent.
     */
    private void onRegistrationResult(Message registrationAnswer) {
        Bundle data = registrationAnswer.getData();
        if(data != null) {
            Boolean isConnected = data.getBoolean("com.fentazo.auctions.IsConnected");
            XMPPException exception = (XMPPException) data.getSerializable("com.fentazo.auctions.Error");
            String myJID = data.getString("com.fentazo.auctions.CurrentUserJID");
            if(mEventListener != null) {
                if(exception != null) {
                    mEventListener.onConnectionError(exception);
                } else {
                    mEventListener.onConnectionSuccessful(myJID);
                }
            }
        }
    }
    
    /**
     * Handles code 101; the list is null if the service omitted the key, and the listener receives
     * it as is.
     */
    private void onUserListUpdate(Message userListUpdate) {
        Bundle data = userListUpdate.getData();
        if(data != null) {
            ArrayList<String> updatedUserList = data.getStringArrayList("com.fentazo.auctions.CurrentUserList");
            if(mEventListener != null) {
                mEventListener.onUserListUpdate(updatedUserList);
            }
        }
    }
    
    /**
     * Handles code 102; unlike the user-list update, a missing listener is logged here instead of
     * being ignored silently.
     */
    private void onUserMetaDataUpdate(Message userMetaDataUpdate){
        Bundle data = userMetaDataUpdate.getData();
        if(data != null) {
            ArrayList<XmppUserRecord> updatedUserRecords = data.getParcelableArrayList("com.fentazo.auctions.UserMetaData");
            if(mEventListener != null) {
                mEventListener.onUserMetaUpdate(updatedUserRecords);
            }
            else {
                Log.w(TAG, "Dropping meta data update message on the floor...");
            }
        }
    }
    
    /**
     * Handles code 103. All five keys are read up front and only the status picks the callback, so
     * only the fields that status uses matter. For example, status STARTING with localStartTime
     * 5000 calls onAuctionStarting(5000, startPrice), and a missing time arrives as 0, getLong's
     * default.
     */
    private void onAuctionInfoMessage(Message auctionInfo) {
        Bundle data = auctionInfo.getData();
        if(data != null) {
            long startingTime = data.getLong("com.fentazo.auctions.localStartTime");
            String startPrice = data.getString("com.fentazo.auctions.startingPrice");
            String auctionWinner = data.getString("com.fentazo.auctions.winner");
            String auctionPrice = data.getString("com.fentazo.auctions.winningPrice");
            String auctionStatus = data.getString("com.fentazo.auctions.status");
            
            if(mEventListener != null) {
                // Matching is exact and case-sensitive, so a null status or an unknown one such as
                // lowercase closed falls through to the warning.
                if("WAITING".equals(auctionStatus)) {
                    mEventListener.onAuctionWaiting(startPrice);
                }
                else if("STARTING".equals(auctionStatus)) {
                    mEventListener.onAuctionStarting(startingTime, startPrice);
                }
                else if("CLOSED".equals(auctionStatus)) {
                    mEventListener.onAuctionClosed(auctionWinner, auctionPrice);
                }
                else if("ONGOING".equals(auctionStatus)) {
                    mEventListener.onAuctionInProgress(auctionPrice);
                }
                else {
                    Log.w(TAG, "Unfamiliar Auction-Info Message... Ignoring.");
                }
            }
            else {
                Log.w(TAG, "Dropping AuctionInfo Message on the floor...");
            }
        }
    }
    
    /**
     * Handles code 104; the listener takes the sender first and the body second, the reverse of
     * the read order.
     */
    private void onMessageReceived(Message messageReceived) {
        Bundle data = messageReceived.getData();
        if(data != null) {
            String message = data.getString("com.fentazo.auctions.Message.Body");
            String fromBidder = data.getString("com.fentazo.auctions.Message.FromJID");
            if(mEventListener != null) {
                mEventListener.onMessageReceived(fromBidder, message);
            }
        }
    }
    
    /**
     * Handles code 3, the asynchronous reply to sendBid.
     */
    private void onBidResponse(Message bidResponse){
        Bundle data = bidResponse.getData();
        if(data != null) {
            String newPriceOfBid = data.getString("com.fentazo.auctions.CurrentBidPrice");
            // getBoolean returns false when the key is missing, so an absent flag counts as a
            // rejected bid.
            Boolean wasSuccessful = data.getBoolean("com.fentazo.auctions.BidAccepted");
            Exception ex = (Exception) data.getSerializable("com.fentazo.auctions.Error");
            if(mEventListener != null) {
                // Success needs both an accepted flag and a price. An accepted bid with no price
                // is reported as onBidResponse(null, ex), and ex may itself be null.
                if(wasSuccessful != null && wasSuccessful && newPriceOfBid != null ) {
                    mEventListener.onBidResponse(newPriceOfBid, null);
                }
                else {
                    mEventListener.onBidResponse(newPriceOfBid, ex);
                }
            } //end of mEventListener != null
        } //end of data != null
    }
    
    /**
     * Handles code 105, a bid from another bidder; the arguments go to the listener as bidder,
     * then amount.
     */
    private void onNewBid(Message newBid) {
        //message was received
        Bundle data = newBid.getData();
        if(data != null) {
            String message = data.getString("com.fentazo.auctions.BidMessage.Amount");
            String fromBidder = data.getString("com.fentazo.auctions.BidMessage.Bidder");
            if(mEventListener != null) {
                mEventListener.onBidReceived(fromBidder, message);
            }
        }
    }

    /**
     * An inner, non-static class so it can reach the wrapper's private handlers and the current
     * listener; the lint warning about this is suppressed.
     */
    @SuppressLint("HandlerLeak")
    class XmppHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            /*
             * STEPS: Find out what the msg is.
             * Unparcel the msg and figure out what info we need
             * and then hand it to the matching method
             */
            
            //What is this message?
            int response = msg.what;
            
            //how do we process the message based on the input?
            switch(response) {
                // Any what code without a case falls out of the switch, because there is no
                // default branch.
                case 1 : 
                    onRegistrationResult(msg);
                    break;
                    
             case 103 :
                 onAuctionInfoMessage(msg);
                 break;
                     
             case 3 :
                 onBidResponse(msg);
                 break;
                 
             case 105 :
                 onNewBid(msg);
                 break;
                 
             case 104 :
                 onMessageReceived(msg);
                 break;
                 
             case 102 :
                 onUserMetaDataUpdate(msg);
                 break;
                 
             case 101 :
                 onUserListUpdate(msg);
                 break;
            }
        }
    }
    
    /**
     * Sends code 1 with replyTo set so the service learns where to post events. mServiceMessenger
     * must already be set, or this throws NullPointerException.
     */
    public void register() {
        //Register this client's messenger with the service
        try {
            Message msg = Message.obtain(null, 1);
            msg.replyTo = mActivityMessenger;
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "Service is no longer reachable...", e);
        }
    }
    
    /**
     * Sends code 0 with the same replyTo so the service can tell which client to remove; it has
     * the same precondition as register.
     */
    public void unregister(){
        //Unregister this client's messenger from the service
        try {
            Message msg = Message.obtain(null, 0);
            msg.replyTo = mActivityMessenger;
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "Service is no longer reachable...", e);
        }
    }
    
    /**
     * Sends code 2 with the text in obj. It does nothing before setServiceMessenger, and a
     * RemoteException is only logged.
     */
    public void sendMessage(String message) {
        if(mServiceMessenger != null) {
            Message msg = Message.obtain(null, 2);
            msg.obj = message;
            try {
                mServiceMessenger.send(msg);
            } catch (RemoteException remoteException) {
                Log.e(TAG, "Service no longer exists...", remoteException);
            }
        }
    }
    
    /**
     * Sends code 3; the outcome does not come back as a return value but as a later code 3 reply
     * handled by onBidResponse.
     */
    public void sendBid(String bidAmount) {
        if(mServiceMessenger != null) {
            Message msg = Message.obtain(null, 3);
            msg.obj = bidAmount;
            try {
                mServiceMessenger.send(msg);
            } catch (RemoteException remoteException) {
                Log.e(TAG, "Service no longer exists...", remoteException);
            }
        }
    }
}
