/*
 * Builds a no-title dialog from a layout resource. onCreateView inflates layoutId and hands a
 * ViewHolder over it to convertListener, and onStart resizes the window to the screen width less
 * the margin. layoutId and convertListener are set through subclasses and margin through
 * setMargin, each before the dialog is shown, because they are read only when the view is created
 * and when the dialog starts.
 */
package com.project.sosee.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog of layoutId, bound by convertListener, as wide as the screen less margin dp on each
 * side.
 */
public class BaseDialogFragment extends DialogFragment {

    protected int layoutId;
    protected ViewConvertListener convertListener;
    private int margin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        if (convertListener != null) {
            convertListener.convertView(new ViewHolder(view), this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // For example, a screen 1080 px wide with density 3 and margin 15 gives 1080 - 2*45 = 990
        // px, and margin 0 keeps the full width. The cast drops the fraction for each side before
        // doubling.
        params.width = getResources().getDisplayMetrics().widthPixels
                - 2 * (int) (margin * getResources().getDisplayMetrics().density);
        getDialog().getWindow().setAttributes(params);
    }

    /**
     * Whether a touch outside (or back) closes the dialog.
     */
    public BaseDialogFragment setOutCancel(boolean outCancel) {
        setCancelable(outCancel);
        return this;
    }

    public BaseDialogFragment setMargin(int margin) {
        this.margin = margin;
        return this;
    }
}
