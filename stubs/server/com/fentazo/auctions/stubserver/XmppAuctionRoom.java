/*
 * Stand-in for the auction house's XMPP server with its flash auction room (the room XmppService joins with
 * Smack 3.2.1), for the tests and the local start. Listens on 127.0.0.1:5222 in the same JVM and speaks just what
 * the app uses: the XML stream, SASL PLAIN for the test accounts the app offers, resource binding and session, the
 * user-info query and bid IQs, and the auction-info, room-info (join/part), bid and timestamp messages.
 * One auction runs from its own state: WAITING until enough bidders are in the room, STARTING for a second,
 * ONGOING while bids come in (a bid must beat the price by the increment; each accepted bid keeps the room open
 * a little longer), then CLOSED: the highest bidder wins.
 */
package com.fentazo.auctions.stubserver;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Runs a one-port server whose accept thread starts one daemon reader thread per connection. Each
 * reader parses the stream with StAX, builds a small tree per stanza and dispatches it to sign-in,
 * IQ or presence handling. The auction state lives in this one object and is shared by the reader
 * threads and the single timer thread. That state is the status, price, winner and room members,
 * and it is guarded by the object's monitor. Enough bidders joining schedules open, open schedules
 * close, and each accepted bid cancels and reschedules close. Each state change is pushed to every
 * room member as an auction-info message.
 */
public class XmppAuctionRoom {

    public static final int PORT = 5222;
    public static final String DOMAIN = "chat.example";

    private static final String ROOM = "flash1@auction." + DOMAIN;
    private static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    private static final String NS_SESSION = "urn:ietf:params:xml:ns:xmpp-session";
    private static final String NS_AUCTION = "http://xmpp.quickable.com/auctionv1/";

    private static final BigDecimal INCREMENT = new BigDecimal("25");
    private static final long STARTING_MILLIS = 1000;
    private static final long CLOSING_MILLIS = 4000;

    /** The test accounts the app offers (FlashAuctionItemReviewFragment): user, password, display name. */
    private static final String[][] ACCOUNTS = {
            {"dummy1", "PASSWORD_PLACEHOLDER_1", "Dummy Bidder 1"},
            {"dummy2", "PASSWORD_PLACEHOLDER_2", "Dummy Bidder 2"},
            {"dummy3", "PASSWORD_PLACEHOLDER_3", "Dummy Bidder 3"},
    };

    private final ServerSocket mSocket;
    private final ScheduledExecutorService mTimer;
    private final int mMinBidders;
    private final BigDecimal mStartingPrice;
    private final List<Client> mClients = new ArrayList<>();
    private final List<Client> mRoom = new ArrayList<>();

    private String mStatus = "WAITING";
    private BigDecimal mPrice;
    private String mWinner;
    private long mStartSeconds = -1;
    private ScheduledFuture<?> mNextPhase;

    /** One signed-in (or signing-in) connection. */
    private static class Client {
        final Socket socket;
        final Writer out;
        String user;
        String jid;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                // the client went away; its reader sees it too
            }
        }
    }

    /** A parsed stanza: just what the handlers read. */
    private static class El {
        final String name;
        final String ns;
        final Map<String, String> attrs = new HashMap<>();
        final List<El> children = new ArrayList<>();
        String text = "";

        El(String name, String ns) {
            this.name = name;
            this.ns = ns == null ? "" : ns;
        }

        El child(String childName) {
            for (El c : children) {
                if (c.name.equals(childName)) {
                    return c;
                }
            }
            return null;
        }

        String childText(String childName) {
            El c = child(childName);
            return c == null ? null : c.text;
        }
    }

    /**
     * Starts the room with a fresh auction.
     *
     * @param startingPrice the price the auction opens at
     * @param minBidders    how many bidders must be in the room before it starts
     */
    public static XmppAuctionRoom start(String startingPrice, int minBidders) throws IOException {
        XmppAuctionRoom room = new XmppAuctionRoom(startingPrice, minBidders);
        Thread accept = new Thread(room::acceptLoop, "xmpp-auction-room");
        accept.setDaemon(true);
        accept.start();
        return room;
    }

    private XmppAuctionRoom(String startingPrice, int minBidders) throws IOException {
        mSocket = new ServerSocket();
        mSocket.setReuseAddress(true);
        mSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "xmpp-auction-timer");
            t.setDaemon(true);
            return t;
        });
        mMinBidders = minBidders;
        mStartingPrice = new BigDecimal(startingPrice);
        mPrice = mStartingPrice;
    }

    /** Ends every stream (so the clients close without trying to reconnect) and stops listening. */
    public void stop() throws IOException {
        mTimer.shutdownNow();
        mSocket.close();
        synchronized (this) {
            for (Client c : mClients) {
                c.send("</stream:stream>");
                c.socket.close();
            }
        }
    }

    // ---- stream plumbing ----

    private void acceptLoop() {
        while (!mSocket.isClosed()) {
            try {
                Socket socket = mSocket.accept();
                Thread reader = new Thread(() -> serve(socket), "xmpp-auction-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        Client c = null;
        try {
            c = new Client(socket);
            synchronized (this) {
                mClients.add(c);
            }
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader in = factory.createXMLStreamReader(socket.getInputStream(), "UTF-8");
            while (in.hasNext()) {
                int event = in.next();
                if (event == XMLStreamConstants.START_ELEMENT && in.getLocalName().equals("stream")) {
                    openStream(c);
                } else if (event == XMLStreamConstants.START_ELEMENT) {
                    handle(c, read(in));
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    break; // </stream:stream>
                }
            }
        } catch (IOException | XMLStreamException e) {
            // the connection dropped
        } finally {
            if (c != null) {
                leave(c);
                c.send("</stream:stream>");
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static El read(XMLStreamReader in) throws XMLStreamException {
        El el = new El(in.getLocalName(), in.getNamespaceURI());
        for (int i = 0; i < in.getAttributeCount(); i++) {
            el.attrs.put(in.getAttributeLocalName(i), in.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = in.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                el.children.add(read(in));
            } else if (event == XMLStreamConstants.CHARACTERS) {
                text.append(in.getText());
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                el.text = text.toString().trim();
                return el;
            }
        }
    }

    private void openStream(Client c) {
        StringBuilder xml = new StringBuilder("<?xml version='1.0'?><stream:stream xmlns='jabber:client'"
                + " xmlns:stream='http://etherx.jabber.org/streams' version='1.0' from='" + DOMAIN + "' id='"
                + UUID.randomUUID() + "'><stream:features>");
        if (c.user == null) {
            xml.append("<mechanisms xmlns='" + NS_SASL + "'><mechanism>PLAIN</mechanism></mechanisms>");
        } else {
            xml.append("<bind xmlns='" + NS_BIND + "'/><session xmlns='" + NS_SESSION + "'/>");
        }
        c.send(xml.append("</stream:features>").toString());
    }

    private void handle(Client c, El stanza) {
        if (stanza.name.equals("auth") && stanza.ns.equals(NS_SASL)) {
            signIn(c, stanza);
        } else if (c.user == null) {
            // After this stream error the stub keeps the stream open and goes on reading stanzas,
            // while RFC 6120 has the sender close the stream right after any stream error.
            c.send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error>");
        } else if (stanza.name.equals("iq")) {
            iq(c, stanza);
        } else if (stanza.name.equals("presence")) {
            if ("unavailable".equals(stanza.attrs.get("type"))) {
                leave(c);
            } else {
                join(c);
            }
        }
    }

    /** SASL PLAIN: authzid NUL authcid NUL password; the authcid may carry the domain. */
    private void signIn(Client c, El auth) {
        String[] parts = new String(Base64.getDecoder().decode(auth.text), StandardCharsets.UTF_8).split("\0", -1);
        // The authorization identity in parts[0] is never checked, so any value passes, whereas
        // RFC 4616 has the server verify that the authenticated user may act as that identity.
        String[] account = parts.length == 3 ? account(parts[1]) : null;
        if (account != null && account[1].equals(parts[2])) {
            c.user = account[0];
            c.send("<success xmlns='" + NS_SASL + "'/>");
        } else {
            c.send("<failure xmlns='" + NS_SASL + "'><not-authorized/></failure>");
        }
    }

    private static String[] account(String jid) {
        String user = jid.split("[@/]")[0];
        for (String[] account : ACCOUNTS) {
            if (account[0].equals(user)) {
                return account;
            }
        }
        return null;
    }

    private void iq(Client c, El iq) {
        String id = esc(iq.attrs.get("id"));
        El child = iq.children.isEmpty() ? null : iq.children.get(0);
        // An IQ with no child, or with a child in a namespace not handled below, gets no reply
        // here, while RFC 6120 requires every get or set IQ to be answered with a result or an
        // error.
        if (child == null) {
            return;
        }
        if (child.ns.equals(NS_BIND)) {
            String resource = child.childText("resource");
            c.jid = c.user + "@" + DOMAIN + "/" + (resource == null || resource.isEmpty() ? UUID.randomUUID() : resource);
            c.send("<iq type='result' id='" + id + "'><bind xmlns='" + NS_BIND + "'><jid>" + esc(c.jid)
                    + "</jid></bind></iq>");
        } else if (child.ns.equals(NS_SESSION)) {
            c.send("<iq type='result' id='" + id + "' to='" + esc(c.jid) + "'/>");
        } else if (child.ns.equals(NS_AUCTION + "user-info")) {
            userInfo(c, id, child);
        } else if (child.ns.equals(NS_AUCTION + "bid") && "set".equals(iq.attrs.get("type"))) {
            bid(c, id, child.childText("amount"));
        }
    }

    /** Answers a user-info query with the meta-data of the account behind the JID asked about. */
    private void userInfo(Client c, String id, El query) {
        El user = query.child("user");
        String jid = user == null ? null : user.childText("jid");
        String[] account = jid == null ? null : account(jid);
        if (account == null) {
            c.send("<iq type='error' id='" + id + "' to='" + esc(c.jid) + "'><error type='cancel'>"
                    + "<item-not-found xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            return;
        }
        c.send("<iq type='result' id='" + id + "' from='" + ROOM + "' to='" + esc(c.jid) + "'><query xmlns='"
                + NS_AUCTION + "user-info'><user><jid>" + esc(jid) + "</jid><quickable-id>" + account[0]
                + "</quickable-id><name>" + esc(account[2]) + "</name></user></query></iq>");
    }

    // ---- the auction ----

    private synchronized void join(Client c) {
        if (c.jid == null || mRoom.contains(c)) {
            return;
        }
        for (Client other : mRoom) {
            other.send(message(other, "<events xmlns='" + NS_AUCTION + "room-info'><join>" + esc(c.jid)
                    + "</join></events>"));
            c.send(message(c, "<events xmlns='" + NS_AUCTION + "room-info'><join>" + esc(other.jid)
                    + "</join></events>"));
        }
        mRoom.add(c);
        if (mStatus.equals("WAITING") && mRoom.size() >= mMinBidders) {
            mStatus = "STARTING";
            mStartSeconds = System.currentTimeMillis() / 1000 + STARTING_MILLIS / 1000;
            mNextPhase = mTimer.schedule(this::open, STARTING_MILLIS, TimeUnit.MILLISECONDS);
            broadcast(null);
        } else {
            c.send(auctionInfo(c));
        }
    }

    private synchronized void leave(Client c) {
        mClients.remove(c);
        if (mRoom.remove(c)) {
            for (Client other : mRoom) {
                other.send(message(other, "<events xmlns='" + NS_AUCTION + "room-info'><part>" + esc(c.jid)
                        + "</part></events>"));
            }
        }
    }

    private synchronized void open() {
        mStatus = "ONGOING";
        mNextPhase = mTimer.schedule(this::close, CLOSING_MILLIS, TimeUnit.MILLISECONDS);
        broadcast(null);
    }

    private synchronized void close() {
        mStatus = "CLOSED";
        broadcast(null);
    }

    private synchronized void bid(Client c, String id, String amountText) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountText);
        } catch (NumberFormatException | NullPointerException e) {
            bidError(c, id, "badamount", "Not an amount: " + amountText);
            return;
        }
        BigDecimal minimum = mPrice.add(INCREMENT);
        if (mStatus.equals("CLOSED")) {
            bidError(c, id, "tooslow", "The auction is over. No longer accepting bids.");
        } else if (!mStatus.equals("ONGOING")) {
            bidError(c, id, "notstarted", "The auction has not started yet.");
        } else if (amount.compareTo(minimum) < 0) {
            bidError(c, id, "toolow", "The next bid must be at least " + minimum.toPlainString() + ".");
        } else {
            mPrice = amount;
            mWinner = c.jid;
            mNextPhase.cancel(false);
            mNextPhase = mTimer.schedule(this::close, CLOSING_MILLIS, TimeUnit.MILLISECONDS);
            c.send("<iq type='result' id='" + id + "' from='" + ROOM + "' to='" + esc(c.jid) + "'><bid xmlns='"
                    + NS_AUCTION + "bid'><amount>" + amount.toPlainString() + "</amount></bid></iq>");
            broadcast(c);
        }
    }

    private void bidError(Client c, String id, String errorId, String text) {
        c.send("<iq type='error' id='" + id + "' from='" + ROOM + "' to='" + esc(c.jid) + "'><quick-error xmlns='"
                + NS_AUCTION + "bid'><id>" + errorId + "</id><message>" + esc(text) + "</message></quick-error></iq>");
    }

    /** Sends the auction's state to everyone in the room; after a bid, that bid to everyone but its bidder. */
    private void broadcast(Client bidder) {
        for (Client c : mRoom) {
            if (bidder == null) {
                c.send(auctionInfo(c));
            } else if (c != bidder) {
                c.send(message(c, "<bid xmlns='" + NS_AUCTION + "bid'><user>" + esc(bidder.jid) + "</user><amount>"
                        + mPrice.toPlainString() + "</amount></bid>"));
            }
        }
    }

    private String auctionInfo(Client to) {
        StringBuilder xml = new StringBuilder("<auction xmlns='" + NS_AUCTION + "auction-info'><status>" + mStatus
                + "</status><starting-price>" + mStartingPrice.toPlainString() + "</starting-price><winning-price>"
                + mPrice.toPlainString() + "</winning-price>");
        if (mStartSeconds >= 0) {
            xml.append("<starttime>").append(mStartSeconds).append("</starttime>");
        }
        if (mWinner != null) {
            xml.append("<winner>").append(esc(mWinner)).append("</winner>");
        }
        xml.append("</auction><timestamp xmlns='" + NS_AUCTION + "datetime'>")
                .append(System.currentTimeMillis() / 1000).append("</timestamp>");
        return message(to, xml.toString());
    }

    private static String message(Client to, String content) {
        return "<message from='" + ROOM + "' to='" + esc(to.jid) + "'>" + content + "</message>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }
}
