/*
 * A multi-select row of four bottle sizes. Tapping a size's layout toggles its type in
 * mSelectedBottles, swaps its image between the default and selected drawables, and sets the
 * layout's selected state. BottleType maps each size to and from a string key, reading unknown
 * keys as SMALL. Callers read the selection with getSelectedBottles, toggle a type in code with
 * selectBottle, and reset everything with clear.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentazo.auctions.R;

import java.util.ArrayList;
import java.util.List;

public class BottleSizeView extends LinearLayout implements View.OnClickListener {
	public enum BottleType {
		SMALL, NORMAL, MAGNUM, BIGGEST;
		/**
		 * Returns the string key for each size; getValue below is its inverse.
		 */
		public String toString() {
			String result;
			switch (this) {
			case SMALL:
				result = "less_than_bottle";
				break;
			case NORMAL:
				result = "bottle";
				break;
			case MAGNUM:
				result = "magnum";
				break;
			case BIGGEST:
				result = "magnum_plus";
				break;
			default:
				result = null;
			}
			return result;
		}

		/**
		 * Any unmatched string, null included, maps to SMALL rather than failing.
		 */
		public static BottleType getValue(String str) {
			BottleType result;
			if ("less_than_bottle".equals(str)) {
				result = SMALL;
			} else if ("bottle".equals(str)) {
				result = NORMAL;
			} else if ("magnum".equals(str)) {
				result = MAGNUM;
			} else if ("magnum_plus".equals(str)) {
				result = BIGGEST;
			} else
				result = SMALL;
			return result;
		}
	}

	private View mLayoutSmall;
	private ImageView mBottleSmallImageView;
	private View mLayoutNormal;
	private ImageView mBottleNormalImageView;
	private View mLayoutMagnum;
	private ImageView mBottleMagnumImageView;
	private View mLayoutBiggest;
	private ImageView mBottleBiggestImageView;

	/**
	 * Holds each selected type at most once, in the order it was selected, because selectBottle
	 * adds a type only when it is absent.
	 */
	private List<BottleType> mSelectedBottles = new ArrayList<BottleType>();

	public BottleSizeView(Context context) {
		this(context, null);
	}

	public BottleSizeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0/* defaultStyle */);
	}

	public BottleSizeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Clicks on any other view leave selectOne false and change nothing.
		boolean selectOne = false;
		switch (id) {
		case R.id.layoutSmall:
			selectOne = selectBottle(BottleType.SMALL);
			break;
		case R.id.layoutNormal:
			selectOne = selectBottle(BottleType.NORMAL);
			break;
		case R.id.layoutMagnum:
			selectOne = selectBottle(BottleType.MAGNUM);
			break;
		case R.id.layoutBiggest:
			selectOne = selectBottle(BottleType.BIGGEST);
			break;
		}

		// When the type was just added, the id-based overload sets the same selected drawable and
		// state again; on removal it is skipped, so the default image stays.
		if (selectOne) {
			selectBottle(id);
		}
	}

	/**
	 * Returns the internal list itself, so changes made through it bypass the image updates.
	 */
	public List<BottleType> getSelectedBottles() {
		return mSelectedBottles;
	}

	public void clear() {
		clearBottles();
	}

	/**
	 * Inflates the four size layouts into this view; each layout, not its image, receives the
	 * clicks, and onClick tells them apart by id.
	 */
	private void initView() {
		inflate(getContext(), R.layout.view_bottle_size, this);
		mBottleSmallImageView = (ImageView) findViewById(R.id.imgSmall);
		mBottleNormalImageView = (ImageView) findViewById(R.id.imgNormal);
		mBottleMagnumImageView = (ImageView) findViewById(R.id.imgMagnum);
		mBottleBiggestImageView = (ImageView) findViewById(R.id.imgBiggest);

		mLayoutSmall = findViewById(R.id.layoutSmall);
		mLayoutSmall.setOnClickListener(this);
		mLayoutNormal = findViewById(R.id.layoutNormal);
		mLayoutNormal.setOnClickListener(this);
		mLayoutMagnum = findViewById(R.id.layoutMagnum);
		mLayoutMagnum.setOnClickListener(this);
		mLayoutBiggest = findViewById(R.id.layoutBiggest);
		mLayoutBiggest.setOnClickListener(this);
	}

	/**
	 * Empties the selection and returns every size to its default drawable and unselected state.
	 */
	private void clearBottles() {
		Resources res = getResources();

		mSelectedBottles.clear();
		mBottleSmallImageView.setImageDrawable(res
				.getDrawable(R.drawable.ic_bottle_small_default));
		mBottleNormalImageView.setImageDrawable(res
				.getDrawable(R.drawable.ic_bottle_medium_default));
		mBottleMagnumImageView.setImageDrawable(res
				.getDrawable(R.drawable.ic_bottle_large_default));
		mBottleBiggestImageView.setImageDrawable(res
				.getDrawable(R.drawable.ic_bottle_magnum_default));

		mLayoutSmall.setSelected(false);
		mLayoutNormal.setSelected(false);
		mLayoutMagnum.setSelected(false);
		mLayoutBiggest.setSelected(false);
	}

	/**
	 * Toggles a type: one already in the list is removed and shown as default, otherwise it is
	 * added and shown as selected. Returns true only for an add, so two calls with MAGNUM return
	 * true, then false, and leave the list as it was.
	 */
	public boolean selectBottle(BottleType bottleType) {
		boolean selected = false;
		boolean unselectOne = false;
		for (BottleType selectedBottleType : mSelectedBottles) {
			if (selectedBottleType == bottleType) {
				unselectOne = true;
				break;
			}
		}

		if (unselectOne) {
			mSelectedBottles.remove(bottleType);
			unselectBottleByType(bottleType);
		} else {
			selected = true;
			mSelectedBottles.add(bottleType);
			selectBottleByType(bottleType);
		}

		return selected;
	}

	/**
	 * Ids other than the four layouts are ignored.
	 */
	private void selectBottle(int id) {
		Resources res = getResources();

		switch (id) {
		case R.id.layoutSmall:
			mBottleSmallImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_small_selected));
			mLayoutSmall.setSelected(true);
			break;
		case R.id.layoutNormal:
			mBottleNormalImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_medium_selected));
			mLayoutNormal.setSelected(true);
			break;
		case R.id.layoutMagnum:
			mBottleMagnumImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_large_selected));
			mLayoutMagnum.setSelected(true);
			break;
		case R.id.layoutBiggest:
			mBottleBiggestImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_magnum_selected));
			mLayoutBiggest.setSelected(true);
			break;
		}
	}

	/**
	 * Uses the same drawable pairing as unselectBottleByType: the small, medium, large and magnum
	 * images belong to SMALL, NORMAL, MAGNUM and BIGGEST.
	 */
	private void selectBottleByType(BottleType bottleType) {
		Resources res = getResources();

		switch (bottleType) {
		case SMALL:
			mBottleSmallImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_small_selected));
			mLayoutSmall.setSelected(true);
			break;
		case NORMAL:
			mBottleNormalImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_medium_selected));
			mLayoutNormal.setSelected(true);
			break;
		case MAGNUM:
			mBottleMagnumImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_large_selected));
			mLayoutMagnum.setSelected(true);
			break;
		case BIGGEST:
			mBottleBiggestImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_magnum_selected));
			mLayoutBiggest.setSelected(true);
			break;
		}
	}

	private void unselectBottleByType(BottleType bottleType) {
		Resources res = getResources();

		switch (bottleType) {
		case SMALL:
			mBottleSmallImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_small_default));
			mLayoutSmall.setSelected(false);
			break;
		case NORMAL:
			mBottleNormalImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_medium_default));
			mLayoutNormal.setSelected(false);
			break;
		case MAGNUM:
			mBottleMagnumImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_large_default));
			mLayoutMagnum.setSelected(false);
			break;
		case BIGGEST:
			mBottleBiggestImageView.setImageDrawable(res
					.getDrawable(R.drawable.ic_bottle_magnum_default));
			mLayoutBiggest.setSelected(false);
			break;
		}
	}
}
