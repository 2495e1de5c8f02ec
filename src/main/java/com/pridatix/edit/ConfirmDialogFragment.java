/*
 * Shows a Yes/No alert whose message comes from messageResId and reports the answer to the hosting
 * activity, which must implement ConfirmDialogListener. onAttach captures the host as observer and
 * onDetach clears it, so a result can only reach the host while the fragment is attached. The two
 * buttons get listeners built around this fragment, onStart recolours the buttons once the dialog
 * exists, and a cancel reports false.
 */
package com.pridatix.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.pelvavio.hdred.R;

import app.edit.support.ConfirmDismissListener;
import app.edit.support.DialogConfirmListener;

public class ConfirmDialogFragment extends DialogFragment  {
    public interface ConfirmDialogListener {
        void onDialogResult(boolean result);
    }

    public ConfirmDialogListener observer;
    public int messageResId;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireActivity();

        // These are English fallbacks. The strings are read in this order, so if messageResId is
        // unset or invalid, the Yes and No labels are already localised and only the message keeps
        // its default.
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
    public final void onStart() {
        super.onStart();

        // Colours are set here, after super.onStart has shown the dialog, because the
        // AlertDialog's buttons only exist once it has been shown.
        int color = ContextCompat.getColor(requireContext(), R.color.alert_button);
        ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(color);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ConfirmDialogListener) {
            observer = (ConfirmDialogListener)context;

        } else {
            throw new ClassCastException(
                    "Activity must implement YesNoDialog.Observer");
        }
    }

    @Override
    public final void onDetach() {
        // drop reference to the Activity set in onAttach()

        observer = null;
        super.onDetach();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A back press or a tap outside counts as No. This relies on observer still being set by
        // onAttach.
        observer.onDialogResult(false);
    }

}
