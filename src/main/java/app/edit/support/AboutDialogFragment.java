package app.edit.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.pelvavio.hdred.R;

public class AboutDialogFragment extends DialogFragment {

    public AboutDialogFragment() {
        super();
    }

    @Override
    public final void onStart() {
        // super.onStart shows the dialog, so its buttons can only be recolored after this call.
        super.onStart();
        Context context = this.requireContext();
        int colorValue = ContextCompat.getColor(context, R.color.alert_button);
        ((AlertDialog)this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorValue);
        ((AlertDialog)this.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colorValue);
        ((AlertDialog)this.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(colorValue);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = this.requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();
        String app = resources.getString(R.string.app_name);
        String copy = resources.getString(R.string.copyright);
        builder
                .setMessage(String.format("%s\n%s", app, copy))
                .setCancelable(true);
        // Because the dialog is cancelable, pressing dismiss has the same effect as pressing back:
        // CancelClickListener cancels it.
        builder.setNegativeButton(resources.getString(R.string.dismiss), CancelClickListener.INSTANCE);
        return builder.create();
    }
}
