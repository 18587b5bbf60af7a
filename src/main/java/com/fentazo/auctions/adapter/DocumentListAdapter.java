/*
 * Lists documents, showing each one's name and description in a recycled row whose views are
 * cached in a holder. The expanded flag given at construction applies to every row: when it is
 * false the description is capped at one line.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.DocumentEntry;

import java.util.List;

public class DocumentListAdapter extends BaseAdapter{

    private Context mContext;
    private List<DocumentEntry> mDocumentEntryList;
    private boolean mIsExpanded;

    public DocumentListAdapter(Context context, List<DocumentEntry> documentEntryList, boolean isExpanded){
        mDocumentEntryList = documentEntryList;
        mContext = context;
        mIsExpanded = isExpanded;
    }

    @Override
    public int getCount() {
        return mDocumentEntryList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDocumentEntryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        // A fresh holder is created on each call, but it is replaced by the cached one whenever a
        // view is recycled.
        ViewHolder viewHolder = new ViewHolder();

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_document_item, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.lblTitle);
            viewHolder.description = (TextView) convertView.findViewById(R.id.lblDescription);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DocumentEntry documentEntry = (DocumentEntry)this.getItem(i);
        viewHolder.title.setText(documentEntry.getName());
        viewHolder.description.setText(documentEntry.getDescription());
        // mIsExpanded cannot change after construction, so every row is either collapsed to one
        // line or left at its layout's line limit.
        if(!mIsExpanded){
            viewHolder.description.setMaxLines(1);
        }
        return convertView;
    }

    static class ViewHolder
    {
        TextView description;
        TextView title;
    }

}
