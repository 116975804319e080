// Stand-in for the com.zbq.widget swipe-to-delete list's OnDeleteListioner: asked whether a swiped row may
// be deleted, told to delete it, and told when the swiped row goes back.
package com.zbq.widget;

public interface OnDeleteListioner {
	boolean isCandelete(int position);

	void onDelete(int position);

	void onBack();
}
