/*
 * Dialog showing a lot's title and description, optionally with an animation that slides the
 * description up from a vertical offset. The factories put the lot detail and an optional offset
 * into the arguments, and onCreate reads them and picks a dialog style by device type.
 * onCreateView fills the texts and defers the animation to the first pre-draw, when the layout is
 * complete. The close button dismisses the dialog.
 */
package com.fentazo.auctions;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

/**
 * The lot description dialog fragment.
 */
public class LotDescriptionFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = LotDescriptionFragment.class.getSimpleName();
    public static final String ARG_LOT_DETAIL = TAG + ".lotDetail";
    /**
     * Argument key for the animation's starting vertical offset.
     */
    public static final String ARG_ANIM_TOP_POS = "com.fentazo.auctions.topPos";
    /**
     * Lot details object.
     */
    private AuctionLotDetailEntry mLotDetail;
    /**
     * Vertical start offset for the enter animation, -1 for none.
     */
    private int mAnimTopOffset;

    /**
     * Creates the dialog fragment with the {@link AuctionLotDetailEntry}
     * object.
     *
     * @param lotDetail the lot whose description is shown
     * @return The dialog fragment created.
     */
    public static LotDescriptionFragment newInstance(final AuctionLotDetailEntry lotDetail) {
        LotDescriptionFragment f = new LotDescriptionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_LOT_DETAIL, lotDetail);
        f.setArguments(args);
        return f;
    }

    /**
     * Like the one-argument factory but also stores the offset. The other factory leaves it out,
     * so onCreate falls back to -1 and no animation runs.
     */
    public static LotDescriptionFragment newInstance(
            final AuctionLotDetailEntry lotDetail, final int topPos) {
        LotDescriptionFragment f = new LotDescriptionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_LOT_DETAIL, lotDetail);
        args.putInt(ARG_ANIM_TOP_POS, topPos);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mLotDetail = args.getParcelable(ARG_LOT_DETAIL);
            // -1 marks the absence of an offset; passing -1 here also disables the animation.
            mAnimTopOffset = args.getInt(ARG_ANIM_TOP_POS, -1);
        }
        // Tablets get a titleless dialog window in the Holo Light dialog theme. Other devices get
        // a frameless dialog in the app theme.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_description, container, false);
        TextView tvTitle = (TextView) root.findViewById(R.id.lblTitle);
        final TextView tvDesc = (TextView) root.findViewById(R.id.lblDescription);

        // Without a lot detail, both text views keep whatever the layout defines.
        if (mLotDetail != null) {
            tvTitle.setText(mLotDetail.getTitle());
            String description = mLotDetail.getDetails();
            // Whether the description is treated as HTML is decided by the tenant build rules.
            if (TenantBuildRules.getInstance().hasHtmlLotDescriptions()) {
                tvDesc.setText(Html.fromHtml(description));
            } else {
                tvDesc.setText(description);
            }
        }

        ViewTreeObserver observer = tvDesc.getViewTreeObserver();
        // Waits for the first pre-draw so the views are laid out before animating. The listener
        // removes itself, so it runs once, and returning true lets that frame draw.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                tvDesc.getViewTreeObserver().removeOnPreDrawListener(this);
                // The animation only runs where Utils.isICS is true, which matches the
                // @TargetApi(14) on runEnterAnimation.
                if (Utils.isICS()) {
                    runEnterAnimation();
                }
                return true;
            }
        });

        Button closeButton = (Button) root.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(final View view) {
        // Every click dismisses the dialog; only the close button registers this listener.
        dismiss();
    }

    /**
     * Starter animation.
     */
    @TargetApi(14)
    private void runEnterAnimation() {
        // No offset was given, so the description appears without animation.
        if (mAnimTopOffset != -1) {

            final View tvDesc = getView().findViewById(R.id.lblDescription);

            tvDesc.setPivotX(0f);
            tvDesc.setPivotY(0f);
            tvDesc.setTranslationX(0f);
            // The description starts shifted down by the offset and, after 100 ms, glides back to
            // its place over 400 ms while slowing down. For example, an offset of 300 starts it
            // 300 pixels lower.
            tvDesc.setTranslationY(mAnimTopOffset);

            tvDesc.animate()
                    .setStartDelay(100)
                    .setDuration(400)
                    .scaleX(1)
                    .scaleY(1)
                    .translationX(0)
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator());
        }
    }

}
