package com.project.sosee.widget;

import android.view.View;

/**
 * Finds the views of a dialog's layout for its ViewConvertListener.
 */
public class ViewHolder {

    private final View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View getView(int viewId) {
        return convertView.findViewById(viewId);
    }
}
