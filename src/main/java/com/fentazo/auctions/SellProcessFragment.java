/*
 * Base for the sell-flow steps that share one consignment record wrapper. The wrapper is read from
 * the arguments and replaced by saved state when present, and it is saved again in
 * onSaveInstanceState. The host activity is cast to SellProcessListener on attach. Subclasses
 * supply updateUI, which runs once the view is created, and updateRecord, which pulls the UI
 * values into the record. updateRecord runs before each listener notification on stop, Next and
 * take photo, so the listener always receives current data.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fentazo.auctions.util.BaseDialogFragment;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;

public abstract class SellProcessFragment extends BaseDialogFragment {

    public static final String TAG = SellProcessFragment.class.getSimpleName();
    public static final String ARG_CONSIGNMENT_RECORD = TAG + ".consignmentRecord";

    protected ConsignmentRecordWrapper mConsignmentRecord;

    private SellProcessListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mConsignmentRecord = args.getParcelable(ARG_CONSIGNMENT_RECORD);
        }

        // Saved state overrides the arguments, because it holds the edits made before recreation.
        if (savedInstanceState != null) {
            mConsignmentRecord = savedInstanceState.getParcelable(ARG_CONSIGNMENT_RECORD);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i(TAG, "onViewCreated() : updateUI from record");
        updateUI(view, mConsignmentRecord);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException when the host activity does not implement SellProcessListener.
        mListener = (SellProcessListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ARG_CONSIGNMENT_RECORD, mConsignmentRecord);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.i(TAG, "onStop() : updating Record");

        updateRecord();

        if (mListener != null) {
            mListener.onConsignmentRecordUpdate(mConsignmentRecord.getConsignmentRecord());
        }
    }

    protected abstract void updateUI(View root, ConsignmentRecordWrapper record);

    protected abstract void updateRecord();

    /**
     * Hides the keyboard, pulls the UI values into the record, then notifies the update before
     * asking for the next step, so the next step sees fresh data. Without a listener, only the
     * local record changes.
     */
    protected void goToNextPage() {
        hideKeyboard();
        updateRecord();
        if (mListener != null) {
            mListener.onConsignmentRecordUpdate(mConsignmentRecord.getConsignmentRecord());
            mListener.goToNextStep();
        }
    }

    /**
     * A position of -1 is ignored. Unlike reviewPhoto, this saves the UI state into the record
     * first, because the flow leaves for the camera.
     */
    protected void takePhoto(int position) {
        if (position != -1) {
            updateRecord();
            if (mListener != null) {
                mListener.onConsignmentRecordUpdate(mConsignmentRecord.getConsignmentRecord());
                mListener.takePhoto(position);
            }
        }
    }

    protected void reviewPhoto(int position, int left, int top, int width, int height) {
        if (position != -1) {
            if (mListener != null) {
                mListener.reviewPhoto(position, left, top, width, height);
            }
        }
    }

    /**
     * Replaces the reference only; it is persisted the next time onSaveInstanceState runs.
     */
    public void setConsignmentRecord(ConsignmentRecordWrapper record) {
        mConsignmentRecord = record;
    }

}
