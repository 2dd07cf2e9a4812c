/*
 * Builds a screen whose fixed layout holds a toolbar, a title text view and a content frame, and
 * fills that frame with the layout a subclass supplies. The parent calls baseInit, which finds the
 * views, installs the toolbar as the action bar and inflates the subclass content, and only then
 * hands control to the subclass's init. Pressing the toolbar's navigation icon finishes the
 * activity.
 */
package com.pingan.tech.juyoucai.activity.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pingan.tech.juyoucai.R;

/**
 * Base activity that puts a toolbar with a back button above the content view of the subclass.
 */
public abstract class BaseToolBarActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView mTitle;
    private FrameLayout mViewContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_toolbar;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        // Views and content must exist before init runs, so the subclass can find its own views
        // there.
        initView();
        init(savedInstanceState);
    }

    private void initView() {
        mToolbar = findViewById(R.id.toolbar);
        mViewContent = findViewById(R.id.viewContent);
        mTitle = findViewById(R.id.tv_title);
        initToolbar();
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        // The action bar's built-in title is hidden; the title is shown only through mTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Attaches the subclass layout as a child of the content frame.
        LayoutInflater.from(this).inflate(getContentView(), mViewContent);
        mToolbar.setNavigationIcon(R.drawable.ic_back);
    }

    /**
     * A null or empty title is ignored and the current text stays.
     */
    protected void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so any selection counts as handled here.
        return true;
    }

    protected abstract int getContentView();

    protected abstract void init(Bundle savedInstanceState);

}
