/*
 * Gives BaseDialogFragment a public factory and setters that return CommonDialog, so calls chain
 * without casts; the layout id must be set before the dialog's view is created.
 */
package com.project.sosee.widget;

/**
 * BaseDialogFragment set up by chained calls: newInstance().setToLayoutId(..).setConvertListener(..).
 */
public class CommonDialog extends BaseDialogFragment {

    public static CommonDialog newInstance() {
        return new CommonDialog();
    }

    public CommonDialog setToLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public CommonDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }
}
