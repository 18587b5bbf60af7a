/*
 * Inflates a time-left label into itself and formats dates or durations into it, then shows itself
 * either by insertion into a given ViewGroup or as a Crouton with infinite duration inside the
 * activity's croutonContainer, which stays up until hide() is called.
 */
package com.fentazo.auctions.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.DateUtils;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Date;

public class TimeLeftView extends LinearLayout {

	private TextView mTextView;
    private Activity mActivity;
    private Crouton mCrouton;

    /**
     * Only this constructor records the Activity, which show() needs for Crouton.make; views built
     * otherwise should use show(ViewGroup).
     */
    public TimeLeftView(Activity context) {
        this(context, null, 0);
        mActivity = context;
    }

    public TimeLeftView(Context context) {
		this(context, null, 0);
	}

	public TimeLeftView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeLeftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

    public void show(ViewGroup root) {
        // Inserted at index 0, ahead of the root's existing children.
        root.addView(this, 0);
    }

    public void show() {
        // The Crouton is built once and reused by later show() calls until hide() discards it.
        if (mCrouton == null) {
            Configuration configuration = new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build();

            mCrouton = Crouton.make(mActivity, this, R.id.croutonContainer)
                    .setConfiguration(configuration);
        }

        mCrouton.show();
    }

    public void hide() {
        if (mCrouton != null) {
            mCrouton.hide();
            // Cleared so the next show() builds a fresh Crouton.
            mCrouton = null;
        }
    }

    public void setTime(Date endDate, String purchaseOptionEndDate) {
        // DateUtils combines the end date with the purchase-option duration string before the
        // remaining time is formatted.
        Date finalDate = DateUtils.getDateWithDuration(endDate, purchaseOptionEndDate);
        String timeLeft = DateUtils.convertDateToTimeLeftString(finalDate);
        setText(timeLeft);
    }

    public void setTime(long timeLeft) {
        String timeLeftStr = DateUtils.convertDateToTimeLeftString(timeLeft);
        setText(timeLeftStr);
    }

    /**
     * Writes the text as given, without the auction_time_left format used by setText.
     */
    public void setRawText(String timeLeft) {
        mTextView.setText(timeLeft);
    }

	private void setText(String timeLeft) {
        mTextView.setText(String.format(getContext().getString(R.string.auction_time_left), timeLeft));
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attached to this view, so the returned view is this and lblText is found among its
		// children.
		View parentView = inflater.inflate(R.layout.view_time_left, this, true);
		mTextView = (TextView) parentView.findViewById(R.id.lblText);
	}

}
