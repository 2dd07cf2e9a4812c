/*
 * Gives every page one start-up order: the platform's onCreate runs first, then the subclass's
 * layout becomes the content view, and only after that does baseInit run, so subclasses can
 * already find their views there.
 */
package com.pingan.tech.juyoucai.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity: sets the subclass layout as content view, then hands over to baseInit().
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        baseInit(savedInstanceState);
    }

    /**
     * Starts the given activity with the bundle, if any, as its extras.
     */
    protected void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the page with no extras at all.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected abstract int getLayoutId();

    protected abstract void baseInit(Bundle savedInstanceState);
}
