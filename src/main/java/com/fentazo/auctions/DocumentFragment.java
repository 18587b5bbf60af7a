/*
 * Shows the documents attached to an auction lot passed in as an argument and opens a chosen one
 * in whatever app handles its URL. newInstance parcels the lot, and onCreateView reads it back and
 * wires the document view. The view's selection listener then fires an ACTION_VIEW intent.
 */
package com.fentazo.auctions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.DocumentEntry;
import com.fentazo.auctions.ui.widget.DocumentView;
import com.fentazo.auctions.util.BaseFragment;

import java.util.List;

/**
 * The Documents fragment.
 */
public class DocumentFragment extends BaseFragment {

    /**
     * Key for the parceled lot summary; newInstance writes it and onCreateView reads it.
     */
    public static final String ARG_LOT_DETAILS = DocumentFragment.class.getName() + ".lotDetails";

    private AuctionLotSummaryEntry mLotDetails;

    public DocumentFragment() {
    }

    public static DocumentFragment newInstance(AuctionLotSummaryEntry auctionLotDetailEntry) {
        DocumentFragment documentFragment = new DocumentFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_LOT_DETAILS, auctionLotDetailEntry);
        documentFragment.setArguments(args);

        return documentFragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, container, false);

        Bundle bundle = getArguments();
        // Without arguments the lot stays null and the document view is not set up.
        if (bundle != null) {
            mLotDetails = bundle.getParcelable(ARG_LOT_DETAILS);

            initDocumentView(view);
        }

        return view;
    }

    private void initDocumentView(final View root) {
        DocumentView documentView = (DocumentView) root.findViewById(R.id.documentView);
        List<DocumentEntry> documents = mLotDetails.getDocumentRepository();
        // A null list hides the view; an empty list still shows it.
        documentView.setVisibility(documents != null ? View.VISIBLE : View.GONE);
        documentView.setDocumentList(documents);
        documentView.setOnDocumentSelectedListener(new DocumentView.OnDocumentSelectedListener() {
            @Override
            public void onDocumentSelected(DocumentEntry documentEntry) {
                startWebBrowser(documentEntry);
            }
        });
    }

    private void startWebBrowser(DocumentEntry documentEntry) {
        String url = documentEntry.getUrl();
        // ACTION_VIEW with the document URL lets the system choose the app that opens it,
        // typically a browser.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
