/*
 * An untitled dialog showing only an indeterminate spinner. Touching outside does not close it,
 * but the back key still cancels it.
 */
package com.quavavex.tadpole.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 处理中进度对话框
 */
public class QProgressDialog extends Dialog {

	public QProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		setCanceledOnTouchOutside(false);
	}
}
