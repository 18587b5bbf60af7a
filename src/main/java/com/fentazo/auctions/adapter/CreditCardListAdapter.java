/*
 * Lists the user's credit cards, each with a radio button for the preferred card and a tappable
 * area for the card details. The preferred flag lives on the CreditCardEntry objects themselves.
 * Checking a radio clears the flag on every entry in the list, sets it on the tapped one, redraws
 * the list and reports the card to the listener. Tapping the container reports the card as
 * selected instead. The list is held as given, so it shares its entries with the caller.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.util.CreditCardImageFactory;

import java.util.List;

public class CreditCardListAdapter extends BaseAdapter
{
    /**
     * onCreditCardSelected fires on a row tap, and onCreditCardChecked fires when a card is made
     * preferred.
     */
    public interface OnCreditCardSelectedListener
    {
        public void onCreditCardSelected(CreditCardEntry creditCard);
        public void onCreditCardChecked(CreditCardEntry creditCard);
    }

    private Context                         mContext;
    private OnCreditCardSelectedListener    mOnCreditCardSelectedListener;
    private List<CreditCardEntry>           mItems;

    public CreditCardListAdapter(Context context, List<CreditCardEntry> items)
    {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        // A view without a holder tag is treated like a missing one and replaced by a fresh
        // inflation.
        if (convertView == null || convertView.getTag() == null)
        {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_item_creditcard, parent, false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView = (TextView)convertView.findViewById(R.id.account_info_c_card);
            viewHolder.radioButton = (RadioButton)convertView.findViewById(R.id.account_info_c_card_radiobtn);
            viewHolder.container = (RelativeLayout)convertView.findViewById(R.id.account_info_edit_c_card_info_layout);
            viewHolder.cardImg = (ImageView)convertView.findViewById(R.id.account_info_c_card_img);
            convertView.setTag(viewHolder);
        }

        // item is captured by the listeners below, which are re-attached on every bind so a
        // recycled row acts on its current card.
        final CreditCardEntry item = mItems.get(position);
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.radioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only a click that leaves the button checked acts; the model then becomes the
                // source of truth for all the rows.
                if(((RadioButton)v).isChecked())
                {
                    // All flags are cleared before this card is marked. notifyDataSetChanged
                    // redraws the other rows, so their radios read false from the model.
                    uncheckAll();
                    ((RadioButton)v).setChecked(true);
                    item.setPreferred(true);
                    notifyDataSetChanged();
                    if(mOnCreditCardSelectedListener != null)
                    {
                        mOnCreditCardSelectedListener.onCreditCardChecked(item);
                    }
                }
            }
        });

        viewHolder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnCreditCardSelectedListener != null)
                {
                    mOnCreditCardSelectedListener.onCreditCardSelected(item);
                }
            }
        });

        //set Creditcard Image
        CreditCardImageFactory.setCreditCardImage(item, viewHolder.cardImg);
        // The radio state is always taken from the entry, which undoes any stale check left on a
        // recycled view.
        viewHolder.radioButton.setChecked(item.isPreferred());
        viewHolder.textView.setText(mItems.get(position).getCardInfo());

        return convertView;
    }

    public void setOnCreditCardSelectedListener(OnCreditCardSelectedListener creditCardSelectedListener) {
        this.mOnCreditCardSelectedListener = creditCardSelectedListener;
    }

    public class ViewHolder
    {
        TextView textView;
        RadioButton radioButton;
        RelativeLayout container;
        ImageView cardImg;
    }

    /**
     * Sets preferred to false on every entry, leaving none preferred until the caller marks one.
     */
    private void uncheckAll()
    {
        for (CreditCardEntry item : mItems)
        {
            item.setPreferred(false);
        }
    }
}
