/*
 * Drives ordering end to end under Robolectric. Each test signs in through the shared Device,
 * types or records an order, then picks a tip and a category. It then plays the merchant's side by
 * calling the node's control endpoints (accept, price, timeOut) and checks both the screens and
 * the order record the node returns. submit presses the button and answers the category dialog,
 * and order adds the text and returns the waiting screen. restart drops the app's static state so
 * a fresh Device shows where a new process resumes. The tadpole.location property supplies the
 * phone's position.
 */
package com.quavavex.tadpole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.quavavex.tadpole.activity.BusinessCallActivity;
import com.quavavex.tadpole.activity.ConfirmOrderActivity;
import com.quavavex.tadpole.activity.MyOrderActivity;
import com.quavavex.tadpole.activity.RushOrderActicity;
import com.quavavex.tadpole.ws.WsConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * JUnit creates a fresh instance for every test, so each test starts with its own Device.
	 */
	final Device d = new Device();

	@Before
	public void near() {
		// Every test starts from this fixed position, which the first test expects back as the
		// order's latitude and longitude; tests needing another position overwrite or clear the
		// property afterwards.
		System.setProperty("tadpole.location", "39.90923,116.397428");
	}

	static long count(Device d, Class<?> c) {
		// Stack entries are unwrapped with get(); an entry whose get() returns null fails
		// isInstance, so only live screens of the class are counted.
		return d.stack.stream().filter(x -> c.isInstance(x.get())).count();
	}

	/** Signs in: the heartbeat finds no active order and brings the main screen forward again. */
	BusinessCallActivity home() throws Exception {
		d.signIn("secret1");
		// The cast throws ClassCastException if sign-in leaves a different screen on top.
		return (BusinessCallActivity) d.top();
	}

	static void touch(View v, int action) {
		// Down time, event time, position and meta state are all zero; the tip buttons are driven
		// by a lone ACTION_UP, the record button by a separate DOWN and UP.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** Submits, picks the category at the position given (none if -1) in the dialog and confirms. */
	void submit(Activity a, int category) throws Exception {
		a.findViewById(R.id.btn_voice_submit).performClick();
		// Steps the device so the category dialog exists before the latest dialog is read.
		d.step();
		Dialog dia = ShadowDialog.getLatestDialog();
		// With -1 no item is clicked, so the confirm goes through with no category; the
		// unserved-area test uses this to reach its category warning.
		if (category >= 0) ((ListView) dia.findViewById(R.id.window_list2)).performItemClick(null, category, 0);
		dia.findViewById(R.id.btn_queren).performClick();
		// The second step lets the confirm's effects run before the caller inspects the screen.
		d.step();
	}

	RushOrderActicity order(BusinessCallActivity a, String text, int category) throws Exception {
		((EditText) a.findViewById(R.id.et_inputmsg)).setText(text);
		submit(a, category);
		return d.await(RushOrderActicity.class, 20);
	}

	static JSONObject node(int id) {
		try {
			// Reads the order's record from the node's control endpoint; the payload sits under
			// result.
			return new JSONObject(Device.http("GET", "control/order?orderId=" + id)).getJSONObject("result");
		} catch (Exception e) {
			// Checked failures are rethrown unchecked, so node can be called inside the condition
			// lambdas handed to until.
			throw new RuntimeException(e);
		}
	}

	static void ok() {
		// Presses the positive button of whichever alert dialog was shown last; callers invoke it
		// right after the click that opens one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String said() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void textOrderWaitsMerchantAcceptsUserCancels() throws Exception {
		BusinessCallActivity a = home();
		// A lone ACTION_UP on btn_tip2 picks the tip that the node later reports as 5.
		touch(a.findViewById(R.id.btn_tip2), MotionEvent.ACTION_UP);
		// Category position 0 arrives at the node as sortId 1, as checked below.
		RushOrderActicity r = order(a, "两桶矿泉水", 0);
		// A fresh countdown reads 2 or 3 minutes plus seconds, e.g. 2分59秒; the pattern accepts
		// only those two minute values.
		d.until("countdown", () -> ((TextView) r.findViewById(R.id.tv_dTime)).getText().toString().matches("[23]分\\d+秒"), 5);
		// The order id comes from the app's static current order, filled once the submit
		// succeeded.
		int id = TadpoleApplication.mOrderInfo.getOrderId();
		JSONObject o = node(id);
		assertEquals("两桶矿泉水", o.getString("content"));
		assertEquals(5, o.getInt("tip"));
		assertEquals(1, o.getInt("sortId"));
		// Latitude and longitude must equal the position set in near(), within 1e-6.
		assertEquals(39.90923, o.getDouble("latitude"), 1e-6);
		assertEquals(116.397428, o.getDouble("longitude"), 1e-6);
		// 商家接单：等待页显示其名称，电话键拨其电话
		Device.http("GET", "control/accept?orderId=" + id + "&orgId=2");
		d.until("merchant shown", () -> d.screen().contains("前门清泉送水站"), 20);
		r.findViewById(R.id.img_phone).performClick();
		ok();
		// Runs what the dialog's confirm queued on the main looper, so the dial intent has been
		// started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The started intent carries a tel: URI with the accepting merchant's number.
		assertEquals("tel:010-67021188", shadowOf(r).getNextStartedActivity().getDataString());
		// 取消呼叫（商家已接单：CANCELORDER2）：订单结束，等待页关闭
		r.findViewById(R.id.include_title_tv_right).performClick();
		ok();
		d.until("waiting screen closed", () -> !(d.top() instanceof RushOrderActicity), 20);
		// After this cancel the node reports step 0 and state 5; the other cancel paths below also
		// end at state 5.
		assertEquals(0, node(id).getInt("step"));
		assertEquals(5, node(id).getInt("state"));
	}

	@Test
	public void voiceOrderSendsTheRecording() throws Exception {
		BusinessCallActivity a = home();
		// Switches the screen to voice input; the mode is static, hence the switch back after
		// ordering.
		a.findViewById(R.id.img_voice1).performClick();
		Button rec = a.findViewById(R.id.bntRecord);
		touch(rec, MotionEvent.ACTION_DOWN);
		// 麦克风是设备：本机的录音器不写文件，这里像设备一样放下一段录音
		byte[] amr = "#!AMR\n\u003c\u0048\u0077".getBytes("ISO-8859-1");
		// The file goes under the path built from the WsConnection constants, where the app picks
		// up the recording.
		Files.write(Paths.get(WsConnection.SD_PATH, WsConnection.VOICE_CANCHE, WsConnection.VOICE_NAME), amr);
		d.until("recording", () -> rec.getText().toString().equals("正在录音"), 5);
		// 按住到最长的 20 秒：录音自己结束，留下的录音照样下单（放开录音在 MyOrdersTest）
		d.until("the recording ends at its limit", () -> rec.getText().toString().equals("按住说话"), 30);
		// Releasing after the automatic stop must not discard the recording, since the order below
		// still carries it.
		touch(rec, MotionEvent.ACTION_UP);
		// Empty text with category 1: a voice order needs no typed message.
		order(a, "", 1);
		a.findViewById(R.id.img_voice1).performClick(); // 回到文字下单（模式是静态的）
		JSONObject o = node(TadpoleApplication.mOrderInfo.getOrderId());
		// Base64.DEFAULT inserts line breaks, including one at the end, so the node's stored
		// string must match that exact encoding.
		assertEquals(Base64.encodeToString(amr, Base64.DEFAULT), o.getString("voice_url"));
		assertEquals(2, o.getInt("type"));
	}

	@Test
	public void submitChecksAndUnservedArea() throws Exception {
		// Replaces near()'s position with one the node does not serve.
		System.setProperty("tadpole.location", "30.0,100.0");
		BusinessCallActivity a = home();
		// Submitting with empty text raises an alert instead of the category dialog, so said() is
		// read right after the click.
		a.findViewById(R.id.btn_voice_submit).performClick();
		assertEquals("请输入下单信息。", said());
		((EditText) a.findViewById(R.id.et_inputmsg)).setText("一束花");
		// Text present but no category: the dialog's confirm is pressed with nothing picked.
		submit(a, -1);
		assertEquals("请先选择分类再下单", said());
		// With a category the order reaches the node, which rejects the area; the toast is the
		// only signal and no waiting screen opens.
		submit(a, 3);
		d.until("not served", () -> "您所在的地区暂未开通此项服务!".equals(ShadowToast.getTextOfLatestToast()), 20);
		// Reference comparison: the very same main screen is still on top.
		assertTrue(d.top() == a);
	}

	@Test
	public void countdownRunsOutRecallWithTipThenCancel() throws Exception {
		RushOrderActicity r = order(home(), "一份盒饭", 1);
		int id = TadpoleApplication.mOrderInfo.getOrderId();
		// Cuts the countdown to 1 so the re-call panel shows within the limit of 10 instead of
		// after minutes.
		r.D_TIME = 1;
		View repeat = r.findViewById(R.id.re_submit);
		d.until("re-call offered", repeat::isShown, 10);
		// btn_tip3 raises the tip; after the re-call the node reports 10, against 5 for btn_tip2.
		touch(r.findViewById(R.id.btn_tip3), MotionEvent.ACTION_UP);
		r.findViewById(R.id.btn_repeat).performClick();
		// optInt yields 0 while the field is absent, so this waits until the node has counted
		// exactly one re-call.
		d.until("re-called", () -> node(id).optInt("recalls") == 1, 20);
		assertEquals(10, node(id).getInt("tip"));
		// The re-call must hide the re-call panel and show the countdown again, both at once.
		d.until("waiting again", () -> !repeat.isShown() && r.findViewById(R.id.tv_dTime).isShown(), 20);
		// 无商家接单时取消（CANCELORDER1）
		r.findViewById(R.id.include_title_tv_right).performClick();
		ok();
		d.until("waiting screen closed", () -> !(d.top() instanceof RushOrderActicity), 20);
		assertEquals(5, node(id).getInt("state"));
	}

	@Test
	public void pricedOrderToConfirmScreenCancelOrTimeOut() throws Exception {
		// Category position 4, then merchant orgId 5 accepts; the price call is what opens the
		// confirm screen.
		RushOrderActicity r = order(home(), "感冒药", 4);
		int id = TadpoleApplication.mOrderInfo.getOrderId();
		Device.http("GET", "control/accept?orderId=" + id + "&orgId=5");
		d.until("merchant shown", () -> d.screen().contains("崇文门同仁大药房"), 20);
		// Pricing at 12.5 moves the app from the waiting screen to the confirm screen, which shows
		// ￥12.5 while the waiting screen finishes.
		Device.http("GET", "control/price?orderId=" + id + "&money=12.5");
		ConfirmOrderActivity c = d.await(ConfirmOrderActivity.class, 20);
		assertTrue(d.screen(), d.screen().contains("￥12.5"));
		assertTrue(r.isFinishing());
		// Confirming with no address chosen is refused with a toast.
		c.findViewById(R.id.btn_confirm).performClick();
		d.step();
		assertEquals("请填写用户地址", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.tv_qudan).performClick();
		ok();
		d.until("confirm screen closed", () -> !(d.top() instanceof ConfirmOrderActivity), 20);
		assertEquals(5, node(id).getInt("state"));
		// 确认超时（后台的时钟拨到头）：确认页关闭，订单结束
		order((BusinessCallActivity) d.top(), "退烧药", 4);
		int id2 = TadpoleApplication.mOrderInfo.getOrderId();
		Device.http("GET", "control/accept?orderId=" + id2 + "&orgId=5");
		Device.http("GET", "control/price?orderId=" + id2 + "&money=8");
		d.await(ConfirmOrderActivity.class, 20);
		// The same control/order endpoint that node reads also accepts timeOut to change the
		// record.
		Device.http("GET", "control/order?orderId=" + id2 + "&timeOut=0");
		d.until("confirm screen closed", () -> !(d.top() instanceof ConfirmOrderActivity), 20);
		assertEquals(5, node(id2).getInt("state"));
	}

	@Test
	public void confirmWithAddressAndCashOnDelivery() throws Exception {
		home();
		// Ends on the confirm screen for this order with the merchant's price already set.
		ConfirmOrderActivity c = d.priced("一箱牛奶", 2, 1, 45);
		int id = TadpoleApplication.mOrderInfo.getOrderId();
		// 收货地址：新增一个默认地址，选中它
		d.pickNewAddress(c);
		assertTrue(d.screen(), d.screen().contains("北京市东城区东长安街1号"));
		// huofu selects cash on delivery, which the node records as payWay 2; confirming opens My
		// Orders with the order at state 1.
		c.findViewById(R.id.huofu).performClick();
		c.findViewById(R.id.btn_confirm).performClick();
		d.await(MyOrderActivity.class, 20);
		JSONObject o = node(id);
		assertEquals(1, o.getInt("state"));
		assertEquals(2, o.getInt("payWay"));
		// The order must point at the address picked above, which became the app's static default.
		assertEquals(TadpoleApplication.defaultAddress.getId(), o.getInt("recieverAddressId"));
	}

	/** The process ends once the device has done what it had in hand (what it held in memory goes with it); the app starts again. */
	static Device restart(Device old) throws Exception {
		// Lets the old device finish the work it has queued before its state is dropped.
		old.step();
		// These statics would otherwise carry into the next Device in the same JVM; clearing them
		// mimics a process whose memory is gone.
		TadpoleApplication.mOrderInfo = null;
		TadpoleApplication.mALocation = null;
		TadpoleApplication.getInstance().act = null;
		Device d = new Device();
		d.launch();
		return d;
	}

	@Test
	public void restartReturnsToTheOrdersStep() throws Exception {
		order(home(), "一袋大米", 2);
		int id = TadpoleApplication.mOrderInfo.getOrderId();
		// 启动页自动登录，首页的心跳查到等待中的订单：回到等待页（手机还没有定位）
		System.clearProperty("tadpole.location");
		Device again = restart(d);
		// The limit of 60 covers the start screen, automatic sign-in and the heartbeat before the
		// waiting screen comes back.
		RushOrderActicity r = again.await(RushOrderActicity.class, 60);
		assertEquals(id, TadpoleApplication.mOrderInfo.getOrderId());
		// Exactly one main screen on the stack: resuming must not stack a second one under the
		// waiting screen.
		assertEquals(1, count(again, BusinessCallActivity.class));
		// 等待页每 2 秒、首页每 20 秒定位一次：等待页先拿到第一次定位，地图移到该处，等待页还在
		System.setProperty("tadpole.location", "39.9154,116.4039");
		// Two seconds of looper time suffice for the waiting screen's first fix; the step then
		// lets the map move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		again.step();
		// The camera latitude equals the new property value within 1e-6.
		assertEquals(39.9154, ((MapView) r.findViewById(R.id.map)).getMap().getCameraPosition().target.latitude, 1e-6);
		assertTrue(again.top() == r);
		// 倒计时到头，选 5元 重新呼叫：后台收到这次重呼
		r.D_TIME = 1;
		again.until("re-call offered", r.findViewById(R.id.re_submit)::isShown, 10);
		touch(r.findViewById(R.id.btn_tip2), MotionEvent.ACTION_UP);
		r.findViewById(R.id.btn_repeat).performClick();
		again.until("re-called", () -> node(id).optInt("recalls") == 1, 20);
		// 已报价：回到确认页
		Device.http("GET", "control/accept?orderId=" + id + "&orgId=1");
		Device.http("GET", "control/price?orderId=" + id + "&money=30");
		again.await(ConfirmOrderActivity.class, 20);
		// Restarting while priced must bring back the confirm screen rather than the waiting
		// screen.
		Device third = restart(again);
		ConfirmOrderActivity c = third.await(ConfirmOrderActivity.class, 60);
		assertTrue(third.screen(), third.screen().contains("王府井便利超市"));
		c.findViewById(R.id.tv_qudan).performClick();
		ok();
		// Waits for the confirm screen itself to finish rather than for another screen on top.
		third.until("cancelled", () -> c.isFinishing(), 20);
		// 没有进行中的订单：回到首页
		Device fourth = restart(third);
		// starts counts launches per screen class, 0 if none; two starts of the main screen fit
		// the sign-in path described on home(), where the heartbeat brings it forward again.
		fourth.until("home", () -> fourth.starts.getOrDefault(BusinessCallActivity.class, 0) == 2, 60);
		// Neither the waiting nor the confirm screen may remain on the stack.
		assertEquals(0, count(fourth, RushOrderActicity.class) + count(fourth, ConfirmOrderActivity.class));
	}
}
