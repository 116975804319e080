/*
 * Checks the profile and account screens by driving them from My Center and comparing what they
 * show with the records the node returns for the user. Native graphics mode makes bitmaps real, so
 * the avatar test can compress, decode and sample actual pixels. fill and password fill their
 * forms and press save without waiting, leaving each test to await the next screen or toast. user
 * and addresses read the node's control endpoints by phone and by user id.
 */
package com.quavavex.tadpole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavavex.tadpole.activity.*;
import com.quavavex.tadpole.bean.OrderRequest;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.XmppConnectionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Profile and account: addresses, nickname, gender, avatar, password, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
	private final Device d = new Device();

	@Test
	public void addressesAreAddedListedEditedAndDeleted() throws Exception {
		// The argument is the password, as the password test shows by entering it as the old one;
		// the returned phone identifies the user on the node.
		String phone = d.signIn("123456");
		d.center().findViewById(R.id.rel_shouhuo).performClick();
		ShouAddressActivity s = d.await(ShouAddressActivity.class, 10);
		s.findViewById(R.id.tv_xinzeng).performClick();
		Activity m = d.await(ModifyAddressActivity.class, 10);
		// A name of one blank counts as missing and fails the first check.
		fill(m, " ", "13800000001", "幸福路1号", false);
		toast("请输入正确的收货人、电话和收获地址", 5);
		// A seven-digit phone fails the phone-number check.
		fill(m, "张三", "1380000", "幸福路1号", false);
		toast("请输入正确的手机号", 5);
		// Valid input saves and returns to the address list.
		fill(m, "张三", "13800000001", "幸福路1号", false);
		d.await(ShouAddressActivity.class, 10);
		add(s, "李四", "13800000002", "光明街2号", true);
		// Only the row saved as default carries the default-address suffix.
		d.until("both rows", () -> d.screen().contains("[张三]") && d.screen().contains("[李四(默认地址)]"), 10);
		int uid = user(phone).getInt("id");
		JSONArray a = addresses(uid);
		assertEquals(2, a.length());
		// The node keeps both rows in insertion order, with def 1 only on the one saved as
		// default.
		assertEquals(0, a.getJSONObject(0).getInt("def"));
		assertEquals(1, a.getJSONObject(1).getInt("def"));

		ListView lv = s.findViewById(R.id.id_listvieww);
		// Clicking the first row opens it in the editor rather than choosing it.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		fill(d.await(ModifyAddressActivity.class, 10), "张三", "13800000001", "幸福路9号", false);
		d.await(ShouAddressActivity.class, 10);
		d.until("edited row", () -> d.screen().contains("[幸福路9号]"), 10);
		assertEquals("幸福路9号", addresses(uid).getJSONObject(0).getString("address"));

		// The row's own delete button removes the first address both on the node and from the
		// list.
		lv.getChildAt(0).findViewById(R.id.delete_action).performClick();
		d.until("row deleted by its button", () -> !d.screen().contains("张三") && lv.getChildCount() == 1, 10);
		assertEquals("李四", addresses(uid).getJSONObject(0).getString("name"));

		// Cleared so a toast left from the earlier deletion cannot satisfy the wait below.
		ShadowToast.reset();
		View row = lv.getChildAt(0);
		// Vertical middle of the remaining row, along which the swipe is drawn.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A leftward swipe within 100 ms: down at 60% of the width, move to 40%, up at x 10; it
		// opens a dialog with a remove button.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lv.getWidth() * 0.6f, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, lv.getWidth() * 0.4f, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
		toast("删除地址成功", 10);
		assertEquals(0, lv.getChildCount());
		assertEquals(0, addresses(uid).length());
		// The remaining address was the default, so deleting it leaves the static default empty.
		assertNull(TadpoleApplication.defaultAddress);
	}

	@Test
	public void confirmOrderShowsTheDefaultAndTakesThePickedAddress() throws Exception {
		d.signIn("123456");
		d.center().findViewById(R.id.rel_shouhuo).performClick();
		ShouAddressActivity manage = d.await(ShouAddressActivity.class, 10);
		add(manage, "张三", "13800000001", "幸福路1号", false);
		add(manage, "李四", "13800000002", "光明街2号", true);
		// Sets the current order straight from a JSON literal so the confirm screen opens without
		// going through ordering.
		TadpoleApplication.mOrderInfo = (OrderRequest) JsonUtils.parseJsonToBean("{orderId:1,orgName:'王府井便利超市',money:20}", OrderRequest.class);
		ConfirmOrderActivity c = d.start(new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class));
		TextView shown = c.findViewById(R.id.tv_adressz);
		// The confirm screen starts on the address saved as default, the second one added.
		assertEquals("光明街2号", shown.getText().toString());

		c.findViewById(R.id.rel_dizhi).performClick();
		ShouAddressActivity s = d.await(ShouAddressActivity.class, 10);
		ListView lv = s.findViewById(R.id.id_listvieww);
		// Waits for both rows to be laid out before the first is used.
		d.until("the list", () -> lv.getChildCount() == 2, 10);
		s.findViewById(R.id.btn_queren).performClick();
		// Confirming before a row is chosen only raises an alert.
		assertEquals("请选择收获地址", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Choosing the first row's radio, then confirming, puts that address into the confirm
		// screen's field.
		lv.getChildAt(0).findViewById(R.id.radio0).performClick();
		d.step();
		s.findViewById(R.id.btn_queren).performClick();
		d.await(ConfirmOrderActivity.class, 10);
		assertEquals("幸福路1号", shown.getText().toString());
	}

	@Test
	public void nicknameGenderAndAvatarAreKeptAndShown() throws Exception {
		String phone = d.signIn("123456");
		d.center().findViewById(R.id.rel_touxiang).performClick();
		InformationActivity info = d.await(InformationActivity.class, 10);
		info.findViewById(R.id.nicheng).performClick();
		Activity nick = d.await(NickActivity.class, 10);
		((EditText) nick.findViewById(R.id.et_nicheng)).setText("");
		nick.findViewById(R.id.btn_baocun).performClick();
		toast("昵称不能为空！", 5);
		((EditText) nick.findViewById(R.id.et_nicheng)).setText("小蝌蚪");
		nick.findViewById(R.id.btn_baocun).performClick();
		d.await(InformationActivity.class, 10);
		assertEquals("小蝌蚪", ((TextView) info.findViewById(R.id.et_nicheng)).getText().toString());
		info.findViewById(R.id.rel_sex).performClick();
		// Completing the gender picker untouched yields female, shown as 女 and stored as F.
		d.await(SexChoiceActivity.class, 10).findViewById(R.id.walk_complete).performClick();
		d.await(InformationActivity.class, 10);
		assertEquals("女", ((TextView) info.findViewById(R.id.xbname_value)).getText().toString());
		assertEquals("小蝌蚪", user(phone).getString("name"));
		assertEquals("F", user(phone).getString("gender"));

		// Chosen in the gallery (the host's app); the crop app returns a 150×150 bitmap.
		info.findViewById(R.id.ima_head1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		// The gallery pick is only recorded; the test answers it itself with receiveResult.
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.jpg");
		// A 400×300 all-red image is written as JPEG at quality 90 where the pick result will
		// point.
		Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		try (FileOutputStream f = new FileOutputStream(photo)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// Returning the file Uri makes the screen start the crop request on that same Uri.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		Bitmap cropped;
		try (InputStream in = new FileInputStream(photo)) {
			// Scaled to 150×150, the bitmap the crop step hands back in its data extra.
			cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), 150, 150, true);
		}
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		toast("设置成功！", 10);
		// The node's stored avatar URL serves the uploaded image; its width of 150 shows the
		// cropped bitmap was sent.
		try (InputStream in = new URL(user(phone).getString("hendUrl")).openStream()) {
			assertEquals(150, BitmapFactory.decodeStream(in).getWidth());
		}

		info.findViewById(R.id.back).performClick();
		ImageView head = d.await(MyCenterActivity.class, 10).findViewById(R.id.img_login_head);
		// Waits until the head view holds a bitmap drawable 150 pixels wide.
		d.until("avatar shown", () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 150, 10);
		// The centre pixel at 75,75 must be strongly red; JPEG recompression shifts exact values,
		// hence the threshold above 200.
		assertTrue(Color.red(((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(75, 75)) > 200);
		assertTrue(d.screen().contains("[小蝌蚪]"));
	}

	@Test
	public void passwordChangeNeedsTheOldOneAndTwoEqualNewOnes() throws Exception {
		String phone = d.signIn("123456");
		d.center().findViewById(R.id.rel_touxiang).performClick();
		d.await(InformationActivity.class, 10).findViewById(R.id.rel_pass).performClick();
		Activity c = d.await(ChangepasswordActivity.class, 10);
		// Mismatched new passwords are reported even with a wrong old one, so that check comes
		// first.
		password(c, "000000", "654321", "654322");
		toast("两次密码输入不一致!", 5);
		password(c, "000000", "654321", "654321");
		// Matching new passwords with a wrong old one get the old-password toast.
		toast("原密码不正确！", 10);
		password(c, "123456", "654321", "654321");
		d.await(InformationActivity.class, 10);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

		// Signs in afresh through the login screen, so the new password must now be accepted.
		MainmActivity m = d.start(new Intent(RuntimeEnvironment.getApplication(), MainmActivity.class));
		((EditText) m.findViewById(R.id.et_userName)).setText(phone);
		((EditText) m.findViewById(R.id.et_PWD)).setText("654321");
		m.findViewById(R.id.login).performClick();
		d.await(BusinessCallActivity.class, 30);
	}

	@Test
	public void logOutClearsTheUserTellsTheNodeAndRestartsAtTheIntro() throws Exception {
		String phone = d.signIn("123456");
		d.center().findViewById(R.id.btn_exit).performClick();
		assertEquals("确定退出登录?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// After the confirm only one screen remains on the stack, and it is finishing.
		d.until("the app to close", () -> d.stack.size() == 1 && d.top().isFinishing(), 10);
		// Sign-out sets the stored user id to 0 and removes the stored phone.
		assertEquals(0, SettingUtils.getSettingPropAsInt(d.top(), WsConnection.U_ID));
		assertNull(SettingUtils.getSettingPropAsString(d.top(), WsConnection.U_PHONE));
		assertTrue(!XmppConnectionManager.getInstance().checkConnection());
		d.until("the node to see EXIT", () -> user(phone).optInt("loginIn") == 0, 10);

		// A new launch starts at the intro screen, whose login button leads to the login screen.
		d.launch();
		d.await(WelcomeAct.class, 10).findViewById(R.id.login).performClick();
		d.await(MainmActivity.class, 10);
	}

	private void toast(String text, int seconds) throws Exception {
		d.until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()), seconds);
	}

	private void add(ShouAddressActivity s, String name, String phone, String address, boolean def) throws Exception {
		s.findViewById(R.id.tv_xinzeng).performClick();
		// fill does not wait, so add awaits the list screen before returning.
		fill(d.await(ModifyAddressActivity.class, 10), name, phone, address, def);
		d.await(ShouAddressActivity.class, 10);
	}

	private void fill(Activity m, String name, String phone, String address, boolean def) {
		((EditText) m.findViewById(R.id.et_name)).setText(name);
		((EditText) m.findViewById(R.id.et2)).setText(phone);
		((EditText) m.findViewById(R.id.et3)).setText(address);
		((CheckBox) m.findViewById(R.id.checkBox)).setChecked(def);
		// Only presses save; callers wait for the toast or the next screen.
		m.findViewById(R.id.btn).performClick();
	}

	private static void password(Activity c, String old, String pwd, String again) {
		((EditText) c.findViewById(R.id.et_oldmima)).setText(old);
		((EditText) c.findViewById(R.id.et_newpass)).setText(pwd);
		((EditText) c.findViewById(R.id.et_querenmima)).setText(again);
		c.findViewById(R.id.btn_baocun).performClick();
	}

	private static JSONObject user(String phone) {
		try {
			return new JSONObject(Device.http("GET", "control/user?phone=" + phone)).getJSONObject("result");
		} catch (Exception e) {
			// Failures become an unchecked AssertionError, so user can be called inside until
			// conditions.
			throw new AssertionError(e);
		}
	}

	private static JSONArray addresses(int userId) throws Exception {
		return new JSONObject(Device.http("GET", "control/addresses?userId=" + userId)).getJSONArray("result");
	}
}
