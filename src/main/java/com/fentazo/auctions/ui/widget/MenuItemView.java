/*
 * Shows a menu row with an icon and a label whose initial values come from MenuItemView XML
 * attributes. Instead of View's click handling it keeps its own listener and fires it from
 * dispatchTouchEvent on every touch release and from dispatchKeyEvent on release of the centre or
 * Enter key, then lets normal dispatch continue.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;

public class MenuItemView extends RelativeLayout {

    private ImageView mMenuImageView;
    private TextView mMenuTextView;

    private int mImageId;
    private String mText;

    /**
     * Kept here rather than handed to View, so View's own click mechanism never calls it.
     */
    private View.OnClickListener listener;

    public MenuItemView(Context context) {
        this(context, null, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
        initViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // getAction is unmasked, so only a primary ACTION_UP matches; the listener fires wherever
        // the finger is lifted, while ACTION_CANCEL does not fire it.
        switch(event.getAction()){
            case MotionEvent.ACTION_UP:
                if(listener != null){
                    listener.onClick(this);
                }
                break;
            default : break;
        }

        // Dispatch still runs after the callback, so children get the event and the return value
        // is what normal dispatch reports.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        if(event.getAction() == KeyEvent.ACTION_UP) {
            if( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if(listener != null){
                    listener.onClick(this);
                }
            }
        }
        return super.dispatchKeyEvent(event);

    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.listener = l;
    }

    private void init(Context context, AttributeSet attrs, int defStyle){

        // Index 0 is read as the image resource, defaulting to 0, and index 1 as text, null when
        // absent; the TypedArray is recycled right after reading.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView, defStyle, 0);
        mImageId = a.getResourceId(0, 0);
        mText = a.getString(1);
        a.recycle();

    }

    private void initViews() {

        inflate(getContext(), R.layout.view_menu_item, this);

        mMenuTextView = (TextView) findViewById(R.id.lblMenuItem);
        mMenuImageView = (ImageView) findViewById(R.id.imgMenuItem);

        // init must run before initViews, since these two calls use the fields it fills.
        mMenuTextView.setText(mText);
        mMenuImageView.setImageResource(mImageId);

    }

    public void setText(String text){
        mMenuTextView.setText(text);
    }

    public void setText(int stringId){
        mMenuTextView.setText(stringId);
    }
}
