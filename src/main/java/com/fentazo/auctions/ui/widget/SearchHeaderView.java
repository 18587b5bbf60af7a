/*
 * Shows a search section header with a title and an optional clear label, inflated from a layout
 * and configured from XML attributes. Clicks on the clear label are forwarded to an
 * OnClearClickListener that is looked up at click time, so the listener can be set after
 * inflation.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;

public class SearchHeaderView extends RelativeLayout {

    private TextView mTitleTextView;
    private TextView mClearTextView;
    private OnClearClickListener mOnClearClickListener;


    public SearchHeaderView(Context context) {
        this(context, null, 0);
    }

    public SearchHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The views must be inflated before the attributes are applied, since obtainAttributes
        // writes to both labels.
        initViews();
        obtainAttributes(context, attrs);
    }

    public void setClearClickListener(OnClearClickListener l) {
        mOnClearClickListener = l;
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SearchHeaderView, 0, 0);
            try {
                // By position in the SearchHeaderView styleable array, index 1 is the
                // clear-visibility flag (hidden by default) and index 0 is the title.
                boolean clearIsVisible = array.getBoolean(1, false);
                String title = array.getString(0);
                mClearTextView.setVisibility(clearIsVisible ? View.VISIBLE : View.GONE);
                // The click handler is attached only when attributes are given, so a view built in
                // code without attributes never reports clear clicks.
                mClearTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnClearClickListener != null) {
                            mOnClearClickListener.onClearClick(SearchHeaderView.this);
                        }
                    }
                });

                // A missing title attribute keeps whatever text the layout defines.
                if (title != null) {
                    mTitleTextView.setText(title);
                }
            } finally {
                array.recycle();
            }

        }
    }

    /**
     * Writes the same field as setClearClickListener; whichever is called last wins, and null
     * stops forwarding.
     */
    public void setOnClearClickListener(OnClearClickListener onClearClickListener) {
        mOnClearClickListener = onClearClickListener;
    }



    private void initViews() {
        inflate(getContext(), R.layout.view_search_header, this);
        mTitleTextView = (TextView) findViewById(R.id.lblTitle);
        mClearTextView = (TextView) findViewById(R.id.lblClear);
    }

    public interface OnClearClickListener {
        public void onClearClick(View v);
    }
}
