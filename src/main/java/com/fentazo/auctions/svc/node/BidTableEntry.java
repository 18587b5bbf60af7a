package com.fentazo.auctions.svc.node;

import java.util.List;

/**
 * One range of a bid table: the range's start value and the bid steps inside it.
 */
public class BidTableEntry {
    private String value;
    private List<String> steps;

    public BidTableEntry(String value, List<String> steps) {
        this.value = value;
        this.steps = steps;
    }

    public String getValue() {
        return value;
    }

    public List<String> getSteps() {
        return steps;
    }
}
