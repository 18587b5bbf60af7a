/*
 * Grid that puts a blank, non-selectable header view above its items and reports its own scroll
 * distance to a listener. It installs itself as the real scroll and item-click listener and keeps
 * the client's listeners separately, so it can act first and then forward. Scroll callbacks turn
 * into an estimated pixel offset through getScroll, which caches item heights by position. Item
 * clicks are shifted so that positions count from the first real item. An up event on the header
 * is passed to the listener.
 */
package com.fentazo.auctions.ui.widget.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.fentazo.auctions.ui.widget.ThemedGridView;

import java.util.Dictionary;
import java.util.Hashtable;

public class FakeHeaderGridView extends ThemedGridView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private AbsListView.OnScrollListener onScrollListener;
    private HeaderedListViewListener callbacks;
    private View fakeHeaderView;
    private int headerHeight;
    private OnItemClickListener onClickListener;
    /**
     * Height of each adapter position seen as the first visible child, keyed by position;
     * getScroll sums these to estimate how far the grid has moved.
     */
    private Dictionary<Integer,Integer> listViewItemHeights = new Hashtable<>(); 
    
    /** Constructor called from XML. */
    public FakeHeaderGridView(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle);
        init(); 
    } 

    /** Constructor called from XML. */
    public FakeHeaderGridView(Context context, AttributeSet attrs) { 
        super(context, attrs);
        init();
    } 
    
    public FakeHeaderGridView(Context context) { 
        super(context); 
        init();  
    }
    
    public void init() {
        // The super setters are used because the overridden ones only store the client's listener;
        // this view must stay the real listener.
        super.setOnScrollListener(this);
        super.setOnItemClickListener(this);
        addHeader();
    }
	

	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	if (this.onScrollListener != null)
    		this.onScrollListener.onScrollStateChanged(view, scrollState);
    }


    public void onScroll(AbsListView view,  int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	// getScroll reads child 0, so nothing is reported while no children are laid out.
    	if (view.getChildCount() == 0)
    		return; 
    	
    	if (this.callbacks != null)
    		this.callbacks.onListScroll(-getScroll());
    	
    	if (this.onScrollListener != null)
    		this.onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }


    public void setHeaderHeight(int _height) {
		headerHeight = _height;
		// The header reads headerHeight only when it is built, so a new height needs the old
		// header removed and a fresh one added.
		removeHeaderView(fakeHeaderView);
		addHeader();
    }
    
    public int getHeaderHeight(){
    	return headerHeight;
    }

    public void setHeaderedListViewListener(HeaderedListViewListener listener) {
        this.callbacks = listener;
    }

    
    /**
     * get the scroll distance off of zero
     * @return current scrollY position
     */
    public int getScroll() {
    	View child = getChildAt(0);
    	// Pixels of the first visible child hidden above the top edge.
    	int top = -(child.getTop());
    	
    	listViewItemHeights.put(this.getFirstVisiblePosition(), child.getHeight());
    	
    	// Adds the cached height of every earlier position; positions never seen add nothing, so
    	// the result is low until they are cached. Example: first visible 2, child top -30, cached
    	// heights {0: 200, 1: 150} give 30 + 350 = 380.
    	for (int i = 0; i < this.getFirstVisiblePosition(); i++) {
    		if (listViewItemHeights.get(i) != null) // (this is a sanity check)
    			top += listViewItemHeights.get(i);
    	}
    	
    	return top;
    }

    @Override public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
    	this.onScrollListener = onScrollListener;
    }

    @Override public void setOnItemClickListener(OnItemClickListener onItemClick) {
    	this.onClickListener = onItemClick;
    }
    
   
    // Needed to adjust listener numbers with addition of fakeview.
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	if (this.onClickListener != null) {
    		if (fakeHeaderView != null && parent.getCount() > 0) {
    			// The header takes a full row of positions, so one row's worth is removed, e.g.
    			// with 3 columns position 5 becomes 2.
    			position -= getNumColumns();
    		}
	    	
	    	onClickListener.onItemClick(parent, view, position, id);
    	}
    }
    
    private void addHeader() {
     	fakeHeaderView = new View(getContext());
	     fakeHeaderView.setOnTouchListener(new OnTouchListener() {
	     	@Override
	     	public boolean onTouch(View v, MotionEvent event) {
	     		// Only up events reach the callbacks and return false; all other actions return
	     		// true, which claims the gesture so the header keeps receiving events until the
	     		// up.
	     		if (event.getAction() == MotionEvent.ACTION_UP) {
	     			if (callbacks != null)
	     				callbacks.onHeaderTouch(event);
	     			return false;
	     		}
	     		
	     		return true;
	     	}
	     });
	     
	     if (headerHeight > 0) {
	     	fakeHeaderView.setMinimumHeight(headerHeight);
	     }
	      
	      // Added with no data and as not selectable, so it only takes space.
	      this.addHeaderView(fakeHeaderView, null, false);
    }
    

    /**
     * Receives the grid's scroll offset and the header's up events.
     */
    public interface HeaderedListViewListener {
        public void onListScroll(int scroll);
        public void onHeaderTouch(MotionEvent event);
    }
}
