package com.quavavex.tadpole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavex.tadpole.activity.BusinessCallActivity;
import com.quavavex.tadpole.activity.ComplainActivity;
import com.quavavex.tadpole.activity.ConfirmOrderActivity;
import com.quavavex.tadpole.activity.ModifyAddressActivity;
import com.quavavex.tadpole.activity.MyOrderActivity;
import com.quavavex.tadpole.activity.OrderAssess;
import com.quavavex.tadpole.activity.OrderXingqingActivity;
import com.quavavex.tadpole.activity.RejectionActivity;
import com.quavavex.tadpole.activity.RushOrderActicity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
	final Device d = new Device();

	@Before
	public void near() {
		System.setProperty("tadpole.location", "39.90923,116.397428");
	}

	/** A new user with a default delivery address, on the main screen. */
	void home() throws Exception {
		d.signIn("secret1");
		ListView lv = d.top().findViewById(R.id.pager_list);
		d.until("nearby merchants", () -> lv.getAdapter().getCount() == 5, 20);
		ModifyAddressActivity m = d.start(new Intent(RuntimeEnvironment.getApplication(), ModifyAddressActivity.class));
		((EditText) m.findViewById(R.id.et_name)).setText("张三");
		((EditText) m.findViewById(R.id.et2)).setText("13800138000");
		((EditText) m.findViewById(R.id.et3)).setText("北京市东城区东长安街1号");
		m.findViewById(R.id.checkBox).performClick();
		m.findViewById(R.id.btn).performClick();
		d.await(BusinessCallActivity.class, 20);
	}

	/** Places a text order through the app; merchant 2 takes it and prices it; confirmed cash on delivery: My Orders opens. */
	int place(String text, double money) throws Exception {
		((EditText) d.top().findViewById(R.id.et_inputmsg)).setText(text);
		submit();
		return priced(money);
	}

	void submit() throws Exception {
		d.top().findViewById(R.id.btn_voice_submit).performClick();
		d.step();
		Dialog dia = ShadowDialog.getLatestDialog();
		((ListView) dia.findViewById(R.id.window_list2)).performItemClick(null, 0, 0);
		dia.findViewById(R.id.btn_queren).performClick();
	}

	int priced(double money) throws Exception {
		d.await(RushOrderActicity.class, 20);
		int id = TadpoleApplication.mOrderInfo.getOrderId();
		Device.http("GET", "control/accept?orderId=" + id + "&orgId=2");
		Device.http("GET", "control/price?orderId=" + id + "&money=" + money);
		ConfirmOrderActivity c = d.await(ConfirmOrderActivity.class, 20);
		c.findViewById(R.id.huofu).performClick();
		c.findViewById(R.id.btn_confirm).performClick();
		d.await(MyOrderActivity.class, 20);
		return id;
	}

	static JSONObject node(int id) {
		return OrderTest.node(id);
	}

	MyOrderAdapter rows(MyOrderActivity m) {
		ListView l = ((PullToRefreshListView) m.findViewById(R.id.listview)).getRefreshableView();
		return (MyOrderAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	/** Opens a tab of My Orders and waits for its rows. */
	MyOrderAdapter tab(int tab, int count) throws Exception {
		MyOrderActivity m = (MyOrderActivity) d.top();
		m.findViewById(tab).performClick();
		MyOrderAdapter r = rows(m);
		d.until(count + " rows", () -> r.getCount() == count, 20);
		return r;
	}

	/** A finger drawn up the list, again and again: the list scrolls until its end shows, then the pull loads more. */
	void pullUp(PullToRefreshListView p, MyOrderAdapter rows) throws Exception {
		int before = rows.getCount();
		for (int k = 0; k < 8 && !p.isRefreshing() && rows.getCount() == before; k++) {
			long t = SystemClock.uptimeMillis();
			float x = p.getWidth() / 2f, y = p.getHeight() - 10;
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int j = 1; j <= 10; j++) p.dispatchTouchEvent(MotionEvent.obtain(t, t + j * 30, MotionEvent.ACTION_MOVE, x, y - j * 35, 0));
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y - 350, 0));
			d.step();
		}
	}

	void back() throws Exception {
		d.top().onBackPressed();
		d.step();
	}

	/** The row's view as the list would show it. */
	View row(int pos) {
		ListView l = ((PullToRefreshListView) d.top().findViewById(R.id.listview)).getRefreshableView();
		return rows((MyOrderActivity) d.top()).getView(pos, null, l);
	}

	void toast(String text) throws Exception {
		d.until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 20);
	}

	static void ship(int id) throws Exception {
		Device.http("GET", "control/ship?orderId=" + id);
	}

	/** A shipped cash order, received through its row: it is listed on the finished tab. */
	int received() throws Exception {
		int id = place("一箱牛奶", 45);
		ship(id);
		tab(R.id.tv_weiwan, 1);
		row(0).findViewById(R.id.btn_queren_address1).performClick();
		assertEquals("您确定要收货吗？", OrderTest.said());
		OrderTest.ok();
		toast("确认收货成功！");
		d.until("the finished tab", () -> rows((MyOrderActivity) d.top()).getCount() == 1 && MyOrderActivity.stage == 2, 20);
		return id;
	}

	@Test
	public void listsUnfinishedOrdersByPagesAndFinishedOnTheOtherTab() throws Exception {
		home();
		int first = place("一箱牛奶", 45), last = 0;
		for (int i = 2; i <= 11; i++) {
			back();
			last = place("订单" + i, i);
		}
		MyOrderAdapter r = tab(R.id.tv_weiwan, 10);
		String s = d.screen();
		assertTrue(s, s.contains("[" + node(last).getString("code") + "] [未发货] [商家] [前门清泉送水站] [金额] [￥11.0]"));
		pullUp(d.top().findViewById(R.id.listview), r);
		d.until("the second page", () -> r.getCount() == 11, 20);
		assertEquals(first, r.getItemdatas().get(10).getOrderId());
		assertEquals(45, r.getItemdatas().get(10).getMoney(), 0);
		tab(R.id.tv_wancheng, 0);
		d.until("no finished orders", () -> d.top().findViewById(R.id.layout_nodata).isShown(), 20);
	}

	@Test
	public void confirmReceiptAndCancelUnshippedButNotShipped() throws Exception {
		home();
		assertEquals(3, node(received()).getInt("state"));
		assertTrue(d.screen(), d.screen().contains("[已完成]"));
		back();
		int b = place("一袋大米", 30);
		back();
		int c = place("一桶油", 60);
		tab(R.id.tv_weiwan, 2);
		// 已列出、未发货，商家这时发了货：取消不成，订单照旧
		ship(c);
		row(0).findViewById(R.id.btn_cancle1).performClick();
		OrderTest.ok();
		toast("此订单已发货，不能取消！");
		assertEquals(2, node(c).getInt("state"));
		row(1).findViewById(R.id.btn_cancle1).performClick();
		assertEquals("您确定要取消订单么？", OrderTest.said());
		OrderTest.ok();
		toast("订单取消成功！");
		assertEquals(5, node(b).getInt("state"));
		d.until("cancelled order finished", () -> d.screen().contains("[订单取消]"), 20);
		assertEquals(2, rows((MyOrderActivity) d.top()).getCount());
	}

	@Test
	public void rateAFinishedOrder() throws Exception {
		home();
		int id = received();
		row(0).findViewById(R.id.btn_pingjia).performClick();
		OrderAssess a = d.await(OrderAssess.class, 20);
		a.findViewById(R.id.btn).performClick();
		toast("请写全评价信息");
		((RatingBar) a.findViewById(R.id.ratingbar)).setRating(4);
		((RatingBar) a.findViewById(R.id.ratingbar01)).setRating(5);
		((RatingBar) a.findViewById(R.id.ratingbar02)).setRating(3);
		((EditText) a.findViewById(R.id.ed_text)).setText("送得很快");
		a.findViewById(R.id.btn).performClick();
		toast("评价成功");
		d.await(MyOrderActivity.class, 20);
		d.until("rated", () -> rows((MyOrderActivity) d.top()).getItemdatas().get(0).getcId() != 0, 20);
		Button rate = row(0).findViewById(R.id.btn_pingjia);
		assertEquals("已评价", rate.getText().toString());
		assertTrue(!rate.isClickable());
		JSONObject c = node(id).getJSONObject("comment");
		assertEquals("送得很快", c.getString("content"));
		assertEquals(2, c.getInt("orgId"));
		assertEquals(4, c.getInt("merchantService"));
		assertEquals(3, c.getInt("merchantQuality"));
	}

	@Test
	public void rejectADeliveredCashOrder() throws Exception {
		home();
		int id = place("一箱啤酒", 80);
		ship(id);
		tab(R.id.tv_weiwan, 1);
		row(0).findViewById(R.id.btn_jushou1).performClick();
		RejectionActivity r = d.await(RejectionActivity.class, 20);
		assertEquals(View.GONE, r.findViewById(R.id.rel_account).getVisibility());
		r.findViewById(R.id.btn_baocun).performClick();
		toast("理由不能为空！");
		((EditText) r.findViewById(R.id.ed_tousu)).setText("送错了货");
		r.findViewById(R.id.btn_baocun).performClick();
		toast("拒收成功！");
		d.await(MyOrderActivity.class, 20);
		d.until("rejected order finished", () -> d.screen().contains("[拒收]"), 20);
		assertEquals(View.GONE, row(0).findViewById(R.id.btn_pingjia).getVisibility());
		assertEquals(4, node(id).getInt("state"));
		assertEquals("送错了货", node(id).getString("rejectionContent"));
	}

	@Test
	public void detailsPlayTheVoiceCallAndComplain() throws Exception {
		home();
		BusinessCallActivity a = (BusinessCallActivity) d.top();
		a.findViewById(R.id.img_voice1).performClick();
		Button rec = a.findViewById(R.id.bntRecord);
		OrderTest.touch(rec, MotionEvent.ACTION_DOWN);
		byte[] amr = "#!AMR\n\u003c\u0048\u0077".getBytes("ISO-8859-1");
		Files.write(Paths.get(WsConnection.SD_PATH, WsConnection.VOICE_CANCHE, WsConnection.VOICE_NAME), amr);
		d.until("recording", () -> rec.getText().toString().equals("正在录音"), 5);
		OrderTest.touch(rec, MotionEvent.ACTION_UP);
		submit();
		a.findViewById(R.id.img_voice1).performClick(); // 回到文字下单（模式是静态的）
		int id = priced(25);
		MyOrderAdapter r = tab(R.id.tv_weiwan, 1);
		ListView l = ((PullToRefreshListView) d.top().findViewById(R.id.listview)).getRefreshableView();
		l.performItemClick(null, l.getHeaderViewsCount(), 0);
		OrderXingqingActivity x = d.await(OrderXingqingActivity.class, 20);
		d.until("the order", () -> d.screen().contains("[前门清泉送水站]"), 20);
		String s = d.screen();
		for (String v : new String[] { node(id).getString("code"), "未发货", "货到付款", "北京市东城区东长安街1号", "语音", "￥25.0", "010-67021188" }) {
			assertTrue(v + " in " + s, s.contains("[" + v + "]"));
		}
		// 播放：Base64 的录音存成 <订单号>.amr 交给播放器
		String path = WsConnection.SD_PATH + "/" + WsConnection.VOICE_CANCHE + "/" + id + ".amr";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		x.findViewById(R.id.ima_speak).performClick();
		assertArrayEquals(amr, Files.readAllBytes(Paths.get(path)));
		assertTrue(VoiceUtils.getInstence().mPlayer.isPlaying());
		x.findViewById(R.id.ima_speak).performClick(); // 再点停下
		x.findViewById(R.id.ima_phone).performClick();
		OrderTest.ok();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:010-67021188", shadowOf(x).getNextStartedActivity().getDataString());
		x.findViewById(R.id.btn_tousu).performClick();
		ComplainActivity c = d.await(ComplainActivity.class, 20);
		c.findViewById(R.id.btn_baocun).performClick();
		toast("投诉内容不能为空！");
		((EditText) c.findViewById(R.id.content)).setText("送货太慢");
		c.findViewById(R.id.btn_baocun).performClick();
		toast("投诉成功！");
		JSONObject k = new JSONObject(Device.http("GET", "control/complaints?orderId=" + id)).getJSONArray("result").getJSONObject(0);
		assertEquals("送货太慢", k.getString("content"));
		assertEquals(SettingUtils.getSettingPropAsInt(x, WsConnection.U_ID), k.getInt("userId"));
	}
}
