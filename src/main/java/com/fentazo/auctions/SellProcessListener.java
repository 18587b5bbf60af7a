/*
 * Callbacks a sell-flow host implements: taking and reviewing photos by index, advancing steps and
 * receiving record updates.
 */
package com.fentazo.auctions;

import com.fentazo.auctions.svc.node.ConsignmentRecord;

public interface SellProcessListener {

    public void takePhoto(int index);
    public void reviewPhoto(int index, int x, int y, int width, int height);
    public void goToNextStep();
    public void onConsignmentRecordUpdate(ConsignmentRecord consignmentRecord);

}
