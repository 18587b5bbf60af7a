/*
 * Supplies the consignment steps header layout to RegistrationHeaderView and styles each step view
 * in one of three states: done, current or future. Each marking method looks up the same three
 * children in the step view: a background image, a tick image and a number label. It then sets the
 * background drawable, the tick visibility and the label text for its state. Any step view passed
 * in must contain all three ids, or the lookups return null and the calls that follow fail.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;

/**
 * A widget for the consignment steps headers
 */
public class ConsignmentHeaderView extends RegistrationHeaderView {

    public ConsignmentHeaderView(Context context) {
        super(context);
    }

    public ConsignmentHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsignmentHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Layout inflated for this header in place of the registration one.
     */
    @Override
    protected int getLayout() {
        return R.layout.layout_consignment_steps_header;
    }

    /**
     * A finished step shows a filled circle with the tick on top. The number is cleared so only
     * the tick is visible, and the text color is left as it was.
     */
    @Override
    protected void markStepAsDone(View stepView) {
       ImageView bgImageView = ((ImageView) stepView.findViewById(R.id.stepHItemBg));
        ImageView tickImageView = ((ImageView) stepView.findViewById(R.id.stepHItemTick));
        TextView stepNumberText = (TextView) stepView.findViewById(R.id.stepHItemNumber);
        bgImageView.setImageResource(R.drawable.bg_circle_app_color);
        tickImageView.setVisibility(View.VISIBLE);
        stepNumberText.setText("");
    }

    /**
     * The current step gets a themed border and a theme-colored number. The tick is hidden in case
     * this view was marked done before.
     */
    @Override
    protected void markStepAsCurrent(View stepView, int number) {
        ImageView bgImageView = ((ImageView) stepView.findViewById(R.id.stepHItemBg));
        ImageView tickImageView = ((ImageView) stepView.findViewById(R.id.stepHItemTick));
        TextView stepNumberText = (TextView) stepView.findViewById(R.id.stepHItemNumber);
        stepNumberText.setTextColor(getResources().getColor(R.color.theme_color));
        bgImageView.setImageResource(R.drawable.bg_circle_tranparent_with_themed_border);
        stepNumberText.setText(String.valueOf(number));
        tickImageView.setVisibility(View.GONE);
    }

    /**
     * A future step uses a grey border and grey number with the tick hidden, so it can also undo a
     * done or current state.
     */
    @Override
    protected void markStepAsFuture(View stepView, int number) {
        ImageView bgImageView = ((ImageView) stepView.findViewById(R.id.stepHItemBg));
        ImageView tickImageView = ((ImageView) stepView.findViewById(R.id.stepHItemTick));
        TextView stepNumberText = (TextView) stepView.findViewById(R.id.stepHItemNumber);
        stepNumberText.setTextColor(getResources().getColor(R.color.grey_cc));
        bgImageView.setImageResource(R.drawable.bg_circle_grey_border);
        stepNumberText.setText(String.valueOf(number));
        tickImageView.setVisibility(View.GONE);
    }
}
