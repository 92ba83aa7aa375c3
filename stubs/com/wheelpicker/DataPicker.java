// Stand-in for the wheel picker library (com.wheelpicker): picks one item in a single-choice dialog.
package com.wheelpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.wheelpicker.widget.PickString;

import java.util.List;

public class DataPicker {

    /** Left text cancels, right text confirms the chosen item (at first the initial one, else the first). */
    public static <T extends PickString> void pickData(Context context, T initData, final List<T> srcData, PickOption option,
                                                       final OnDataPickListener<T> listener) {
        final String[] names = new String[srcData.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = srcData.get(i).pickDisplayName();
        }
        final int[] selected = {Math.max(0, srcData.indexOf(initData))};
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(names, selected[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected[0] = which;
                    }
                })
                .setNegativeButton(option.leftTitleText, null)
                .setPositiveButton(option.rightTitleText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDataPicked(selected[0], names[selected[0]], srcData.get(selected[0]));
                    }
                })
                .show();
        // The library puts the cancel and confirm texts in a title bar over its wheel. Here they
        // are the dialog's own buttons, colored only after show(), and the title background goes
        // on their button bar.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(option.leftTitleColor);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(option.rightTitleColor);
        ((View) dialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent()).setBackgroundColor(option.titleBackground);
    }
}
