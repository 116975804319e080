// Stand-in for the com.zbq.widget DelSlideListView: a ListView whose rows are deleted by swiping them left.
// A leftward swipe on a row past a third of the width (at least 50px) asks isCandelete and then onDelete;
// a touch that does not move is a tap: onSingleTapUp, then the ListView's own item click.
package com.zbq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DelSlideListView extends ListView {
	private OnDeleteListioner deleteListioner;
	private ListViewonSingleTapUpListenner singleTapUpListenner;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private boolean moved;
	private boolean swiped;
	// The row left swiped open until deleteItem or the next touch.
	private int slidPosition = INVALID_POSITION;

	public DelSlideListView(Context context) {
		super(context);
	}

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDeleteListioner(OnDeleteListioner listener) {
		deleteListioner = listener;
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner listener) {
		singleTapUpListenner = listener;
	}

	// Ends the swipe: the swiped row goes back.
	public void deleteItem() {
		slidPosition = INVALID_POSITION;
		if (deleteListioner != null) {
			deleteListioner.onBack();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (slidPosition != INVALID_POSITION) {
				deleteItem();
			}
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			moved = false;
			swiped = false;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (swiped) {
				return true;
			}
			float dx = downX - ev.getX();
			float dy = Math.abs(ev.getY() - downY);
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(dx) > slop || dy > slop) {
				moved = true;
			}
			if (dx > Math.max(getWidth() / 3, 50) && dx > dy && downPosition != INVALID_POSITION) {
				swiped = true;
				// The ListView drops the press so no click follows the swipe.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (deleteListioner != null && deleteListioner.isCandelete(downPosition)) {
					slidPosition = downPosition;
					deleteListioner.onDelete(downPosition);
				}
				return true;
			}
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && !moved && singleTapUpListenner != null) {
				singleTapUpListenner.onSingleTapUp();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
