/*
 * Tests points, the message list, refunds, the refund account and feedback. PaymentTest is reused
 * as a helper object sharing this Device, so confirmOnline and pay drive these screens and leave
 * the order id in pay.id. The merchant and billing sides are played through Device.http on the
 * node's control endpoints. List screens are read through the adapter wrapped inside each
 * PullToRefreshListView. pull simulates a finger drag to trigger refresh or load-more.
 */
package com.quavavex.tadpole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavex.tadpole.activity.*;
import com.quavavex.tadpole.bean.MyMessRequeslt;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.ws.WsConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** Points, messages, refunds, refund account and feedback. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	/**
	 * A plain instance: JUnit runs none of its annotations here, so tests call pay.near()
	 * themselves.
	 */
	final PaymentTest pay = new PaymentTest();
	/**
	 * Same Device as the helper, so screens opened by PaymentTest's methods are the ones inspected
	 * here.
	 */
	final Device d = pay.d;

	@Test
	public void messagesOfOrderChangesNewestFirstAndPaged() throws Exception {
		System.setProperty("tadpole.location", "39.90923,116.397428");
		d.signIn("secret1");
		// 四笔订单，每笔：商家接单、报价，用户在确认页取消 —— 12 条消息
		for (int i = 0; i < 4; i++) {
			ConfirmOrderActivity c = d.priced("一桶水" + i, 0, 2, 9);
			c.findViewById(R.id.tv_qudan).performClick();
			OrderTest.ok();
			d.await(BusinessCallActivity.class, 20);
		}
		d.center().findViewById(R.id.rel_xiaoxi).performClick();
		PullToRefreshListView p = d.await(MyMessageActivity.class, 10).findViewById(R.id.id_listview);
		// Captured once; the same adapter grows as pages load.
		BaseAdapter rows = rows(p);
		// The first page holds 10 of the 12 messages.
		d.until("the first page", () -> rows.getCount() == 10, 20);
		String[] titles = { "订单已取消", "商家已报价", "商家已接单" };
		for (int i = 0; i < 10; i++) {
			// Newest first, each order contributes cancelled, priced, accepted in that order, so
			// index i has titles[i % 3]; index 9 is the cancel of the oldest order.
			assertEquals(titles[i % 3], ((MyMessRequeslt) rows.getItem(i)).getTitle());
		}
		MyMessRequeslt first = (MyMessRequeslt) rows.getItem(0);
		assertTrue(d.screen(), d.screen().contains("[订单已取消] [时间] [" + first.getCreateDate() + "]"));
		// Dates are shown as yyyy-MM-dd HH:mm:ss.
		assertTrue(first.getCreateDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Drags up from the bottom to load the next page, bringing the count to 12.
		pull(p, -1);
		d.until("the second page", () -> rows.getCount() == 12, 20);
		// Index 11, the last item, is the oldest order's accepted message.
		assertEquals("商家已接单", ((MyMessRequeslt) rows.getItem(11)).getTitle());
	}

	@Test
	public void pointsOfAPaidOrderAndRedemptions() throws Exception {
		pay.near();
		d.signIn("secret1");
		// The user id the app stored at sign-in, needed for the node's redeem and feedback calls.
		int uid = SettingUtils.getSettingPropAsInt(d.top(), WsConnection.U_ID);
		pay.confirmOnline("12.5");
		Device.http("GET", "control/billing?orderId=" + pay.id);
		pay.pay(R.id.relative_zfb, PaySuccessActivity.class).findViewById(R.id.btn_points).performClick();
		MyPointsActivity m = d.await(MyPointsActivity.class, 10);
		PullToRefreshListView p = m.findViewById(R.id.listview);
		String code = PaymentTest.get("order?orderId=" + pay.id).getString("code");
		// Paying 12.5 earns 12 points, shown as the balance beside a record naming the order code.
		d.until("the balance and the record", () -> "12".equals(text(m, R.id.tv_integral))
				&& d.screen().contains("[订单" + code + "支付]") && d.screen().contains("[12积分]"), 20);
		// 兑换页：节点上的兑换；下拉刷新取回后来的一笔
		Device.http("GET", "control/redeem?userId=" + uid + "&commodityName=" + URLEncoder.encode("洗衣液", "UTF-8") + "&integral=5&type=2");
		m.findViewById(R.id.tv_duihuan).performClick();
		BaseAdapter conv = rows(p);
		d.until("the redemption", () -> conv.getCount() == 1 && d.screen().contains("[洗衣液]") && d.screen().contains("[5积分]")
				&& d.screen().contains("[已处理]"), 20);
		// A second redemption of 3 is added after the list loaded and appears only after the
		// pull-down refresh.
		Device.http("GET", "control/redeem?userId=" + uid + "&commodityName=" + URLEncoder.encode("牙膏", "UTF-8") + "&integral=3&type=1");
		pull(p, 1);
		d.until("the refreshed redemptions", () -> conv.getCount() == 2 && d.screen().contains("[牙膏]"), 20);
		m.findViewById(R.id.tv_jilu).performClick();
		// Looks up the wrapped adapter afresh on each check, so it sees whatever adapter the list
		// holds after switching back to records.
		d.until("the records again", () -> rows(p).getCount() == 1 && d.screen().contains("[订单" + code + "支付]"), 20);
		// 兑换扣去的积分：个人中心与再开的我的积分都是余下的 4
		m.findViewById(R.id.back).performClick();
		MyCenterActivity c = d.await(MyCenterActivity.class, 10);
		// 12 earned minus 5 and 3 redeemed leaves 4.
		d.until("the balance on My Center", () -> "4分".equals(text(c, R.id.tv_jifenshu)), 20);
		d.loaded();
		c.findViewById(R.id.rel_jifen).performClick();
		MyPointsActivity again = d.await(MyPointsActivity.class, 10);
		d.until("the balance on My Points", () -> "4".equals(text(again, R.id.tv_integral)), 20);
	}

	@Test
	public void refundOfARejectedPaidOrderAndTheRefundAccount() throws Exception {
		pay.near();
		String phone = d.signIn("secret1");
		pay.confirmOnline("20");
		Device.http("GET", "control/billing?orderId=" + pay.id);
		Activity ok = pay.pay(R.id.relative_zfb, PaySuccessActivity.class);
		String code = PaymentTest.get("order?orderId=" + pay.id).getString("code");
		// The node marks the paid order as shipped, which offers the reject button in the
		// unfinished-orders list.
		Device.http("GET", "control/ship?orderId=" + pay.id);
		ok.findViewById(R.id.btn_order).performClick();
		ListView orders = ((PullToRefreshListView) d.await(MyOrderActivity.class, 20).findViewById(R.id.listview)).getRefreshableView();
		// the screen keeps the tab last shown (a static): open the unfinished one, once loaded, as a user would
		d.loaded();
		d.top().findViewById(R.id.tv_weiwan).performClick();
		// This count is the wrapping adapter's, which also includes header and footer views.
		d.until("the shipped order", () -> orders.getAdapter().getCount() > 2, 20);
		// getView builds a fresh view for position 1, and its reject button is clicked on that
		// view directly.
		orders.getAdapter().getView(1, null, orders).findViewById(R.id.btn_jushou1).performClick();
		RejectionActivity r = d.await(RejectionActivity.class, 20);
		((EditText) r.findViewById(R.id.ed_tousu)).setText("送错了货");
		// 退款账号：先空姓名、不选类型，再存下
		r.findViewById(R.id.rel_account).performClick();
		RefundAccountActivity a = d.await(RefundAccountActivity.class, 20);
		// Saved empty, then without a type, then complete; each attempt has its own toast, awaited
		// in turn.
		a.findViewById(R.id.btn_save).performClick();
		toast("姓名不能为空！");
		((EditText) a.findViewById(R.id.et_name)).setText("李四");
		((EditText) a.findViewById(R.id.et_numbers)).setText("lisi@example.com");
		a.findViewById(R.id.btn_save).performClick();
		toast("请选择帐号类型！");
		// The alipay choice is stored on the node as refundType 1.
		a.findViewById(R.id.ra_alipay).performClick();
		a.findViewById(R.id.btn_save).performClick();
		toast("保存退款帐号成功！");
		d.await(RejectionActivity.class, 20).findViewById(R.id.btn_baocun).performClick();
		toast("拒收成功！");
		JSONObject u = PaymentTest.get("user?phone=" + phone);
		assertEquals("李四 lisi@example.com 1", u.getString("refundName") + " " + u.getString("refundAccount") + " " + u.getInt("refundType"));
		// 退款列表，再开退款账号：存下的又显示出来
		d.await(MyOrderActivity.class, 20).findViewById(R.id.back).performClick();
		d.await(PaymentActivity.class, 20).findViewById(R.id.img_back).performClick();
		d.await(BusinessCallActivity.class, 20);
		d.center().findViewById(R.id.rel_tuihuo).performClick();
		ReturnGoodsActivity g = d.await(ReturnGoodsActivity.class, 20);
		// The refund row shows the order code, the 20 paid as ￥20.0, its not-yet-received status
		// and the saved account details.
		d.until("the refund", () -> d.screen().contains("[" + code + "]") && d.screen().contains("[￥20.0]") && d.screen().contains("[未到款]")
				&& d.screen().contains("[支付宝]") && d.screen().contains("[lisi@example.com]") && d.screen().contains("[李四]")
				&& d.screen().contains("[在线支付]"), 20);
		g.findViewById(R.id.refundaccount).performClick();
		RefundAccountActivity again = d.await(RefundAccountActivity.class, 20);
		d.until("the saved account", () -> "李四".equals(text(again, R.id.et_name)) && "lisi@example.com".equals(text(again, R.id.et_numbers))
				&& ((RadioButton) again.findViewById(R.id.ra_alipay)).isChecked(), 20);
		// 没有哪个界面打开 RefundActivity：它自己的四行
		ListView fixed = d.start(new Intent(g, RefundActivity.class)).findViewById(R.id.id_listview);
		d.step();
		// Its list always has the same four rows.
		assertEquals(4, fixed.getAdapter().getCount());
		assertTrue(d.screen(), d.screen().contains("[242-342-4424] [21"));
	}

	@Test
	public void feedbackReachesTheNode() throws Exception {
		d.signIn("secret1");
		int uid = SettingUtils.getSettingPropAsInt(d.top(), WsConnection.U_ID);
		d.center().findViewById(R.id.rel_shezhi).performClick();
		d.await(SettingActivity.class, 10).findViewById(R.id.rel_fankui).performClick();
		FeedBackActivity f = d.await(FeedBackActivity.class, 10);
		f.findViewById(R.id.button).performClick();
		d.step();
		assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
		// 写满 300 字，再在中间打一个字：多打的字退回，写满的反馈照样能提交
		EditText content = f.findViewById(R.id.content);
		// Seven characters repeated 43 times make 301, cut to exactly 300.
		String full = "送水很快，谢谢".repeat(43).substring(0, 300);
		content.setText(full);
		content.setSelection(10);
		// The insert would make 301 characters; the field keeps the 300 it has, so the text stays
		// equal to full.
		content.getText().insert(10, "好");
		assertEquals(full, content.getText().toString());
		f.findViewById(R.id.button).performClick();
		// Success needs both the toast and the screen finishing.
		d.until("反馈成功！", () -> "反馈成功！".equals(ShadowToast.getTextOfLatestToast()) && f.isFinishing(), 20);
		// The node's feedback list for this user holds just this one entry of 300 characters.
		JSONArray fb = new JSONObject(Device.http("GET", "control/feedback?userId=" + uid)).getJSONArray("result");
		assertEquals(1, fb.length());
		assertEquals(full, fb.getJSONObject(0).getString("feedback"));
	}

	void toast(String text) throws Exception {
		// An older toast with the same text would also satisfy this wait.
		d.until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 20);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static BaseAdapter rows(PullToRefreshListView p) {
		// PullToRefreshListView wraps its rows in a HeaderViewListAdapter; unwrapping gives the
		// adapter the screen filled, whose count leaves out header and footer views.
		return (BaseAdapter) ((HeaderViewListAdapter) p.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** A finger drawn down (1) from the top or up (-1) from the bottom of the list until it refreshes. */
	void pull(PullToRefreshListView p, int dir) throws Exception {
		// Up to 8 attempts, stopping once the list reports refreshing; if none works the loop just
		// ends and the caller's wait fails.
		for (int k = 0; k < 8 && !p.isRefreshing(); k++) {
			long t = SystemClock.uptimeMillis();
			// Starts at mid-width, 10 pixels inside the top edge when pulling down or inside the
			// bottom edge when pulling up.
			float x = p.getWidth() / 2f, y = dir > 0 ? 10 : p.getHeight() - 10;
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			// Ten moves 30 ms apart, each 35 pixels further in the pull direction: with dir 1 from
			// y 10 the last move is at 360.
			for (int j = 1; j <= 10; j++) p.dispatchTouchEvent(MotionEvent.obtain(t, t + j * 30, MotionEvent.ACTION_MOVE, x, y + dir * j * 35, 0));
			// Releases 350 pixels from the start, 330 ms after the down.
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y + dir * 350, 0));
			// Lets the refresh begin so isRefreshing can be checked before another try.
			d.step();
		}
	}
}
