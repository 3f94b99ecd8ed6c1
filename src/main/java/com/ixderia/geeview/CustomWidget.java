package com.ixderia.geeview;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The constructor is protected, so only subclasses or this package create instances.
 */
public class CustomWidget extends AlertDialog {


    /**
     * Construct a new dialog in the given context.
     *
     * @param context the parent context
     */
    protected CustomWidget(Context context) {
        super(context);
    }
}
