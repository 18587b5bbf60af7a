/*
 * Gson deserializer that turns a real-time envelope into a concrete RTMessage. It reads the "type"
 * string, normalises the "message" element into a JsonObject, and passes that to the context for
 * the matching node class. Two types wrap their parsed payload in a further class, and heartbeat
 * ignores the payload entirely. Any unrecognised type returns null.
 */
package com.fentazo.auctions.svc;

import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTCurrentAbsenteeBid;
import com.fentazo.auctions.svc.node.RTHeartbeat;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTMessage;
import com.fentazo.auctions.svc.node.RTPendingBid;
import com.fentazo.auctions.svc.node.RTPendingBids;
import com.fentazo.auctions.svc.node.RTRejectedBid;
import com.fentazo.auctions.svc.node.RTState;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Deserializes Real Time messages
 */
public class RTMessageDeserializer implements JsonDeserializer<RTMessage> {

    private static final String TAG = RTMessageDeserializer.class.getSimpleName();

    @Override
    public RTMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // A root that is not a JSON object makes getAsJsonObject throw IllegalStateException.
        JsonObject rootObj = json.getAsJsonObject();



        // A missing "type" member gives a null primitive, so getAsString throws
        // NullPointerException.
        String type = rootObj.getAsJsonPrimitive("type").getAsString();

        JsonElement messageRaw = rootObj.get("message");
        JsonObject messageObj = null;
        // A message that is neither object nor array, such as a primitive or absent, leaves
        // messageObj null before dispatch.
        if (messageRaw instanceof JsonObject) {
            messageObj = (JsonObject) messageRaw;
        }

        JsonArray messageArray = null;
        if (messageRaw instanceof  JsonArray) {
            messageArray = (JsonArray) messageRaw;
        }

        // Wrap array payloads in an object under the "message" key
        if (messageArray != null) {
            // For example, {"type":"pending-bids","message":[...]} becomes {"message":[...]}, so
            // RTPendingBids reads the array from its own "message" field.
            messageObj = new JsonObject();
            messageObj.add("message", messageArray);
        }


        // String comparison starts from the literal, and because only the first matching branch
        // runs, each type maps to exactly one class.
        RTMessage result = null;
        if ("bid".equals(type)) {
            result = context.deserialize(messageObj, RTBid.class);
        } else if ("state".equals(type)) {
            result = context.deserialize(messageObj, RTState.class);
        } else if ("lot".equals(type)) {
            result = context.deserialize(messageObj, RTLotMessage.class);
        } else if ("heartbeat".equals(type)) {
            result = new RTHeartbeat();
        } else if ("pending-bids".equals(type)) {
            result = context.deserialize(messageObj, RTPendingBids.class);
        } else if ("pending-bid".equals(type)) {
            result = context.deserialize(messageObj, RTPendingBid.class);
        } else if ("rejected-bid".equals(type)) {
            // Rejected bids share RTPendingBid's shape and are then wrapped so that the result's
            // type marks them as rejected.
            result = new RTRejectedBid(context.deserialize(messageObj, RTPendingBid.class));
        } else if ("current-absentee-bid".equals(type)) {
            result = new RTCurrentAbsenteeBid(context.deserialize(messageObj, BidEntry.class));
        }

        return result;
    }
}
