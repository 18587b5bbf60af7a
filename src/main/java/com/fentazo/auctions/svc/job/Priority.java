/*
 * Job priorities: a higher value runs first, so UI jobs go ahead of SYNC and MIN jobs.
 */
package com.fentazo.auctions.svc.job;

public class Priority {
    public static final int UI = 1000;
    public static final int SYNC = 100;
    public static final int MIN = 0;
}
