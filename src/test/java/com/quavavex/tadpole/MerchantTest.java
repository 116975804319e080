/*
 * Checks the merchant screens against the backend's data. Each test sets the tadpole.location
 * property to a position, signs a new user in through its own Device, and then reads lists, map
 * markers, toasts and screen texts. mainList is the common start; pickCategory works the category
 * popup, and pullUp swipes a pull-to-refresh list until it loads the next page. After each test
 * the position property and the application's static location are cleared, so the next test starts
 * with no fix.
 */
package com.quavavex.tadpole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavex.tadpole.activity.BusinessDetailsActivity;
import com.quavavex.tadpole.activity.MoreCommentActivity;
import com.quavavex.tadpole.activity.RecommendBusActivity;
import com.quavavex.tadpole.adapter.PagerListAdapter;
import com.quavavex.tadpole.bean.BusinessListBean;
import com.quavavex.tadpole.bean.Comment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Nearby merchants (map, list, categories), recommended merchants, a merchant's details and its comments. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
	// 天安门：数据文件里北京的五家商家都在 5 km 内，上海那家不在
	static final String NEAR = "39.90923,116.397428";
	/**
	 * Only membership and count are checked against this list, not its order.
	 */
	static final List<String> BEIJING = Arrays.asList("前门清泉送水站", "王府井便利超市", "西单花语鲜花店", "崇文门同仁大药房", "东四家常菜馆");
	/**
	 * JUnit makes a new instance per test, so each test starts with an empty back stack and empty
	 * start counts.
	 */
	final Device d = new Device();

	@After
	public void noFix() {
		System.clearProperty("tadpole.location");
		TadpoleApplication.mALocation = null;
	}

	/** Signs a new user in at the position given and waits for the main screen's list to hold n merchants. */
	ListView mainList(String position, int n) throws Exception {
		System.setProperty("tadpole.location", position);
		d.signIn("secret1");
		ListView lv = d.top().findViewById(R.id.pager_list);
		// Waits for exactly n rows; a list that grows past n never matches and times out.
		d.until(n + " merchants", () -> lv.getAdapter().getCount() == n, 20);
		return lv;
	}

	static List<String> names(ListView lv) {
		List<String> n = new ArrayList<>();
		// Items are cast to BusinessListBean, so this fits only the merchant lists.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) n.add(((BusinessListBean) lv.getAdapter().getItem(i)).getName());
		return n;
	}

	/** The merchants' markers on the main screen's map (the position's own marker carries no merchant). */
	static List<String> markers(Activity a) {
		List<String> n = new ArrayList<>();
		// Markers with no object are skipped. The rest give their titles in the map's order, which
		// the tests compare with the list's order.
		for (Marker m : ((MapView) a.findViewById(R.id.map)).getMap().getMapScreenMarkers()) if (m.getObject() != null) n.add(m.getTitle());
		return n;
	}

	void pickCategory(Activity a, int position) throws Exception {
		a.findViewById(R.id.include_title_img_right).performClick();
		d.step();
		// The step lets the popup show; it is then found as the application's latest popup window.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// A negative position taps the all button instead of a row.
		if (position < 0) pop.findViewById(R.id.btn_all).performClick();
		else ((ListView) pop.findViewById(R.id.window_list)).performItemClick(null, position, position);
		d.step();
	}

	@Test
	public void nearbyMerchantsOnMapAndList() throws Exception {
		ListView lv = mainList(NEAR, 5);
		Activity a = d.top();
		assertEquals(BEIJING.size(), names(lv).size());
		assertTrue(names(lv).containsAll(BEIJING));
		// assertEquals compares the lists element by element, so the list and the map must also
		// agree on order.
		assertEquals(names(lv), markers(a));
		List<String> all = names(lv);

		pickCategory(a, 1); // 外卖
		assertEquals(Arrays.asList("东四家常菜馆"), names(lv));
		assertEquals(names(lv), markers(a));
		pickCategory(a, -1); // 全部
		assertEquals(all, names(lv));
		assertEquals(all, markers(a));

		// 切到列表：下一次定位（20 秒后）重新查询，地图上仍是每家一个标注
		a.findViewById(R.id.tv_list).performClick();
		d.step();
		// The list view shows each row's name, address and distance, checked here for one
		// merchant.
		assertTrue(d.screen().contains("[前门清泉送水站] [北京市东城区前门大街25号] [1.19]"));
		List<BusinessListBean> first = ((PagerListAdapter) lv.getAdapter()).getList();
		// idleFor moves the looper clock past the 20-second location timer. The second answer is
		// detected by the adapter holding a new list object, not by changed contents.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		d.until("the second answer", () -> ((PagerListAdapter) lv.getAdapter()).getList() != first, 20);
		a.findViewById(R.id.tv_map).performClick();
		d.step();
		assertEquals(all, names(lv));
		assertEquals(all, markers(a));
	}

	@Test
	public void outsideServedArea() throws Exception {
		System.setProperty("tadpole.location", "30.5928,114.3055"); // 武汉：数据文件里没有商家
		d.signIn("secret1");
		Activity a = d.top();
		d.until("the not-served notice", () -> ShadowToast.showedToast("您所在的地区暂未开通此项服务"), 20);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_nodata).getVisibility());
		assertEquals(0, ((ListView) a.findViewById(R.id.pager_list)).getAdapter().getCount());
		assertTrue(markers(a).isEmpty());

		// Started from the main screen. This screen reports the same unserved area with its own
		// toast text, which ends in "!".
		d.start(new Intent(a, RecommendBusActivity.class));
		d.until("the recommended screen's notice", () -> ShadowToast.showedToast("您所在的地区暂未开通此项服务!"), 20);
	}

	@Test
	public void recommendedMerchantsForTheSamePosition() throws Exception {
		List<String> nearby = names(mainList(NEAR, 5));
		Activity r = d.start(new Intent(d.top(), RecommendBusActivity.class));
		ListView lv = r.findViewById(R.id.pager_list);
		d.until("recommended merchants", () -> lv.getAdapter().getCount() == 5, 20);
		// Same position, so the recommended list must equal the nearby list, order included.
		assertEquals(nearby, names(lv));
	}

	@Test
	public void detailsAndPagedComments() throws Exception {
		ListView lv = mainList(NEAR, 5);
		int i = names(lv).indexOf("王府井便利超市");
		// No view is passed; position and id are both the index.
		lv.performItemClick(null, i, i);
		Activity det = d.await(BusinessDetailsActivity.class, 10);
		d.until("the merchant's details", () -> d.screen().contains("[王府井便利超市]"), 20);
		// The screen text is the failure message, so a mismatch shows what was actually displayed.
		assertTrue(d.screen(), d.screen().contains("[交易单数：326] [抢单数量：412] [好评率：98%] [交易额度：15820]"));
		assertEquals(4.5f, ((RatingBar) det.findViewById(R.id.ratingbar)).getRating(), 0.01);

		det.findViewById(R.id.tv_more_comment).performClick();
		Activity more = d.await(MoreCommentActivity.class, 10);
		PullToRefreshListView p = more.findViewById(R.id.listvieww);
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the rows are
		// read from the wrapped one.
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) p.getRefreshableView().getAdapter()).getWrappedAdapter();
		d.until("the first page", () -> rows.getCount() > 0, 20);
		// The first page holds 10 comments; pullUp then loads the last 2, for 12 in all.
		assertEquals(10, rows.getCount());
		assertEquals("147****9206", ((Comment) rows.getItem(0)).getName()); // 新的在前
		assertTrue(d.screen().contains("[147****9206] [2015-03-28 20:40:12] [常来，一直很满意。]"));

		pullUp(p, rows);
		d.until("the second page", () -> rows.getCount() == 12, 20);
		assertEquals("139****1024", ((Comment) rows.getItem(10)).getName());
		assertEquals("138****5678", ((Comment) rows.getItem(11)).getName());
		assertEquals(View.GONE, more.findViewById(R.id.layout_nodata).getVisibility());
	}

	/** A finger drawn up the list, again and again: the list scrolls until its end shows, then the pull loads more. */
	void pullUp(PullToRefreshListView p, BaseAdapter rows) throws Exception {
		int before = rows.getCount();
		// At most 8 swipes. The loop stops as soon as a refresh starts or the row count changes.
		for (int k = 0; k < 8 && !p.isRefreshing() && rows.getCount() == before; k++) {
			long t = SystemClock.uptimeMillis();
			float x = p.getWidth() / 2f, y = p.getHeight() - 10;
			// Each swipe starts 10 px above the bottom edge. It moves up 35 px every 30 ms for ten
			// moves, 350 px in 300 ms, and lifts at 330 ms.
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int j = 1; j <= 10; j++) p.dispatchTouchEvent(MotionEvent.obtain(t, t + j * 30, MotionEvent.ACTION_MOVE, x, y - j * 35, 0));
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y - 350, 0));
			d.step();
		}
	}
}
