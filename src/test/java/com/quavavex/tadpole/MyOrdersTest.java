/*
 * Walks a user's orders through the My Orders screen against the backend: placing cash or paid
 * orders, paging the unfinished tab, confirming receipt, cancelling, rejecting, rating, refund
 * accounts, voice playback and complaints. home signs a new user in near the listed merchants and
 * saves a default address. place and cash take an order to confirmation, and ship, claims and
 * OrderTest.node drive or read the backend's control routes. tab, rows and row read the list as it
 * is shown. Most checks look at both the screen and the order as the backend stores it.
 */
package com.quavavex.tadpole;

import static com.quavavex.tadpole.OrderTest.node;
import static com.quavavex.tadpole.OrderTest.ok;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavex.tadpole.activity.*;
import com.quavavex.tadpole.adapter.MyOrderAdapter;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.utils.VoiceUtils;
import com.quavavex.tadpole.ws.WsConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
	final Device d = new Device();

	@Before
	public void near() {
		// Set before each test to a position with five merchants in the data, so home can wait for
		// five rows.
		System.setProperty("tadpole.location", "39.90923,116.397428");
	}

	/** A new user on the main screen (once it lists the merchants nearby), with a default delivery address. */
	void home() throws Exception {
		d.signIn("secret1");
		ListView lv = d.top().findViewById(R.id.pager_list);
		d.until("merchants", () -> lv.getAdapter().getCount() == 5, 20);
		ModifyAddressActivity m = d.start(new Intent(RuntimeEnvironment.getApplication(), ModifyAddressActivity.class));
		((EditText) m.findViewById(R.id.et_name)).setText("张三");
		((EditText) m.findViewById(R.id.et2)).setText("13800138000");
		((EditText) m.findViewById(R.id.et3)).setText("北京市东城区东长安街1号");
		m.findViewById(R.id.checkBox).performClick();
		m.findViewById(R.id.btn).performClick();
		// The address screen was started directly on top of the main screen, so saving returns to
		// it.
		d.await(BusinessCallActivity.class, 20);
	}

	/** Orders (by the recording made, if no text); merchant 2 takes and prices it; confirmed to pay this way (cash: My Orders opens). */
	int place(String text, double money, int way) throws Exception {
		// Category row 0; merchant 2 takes and prices the order.
		ConfirmOrderActivity c = d.priced(text, 0, 2, money);
		int id = TadpoleApplication.mOrderInfo.getOrderId();
		// way is the view id of a payment option. R.id.huofu leads straight to MyOrderActivity,
		// which is awaited; any other way returns at once and leaves the next screen to the
		// caller.
		c.findViewById(way).performClick();
		c.findViewById(R.id.btn_confirm).performClick();
		if (way == R.id.huofu) d.await(MyOrderActivity.class, 20);
		return id;
	}

	int cash(String text, double money) throws Exception {
		return place(text, money, R.id.huofu);
	}

	ListView list() {
		return ((PullToRefreshListView) d.top().findViewById(R.id.listview)).getRefreshableView();
	}

	MyOrderAdapter rows() {
		// The rows live in the adapter that the pull-to-refresh list's HeaderViewListAdapter
		// wraps.
		return (MyOrderAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	/** The row's view as the list shows it. */
	View row(int pos) {
		// Built fresh, with no recycled view, so clicks reach the listeners the adapter sets in
		// getView.
		return rows().getView(pos, null, list());
	}

	/** Once the screen's loading dialog is gone (a user can't tap through it), opens a tab. */
	void tab(int tab, int count) throws Exception {
		// Waits for the loading dialog to go first, then requires exactly count rows.
		d.loaded();
		d.top().findViewById(tab).performClick();
		d.until(count + " rows", () -> rows().getCount() == count, 20);
	}

	void toast(String text) throws Exception {
		// Only the latest toast is compared, so a match already replaced by a newer toast doesn't
		// count.
		d.until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 20);
	}

	void back() throws Exception {
		// Calls onBackPressed directly, then steps so the finishing screen is popped and the one
		// below restarted.
		d.top().onBackPressed();
		d.step();
	}

	static void ship(int id) throws Exception {
		Device.http("GET", "control/ship?orderId=" + id);
	}

	static JSONObject claims(int id) throws Exception {
		// The backend wraps its data in "result".
		return new JSONObject(Device.http("GET", "control/claims?orderId=" + id)).getJSONObject("result");
	}

	/** A shipped cash order, received through its row: it is listed on the finished tab. */
	int received() throws Exception {
		int id = cash("一箱牛奶", 45);
		ship(id);
		tab(R.id.tv_weiwan, 1);
		row(0).findViewById(R.id.btn_queren_address1).performClick();
		ok();
		toast("确认收货成功！");
		d.until("the finished tab", () -> rows().getStage() == 2 && rows().getCount() == 1, 20);
		return id;
	}

	@Test
	public void listsUnfinishedOrdersByPagesAndFinishedOnTheOtherTab() throws Exception {
		home();
		// Eleven orders, for 45 and then 2 to 11. Each back leaves My Orders before the next order
		// is placed.
		int first = cash("一箱牛奶", 45), last = 0;
		for (int i = 2; i <= 11; i++) {
			back();
			last = cash("订单" + i, i);
		}
		// The first page holds 10 rows, newest first, so the top row is the last order at ￥11.0.
		tab(R.id.tv_weiwan, 10);
		assertTrue(d.screen(), d.screen().contains("[" + node(last).getString("code") + "] [未发货] [商家] [前门清泉送水站] [金额] [￥11.0]"));
		// 手指在列表上一次次往上划：到底后再拉，载入下一页
		PullToRefreshListView p = d.top().findViewById(R.id.listview);
		// Same swipe as MerchantTest.pullUp, but it stops once the row count leaves 10, with 300
		// ms of running between swipes.
		for (int k = 0; k < 8 && rows().getCount() == 10; k++) {
			long t = SystemClock.uptimeMillis();
			float x = p.getWidth() / 2f, y = p.getHeight() - 10;
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int j = 1; j <= 10; j++) p.dispatchTouchEvent(MotionEvent.obtain(t, t + j * 30, MotionEvent.ACTION_MOVE, x, y - j * 35, 0));
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y - 350, 0));
			d.run(300);
		}
		// The second page brings the oldest order in as the eleventh row, index 10.
		assertEquals(first, rows().getItemdatas().get(10).getOrderId());
		tab(R.id.tv_wancheng, 0);
		d.until("no finished orders", () -> d.top().findViewById(R.id.layout_nodata).isShown(), 20);
	}

	@Test
	public void confirmReceiptAndCancelUnshippedButNotShipped() throws Exception {
		home();
		// Both the backend and the row must show state 3 for the received order.
		assertEquals(3, node(received()).getInt("state"));
		assertEquals(3, rows().getItemdatas().get(0).getState());
		back();
		int b = cash("一袋大米", 30);
		back();
		int c = cash("一桶油", 60);
		tab(R.id.tv_weiwan, 2);
		// 已列出、未发货，商家这时发了货：取消不成，订单照旧
		ship(c);
		// Rows are newest first, so row 0 is the later order c and row 1 is b.
		row(0).findViewById(R.id.btn_cancle1).performClick();
		ok();
		toast("此订单已发货，不能取消！");
		assertEquals(2, node(c).getInt("state"));
		row(1).findViewById(R.id.btn_cancle1).performClick();
		ok();
		toast("订单取消成功！");
		assertEquals(5, node(b).getInt("state"));
		// The cancelled b and the received order together make 2 finished rows.
		d.until("finished", () -> d.screen().contains("[订单取消]") && rows().getCount() == 2, 20);
	}

	@Test
	public void rateAFinishedOrder() throws Exception {
		home();
		int id = received();
		row(0).findViewById(R.id.btn_pingjia).performClick();
		OrderAssess a = d.await(OrderAssess.class, 20);
		a.findViewById(R.id.btn).performClick();
		toast("请写全评价信息");
		int[] bars = { R.id.ratingbar, R.id.ratingbar01, R.id.ratingbar02 };
		// The three bars get 4, 3 and 2, in that order.
		for (int i = 0; i < 3; i++) ((RatingBar) a.findViewById(bars[i])).setRating(4 - i);
		((EditText) a.findViewById(R.id.ed_text)).setText("送得很快");
		a.findViewById(R.id.btn).performClick();
		toast("评价成功");
		d.await(MyOrderActivity.class, 20);
		// A non-zero getcId marks the row as rated.
		d.until("rated", () -> rows().getCount() == 1 && rows().getItemdatas().get(0).getcId() != 0, 20);
		Button rate = row(0).findViewById(R.id.btn_pingjia);
		assertEquals("已评价", rate.getText().toString());
		assertFalse(rate.isClickable());
		JSONObject c = node(id).getJSONObject("comment");
		// orgId 2 is the merchant that took the order in place. The service rating is the first
		// bar's 4 and the quality rating the third bar's 2; the middle bar's 3 isn't checked here.
		assertEquals("送得很快 2 4 2", c.getString("content") + " " + c.get("orgId") + " " + c.get("merchantService") + " " + c.get("merchantQuality"));
	}

	@Test
	public void rejectADeliveredCashOrder() throws Exception {
		home();
		int id = cash("一箱啤酒", 80);
		ship(id);
		tab(R.id.tv_weiwan, 1);
		row(0).findViewById(R.id.btn_jushou1).performClick();
		RejectionActivity r = d.await(RejectionActivity.class, 20);
		// For a cash order, the refund account row stays hidden.
		assertFalse(r.findViewById(R.id.rel_account).isShown());
		r.findViewById(R.id.btn_baocun).performClick();
		toast("理由不能为空！");
		((EditText) r.findViewById(R.id.ed_tousu)).setText("送错了货");
		r.findViewById(R.id.btn_baocun).performClick();
		toast("拒收成功！");
		d.await(MyOrderActivity.class, 20);
		d.until("finished", () -> d.screen().contains("[拒收]"), 20);
		assertEquals(View.GONE, row(0).findViewById(R.id.btn_pingjia).getVisibility());
		assertEquals("4 送错了货", node(id).get("state") + " " + node(id).get("rejectionContent"));
	}

	@Test
	public void cancelAPaidOrderWithARefundToTheAccountKept() throws Exception {
		home();
		int id = place("一箱牛奶", 45, R.id.payment);
		d.await(PaymentActivity.class, 20).findViewById(R.id.btn_ok).performClick();
		// The billing route is called between confirming the payment and the pay-way screen, which
		// is awaited next.
		Device.http("GET", "control/billing?orderId=" + id);
		d.await(PayWayActivity.class, 20).findViewById(R.id.relative_zfb).performClick();
		d.await(PaySuccessActivity.class, 20).findViewById(R.id.btn_order).performClick();
		d.await(MyOrderActivity.class, 20);
		tab(R.id.tv_weiwan, 1);
		row(0).findViewById(R.id.btn_cancle1).performClick();
		ok();
		RejectionActivity r = d.await(RejectionActivity.class, 20);
		((EditText) r.findViewById(R.id.ed_tousu)).setText("不要了");
		r.findViewById(R.id.btn_baocun).performClick();
		toast("请设置退款账号！");
		// Runs twice. The first pass fills in and saves the account; the second reopens the screen
		// and expects the saved values shown again.
		for (int i = 0; i < 2; i++) {
			r.findViewById(R.id.rel_account).performClick();
			RefundAccountActivity a = d.await(RefundAccountActivity.class, 20);
			EditText name = a.findViewById(R.id.et_name), account = a.findViewById(R.id.et_numbers);
			if (i == 0) {
				name.setText("李四");
				account.setText("lisi@example.com");
				a.findViewById(R.id.ra_alipay).performClick();
			} // 又一次打开：记下的帐号又显示出来
			d.until("the account", () -> account.getText().toString().equals("lisi@example.com") && name.getText().toString().equals("李四")
					&& ((RadioButton) a.findViewById(R.id.ra_alipay)).isChecked(), 20);
			a.findViewById(R.id.btn_save).performClick();
			toast("保存退款帐号成功！");
			d.await(RejectionActivity.class, 20);
		}
		assertEquals("姓名:李四 帐号:lisi@example.com 类型:支付宝", ((TextView) r.findViewById(R.id.tv_zhanghao)).getText().toString());
		r.findViewById(R.id.btn_baocun).performClick();
		toast("取消成功！");
		d.await(MyOrderActivity.class, 20);
		d.until("finished", () -> d.screen().contains("[订单取消]"), 20);
		assertEquals(5, node(id).getInt("state"));
		JSONObject f = claims(id).getJSONArray("refunds").getJSONObject(0);
		// 45 is the order's amount, and the account and name are the ones saved on the refund
		// screen.
		assertEquals("45 1 lisi@example.com 李四 1 1", f.get("money") + " " + f.get("refundType") + " " + f.get("refundAccount") + " "
				+ f.get("refundName") + " " + f.get("payWay") + " " + f.get("state"));
	}

	@Test
	public void detailsPlayTheVoiceCallAndComplain() throws Exception {
		home();
		BusinessCallActivity a = (BusinessCallActivity) d.top();
		a.findViewById(R.id.img_voice1).performClick();
		Button rec = a.findViewById(R.id.bntRecord);
		OrderTest.touch(rec, MotionEvent.ACTION_DOWN);
		byte[] amr = "#!AMR\n\u003c\u0048\u0077".getBytes("ISO-8859-1");
		// The recording file is written between the press and the release, at the app's voice
		// path. Playback later must reproduce exactly these bytes.
		Files.write(Paths.get(WsConnection.SD_PATH, WsConnection.VOICE_CANCHE, WsConnection.VOICE_NAME), amr);
		d.until("recording", () -> rec.getText().toString().equals("正在录音"), 5);
		OrderTest.touch(rec, MotionEvent.ACTION_UP);
		// Empty text, so the order goes out as the recording.
		int id = cash("", 25);
		a.findViewById(R.id.img_voice1).performClick(); // 回到文字下单（模式是静态的）
		tab(R.id.tv_weiwan, 1);
		// The first position past the header views is the first order row.
		list().performItemClick(null, list().getHeaderViewsCount(), 0);
		OrderXingqingActivity x = d.await(OrderXingqingActivity.class, 20);
		d.until("the order", () -> d.screen().contains("[前门清泉送水站]"), 20);
		for (String v : new String[] { node(id).getString("code"), "未发货", "货到付款", "北京市东城区东长安街1号", "语音", "￥25.0", "010-67021188" }) {
			assertTrue(v + " in " + d.screen(), d.screen().contains("[" + v + "]"));
		}
		// 播放：Base64 的录音存成 <订单号>.amr 交给播放器
		String path = WsConnection.SD_PATH + "/" + WsConnection.VOICE_CANCHE + "/" + id + ".amr";
		// Robolectric's media player must have info registered for a data source, here a 1000 ms
		// length, before it can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		x.findViewById(R.id.ima_speak).performClick();
		// The recording went to the backend and came back with the order, and the file written for
		// playback must match it byte for byte.
		assertArrayEquals(amr, Files.readAllBytes(Paths.get(path)));
		assertTrue(VoiceUtils.getInstence().mPlayer.isPlaying());
		x.findViewById(R.id.ima_speak).performClick(); // 再点停下
		x.findViewById(R.id.btn_tousu).performClick();
		ComplainActivity c = d.await(ComplainActivity.class, 20);
		c.findViewById(R.id.btn_baocun).performClick();
		toast("投诉内容不能为空！");
		((EditText) c.findViewById(R.id.content)).setText("送货太慢");
		c.findViewById(R.id.btn_baocun).performClick();
		toast("投诉成功！");
		JSONObject k = claims(id).getJSONArray("complaints").getJSONObject(0);
		// The complaint's userId must be the user id the app keeps in its settings.
		assertEquals("送货太慢 " + SettingUtils.getSettingPropAsInt(x, WsConnection.U_ID), k.get("content") + " " + k.get("userId"));
	}
}
