/*
 * Collects the item description, the dimensions and a phone number for one step of the consignment
 * sell flow, and writes them into the shared consignment record when the base class calls
 * updateRecord. Dimensions come either from a single free-text field or from separate width,
 * height and depth decimal fields with an inch/centimeter switch, depending on which views the
 * layout has. Optional customer details can come from the arguments or later through
 * setUserDetails, and they prefill the email label and the phone field once the view exists. The
 * Next button goes through the base goToNextPage. validate reports the first missing field in an
 * alert dialog.
 */
package com.fentazo.auctions;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.ui.widget.DecimalEditText;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;
import com.fentazo.auctions.util.DefaultBuildRules;

public class SellProcessDetailsFragment extends SellProcessFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = SellProcessDetailsFragment.class.getSimpleName();
    /**
     * Argument key for the optional customer details. It is present only when a non-null record
     * was passed to the two-argument factory.
     */
    private static final String ARG_USER_DETAILS = TAG + ".userDetails";

    private TextView mTxtDescription;

    private TextView mTxtPhoneNumber;
    private Switch mSwitchMeasure;
    private DecimalEditText mTxtDimensionWidth;
    private DecimalEditText mTxtDimensionHeight;
    private DecimalEditText mTxtDimensionDepth;
    private TextView mTxtDimensions;

    private TextView mLblEmail;
    /**
     * Customer details used for prefilling. onCreateView reads them from the arguments only while
     * this is still null, so details given earlier through setUserDetails take priority.
     */
    private CustomerDetailRecord mUserDetails;

    public static SellProcessDetailsFragment createInstance(ConsignmentRecordWrapper wrapper) {
        SellProcessDetailsFragment fragment = new SellProcessDetailsFragment();
        Bundle bundle = new Bundle();
        // The wrapper goes under the base class key, so SellProcessFragment.onCreate can read it
        // back into mConsignmentRecord.
        bundle.putParcelable(ARG_CONSIGNMENT_RECORD, wrapper);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static SellProcessDetailsFragment createInstance(ConsignmentRecordWrapper wrapper,
                                                            CustomerDetailRecord userDetails) {
        SellProcessDetailsFragment fragment = new SellProcessDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_CONSIGNMENT_RECORD, wrapper);
        // With null details the key is left out, so onCreateView gets null from the bundle and
        // nothing is prefilled.
        if (userDetails != null) {
            bundle.putParcelable(ARG_USER_DETAILS, userDetails);
        }
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "ConsignmentDetailsScreen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sellprocess_details, container, false);

        Bundle args = getArguments();
        if (args != null && mUserDetails == null) {
            mUserDetails = args.getParcelable(ARG_USER_DETAILS);
        }

        mTxtDescription = (TextView) root.findViewById(R.id.txtDescription);
        mTxtPhoneNumber = (TextView) root.findViewById(R.id.txtPhoneNumber);
        mLblEmail = (TextView) root.findViewById(R.id.lblEmail);
        mTxtDimensionWidth = (DecimalEditText) root.findViewById(R.id.txtDimensionWidth);
        mTxtDimensionHeight = (DecimalEditText) root.findViewById(R.id.txtDimensionHeight);
        mTxtDimensionDepth = (DecimalEditText) root.findViewById(R.id.txtDimensionDepth);
        mTxtDimensions = (TextView) root.findViewById(R.id.txtDimensions);

        // The depth container is made visible only when the build rule enables depth. Otherwise
        // its visibility stays as the layout sets it, and validate skips the depth check under the
        // same rule.
        if (DefaultBuildRules.getInstance().isConsignmentDepthEnabled()) {
            View containerDepth = root.findViewById(R.id.containerDepth);
            if (containerDepth != null) {
                containerDepth.setVisibility(View.VISIBLE);
            }
        }

        mSwitchMeasure = (Switch) root.findViewById(R.id.switchMeasure);
        // Like the dimension fields, the switch is null-checked, so layouts that lack it still
        // inflate and work.
        if (mSwitchMeasure != null) {
            mSwitchMeasure.setOnCheckedChangeListener(this);
        }

        View btn = root.findViewById(R.id.btnNext);
        btn.setOnClickListener(this);

        // Prefills now only if the details are already known. Details that arrive later are
        // applied by setUserDetails.
        if (mUserDetails != null) {
            updatePrefilledFields();
        }

        return root;
    }

    /**
     * Copies the UI values into the record and is run by the base class on onStop, Next and
     * takePhoto. Each dimension box is parsed separately: blank text gives null, "12.5" gives
     * 12.5f, and unparsable text such as "12,5" is logged and also gives null. Description and
     * phone are read unconditionally.
     */
    @Override
    protected void updateRecord() {
        mConsignmentRecord.setDescription(mTxtDescription.getText().toString());

        String dimensionTextWidth = "";
        if (mTxtDimensionWidth != null) {
            dimensionTextWidth = mTxtDimensionWidth.getText().toString();
        }
        Float width = null;
        if (dimensionTextWidth.length() > 0) {
            try {
                width = Float.valueOf(mTxtDimensionWidth.getText().toString());
            } catch (NumberFormatException nfe) {
                Log.w(TAG, "Error formatting width dimension: " + nfe.toString());
            }
        }

        String dimensionTextHeight = "";
        if (mTxtDimensionHeight != null) {
            dimensionTextHeight = mTxtDimensionHeight.getText().toString();
        }
        Float height = null;
        if (dimensionTextHeight.length() > 0) {
            try {
                height = Float.valueOf(dimensionTextHeight);
            } catch (NumberFormatException nfe) {
                Log.w(TAG, "Error formatting height dimension: " + nfe.toString());
            }
        }

        String dimensionTextDepth = "";
        if (mTxtDimensionDepth != null) {
            dimensionTextDepth = mTxtDimensionDepth.getText().toString();
        }
        Float depth = null;
        if (dimensionTextDepth.length() > 0) {
            try {
                depth = Float.valueOf(dimensionTextDepth);
            } catch (NumberFormatException nfe) {
                Log.w(TAG, "Error formatting depth dimension: " + nfe.toString());
            }
        }

        // When the free-text dimensions view exists, it alone decides the dimensions, and they are
        // stored only if non-empty; an empty box leaves the record's previous value. The parsed
        // width, height and depth and the unit switch are written only when that view is absent.
        if (mTxtDimensions != null) {
            String dimensions = mTxtDimensions.getText().toString();
            if (dimensions.length() > 0) {
                mConsignmentRecord.setDimensions(dimensions);
            }
        } else {
            mConsignmentRecord.setDimensions(width, height, depth);
            mConsignmentRecord.setUsingInches(mSwitchMeasure.isChecked());
        }

        // An empty phone box is stored as null rather than as an empty string.
        String phoneNumber = mTxtPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = null;
        }

        mConsignmentRecord.setPhoneNumber(phoneNumber);
    }

    @Override
    protected void updateUI(View root, ConsignmentRecordWrapper wrapper) {
        if (wrapper != null) {
            mTxtDescription.setText(mConsignmentRecord.getDescription());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.btnNext:
                goToNextPage();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();

        switch (id) {
            case R.id.switchMeasure:
                // checked means inches, unchecked means centimeters
                if (isChecked) {
                    mTxtDimensionWidth.setHint(R.string.sellprocess_dimension_units_in);
                    mTxtDimensionHeight.setHint(R.string.sellprocess_dimension_units_in);
                    mTxtDimensionDepth.setHint(R.string.sellprocess_dimension_units_in);
                } else {
                    mTxtDimensionWidth.setHint(R.string.sellprocess_dimension_units_cm);
                    mTxtDimensionHeight.setHint(R.string.sellprocess_dimension_units_cm);
                    mTxtDimensionDepth.setHint(R.string.sellprocess_dimension_units_cm);
                }
                String widthAsFormattedText = mTxtDimensionWidth.getConvertedDecimalValueAsFormattedText(isChecked);
                String heightAsFormattedText = mTxtDimensionHeight.getConvertedDecimalValueAsFormattedText(isChecked);
                String depthAsFormattedText = mTxtDimensionDepth.getConvertedDecimalValueAsFormattedText(isChecked);
                mTxtDimensionWidth.setText(widthAsFormattedText);
                mTxtDimensionHeight.setText(heightAsFormattedText);
                mTxtDimensionDepth.setText(depthAsFormattedText);
                break;
        }
    }

    /**
     * Can be called before or after the view exists. Before, the details are only stored and
     * applied later by onCreateView. After, the email label and phone field are updated at once.
     */
    public void setUserDetails(CustomerDetailRecord userDetails) {
        mUserDetails = userDetails;
        View root = getView();
        if (root != null) {
            updatePrefilledFields();
        }
    }

    /**
     * Checks fields in a fixed order: description, free-text dimensions, height, width, then depth
     * (only when depth is enabled). Only the first empty one is reported, in a dialog with a
     * single OK button, and false is returned. When nothing is empty, it returns true without
     * showing anything.
     */
    public boolean validate() {
        String errorText = null;
        boolean isValid;
        if (TextUtils.isEmpty(mTxtDescription.getText())) {
            errorText = getString(R.string.sellprocess_error_missing_description);
        } else if (mTxtDimensions != null && TextUtils.isEmpty(mTxtDimensions.getText())) {
            errorText = getString(R.string.sellproces_error_missing_dimensions);
        } else if (mTxtDimensionHeight != null && TextUtils.isEmpty(mTxtDimensionHeight.getText())) {
            errorText = getString(R.string.sellproces_error_missing_height);
        } else if (mTxtDimensionWidth != null && TextUtils.isEmpty(mTxtDimensionWidth.getText())) {
            errorText = getString(R.string.sellproces_error_missing_width);
        } else if (mTxtDimensionDepth != null && DefaultBuildRules.getInstance().isConsignmentDepthEnabled()
                && TextUtils.isEmpty(mTxtDimensionDepth.getText())) {
            errorText = getString(R.string.sellproces_error_missing_depth);
        }

        if (errorText != null) { //show alert
            new AlertDialog.Builder(getContext()).setTitle(R.string.error_title_unknown)
                    .setMessage(errorText).setNeutralButton(R.string.btnOK, null).show();
            isValid = false;
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Fills the email label through a formatted string resource. The phone is copied only when the
     * phone field is empty, so text the user has typed is never replaced.
     */
    private void updatePrefilledFields() {
        if (mUserDetails == null) {
            return;
        }

        String userEmail = mUserDetails.getEmail();
        if (mLblEmail != null && userEmail != null) {
            mLblEmail.setText(getResources().getString(R.string.sellprocess_email_hint, userEmail));
        }

        String phone = mUserDetails.getPhoneNumber();
        if (mTxtPhoneNumber != null && mTxtPhoneNumber.getText().length() == 0 && phone != null) {
            mTxtPhoneNumber.setText(phone);
        }
    }

}
