package com.pridatix.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;

import com.pelvavio.hdred.R;

import app.edit.support.ConfirmDismissListener;
import app.edit.support.DialogConfirmListener;

/**
 * Yes/no dialog whose answer goes to the hosting context through ConfirmDialogListener.
 */
public class ConfirmDialogFragment extends androidx.fragment.app.e_2  {
    public interface ConfirmDialogListener {
        void onDialogResult(boolean result);
    }

    public ConfirmDialogListener observer;
    public int messageResId;

    @Override
    public final Dialog X() {
        Context context = i();

        // English fallbacks, used if a lookup throws. An unset messageResId of 0 fails only the
        // message lookup, because the yes/no strings are read before it.
        String sYes = "Yes";
        String sNo = "No";
        String sMsg = "Leave without saving?";
        try {
            Resources res = context.getResources();

            sYes  = res.getString(R.string.yes);
            sNo   = res.getString(R.string.no);
            sMsg  = res.getString(messageResId);

        } catch (Exception e) {
            Log.e("dlgYesNo", "getString", e);
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context);
        builder.setMessage(sMsg).
                    setPositiveButton(sYes, new DialogConfirmListener(this)).
                    setNegativeButton(sNo, new ConfirmDismissListener(this));

        return builder.create();
    }

    @Override
    public final void I() {
        super.I();

        // One colour is applied to all three buttons.
        int color = x.a_2.d_2.a(l(), R.color.alert_button);
        ((AlertDialog)p0).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        ((AlertDialog)p0).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        ((AlertDialog)p0).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(color);
    }

    @Override
    public final void y(Context context) {
        super.y(context);
        // The context passed in must implement ConfirmDialogListener; otherwise this throws
        // ClassCastException.
        if (context instanceof ConfirmDialogListener) {
            observer = (ConfirmDialogListener)context;

        } else {
            throw new ClassCastException(
                    "Activity must implement YesNoDialog.Observer");
        }
    }

    @Override
    public final void D() {
        // drop reference to the Activity set in y()

        observer = null;
        super.D();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling, for example with back or an outside touch, reports false, the same as No.
        observer.onDialogResult(false);
    }

}
