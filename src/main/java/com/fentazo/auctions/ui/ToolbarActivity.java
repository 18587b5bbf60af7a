package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.BaseActivity;

/**
 * Activity with a toolbar above the content layout given by {@link #getContentView()}.
 */
public abstract class ToolbarActivity extends BaseActivity {

    public static final String TAG = ToolbarActivity.class.getSimpleName();

    private Toolbar mToolbar;

    private View mToolbarProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toolbar_default);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mToolbarProgressBar = findViewById(R.id.toolbar_progress);

        ViewGroup rootContent = (ViewGroup) findViewById(R.id.root_content);
        View.inflate(this, getContentView(), rootContent);
    }

    /**
     * Hook used to extract the content view from sub-classes
     *
     * @return the layout resource inflated below the toolbar
     */
    protected abstract int getContentView();

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void setToolbarProgressBarVisibility(boolean visibility) {
        mToolbarProgressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
