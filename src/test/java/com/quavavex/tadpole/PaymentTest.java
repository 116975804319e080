package com.quavavex.tadpole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.quavavex.tadpole.activity.BusinessCallActivity;
import com.quavavex.tadpole.activity.ConfirmOrderActivity;
import com.quavavex.tadpole.activity.ModifyAddressActivity;
import com.quavavex.tadpole.activity.MyOrderActivity;
import com.quavavex.tadpole.activity.MyPointsActivity;
import com.quavavex.tadpole.activity.PaySuccessActivity;
import com.quavavex.tadpole.activity.PayWayActivity;
import com.quavavex.tadpole.activity.PaymentActivity;
import com.quavavex.tadpole.activity.RushOrderActicity;
import com.quavavex.tadpole.activity.ShouAddressActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	final Device d = new Device();
	int id;

	@Before
	public void near() {
		System.setProperty("tadpole.location", "39.90923,116.397428");
	}

	static JSONObject get(String q) throws Exception {
		return new JSONObject(Device.http("GET", "control/" + q)).getJSONObject("result");
	}

	/** From the main screen: orders, a merchant takes and prices it, the user confirms it for online payment. */
	PaymentActivity confirmOnline(String money) throws Exception {
		BusinessCallActivity a = d.await(BusinessCallActivity.class, 20);
		((EditText) a.findViewById(R.id.et_inputmsg)).setText("一箱牛奶");
		a.findViewById(R.id.btn_voice_submit).performClick();
		d.step();
		Dialog dia = ShadowDialog.getLatestDialog();
		((ListView) dia.findViewById(R.id.window_list2)).performItemClick(null, 2, 0);
		dia.findViewById(R.id.btn_queren).performClick();
		d.await(RushOrderActicity.class, 20);
		id = TadpoleApplication.mOrderInfo.getOrderId();
		Device.http("GET", "control/accept?orderId=" + id + "&orgId=1");
		Device.http("GET", "control/price?orderId=" + id + "&money=" + money);
		ConfirmOrderActivity c = d.await(ConfirmOrderActivity.class, 20);
		if (TadpoleApplication.defaultAddress == null) {
			c.findViewById(R.id.rel_dizhi).performClick();
			ShouAddressActivity s = d.await(ShouAddressActivity.class, 20);
			s.findViewById(R.id.tv_xinzeng).performClick();
			ModifyAddressActivity m = d.await(ModifyAddressActivity.class, 20);
			((EditText) m.findViewById(R.id.et_name)).setText("张三");
			((EditText) m.findViewById(R.id.et2)).setText("13800138000");
			((EditText) m.findViewById(R.id.et3)).setText("北京市东城区东长安街1号");
			m.findViewById(R.id.checkBox).performClick();
			m.findViewById(R.id.btn).performClick();
			d.await(ShouAddressActivity.class, 20);
			ListView list = s.findViewById(R.id.id_listvieww);
			d.until("address listed", () -> list.getAdapter().getCount() == 1, 20);
			list.getAdapter().getView(0, null, list).findViewById(R.id.radio0).performClick();
			s.findViewById(R.id.btn_queren).performClick();
			d.await(ConfirmOrderActivity.class, 20);
		}
		c.findViewById(R.id.payment).performClick();
		c.findViewById(R.id.btn_confirm).performClick();
		return d.await(PaymentActivity.class, 20);
	}

	/** On the payment screen: to the ways of paying, pick one; returns the screen the reply leads to. */
	Activity pay(int way, Class<? extends Activity> then) throws Exception {
		d.top().findViewById(R.id.btn_ok).performClick();
		d.await(PayWayActivity.class, 20).findViewById(way).performClick();
		return d.await(then, 20);
	}

	@Test
	public void paymentScreenAndTheBillingServiceRefusingEitherWay() throws Exception {
		String phone = d.signIn("secret1");
		confirmOnline("12.5");
		JSONObject o = get("order?orderId=" + id);
		assertTrue(d.screen(), d.screen().contains("[" + o.getString("code") + "]") && d.screen().contains("[￥12.5]"));
		d.top().findViewById(R.id.btn_ok).performClick();
		d.await(PayWayActivity.class, 20).findViewById(R.id.img_back).performClick();
		d.await(PaymentActivity.class, 20);
		for (int way : new int[] { R.id.relative_zfb, R.id.relative_rzmess }) {
			ShadowToast.reset();
			pay(way, PaymentActivity.class);
			assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(1, get("order?orderId=" + id).getInt("payState"));
		assertEquals(0, get("user?phone=" + phone).getInt("integralAccount"));
	}

	@Test
	public void paidOrderEarnsPointsThenMyOrdersAndMyPoints() throws Exception {
		String phone = d.signIn("secret1");
		confirmOnline("12.5");
		Device.http("GET", "control/billing?orderId=" + id);
		Activity ok = pay(R.id.relative_zfb, PaySuccessActivity.class);
		assertTrue(d.screen(), d.screen().contains("[12]"));
		JSONObject o = get("order?orderId=" + id);
		assertEquals(2, o.getInt("payState"));
		assertEquals(12, o.getInt("integral"));
		assertEquals(12, get("user?phone=" + phone).getInt("integralAccount"));
		ok.findViewById(R.id.btn_order).performClick();
		MyOrderActivity m = d.await(MyOrderActivity.class, 20);
		// 回到首页再下一单，用另一种方式付
		m.findViewById(R.id.back).performClick();
		d.await(PaymentActivity.class, 20).findViewById(R.id.img_back).performClick();
		confirmOnline("30");
		Device.http("GET", "control/billing?orderId=" + id);
		ok = pay(R.id.relative_rzmess, PaySuccessActivity.class);
		assertTrue(d.screen(), d.screen().contains("[30]"));
		assertEquals(42, get("user?phone=" + phone).getInt("integralAccount"));
		ok.findViewById(R.id.btn_points).performClick();
		d.await(MyPointsActivity.class, 20);
	}
}
