package com.fentazo.auctions.svc.node;

/**
 * The either-or bid groups of a registration (see EitherOrEntry).
 */
public interface EitherOr {
}
