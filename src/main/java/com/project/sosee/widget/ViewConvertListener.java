package com.project.sosee.widget;

/**
 * Binds a dialog's views once its layout is inflated.
 */
public interface ViewConvertListener {

    void convertView(ViewHolder holder, BaseDialogFragment dialog);
}
