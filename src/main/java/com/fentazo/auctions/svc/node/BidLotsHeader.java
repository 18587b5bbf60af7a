/*
 * Pairs a group with its bid count as plain public fields.
 */
package com.fentazo.auctions.svc.node;

public class BidLotsHeader {
    public int bidsCount;
    public GroupEntry group;
}
