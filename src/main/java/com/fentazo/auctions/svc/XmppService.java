package com.fentazo.auctions.svc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.fentazo.auctions.svc.xmpp.BidResponsePacketFilter;
import com.fentazo.auctions.svc.xmpp.QuickAuctionBidIQProvider;
import com.fentazo.auctions.svc.xmpp.QuickAuctionBidProvider;
import com.fentazo.auctions.svc.xmpp.QuickAuctionDetailsProvider;
import com.fentazo.auctions.svc.xmpp.QuickAuctionErrorIQProvider;
import com.fentazo.auctions.svc.xmpp.QuickAuctionEventsProvider;
import com.fentazo.auctions.svc.xmpp.QuickAuctionQueryUserIQProvider;
import com.fentazo.auctions.svc.xmpp.QuickAuctionTimestampProvider;
import com.fentazo.auctions.svc.xmpp.XmppServicePacketFilter;
import com.fentazo.auctions.svc.xmpp.XmppUserRecord;
import com.fentazo.auctions.svc.xmpp.packet.AuctionEventsMessage;
import com.fentazo.auctions.svc.xmpp.packet.AuctionInfoMessage;
import com.fentazo.auctions.svc.xmpp.packet.BidError;
import com.fentazo.auctions.svc.xmpp.packet.BidIQ;
import com.fentazo.auctions.svc.xmpp.packet.BidMessage;
import com.fentazo.auctions.svc.xmpp.packet.TimestampMessage;
import com.fentazo.auctions.svc.xmpp.packet.UserQueryIQ;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.ProviderManager;

public class XmppService extends Service implements Handler.Callback, ConnectionListener, PacketListener {

    public static final String TAG = XmppService.class.getSimpleName();
    public static final boolean DEBUG = true;

    private Handler mServiceHandler;
    private Looper mServiceLooper;
    private Messenger mClientMessenger;
    private Messenger mMessenger;

    private SmackAndroid mSmackAndroid;
    private XMPPConnection mConnection;

    ////////////////// BEGIN MESSAGES FROM CLIENT ////////////////////////

    public static final int MSG_UNREGISTER_CLIENT = 0;
    public static final int MSG_REGISTER_CLIENT = 1;

    public static final int MSG_SEND_MESSAGE = 2;
    public static final int MSG_SEND_BID = 3;

    ////////////////// BEGIN MESSAGES TO CLIENT ////////////////////////

    public static final int MSG_CONNECTION_UPDATE = 100;
    public static final int MSG_USER_LIST_UPDATE = 101;
    public static final int MSG_USER_META_DATA = 102;
    public static final int MSG_AUCTION_INFO = 103;

    public static final int MSG_INCOMING_MESSAGE = 104;
    public static final int MSG_INCOMING_BID = 105;

    ////////////////// EXTRAS TO BE SENT BACK TO CLIENT ////////////////////////

    /**
     *  Extras to be used when sending data/message to Client.
     */
    public static class MessageExtras {

        /** Extras of data sent to client for incoming message. */

        public static final String EXTRAS_BODY = "com.fentazo.auctions.Message.Body";
        public static final String EXTRAS_FROM_NAME = "com.fentazo.auctions.Message.FromName";
        public static final String EXTRAS_FROM_JID = "com.fentazo.auctions.Message.FromJID";
        public static final String EXTRAS_FROM_USER_ID = "com.fentazo.auctions.Message.FromUserId";
    }

    /** When sending data to client, this is the JID of the user who authenticated with this service. */
    public static final String EXTRAS_LOGGED_IN_AS = "com.fentazo.auctions.CurrentUserJID";

    /** When sending data to client, this is the list of currently connected users (list of JIDs). */
    public static final String EXTRAS_CURRENT_USER_LIST = "com.fentazo.auctions.CurrentUserList";

    /** When sending data to client, this is the meta-data info about the current users in the room. */
    public static final String EXTRAS_USER_META_DATA = "com.fentazo.auctions.UserMetaData";

    /** When sending data to the client, this is the updated bid amount as the result of us making a bid. */
    public static final String EXTRAS_CURRENT_BID_PRICE = "com.fentazo.auctions.CurrentBidPrice";

    /** When sending data to client, this is a boolean to indicate if we are connected/logged in */
    public static final String EXTRAS_CONNECTED = "com.fentazo.auctions.IsConnected";

    /** Generic extra for errors */
    public static final String EXTRAS_ERROR = "com.fentazo.auctions.Error";

    ////////////////// BEGIN MISC. CODE ////////////////////////////

    private String mServerHost = "xmpp.demo-server.example";

    /** the queue of messages when a client is not ready. */
    private Queue<Message> mQueuedMessages = new LinkedList<Message>();

    private String testUser = null;
    private String testPass = null;

    private PacketCollector mBidResponsesCollector;

    private boolean mIsDestroyed;

    /** keep track of the meta-data of users in the room */
    private HashMap<String, XmppUserRecord> mUsersMetaData;

    /** keep track of who's currently in the auction room. */
    private ArrayList<String> mUsersInRoom;

    public XmppService() {
        super();

    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (DEBUG) {
            Log.d(TAG, "onCreate()");
        }

        HandlerThread thread = new HandlerThread("XmppServiceThread");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new Handler(mServiceLooper, this);
        mMessenger = new Messenger(mServiceHandler);

        mUsersInRoom = new ArrayList<String>();
        mUsersMetaData = new HashMap<String, XmppUserRecord>();

        // configure the server host using a hidden testing file in the root of the SD Card
        final File externalDir = Environment.getExternalStorageDirectory();

        if (externalDir != null) {
            File[] configFiles = externalDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return externalDir.equals(dir)
                            && ".quickDebugXMPP".equals(filename);
                }
            });

            if (configFiles != null && configFiles.length == 1 && configFiles[0].canRead()) {
                // check the file for host
                try {
                    FileInputStream fileInputStream = new FileInputStream(configFiles[0]);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));

                    String url = reader.readLine();

                    // make sure the hostname is a valid URL
                    final String URL_REGEX = "^[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

                    Pattern pattern = Pattern.compile(URL_REGEX);
                    Matcher matcher = pattern.matcher(url);

                    if (matcher.matches()) {
                        mServerHost = url;
                    }

                    reader.close();

                } catch (Exception ex) {
                    // I tried
                    Log.w(TAG, "Unable to read debug file", ex);
                }
            }
        }

        Log.i(TAG, "mServerURL = " + mServerHost);

        mSmackAndroid = SmackAndroid.init(getApplicationContext());
        ProviderManager pm = ProviderManager.getInstance();

        configure(pm);
    }

    /**
     * Configure the SMACK ProviderManager.
     */
    private void configure(ProviderManager pm) {

        pm.addExtensionProvider("timestamp", "http://xmpp.quickable.com/auctionv1/datetime",
                new QuickAuctionTimestampProvider());

        pm.addExtensionProvider("auction", "http://xmpp.quickable.com/auctionv1/auction-info",
                new QuickAuctionDetailsProvider());

        pm.addExtensionProvider("events", "http://xmpp.quickable.com/auctionv1/room-info",
                new QuickAuctionEventsProvider());

        pm.addIQProvider("query", "http://xmpp.quickable.com/auctionv1/user-info",
                new QuickAuctionQueryUserIQProvider());

        pm.addIQProvider("bid", "http://xmpp.quickable.com/auctionv1/bid", new QuickAuctionBidIQProvider());
        pm.addIQProvider("quick-error", "http://xmpp.quickable.com/auctionv1/bid",
                new QuickAuctionErrorIQProvider());

        pm.addExtensionProvider("bid", "http://xmpp.quickable.com/auctionv1/bid", new QuickAuctionBidProvider());
    }

    @Override
    public boolean handleMessage(Message msg) {

        boolean handled = true;

        switch (msg.what) {

        /** Clients are deregistering with this service. */
            case MSG_UNREGISTER_CLIENT:
                mClientMessenger = null;
                break;

            /* Clients are registering with this service. */
            case MSG_REGISTER_CLIENT: {
                if (DEBUG) {
                    Log.i(TAG, "registering... " + msg.replyTo);
                }

                mClientMessenger = msg.replyTo;

                synchronized (mQueuedMessages) {
                    if (mQueuedMessages.size() > 0) {
                        Log.i(TAG, "There are messages in the queue...");
                    }

                    while (mQueuedMessages.size() > 0) {
                        Message m = mQueuedMessages.poll();

                        try {

                            if (DEBUG) {
                                Log.i(TAG, " sending..." + m);
                            }

                            mClientMessenger.send(m);

                        } catch (RemoteException e) {
                            Log.e(TAG,
                                  "Failed to register client.. client disappeared when trying to send confirmation",
                                  e);
                        }
                    }
                }

                break;
            }

            /** Clients are asking us to send a message to another user. */
            case MSG_SEND_MESSAGE: {
                String message = (String)msg.obj;
                sendMessage(message);

                break;
            }

            /** Clients are asking us to submit a bid for this auction. */
            case MSG_SEND_BID: {
                String bidPrice = (String)msg.obj;
                sendBid(bidPrice);  // important to keep this asynch

                break;
            }

            /** Unknown Message Type... unhandled. */
            default: {
                handled = false;
            }
        }

        return handled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (DEBUG) {
            Log.d(TAG, "onDestroy()");
        }

        mIsDestroyed = true;

        if (mBidResponsesCollector != null) mBidResponsesCollector.cancel();
        if (mSmackAndroid != null) mSmackAndroid.onDestroy();

        if (mConnection != null) {

            mConnection.removePacketListener(this);

            // Run in separate thread
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mConnection.disconnect();
                    Log.i(TAG, "Disconnected XMPPConnection.");
                }
            });

            thread.start();
        }

        mServiceLooper.quit();

        Log.i(TAG, "Stopping Service...");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (DEBUG) {
            Log.d(TAG, "LowMemoryAlert");
        }
    }

    /**
     * If this is the first time we have started, then we need to create the
     * connection to the server and it can take a while so do this on a worker
     * thread. If we already have a valid connection, then we are either
     * trying to reconnect or we are trying to set ourselves to online status.
     * Either way, reuse this connection asap.
     */
    private void createConnectionAsync() {
        if (mConnection == null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // create a connection
                    createConnection();

                    // connect/negotiate/login
                    connect();
                }
            }).start();
        }
        else {
            connect();
        }
    }

    /**
     * If we are not already connected yet, then connect to server and
     * authenticate as user (if we have a username/password)
     */
    private void connect() {
        if (!mConnection.isConnected()) {
            XMPPException error = null;

            try {
                mConnection.connect();
                mConnection.addConnectionListener(this);
                mConnection.addPacketListener(new PacketListener() {

                    @Override
                    public void processPacket(Packet packet) {
                        Log.i(TAG, " packet recv'd = " + packet);
                    }
                }, null);

                mConnection.addPacketListener(this, new XmppServicePacketFilter());

                Log.i(TAG, "Logging in as " + testUser);
                mConnection.login(testUser, testPass, "auction:1");

                mUsersInRoom.add(mConnection.getUser()); // also track ourself as a user.
                sendUserQueryRequest(mConnection.getUser());  // request info about ourself (meta-data).

            } catch (XMPPException e) {
                Log.e(TAG, "Error connecting:" + e.getMessage());
                error = e;
            }

            Bundle extras = new Bundle();

            if (mConnection.isAuthenticated()) {
                // stash 'JID' of the user who just authenticated *with us*.
                // the 'caller' should stash this info for future use.
                extras.putString(EXTRAS_LOGGED_IN_AS, mConnection.getUser());
                extras.putBoolean(EXTRAS_CONNECTED, true);

            }
            else {
                extras.putBoolean(EXTRAS_CONNECTED, false);
                extras.putSerializable(EXTRAS_ERROR, error);
            }

            sendDataToActivity(MSG_REGISTER_CLIENT, extras);
        }
    }

    /**
     * Create the connection for a particular server/domain/host without logging in.
     * 
     * @return the successfully created XMPPConnection
     */
    public XMPPConnection createConnection() {

        final int port = 5222;

        if (mConnection == null) {
            ConnectionConfiguration config = new ConnectionConfiguration(mServerHost,
                                                                         port,
                                                                         mServerHost);
            config.setDebuggerEnabled(true);
            config.setSASLAuthenticationEnabled(true);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);

            SASLAuthentication.supportSASLMechanism("PLAIN", 0);
            mConnection = new XMPPConnection(config);
        }

        return mConnection;
    }

    @Override
    public IBinder onBind(Intent intent) {

        Bundle extras = intent.getExtras();

        if (extras != null) {
            testUser = extras.getString("u");
            testPass = extras.getString("p");
        }

        createConnectionAsync();

        return mMessenger.getBinder();
    }

    @Override
    public void reconnectionSuccessful() {
        if (DEBUG) {
            Log.i(TAG, "Reconnected successfully...");
        }
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Log.e(TAG, "Reconnection Failed:" + e.getMessage());
    }

    @Override
    public void reconnectingIn(int seconds) {
        if (DEBUG) {
            Log.d(TAG, "reconning in..." + seconds + "s");
        }
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.e(TAG, "connection closed:" + e.getMessage());
    }

    @Override
    public void connectionClosed() {
        Log.e(TAG, "connection has been closed.");
    }

    @Override
    public void processPacket(Packet packet) {

        if (DEBUG) {
            Log.i(TAG, "[processPacket] processing:" + packet);
        }

        if (packet instanceof IQ) {
            if (packet instanceof UserQueryIQ) {

                UserQueryIQ userIQ = (UserQueryIQ)packet;

                if (DEBUG) {
                    Log.i(TAG, "[processPacket] UserQueryIQ for " + userIQ.getUserJID());
                }

                String userJID = userIQ.getUserJID();
                XmppUserRecord userRecord = mUsersMetaData.get(userJID);

                if (userRecord != null) {
                    userRecord.updateFields(userIQ);
                } else {
                    userRecord = new XmppUserRecord(userIQ);
                }

                mUsersMetaData.put(userJID, userRecord);

                // send up-to-date user record to client
                ArrayList<XmppUserRecord> userList = new ArrayList<XmppUserRecord>();
                userList.addAll(mUsersMetaData.values());

                Bundle extras = new Bundle();
                extras.setClassLoader(getClassLoader());
                extras.putParcelableArrayList(EXTRAS_USER_META_DATA, userList);

                sendDataToActivity(MSG_USER_META_DATA, extras);
            }

        }
        else if (packet instanceof org.jivesoftware.smack.packet.Message) {

            org.jivesoftware.smack.packet.Message msgPacket = (org.jivesoftware.smack.packet.Message)packet;

            Bundle extras = null;

            // some messages coming across are empty and just contain their "pieces"
            if (msgPacket.getBody() != null && msgPacket.getExtensions().size() == 0) {
                if (DEBUG) {
                    Log.i(TAG, "[processPacket] identified: Message");
                }

                extras = new Bundle();
                extras.putString(MessageExtras.EXTRAS_FROM_JID, msgPacket.getFrom());
                extras.putString(MessageExtras.EXTRAS_BODY, msgPacket.getBody());

                sendDataToActivity(MSG_INCOMING_MESSAGE, extras);
            }

            long msgTimestamp = 0; // used to help calculate offset time

            PacketExtension pe = packet.getExtension("timestamp",
                                                     "http://xmpp.quickable.com/auctionv1/datetime");
            if (pe instanceof TimestampMessage) {
                if (DEBUG) {
                    Log.i(TAG, "[processPacket] identified: TimestampMessage");
                }

                TimestampMessage timeMsg = (TimestampMessage)pe;
                msgTimestamp = timeMsg.getTimestamp();
                extras = timeMsg.getBundle(extras);
            }

            pe = packet.getExtension("bid", "http://xmpp.quickable.com/auctionv1/bid");
            if (pe instanceof BidMessage) {
                if (DEBUG) {
                    Log.i(TAG, "[processPacket] identified: BidMessage");
                }

                BidMessage bidMsg = (BidMessage)pe;
                extras = bidMsg.getBundle(extras); // overwrite extras
                sendDataToActivity(MSG_INCOMING_BID, extras);
            }

            pe = packet.getExtension("auction", "http://xmpp.quickable.com/auctionv1/auction-info");
            if (pe instanceof AuctionInfoMessage) {

                if (DEBUG) {
                    Log.i(TAG, "[processPacket] indentified: AuctionInfoMessage");
                }

                AuctionInfoMessage ainfo = (AuctionInfoMessage)pe;
                ainfo.computeLocalStartTime(msgTimestamp);

                extras = ainfo.getBundle(extras); // overwrite extras
                sendDataToActivity(MSG_AUCTION_INFO, extras);
            }

            pe = packet.getExtension("events", "http://xmpp.quickable.com/auctionv1/room-info");
            if (pe instanceof AuctionEventsMessage) {

                if (DEBUG) {
                    Log.i(TAG, "[processPacket] identified: AuctionEventsMessage");
                }

                // keep track of who's been coming and going in the auction chat room

                AuctionEventsMessage eventsMsg = (AuctionEventsMessage)pe;

                List<String> partEvents = eventsMsg.getPartEvents();
                for (String partingUserJID : partEvents) {
                    mUsersInRoom.remove(partingUserJID);
                    mUsersMetaData.remove(partingUserJID);
                }

                List<String> joinEvents = eventsMsg.getJoinEvents();
                for (String newUserJID : joinEvents) {
                    if (!mUsersInRoom.contains(newUserJID)) { // protects against duplicate JOIN events
                        mUsersInRoom.add(newUserJID);
                        sendUserQueryRequest(newUserJID);
                    }
                }

                if (partEvents.size() > 0 || joinEvents.size() > 0) {
                    if (extras == null) {
                        extras = new Bundle();
                    }

                    extras.putStringArrayList(EXTRAS_CURRENT_USER_LIST, mUsersInRoom);
                    sendDataToActivity(MSG_USER_LIST_UPDATE, extras);
                }
            }
        }
    }

    /**
     * Send a generic message to the "bank" JID.
     * 
     * @param msgText the message body
     */
    private void sendMessage(String msgText) {

        if (DEBUG) {
            Log.i(TAG, "Sending a message...");
        }

        if (mConnection != null && mConnection.isConnected()) {
            org.jivesoftware.smack.packet.Message msgPacket = new org.jivesoftware.smack.packet.Message();
            msgPacket.setFrom(mConnection.getUser());
            msgPacket.setTo("bank");
            msgPacket.setBody(msgText);

            mConnection.sendPacket(msgPacket);
        }
    }

    /**
     * Send a bid for this particular auction to the auction room.
     * 
     * @param bidAmount the amount to bid
     */
    private void sendBid(final String bidAmount) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                if (DEBUG) {
                    Log.i(TAG, "[sendBid] starting...");
                }

                if (mConnection != null && mConnection.isConnected()) {

                    // send the bid and wait a reasonable amount of time for a response

                    BidIQ bidIQ = new BidIQ(bidAmount);
                    Packet bidResponse = null;

                    if (mBidResponsesCollector == null) {
                        mBidResponsesCollector = mConnection
                                .createPacketCollector(new BidResponsePacketFilter());
                    }

                    mConnection.sendPacket(bidIQ);

                    if (DEBUG) {
                        Log.i(TAG, "[sendBid] wait for response...");
                    }

                    // this is a blocking event, so this code is in another thread
                    bidResponse = mBidResponsesCollector.nextResult(10000);

                    if (bidResponse != null) {

                        if (DEBUG) {
                            Log.i(TAG, "[sendBid] bid response received");
                        }

                        // should be BidIQ object
                        if (bidResponse instanceof IQ) {
                            IQ reply = (IQ)bidResponse;

                            Bundle extras = new Bundle();
                            extras.putString(EXTRAS_CURRENT_BID_PRICE, bidAmount);

                            if (IQ.Type.RESULT.equals(reply.getType()) && (reply instanceof BidIQ)) {

                                // Bid has been accepted.
                                // Update the current bid amount and last bidder and any other meta data

                                if (DEBUG) {
                                    Log.i(TAG, "[sendBid] Bid was accepted!");
                                }

                                extras = ((BidIQ)reply).getBundle(extras);

                            } else {

                                if (DEBUG) {
                                    Log.i(TAG, "[sendBid] Bid was rejected and/or error");
                                }

                                if (reply instanceof BidError) {
                                    Exception bidError = ((BidError)reply).getQuickError();
                                    extras.putSerializable(EXTRAS_ERROR, bidError);
                                }
                            }

                            sendDataToActivity(MSG_SEND_BID, extras);
                        }
                    }
                } // if logged in...

                if (DEBUG) {
                    Log.i(TAG, "[sendBid] finishing...");
                }

            } // run()
        }).start();
    }

    /**
     * User Queries allow us to get info about users in the room.
     * 
     * @param userJID the JID of the user to query
     */
    private void sendUserQueryRequest(String userJID) {
        final UserQueryIQ userQueryIQ = new UserQueryIQ(userJID);

        if (mConnection != null && mConnection.isConnected()) {
            if (DEBUG) {
                Log.i(TAG, "[sendUserQueryRequest] requesting info on " + userJID);
            }

            mConnection.sendPacket(userQueryIQ);
        }
    }

    /**
     * Generic method for sending data back up to the Client Activity.
     * If no client is registered, the message is queued for the next client.
     * 
     * @param msgType the message type
     * @param data the data to send
     */
    private void sendDataToActivity(int msgType, Bundle data) {

        Message msg = Message.obtain(null, msgType);
        msg.setData(data);

        if (DEBUG) {
            Log.i(TAG, "[sendDataToActivity] sending=" + msg);
        }

        if (mClientMessenger != null) {
            try {
                mClientMessenger.send(msg);

            } catch (RemoteException e) {
                Log.e(TAG, "Failed to send message to Client : " + msgType + " msg=" + msg, e);
            }
        } else {

            Log.i(TAG, "[sendDataToActivity] Missing Client. Queuing up message for next client.");

            synchronized (mQueuedMessages) {
                mQueuedMessages.add(msg);
            }
        }
    }

    private void sendErrorToActivity(int msgType, Exception err) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRAS_ERROR, err);

        sendDataToActivity(msgType, bundle);
    }
}
