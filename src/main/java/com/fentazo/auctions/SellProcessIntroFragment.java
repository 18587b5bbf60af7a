/*
 * Shows the first screen of the sell flow as a dialog whose single button advances the flow.
 * Touches outside the dialog are ignored, and cancelling it finishes the hosting activity.
 * goToNextPage dismisses the dialog before delegating to the superclass.
 */
package com.fentazo.auctions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fentazo.auctions.util.ConsignmentRecordWrapper;
import com.fentazo.auctions.util.DefaultBuildRules;

/**
 * A fragment showing a intro
 *
 *
 */
public class SellProcessIntroFragment extends SellProcessFragment {
    public static final String TAG = SellProcessIntroFragment.class.getSimpleName();

    public static SellProcessIntroFragment createInstance(ConsignmentRecordWrapper consignmentRecord) {
        SellProcessIntroFragment frag = new SellProcessIntroFragment();

        final Bundle args = new Bundle();
        args.putParcelable(ARG_CONSIGNMENT_RECORD, consignmentRecord);
        frag.setArguments(args);

        return frag;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "ConsignmentIntroScreen";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the dialog theme with STYLE_NORMAL; DialogFragment needs setStyle before the
        // dialog is created, which is why the call sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes = R.layout.fragment_sellprocess_intro;
        View root = inflater.inflate(layoutRes, container, false);

        final Button btn = (Button) root.findViewById(R.id.btnNext);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage();
            }
        });

        // The button label follows build rules: with categories it invites choosing a category,
        // otherwise it simply starts.
        if(DefaultBuildRules.getInstance().hasCategories()) {
            btn.setText(R.string.sellprocess_select_category);
        } else {
            btn.setText(R.string.sellprocess_start);
        }

        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Tapping outside cannot dismiss the dialog, so the user leaves by the button or by
        // cancelling, and cancelling closes the activity.
        d.setCanceledOnTouchOutside(false);

        return d;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // getActivity can return null if the fragment is already detached when the cancel arrives.
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void updateUI(View root, ConsignmentRecordWrapper consignmentRecord) {
        // nothing to do here
    }

    @Override
    protected void updateRecord() {
        // nothing to do here
    }

    @Override
    protected void goToNextPage() {
        // dismiss dialog first
        dismiss();

        super.goToNextPage();
    }
}
