/*
 * Shows a full-width dialog pinned to the bottom of the screen, with a remove button and a cancel
 * button. Remove reports index 0 to the caller's callback and then dismisses. Cancel goes through
 * Dialog.cancel, so only the supplied cancel listener hears it and the callback is never called.
 * The dialog is already showing when it is returned.
 */
package com.quavavex.tadpole.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quavavex.tadpole.R;

/**
 * 底部弹出的操作菜单：删除（0）、取消
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context, R.style.ActionSheet);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.actionsheet);
		dialog.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it still sees the sheet open.
				actionSheetSelected.onClick(0);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
