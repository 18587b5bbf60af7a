/*
 * Groups the value objects that describe live-sale outcomes: room join and leave, bid submission
 * and results, lot state changes, lot listings and connection status. Classes with no fields act
 * as pure signals, where the class itself is the whole message. Three abstract bases share payload
 * storage. ErrorEvent holds an exception, AbstractStateMessageEvent holds an RTState, and
 * AbstractBidMessageEvent holds an RTBid. Their subclasses add no fields, so only the concrete
 * type tells which transition happened. Apart from reading fields out of a JoinRoomResponse and
 * testing an error class string, no class does any work.
 */
package com.fentazo.auctions.svc;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.LiveBidResponse;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTCurrentAbsenteeBid;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTPendingBid;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.VideoMetaData;

import java.util.LinkedHashMap;

public class LiveSales {
    /**
     * Carries no data; creating one only signals a request to join.
     */
    public static class JoinRoomEvent {
    }

    public static class LeaveRoomEvent {}

    /**
     * Reads user details and video metadata from the response once, at construction, so a null
     * response throws NullPointerException here.
     */
    public static class JoinRoomResponseEvent {
        private CustomerDetailRecord currentUserDetails;
        private VideoMetaData videoMetaData;
        private JoinRoomResponse joinRoomResponse;
        private AuctionSummaryEntry auction;
        public JoinRoomResponseEvent(JoinRoomResponse joinRoomResponse){
            currentUserDetails = joinRoomResponse.getUserDetails();
            videoMetaData = joinRoomResponse.getVideoMetaData();
            this.joinRoomResponse = joinRoomResponse;
        }
        /**
         * Same as the single-argument form but also records the auction; with the other
         * constructor getAuction returns null.
         */
        public JoinRoomResponseEvent(JoinRoomResponse joinRoomResponse,AuctionSummaryEntry auction){
            currentUserDetails = joinRoomResponse.getUserDetails();
            videoMetaData = joinRoomResponse.getVideoMetaData();
            this.joinRoomResponse = joinRoomResponse;
            this.auction = auction;
        }
        public CustomerDetailRecord getCurrentUserDetails() {
            return currentUserDetails;
        }

        public VideoMetaData getVideoMetaData() {
            return videoMetaData;
        }

        public AuctionSummaryEntry getAuction() {return auction;}

        public JoinRoomResponse getJoinRoomResponse() {
            return joinRoomResponse;
        }
    }

    /**
     * Abstract base whose only state is the exception passed in.
     */
    public abstract static class ErrorEvent {
        private Exception exception;
        public ErrorEvent(Exception ex) {
            exception = ex;
        }

        public Exception getException() {
            return exception;
        }
    }

    /**
     * With the one-argument constructor, errorClass and auction stay null.
     */
    public static class JoinRoomErrorEvent  extends ErrorEvent {
        private AuctionSummaryEntry auction;
        private String errorClass;
        public JoinRoomErrorEvent(Exception ex){
            super(ex);
        }

        public JoinRoomErrorEvent(Exception ex, String errorClass,AuctionSummaryEntry auction){
            super(ex);
            this.auction = auction;
            this.errorClass = errorClass;
        }

        /**
         * Comparing from the literal side makes a null errorClass give false instead of throwing;
         * the same holds for isRegistrationNotFound.
         */
        public boolean isUnathorizedJoinRoomEvent() {
            return "INVALID-ACCESS-TOKEN-ERROR".equals(errorClass);
        }

        public boolean isRegistrationNotFound() {
            return "REGISTRATION-NOT-FOUND".equals(errorClass);
        }
        public AuctionSummaryEntry getAuction() {
            return auction;
        }

        /**
         * Lets the auction be attached after construction, for instances built without one.
         */
        public void setAuction(AuctionSummaryEntry auction) {
            this.auction = auction;
        }
    }

    /**
     * Wraps the parsed reply from a bid POST.
     */
    public static class BidSentEvent {
        private LiveBidResponse mLiveBidResponse;


        public BidSentEvent(LiveBidResponse liveBidResponse) {
            mLiveBidResponse = liveBidResponse;
        }

        public LiveBidResponse getLiveBidResponse() {
            return mLiveBidResponse;
        }
    }

    public static class BidEvent {
        private int amount;
        public BidEvent(int amount) {
            this.amount = amount;
        }

        public int getAmount() {
            return amount;
        }
    }

    /**
     * Holds an exception like ErrorEvent does, but is not a subtype of it, so code matching on
     * ErrorEvent does not match this class.
     */
    public static class BidEventError {
        private Exception exception;
        public BidEventError(Exception ex) {
            exception = ex;
        }

        public Exception getException() {
            return exception;
        }
    }

    /**
     * Holds a single RTPendingBid.
     */
    public static class PendingBidsEvent {
        private RTPendingBid pendingBids;
        public PendingBidsEvent(RTPendingBid pendingBid) {
            pendingBids = pendingBid;
        }

        public RTPendingBid getPendingBid() {
            return pendingBids;
        }
    }

    public static class CurrentAbsenteeBidEvent {
        private RTCurrentAbsenteeBid absenteeBid;
        public CurrentAbsenteeBidEvent(RTCurrentAbsenteeBid absenteeBid) {
            this.absenteeBid = absenteeBid;
        }

        public RTCurrentAbsenteeBid getCurrentAbsenteeBid() {
            return absenteeBid;
        }
    }

    public static class RejectedBidEvent {
        private RTPendingBid pendingBid;
        public RejectedBidEvent(RTPendingBid pendingBid) {
            this.pendingBid = pendingBid;
        }

        public RTPendingBid getPendingBid() {
            return pendingBid;
        }
    }

    /**
     * The state is set only by subclass constructors and has no setter.
     */
    public abstract static class AbstractStateMessageEvent {
        private RTState state;
        protected AbstractStateMessageEvent(RTState state) {
            this.state = state;
        }

        public RTState getState() {
            return state;
        }
    }

    public static class AskingPriceChangedEvent extends AbstractStateMessageEvent {
        public AskingPriceChangedEvent(RTState state) {
            super(state);
        }
    }

    /**
     * Carries no data, unlike LotResumedEvent, which brings the state back with it.
     */
    public static class LotPausedEvent {
    }

    /**
     * Stands outside AbstractStateMessageEvent and stores its own state along with the
     * highest-bidder flag and amount supplied by the creator.
     */
    public static class LotResumedEvent {
        private boolean isCurrentUserHighestBidder;
        private int highestBidAmount;
        private RTState state;
        public LotResumedEvent(RTState state,boolean isCurrentUserHighestBidder, int highestBidAmount) {
            this.isCurrentUserHighestBidder = isCurrentUserHighestBidder;
            this.highestBidAmount = highestBidAmount;
            this.state = state;
        }

        public boolean isCurrentUserHighestBidder() {
            return isCurrentUserHighestBidder;
        }

        public int getHighestBidAmount() {
            return highestBidAmount;
        }

        public RTState getState() {
            return state;
        }
    }

    public static class LotClosedEvent extends AbstractStateMessageEvent {
        public LotClosedEvent(RTState state) {
            super(state);
        }
    }

    public static class LotPassedEvent extends AbstractStateMessageEvent {
        public LotPassedEvent(RTState state) {
            super(state);
        }
    }

    public static class WonLotEvent extends AbstractStateMessageEvent {
        public WonLotEvent(RTState state) {
            super(state);
        }
    }

    public static class FairWarningEvent extends AbstractStateMessageEvent {
        public FairWarningEvent(RTState state) {
            super(state);
        }


    }

    public static class LastCallEvent extends AbstractStateMessageEvent {
        public LastCallEvent(RTState state) {
            super(state);
        }
    }

    public static class PlainMessageEvent extends AbstractStateMessageEvent {
        public PlainMessageEvent(RTState state) {
            super(state);
        }
    }

    public static class HighestBidderEvent extends AbstractStateMessageEvent {
        public HighestBidderEvent(RTState state) {
            super(state);
        }
    }

    public static class LotMessageEvent {
        private RTLotMessage lotMessage;
        public LotMessageEvent(RTLotMessage lotMessage) {
            this.lotMessage = lotMessage;
        }

        public RTLotMessage getLotMessage() {
            return lotMessage;
        }
    }
    /**
     * The LinkedHashMap keeps insertion order, so iterating getLots returns entries in the order
     * they were added.
     */
    public static class LotsAvailableEvent {
        private LinkedHashMap<String, AuctionLotSummaryEntry> mLots;
        public LotsAvailableEvent(LinkedHashMap<String, AuctionLotSummaryEntry> urls) {
            mLots = urls;
        }

        public LinkedHashMap<String, AuctionLotSummaryEntry> getLots() {
            return mLots;
        }
    }

    /**
     * Declared before its superclass, which Java permits for nested classes.
     */
    public static class NewBidEvent extends AbstractBidMessageEvent {
        public  NewBidEvent(RTBid bid) {
            super(bid);
        }
    }

    public static class CancelledBidEvent extends AbstractBidMessageEvent {
        public CancelledBidEvent(RTBid bid) {
            super(bid);
        }
    }

    public abstract static class AbstractBidMessageEvent {
        private RTBid bid;
        protected AbstractBidMessageEvent(RTBid bid) {
            this.bid = bid;
        }
        public RTBid getBid() {
            return bid;
        }
    }

    /**
     * Signal with no payload asking for a socket connection to be opened.
     */
    public static class RequestWebSocketConnectionEvent {

    }

    public static class ConnectionSuccess {
    }

    /**
     * Carries the exception behind a failed connection; ConnectionSuccess and
     * ConnectionLatencyIssue carry nothing.
     */
    public static class ConnectionError {
        private Exception exception;
        public ConnectionError(Exception exception){
            this.exception = exception;
        }

        public Exception getException() {
            return exception;
        }
    }

    public static class ConnectionLatencyIssue {
    }


}
