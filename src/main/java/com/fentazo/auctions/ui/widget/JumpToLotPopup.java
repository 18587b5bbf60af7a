/*
 * Shows a jump-to-lot label and an arrow. parseText stores the lot number, formats it into the
 * label and shows the arrow; if formatting throws, a fixed label without a number replaces it and
 * the arrow is hidden. The arrow starts hidden after inflation.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;

public class JumpToLotPopup extends RelativeLayout {

    private TextView mTextView;
    private ImageView mArrowImageView;

    private String mLotNumber;

    public JumpToLotPopup(Context context) {
        this(context, null, 0);
    }

    public JumpToLotPopup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JumpToLotPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    /**
     * setLotNumber runs before the format call, so the text stays stored as the lot number even
     * when the fallback path is taken.
     */
    public void parseText(String text){
        try{
            setLotNumber(text);
            setText(String.format(getContext().getString(R.string.jump_to_lot_with_number), text));
            setArrowVisible(true);
        }
        catch(Exception e){
            setText(getContext().getString(R.string.jump_to_lot_without_number));
            setArrowVisible(false);
        }
    }

    public void setText(String text){
        mTextView.setText(text);
    }

    public void setArrowVisible(boolean visible){
        mArrowImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    public String getLotNumber() {
        return mLotNumber;
    }

    public void setLotNumber(String lotNumber) {
        this.mLotNumber = lotNumber;
    }

    private void initViews(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the returned view is this layout and the lookups below search
        // its new children.
        View mainView = inflater.inflate(R.layout.view_jumptolot_popup, this, true);

        mArrowImageView = (ImageView) mainView.findViewById(R.id.view_jumptolot_imageview);
        mTextView = (TextView) mainView.findViewById(R.id.view_jumptolot_textview);

        setArrowVisible(false);
    }

}
