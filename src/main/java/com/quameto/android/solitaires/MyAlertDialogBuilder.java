package com.quameto.android.solitaires;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialog builder; a null style takes the default dialog theme.
 */
public class MyAlertDialogBuilder extends AlertDialog.Builder {
    public MyAlertDialogBuilder(Context context, Integer style) {
        super(context, style == null ? 0 : style);
    }
}
