/*
 * Builds the rows for a lot's documents inside a vertical container and sends clicks back out.
 * Setting the list or the view-all listener rebuilds the rows through populate, which takes each
 * row view from a DocumentListAdapter and tags it with its entry. This view handles clicks for
 * every row and for the view-all label, and onClick passes each click to whichever listener is set
 * when it happens.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fentazo.auctions.R;
import com.fentazo.auctions.adapter.DocumentListAdapter;
import com.fentazo.auctions.svc.node.DocumentEntry;

import java.util.List;

/**
 * Lists the documents of a lot. With an {@link OnViewAllClickListener} it shows the first few
 * documents collapsed and a "view all" link; without one it shows every document in full.
 */
public class DocumentView extends LinearLayout implements View.OnClickListener {

    /**
     * Row cap in collapsed mode. With five documents and a view-all listener set, only the first
     * three rows are built.
     */
    private static final int MAX_COLLAPSED_DOCUMENTS = 3;

    private ViewGroup mContainerDocuments;
    private View mViewAll;

    private List<DocumentEntry> mDocumentList;
    private OnViewAllClickListener mOnViewAllClickListener;
    private OnDocumentSelectedListener mOnDocumentSelectedListener;

    public interface OnViewAllClickListener {
        void onViewAllClick(View v);
    }

    public interface OnDocumentSelectedListener {
        void onDocumentSelected(DocumentEntry documentEntry);
    }

    public DocumentView(Context context) {
        this(context, null);
    }

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout is inflated into this view itself, so the container and the label are found
        // as its descendants.
        inflate(context, R.layout.view_document, this);
        mContainerDocuments = (ViewGroup) findViewById(R.id.containerDocuments);
        mViewAll = findViewById(R.id.lblViewAll);
        mViewAll.setOnClickListener(this);
    }

    /**
     * Rebuilds the rows at once. A null or empty list leaves no rows and hides the view-all label.
     */
    public void setDocumentList(List<DocumentEntry> documentList) {
        mDocumentList = documentList;
        populate();
    }

    /**
     * Setting or clearing this listener switches between collapsed and expanded mode, so the rows
     * are rebuilt.
     */
    public void setOnViewAllClickListener(OnViewAllClickListener listener) {
        mOnViewAllClickListener = listener;
        populate();
    }

    /**
     * No rebuild is needed here, because rows always call onClick, which reads this field at click
     * time.
     */
    public void setOnDocumentSelectedListener(OnDocumentSelectedListener listener) {
        mOnDocumentSelectedListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart from the label by their tag. A click on a view without a
        // DocumentEntry tag is ignored.
        if (v == mViewAll) {
            if (mOnViewAllClickListener != null) {
                mOnViewAllClickListener.onViewAllClick(v);
            }
        } else if (v.getTag(R.id.documentView) instanceof DocumentEntry) {
            if (mOnDocumentSelectedListener != null) {
                mOnDocumentSelectedListener.onDocumentSelected((DocumentEntry) v.getTag(R.id.documentView));
            }
        }
    }

    private void populate() {
        // Old rows are dropped first, so repeated calls never stack duplicate rows.
        mContainerDocuments.removeAllViews();
        if (mDocumentList == null || mDocumentList.isEmpty()) {
            mViewAll.setVisibility(GONE);
            return;
        }

        // Expanded exactly when no view-all listener is set, since the link would have nothing to
        // call.
        boolean isExpanded = mOnViewAllClickListener == null;
        DocumentListAdapter adapter = new DocumentListAdapter(getContext(), mDocumentList, isExpanded);
        int count = isExpanded ? adapter.getCount() : Math.min(adapter.getCount(), MAX_COLLAPSED_DOCUMENTS);
        for (int i = 0; i < count; i++) {
            // A null convertView makes the adapter build a new row for each position.
            View row = adapter.getView(i, null, mContainerDocuments);
            // The entry is stored under R.id.documentView so onClick can get it back.
            row.setTag(R.id.documentView, adapter.getItem(i));
            row.setOnClickListener(this);
            mContainerDocuments.addView(row);
        }
        mViewAll.setVisibility(isExpanded ? GONE : VISIBLE);
    }
}
