/*
 * Covers online payment from the confirm screen. confirmOnline takes a fresh order to the payment
 * screen and records its id in the id field. pay walks to the list of payment ways and waits for
 * the screen the billing reply leads to. Whether a payment succeeds is set on the node through
 * control/billing beforehand; without it both ways fail. PointsTest reuses this class as a helper
 * object, using its id, Device and near() from there.
 */
package com.quavavex.tadpole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavavex.tadpole.activity.BusinessCallActivity;
import com.quavavex.tadpole.activity.ConfirmOrderActivity;
import com.quavavex.tadpole.activity.MyOrderActivity;
import com.quavavex.tadpole.activity.MyPointsActivity;
import com.quavavex.tadpole.activity.PaySuccessActivity;
import com.quavavex.tadpole.activity.PayWayActivity;
import com.quavavex.tadpole.activity.PaymentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	final Device d = new Device();
	/**
	 * Id of the order most recently confirmed by confirmOnline; PointsTest reads it after calling
	 * the helpers.
	 */
	int id;

	@Before
	public void near() {
		// Also called by hand from PointsTest, where JUnit does not run this @Before.
		System.setProperty("tadpole.location", "39.90923,116.397428");
	}

	static JSONObject get(String q) throws Exception {
		return new JSONObject(Device.http("GET", "control/" + q)).getJSONObject("result");
	}

	/** From the main screen: orders, a merchant takes and prices it, the user confirms it for online payment. */
	PaymentActivity confirmOnline(String money) throws Exception {
		d.await(BusinessCallActivity.class, 20);
		ConfirmOrderActivity c = d.priced("一箱牛奶", 2, 1, money);
		id = TadpoleApplication.mOrderInfo.getOrderId();
		// The default address is static, so a second order in the same test reuses it instead of
		// adding another.
		if (TadpoleApplication.defaultAddress == null) {
			d.pickNewAddress(c);
		}
		// payment selects online payment, so confirming leads to the payment screen rather than My
		// Orders.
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
			// Cleared each round so the toast checked comes from this attempt, not the previous
			// one.
			ShadowToast.reset();
			pay(way, PaymentActivity.class);
			assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
		}
		// Both refusals leave payState at 1 and add no points.
		assertEquals(1, get("order?orderId=" + id).getInt("payState"));
		assertEquals(0, get("user?phone=" + phone).getInt("integralAccount"));
	}

	@Test
	public void paidOrderEarnsPointsThenMyOrdersAndMyPoints() throws Exception {
		String phone = d.signIn("secret1");
		confirmOnline("12.5");
		// Makes the billing service accept the next payment for this order.
		Device.http("GET", "control/billing?orderId=" + id);
		Activity ok = pay(R.id.relative_zfb, PaySuccessActivity.class);
		// 12.5 earns 12 points, the whole yuan; the second order of 30 adds 30 for a balance of
		// 42.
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
