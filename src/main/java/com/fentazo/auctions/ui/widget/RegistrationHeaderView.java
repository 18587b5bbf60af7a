/*
 * Draws a three-step progress header: it inflates a layout containing three step views and styles
 * each one as done, current or future. setSelectedStep marks the steps before the chosen one as
 * done, the chosen one as current, and those after it as future. When the view is built with an
 * attribute set, styled attributes choose the initial state; the context-only constructor makes
 * the first step current. Subclasses can supply another layout through getLayout, as long as it
 * keeps the same view ids.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;

public class RegistrationHeaderView extends FrameLayout {

    /**
     * Order matters: init(TypedArray) maps the integer attribute to a step by ordinal, so 0 is
     * FIRST and 2 is THIRD.
     */
    public enum Step {
        FIRST, SECOND, THIRD;
    }

    private View mRegistrationStep1;
    private View mRegistrationStep2;
    private View mRegistrationStep3;

    public RegistrationHeaderView(Context context) {
        super(context);
        init();
        setSelectedStep(Step.FIRST);
    }

    public RegistrationHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.RegistrationHeaderView, 0, 0);
        // Inflates the layout, then applies the styled attributes and recycles the array.
        init(array);
    }

    public RegistrationHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.RegistrationHeaderView, 0, defStyle);
        init(array);
    }
    
    public void setSelectedStep(Step step) {
        // A null step throws NullPointerException at the switch, as any enum switch does in Java.
        switch (step) {
            case FIRST:
                markStepAsCurrent(mRegistrationStep1, 1);
                markStepAsFuture(mRegistrationStep2, 2);
                markStepAsFuture(mRegistrationStep3, 3);
                break;
            case SECOND:
                markStepAsDone(mRegistrationStep1);
                markStepAsCurrent(mRegistrationStep2, 2);
                markStepAsFuture(mRegistrationStep3, 3);
                break;
            case THIRD:
                markStepAsDone(mRegistrationStep1);
                markStepAsDone(mRegistrationStep2);
                markStepAsCurrent(mRegistrationStep3, 3);
                break;
        }
    }

    public void markAllStepsAsFuture() {
        markStepAsFuture(mRegistrationStep1, 1);
        markStepAsFuture(mRegistrationStep2, 2);
        markStepAsFuture(mRegistrationStep3, 3);
    }
    
    public void markAllStepsAsDone() {
        markStepAsDone(mRegistrationStep1);
        markStepAsDone(mRegistrationStep2);
        markStepAsDone(mRegistrationStep3);
    }

    private void init() {
        // Inflates with this view as root, so the step views become its children. A missing id
        // leaves a field null, and later marking of that step throws.
        View header = inflate(getContext(), getLayout(), this);
        mRegistrationStep1 = header.findViewById(R.id.registrationStep1);
        mRegistrationStep2 = header.findViewById(R.id.registrationStep2);
        mRegistrationStep3 = header.findViewById(R.id.registrationStep3);
    }

    private void init(TypedArray array) {
        init();
        try {
            // Attributes are read by position in the RegistrationHeaderView styleable array: 0 is
            // the step index, 1 marks all steps done, and 2 marks all steps future. The order
            // there must match these indices.
            boolean doneAll = array.getBoolean(1, false);
            boolean futureAll = array.getBoolean(2, false);
            int stepIndex = array.getInteger(0, -1);

            // A valid step index wins over both flags, and doneAll wins over futureAll. Index 1
            // selects SECOND, while index 3 or the default -1 falls through to the flags.
            if (stepIndex >= 0 && stepIndex < Step.values().length) {
                Step currentStep = Step.values()[stepIndex];
                setSelectedStep(currentStep);
            } else if (doneAll) {
                markAllStepsAsDone();
            } else if (futureAll) {
                markAllStepsAsFuture();
            } else {
                // Default value
                setSelectedStep(Step.FIRST);
            }
        } finally {
            // Recycled in finally, so the array is released even if marking a step throws.
            array.recycle();
        }
    }

    protected int getLayout() {
        return R.layout.layout_registration_steps_header;
    }
    
    /**
     * Shows the tick and empties the number; the number's text colour is left as it was.
     */
    protected void markStepAsDone(View view) {
        ImageView backgroundImageView = (ImageView) view.findViewById(R.id.stepHItemBg);
        ImageView tickImageView = (ImageView) view.findViewById(R.id.stepHItemTick);
        TextView numberTextView = (TextView) view.findViewById(R.id.stepHItemNumber);        

        backgroundImageView.setImageResource(R.drawable.bg_circle_app_color);
        tickImageView.setVisibility(View.VISIBLE);
        numberTextView.setText("");
    }
    
    protected void markStepAsCurrent(View view, int number) {
        ImageView backgroundImageView = (ImageView) view.findViewById(R.id.stepHItemBg);
        ImageView tickImageView = (ImageView) view.findViewById(R.id.stepHItemTick);
        TextView numberTextView = (TextView) view.findViewById(R.id.stepHItemNumber);        

        // Current step: a theme-coloured number on a white circle, with the tick hidden.
        numberTextView.setTextColor(getResources().getColor(R.color.theme_color));
        backgroundImageView.setImageResource(R.drawable.bg_circle_white);
        numberTextView.setText(String.valueOf(number));
        tickImageView.setVisibility(View.GONE);    
    }
    
    protected void markStepAsFuture(View view, int number) {
        ImageView backgroundImageView = (ImageView) view.findViewById(R.id.stepHItemBg);
        ImageView tickImageView = (ImageView) view.findViewById(R.id.stepHItemTick);
        TextView numberTextView = (TextView) view.findViewById(R.id.stepHItemNumber);        

        // Future step: a white number on a transparent bordered circle, with the tick hidden.
        numberTextView.setTextColor(getResources().getColor(R.color.white));
        backgroundImageView.setImageResource(R.drawable.bg_circle_transparent_with_border);
        numberTextView.setText(String.valueOf(number));
        tickImageView.setVisibility(View.GONE);
    }
}
