/*
 * Expands a bid increment table into the full list of allowed bid amounts as strings. Each table
 * entry covers prices from its own value up to the next entry's value, or up to the maximum bid
 * amount from DefaultBuildRules for the last entry. It steps through that range by its step
 * amounts in turn, repeating them. Amounts below the absentee bid or minimum price are dropped,
 * and each entry stops after a fixed number of amounts above that floor.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.BidTableEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BidTableEntryParserUtil {
    // put constraints on how many items above the current bid price as we calculate the complete list
    private static final int MAX_BIDS_COUNT_ABOVE_CURRENT = 8000;

    public static List<String> parseBidTableEntryArray(BidTableEntry[] bidTableEntryArray) {
        // With no absentee bid or starting price the floor becomes 0.00, so every amount generated
        // from the table is kept.
        return parseBidTableEntryArray(null, null, bidTableEntryArray, false);
    }

    public static List<String> parseBidTableEntryArray(
            String absenteeBid,
            CurrencyValue startingPrice,
            BidTableEntry[] bidTableEntryArray,
            boolean isAllowingLowerBids) {


        String minimumPrice = null;
        if (startingPrice != null && startingPrice.getValue() != null &&
                !startingPrice.getValue().isEmpty()) {
            String startingPriceValue = startingPrice.getValue();
            // The starting price sets the floor when lower bids are allowed or there is no
            // absentee bid; otherwise it does so only when it exceeds the absentee bid. For
            // example, start 100 with absentee 150 leaves minimumPrice null, so the absentee bid
            // governs.
            if (isAllowingLowerBids || absenteeBid == null) {
                minimumPrice = startingPriceValue;
            } else {
                if (Float.valueOf(
                        startingPriceValue) > Float.valueOf(
                        absenteeBid)) {
                    minimumPrice = startingPriceValue;
                }
            }
        }

        List<String> possibleValues = new ArrayList<>();
        for (int i = 0; i < bidTableEntryArray.length; i++) {
            BidTableEntry bidEntry = bidTableEntryArray[i];
            BigDecimal startPrice = new BigDecimal(
                    checkPriceValue(bidEntry.getValue()));
            BigDecimal endPrice = new BigDecimal("0");

            if (i < bidTableEntryArray.length - 1) {
                BidTableEntry nextBidEntry = bidTableEntryArray[i + 1];
                endPrice = new BigDecimal(nextBidEntry.getValue());
            } else {
                // Ending one above the maximum lets the maximum itself pass the loop's strict
                // less-than test.
                endPrice = DefaultBuildRules.getInstance().getMaximumBidAmount().add(new BigDecimal(1));
            }

            possibleValues.addAll(getValuesFromBidTableEntry(absenteeBid, minimumPrice,
                    bidTableEntryArray[i], startPrice, endPrice, isAllowingLowerBids));
        }

        return possibleValues;
    }

    private static List<String> getValuesFromBidTableEntry(
            String absenteeBid,
            String minimumPrice,
            BidTableEntry bidTableEntry,
            BigDecimal startPrice,
            BigDecimal endPrice,
            boolean isAllowingLowerBids) {

        // be sure we can compare minimumPrice and absenteeBid
        if (minimumPrice == null) {
            minimumPrice = "0.00";
        }

        if (absenteeBid == null) {
            absenteeBid = minimumPrice;
        }

        BigDecimal absenteeBigDecimal = new BigDecimal(absenteeBid);
        // A standing absentee bid above the minimum raises the floor by one unit, so the first
        // listed amount must beat it. For example, absentee 150 makes the floor 151.
        if (absenteeBigDecimal.compareTo(new BigDecimal(minimumPrice)) > 0) {
            absenteeBigDecimal = new BigDecimal(absenteeBid).add(BigDecimal.ONE);
        }

        List<String> possibleValues = new ArrayList<>();
        List<String> steps = bidTableEntry.getSteps();
        Iterator<String> it = steps.iterator();

        BigDecimal currentItem = startPrice;

        // special case - start price is on zero in bid table range json structure
        // "value":"0:00","steps":["20000:00","50000:00"]
        if (currentItem.equals(new BigDecimal("0.00"))) {
            // BigDecimal.equals also compares scale, so this matches a start written as 0.00,
            // which checkPriceValue produces from 0:00. It then moves past zero by the first step.
            currentItem = startPrice.add(new BigDecimal(it.next()));
        }

        boolean isStartingCountingBidsAbove = false;
        int bidsCountAboveCurrent = 0;

        while (currentItem.compareTo(endPrice) < 0
                && bidsCountAboveCurrent < MAX_BIDS_COUNT_ABOVE_CURRENT) {
            // check if we need to add currentItem into list
            if (currentItem.compareTo(absenteeBigDecimal) != -1
                    && !isAllowingLowerBids) {
                // Without lower bids, amounts at or above the floor are kept. For example, an
                // entry at 100 stepping by 10 up to 200 with floor 151 gives 160, 170, 180 and
                // 190.
                possibleValues.add(String.valueOf(currentItem));
                isStartingCountingBidsAbove = true;
            } else if (isAllowingLowerBids
                    && currentItem.compareTo(new BigDecimal(minimumPrice)) > 0) {
                // lower bids are allowed as long as they are above the minimum price
                possibleValues.add(String.valueOf(currentItem));
            }

            if (currentItem.compareTo(absenteeBigDecimal) > 0) {
                isStartingCountingBidsAbove = true;
            }

            if (!it.hasNext()) {
                // Steps cycle, so after the last step the iterator restarts from the first.
                it = steps.iterator();
            }

            currentItem = currentItem.add(new BigDecimal(it.next()));
            if (isStartingCountingBidsAbove) {
                // Counting starts only once an amount reaches the floor, so amounts skipped below
                // it do not use up the cap.
                bidsCountAboveCurrent++;
            }
        }
        return possibleValues;
    }

    private static String checkPriceValue(String value) {
        // Colon decimal separators become dots, and anything BigDecimal still cannot parse is
        // replaced by 0.00.
        if (value.contains(":")) {
            value = value.replace(":", ".");
        }
        try {
            BigDecimal bigDecimal = new BigDecimal(value);
        } catch (Exception e) {
            value = "0.00";
        }
        return value;
    }
}
