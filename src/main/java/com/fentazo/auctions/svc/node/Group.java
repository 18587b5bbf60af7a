package com.fentazo.auctions.svc.node;

/**
 * A bid group (see GroupEntry).
 */
public interface Group {
}
