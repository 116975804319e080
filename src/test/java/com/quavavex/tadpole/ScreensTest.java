/*
 * Robolectric tests for the screens. The first test signs in once, reads the activities the merged
 * manifest declares and starts each one on its own Device with the extras the switch in extras
 * supplies. A failure on one screen is recorded and the loop moves on, so a single run lists every
 * screen that breaks. The second test types three bad phone and password pairs into the login form
 * and checks which toast each pair gives.
 */
package com.quavavex.tadpole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.quavavex.tadpole.activity.MainmActivity;
import com.quavavex.tadpole.bean.BeanAddress;
import com.quavavex.tadpole.bean.MyOrderRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Every activity of the manifest opens, with the extras its callers pass, for a signed-in user (as they are reached). */
	@Test
	public void everyDeclaredActivityOpens() throws Exception {
		new Device().signIn("123456");
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Without the GET_ACTIVITIES flag, PackageInfo.activities is null, so the flag is what
		// fills acts.
		ActivityInfo[] acts = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
		// The count pins the manifest: adding or removing an activity fails here first, which
		// keeps the extras switch below in step with the screens.
		assertEquals(36, acts.length);
		List<String> failed = new ArrayList<>();
		for (ActivityInfo a : acts) {
			Intent i = new Intent().setClassName(pkg, a.name);
			// The simple class name is the switch key; for example,
			// com.quavavex.tadpole.activity.PaymentActivity gives PaymentActivity. If a name has
			// no dot, lastIndexOf returns -1 and the whole name is used.
			extras(a.name.substring(a.name.lastIndexOf('.') + 1), i);
			// Throwable rather than Exception, so errors such as assertion or linkage errors
			// raised while a screen starts also count as that screen failing, and not as the whole
			// test failing.
			try {
				Device d = new Device();
				d.start(i);
				// the app has one reply slot: let this screen's replies land before the next screen takes it
				d.run(1500);
			} catch (Throwable e) {
				e.printStackTrace();
				failed.add(a.name + ": " + e);
			}
		}
		// The message joins the failures one per line and is shown only when at least one screen
		// failed.
		assertTrue(String.join("\n", failed), failed.isEmpty());
	}

	// what each screen's callers put in the intent
	private static void extras(String cls, Intent i) {
		// One order serves every order screen: orderId 7 and code D0007 match the orderId and code
		// extras the other cases pass, so the screens all see the same order.
		MyOrderRequest order = new MyOrderRequest();
		order.setOrderId(7);
		order.setId(7);
		order.setCode("D0007");
		order.setMoney(25.5);
		// A class with no case gets no extras. Cases that fall through share one set; for example,
		// PayWayActivity, OrderXingqingActivity and OrderAssess all get orderId 7.
		switch (cls) {
		case "BusinessDetailsActivity": // BusinessCallActivity, RecommendBusActivity, ConfirmOrderActivity
			i.putExtra("id", 1);
			break;
		case "MoreCommentActivity":
			i.putExtra("orgId", 1);
			break;
		case "PaymentActivity": // OrderService, MyOrderAdapter
			i.putExtra("order", order).putExtra("confirm", 1);
			break;
		case "PayWayActivity":
		case "OrderXingqingActivity":
		case "OrderAssess":
			i.putExtra("orderId", 7);
			break;
		case "PaySuccessActivity":
			i.putExtra("integral", 25);
			break;
		case "MyOrderActivity": // OrderService, PaySuccessActivity, MyReceiver
			i.putExtra("forward", "1").putExtra("stage", "2");
			break;
		case "ComplainActivity":
			i.putExtra("orderId", 7).putExtra("sjname", "商家").putExtra("code", "D0007").putExtra("byuserId", 3);
			break;
		case "RejectionActivity": // MyOrderAdapter
			i.putExtra("orderId", 7).putExtra("code", "D0007").putExtra("name", "商家").putExtra("money", 25.5)
					.putExtra("payWay", 1).putExtra("state", 4);
			break;
		case "ShouAddressActivity": // MyCenterActivity
			i.putExtra("value", 0);
			break;
		case "ModifyAddressActivity": // ShouAddressActivity, on an address
			i.putExtra("type", 1).putExtra("objectId", 0).putExtra("object", new BeanAddress());
			break;
		case "NickActivity":
			i.putExtra("name", "小明");
			break;
		case "SexChoiceActivity":
			i.putExtra("gender", "男");
			break;
		case "MyPointsActivity": // PaySuccessActivity
			i.putExtra("pay", 1);
			break;
		case "RushOrderActicity": // OrderService
		case "ConfirmOrderActivity":
			i.putExtra("step", 1).putExtra("state", 1);
			break;
		}
	}

	@Test
	public void loginChecksPhoneAndPassword() throws Exception {
		Device d = new Device();
		MainmActivity m = d.start(new Intent(RuntimeEnvironment.getApplication(), MainmActivity.class));
		// Each row holds a phone, a password and the expected toast. Row two has a password but a
		// seven-digit phone and still fails on the phone. Row one has both fields empty and gives
		// the empty-phone message. So the phone checks come before the password check.
		String[][] cases = { { "", "", "手机号不能为空" }, { "1380013", "secret", "请输入正确的手机号" },
				{ "13800138000", "", "密码不能为空" } };
		for (String[] c : cases) {
			((EditText) m.findViewById(R.id.et_userName)).setText(c[0]);
			((EditText) m.findViewById(R.id.et_PWD)).setText(c[1]);
			m.findViewById(R.id.login).performClick();
			// step lets the work posted by the click run before the last toast Robolectric
			// recorded is read.
			d.step();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}
}
