// Stand-in for the com.zbq.widget swipe-to-delete list's ListViewonSingleTapUpListenner: told of a tap
// (a touch that was no swipe).
package com.zbq.widget;

public interface ListViewonSingleTapUpListenner {
	void onSingleTapUp();
}
