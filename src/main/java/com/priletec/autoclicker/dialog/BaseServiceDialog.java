package com.priletec.autoclicker.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * Base of the app's dialogs. The content view is set and onInited has run when the constructor
 * returns. Shown from a service, the dialog is an overlay window, and each start sizes the window
 * to getWidth() by getHeight() before the subclass's own onStart code runs.
 */
public abstract class BaseServiceDialog extends Dialog {

    public BaseServiceDialog(@NonNull Context context) {
        super(context);
        setContentView(getLayoutId());
        if (!(context instanceof Activity)) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        onInited();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(getWidth(), getHeight());
    }

    protected abstract void onInited();

    protected abstract int getWidth();

    protected abstract int getHeight();

    protected abstract int getLayoutId();
}
