/*
 * Simulates the Android side for the tests: the back stack of ActivityControllers, the started
 * services and the main looper only move when step runs, so tests alternate UI actions with step,
 * until, run or await. start pushes an activity, or brings a singleTask one forward, and counts it
 * in starts. step delivers what the app asked Android to start or stop, and pops finished
 * activities, handing their result to the screen below. signIn, center, priced and pickNewAddress
 * chain these into user journeys, and http calls the backend's control routes to move orders
 * along. The reply handler set through the static TaxiChatManagerListener.ajax is shared by every
 * screen and by register.
 */
package com.quavavex.tadpole;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavavex.tadpole.activity.BusinessCallActivity;
import com.quavavex.tadpole.activity.ConfirmOrderActivity;
import com.quavavex.tadpole.activity.MainmActivity;
import com.quavavex.tadpole.activity.ModifyAddressActivity;
import com.quavavex.tadpole.activity.MyCenterActivity;
import com.quavavex.tadpole.activity.RushOrderActicity;
import com.quavavex.tadpole.activity.ShouAddressActivity;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.XmppConnectionManager;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of Android for the app under Robolectric: it runs the main looper, creates the activities and
 * services the app starts, keeps the back stack (finish returns to the screen below, with its result) and reads
 * what the screen shows. The stand-ins (stubs/stack.sh) must be running.
 */
public class Device {
	static {
		// Set once when the class loads, before any test opens a connection, so the JVM's default
		// TLS setup reads this trust store.
		System.setProperty("javax.net.ssl.trustStore", "target/stack/truststore.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	/**
	 * Bottom first; the last element is the screen shown. Only start and step change it.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * One controller per service class: a repeated start reuses it, and a stop destroys and
	 * forgets it.
	 */
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/** How many times each screen was started (a singleTask screen brought forward counts too). */
	public final Map<Class<?>, Integer> starts = new HashMap<>();

	/** Starts the manifest's launcher activity, as the launcher would. */
	public Activity launch() throws Exception {
		// The package manager's launch intent names whichever activity the manifest marks as
		// launcher. start then handles it like any other intent.
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(i);
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) throws Exception {
		// The class comes from the intent's explicit component. That is why step passes only
		// intents that have one.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// Counted before the singleTask check, so a screen brought forward also adds one. signIn
		// relies on this to see the main screen come back a second time.
		starts.merge(cls, 1, Integer::sum);
		int launchMode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		// The search runs only for singleTask screens and goes from the bottom, so the lowest
		// instance wins. For example, with [Main, Order, Confirm] and Main singleTask, Confirm and
		// then Order are destroyed, top first, and Main receives the intent through onNewIntent
		// and resumes.
		for (int i = 0; launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && i < stack.size(); i++) {
			if (cls.isInstance(stack.get(i).get())) {
				// singleTask: the screens above it go, and it gets the intent
				while (stack.size() > i + 1) {
					topController().pause().stop().destroy();
					stack.remove(stack.size() - 1);
				}
				topController().pause().newIntent(intent).resume();
				return (T) top();
			}
		}
		// The covered screen is stopped but not destroyed, so step can restart it when the new one
		// finishes.
		if (!stack.isEmpty()) topController().pause().stop();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		// A screen that sends in onCreate takes its reply slot (TaxiChatManagerListener.ajax) in onResume; on a phone
		// the network is slower than that, so a reply that comes back here first waits until the screen has resumed.
		TaxiChatManagerListener slot = new TaxiChatManagerListener();
		// A fresh listener reads the shared reply handler. The handler installed before this start
		// is kept, either to forward replies to or to put back.
		AsyncOpenfireCallHandler before = slot.getCallBack();
		CountDownLatch resumed = new CountDownLatch(1);
		AsyncOpenfireCallHandler[] gate = new AsyncOpenfireCallHandler[1];
		// The gate blocks whichever thread delivers a reply until setup has resumed the screen. It
		// then forwards the reply to the handler the screen installed, if the screen replaced the
		// gate, or else to the earlier handler. If there is neither, the reply is dropped.
		gate[0] = r -> {
			try {
				resumed.await();
			} catch (InterruptedException e) {
				// If the wait is interrupted, the interrupt flag is restored and the reply is
				// still forwarded.
				Thread.currentThread().interrupt();
			}
			AsyncOpenfireCallHandler now = slot.getCallBack() == gate[0] ? before : slot.getCallBack();
			if (now != null) now.onComplete(r);
		};
		// Installed before setup, so a reply arriving during onCreate waits instead of reaching a
		// handler that isn't set yet.
		TaxiChatManagerListener.ajax(gate[0]);
		try {
			// Robolectric's setup runs create, start, postCreate, resume and visible in that
			// order.
			c.setup();
		} finally {
			// If the screen never installed its own handler, the earlier one is put back. The
			// latch opens even when setup throws, so a waiting reply never blocks for good.
			if (slot.getCallBack() == gate[0]) TaxiChatManagerListener.ajax(before);
			resumed.countDown();
		}
		return (T) c.get();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private ActivityController<? extends Activity> topController() {
		return stack.get(stack.size() - 1);
	}

	/** One turn of the device: run what is due on the main looper, then deliver started services and activities. */
	public void step() throws Exception {
		// Runs work that is already due. That work may start services or activities, or finish the
		// top screen; the loops below pick these up.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent s;
		// Drained until empty. A second start of the same service reuses its instance and calls
		// onStartCommand again, with start id 1 each time.
		while ((s = app.getNextStartedService()) != null) {
			Class<?> cls = Class.forName(s.getComponent().getClassName());
			ServiceController<? extends Service> sc = services.get(cls);
			if (sc == null) {
				sc = Robolectric.buildService(cls.asSubclass(Service.class), s).create();
				services.put(cls, sc);
			}
			sc.withIntent(s).startCommand(0, 1);
		}
		while ((s = app.getNextStoppedService()) != null) {
			ServiceController<? extends Service> sc = services.remove(Class.forName(s.getComponent().getClassName()));
			if (sc != null) sc.destroy();
		}
		Intent a;
		while ((a = app.getNextStartedActivity()) != null) {
			// Only intents with a component in this app's own package are built. Others are taken
			// off the queue and ignored.
			if (a.getComponent() != null && a.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				start(a);
			}
		}
		// The bottom screen is never popped, even if it is finishing. Each pass removes one
		// finished screen, so a chain of finishes unwinds completely.
		while (stack.size() > 1 && top().isFinishing()) {
			Activity done = top();
			topController().pause().stop().destroy();
			stack.remove(stack.size() - 1);
			ActivityController<? extends Activity> below = topController();
			// Takes the next pending for-result request of the screen below. The result code and
			// data reach onActivityResult only if that request named the finished screen's
			// component.
			ShadowActivity.IntentForResult asked = shadowOf(below.get()).getNextStartedActivityForResult();
			if (asked != null && asked.intent.getComponent() != null && asked.intent.getComponent().equals(done.getComponentName())) {
				shadowOf(below.get()).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			}
			// Brings the uncovered screen back from stopped through onRestart, onStart and
			// onResume.
			below.restart().start().resume();
		}
		// Runs the work posted by the lifecycle calls and deliveries above, such as handlers
		// queued in onResume.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the device run until the condition holds, at most the seconds given. */
	public void until(String what, BooleanSupplier cond, int seconds) throws Exception {
		// The condition is checked after every step, and the deadline only after a false result,
		// so a condition that first holds on the last step still passes. The 50 ms sleeps let
		// network threads deliver replies between steps.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			step();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; screen: " + screen());
			Thread.sleep(50);
		}
	}

	/** Lets the device run for the milliseconds given. */
	public void run(int millis) throws Exception {
		// Zero or negative millis returns without a step. Otherwise it steps every 50 ms or so of
		// wall time.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
			Thread.sleep(50);
		}
	}

	/** Waits until the top screen is of the class given. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T await(Class<T> cls, int seconds) throws Exception {
		until(cls.getSimpleName(), () -> cls.isInstance(top()), seconds);
		return (T) top();
	}

	/** The shown texts of the top screen. */
	public String screen() {
		Activity act = top();
		// An empty stack reads as "(none)", which also shows up in until's timeout message.
		if (act == null) return "(none)";
		StringBuilder sb = new StringBuilder(act.getClass().getSimpleName()).append(':');
		texts(act.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// A hidden or gone view is skipped along with all its children. Non-empty texts are
		// appended depth first as " [text]", so a screen reads as, for example, "MainmActivity:
		// [A] [B]", and tests match it with contains.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** A phone number no test has used. */
	public static String newPhone() {
		// Microseconds modulo 10^9, zero-padded to nine digits, follow "13". For example, nanoTime
		// 5,000,123,456,789 gives 5,000,123,456 µs, then 123,456, then "13000123456", eleven
		// digits in all. Values repeat only every 1000 seconds.
		return "13" + String.format("%09d", System.nanoTime() / 1000 % 1000000000L);
	}

	/** Registers a user with the app's own calls (its XMPP account, then REGISTER), as the registration screen does;
	 * returns the reply as the app's listener hands it on. */
	public LocalParse register(String phone, String password) throws Exception {
		// The same phone serves as both the XMPP account and the registered number.
		return register(phone, phone, password);
	}

	/** REGISTER for the phone, sent from the XMPP account made for xmppPhone. */
	public LocalParse register(String xmppPhone, String phone, String password) throws Exception {
		// Creates the XMPP account first, with the app's fixed Openfire password; a failure stops
		// the test here.
		if (!XmppConnectionManager.getInstance().registerOpenfire(xmppPhone, WsConnection.LOGIN_OPENFIRE_PASSWORD)) {
			throw new AssertionError("XMPP registration failed for " + xmppPhone);
		}
		LocalParse[] reply = new LocalParse[1];
		// Replaces the shared reply handler with one that only stores the reply. until polls the
		// array, which fills from whichever thread delivers the reply.
		TaxiChatManagerListener.ajax(r -> reply[0] = r);
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.REGISTER);
		Map<String, Object> map = new HashMap<>();
		map.put("phone", phone);
		map.put("password", password);
		map.put("type", "1");
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, RuntimeEnvironment.getApplication(), null);
		// The reply isn't checked here; callers get it as it is, and the connection is closed once
		// it arrives.
		until("REGISTER", () -> reply[0] != null, 20);
		XmppConnectionManager.getInstance().closeConnection();
		return reply[0];
	}

	/** A new user, registered and logged in on the login screen; returns the phone. The main screen is on top. */
	public String signIn(String password) throws Exception {
		String phone = newPhone();
		register(phone, password);
		// Started directly, without the splash, on top of whatever the stack already holds.
		MainmActivity m = start(new Intent(RuntimeEnvironment.getApplication(), MainmActivity.class));
		((EditText) m.findViewById(R.id.et_userName)).setText(phone);
		((EditText) m.findViewById(R.id.et_PWD)).setText(password);
		m.findViewById(R.id.login).performClick();
		await(BusinessCallActivity.class, 30);
		// the main screen's order heartbeat finds no active order and brings the main screen forward again
		until("the order heartbeat", () -> starts.get(BusinessCallActivity.class) == 2, 30);
		// with a position, a person waits until the main screen shows what is near (the merchants, or that the area is
		// not served): that reply is still on its way to the app's one reply slot
		if (System.getProperty("tadpole.location") != null) {
			ListView near = top().findViewById(R.id.pager_list);
			// Either outcome ends the wait, merchants listed or the not-served toast shown, so
			// callers check which one happened.
			until("the merchants near", () -> near.getAdapter().getCount() > 0 || ShadowToast.showedToast("您所在的地区暂未开通此项服务"), 30);
		}
		return phone;
	}

	/** From the main screen: opens My Center, once its loading dialog is gone. */
	public MyCenterActivity center() throws Exception {
		// The title image on the main screen is what opens My Center.
		top().findViewById(R.id.include_title_img).performClick();
		MyCenterActivity c = await(MyCenterActivity.class, 10);
		loaded();
		return c;
	}

	/** Waits, as a person does, until the screen's loading dialog is gone: nothing can be tapped through it. */
	public void loaded() throws Exception {
		// Only the latest dialog is looked at; null means no dialog was ever shown.
		until("the loading dialog to go", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 30);
	}

	/** From the main screen: orders the text in the category at that position of the dialog; the merchant given
	 * takes it and prices it (through the node's control routes); returns the confirm screen. */
	public ConfirmOrderActivity priced(String text, int category, int orgId, Object money) throws Exception {
		Activity a = top();
		((EditText) a.findViewById(R.id.et_inputmsg)).setText(text);
		a.findViewById(R.id.btn_voice_submit).performClick();
		// One step lets the category dialog appear before it is read as the latest dialog.
		step();
		Dialog dia = ShadowDialog.getLatestDialog();
		((ListView) dia.findViewById(R.id.window_list2)).performItemClick(null, category, 0);
		dia.findViewById(R.id.btn_queren).performClick();
		await(RushOrderActicity.class, 20);
		// The order id is read from the application's static current order once the rush screen is
		// up.
		int id = TadpoleApplication.mOrderInfo.getOrderId();
		// These control routes play the merchant's part: accept gives the order to orgId, and
		// price sets the amount. The app then reaches the confirm screen, which is awaited.
		http("GET", "control/accept?orderId=" + id + "&orgId=" + orgId);
		http("GET", "control/price?orderId=" + id + "&money=" + money);
		return await(ConfirmOrderActivity.class, 20);
	}

	/** On the confirm screen: adds a default address through the address list and picks it. */
	public void pickNewAddress(ConfirmOrderActivity c) throws Exception {
		c.findViewById(R.id.rel_dizhi).performClick();
		ShouAddressActivity s = await(ShouAddressActivity.class, 20);
		s.findViewById(R.id.tv_xinzeng).performClick();
		ModifyAddressActivity m = await(ModifyAddressActivity.class, 20);
		((EditText) m.findViewById(R.id.et_name)).setText("张三");
		((EditText) m.findViewById(R.id.et2)).setText("13800138000");
		((EditText) m.findViewById(R.id.et3)).setText("北京市东城区东长安街1号");
		// The checkbox makes the new address the default.
		m.findViewById(R.id.checkBox).performClick();
		m.findViewById(R.id.btn).performClick();
		await(ShouAddressActivity.class, 20);
		ListView list = s.findViewById(R.id.id_listvieww);
		// Exactly one row is expected, so the user must have had no address before.
		until("address listed", () -> list.getAdapter().getCount() == 1, 20);
		// The row view is built from the adapter rather than taken from the list, and its radio
		// button is clicked. That works only through listeners the adapter attaches in getView.
		list.getAdapter().getView(0, null, list).findViewById(R.id.radio0).performClick();
		s.findViewById(R.id.btn_queren).performClick();
		await(ConfirmOrderActivity.class, 20);
	}

	/** Calls the backend stand-in's HTTP side (its control surface included) and returns the body. */
	public static String http(String method, String pathAndQuery) throws Exception {
		// tadpole.host is prepended as it is, so it needs its trailing slash. An unset property
		// yields a URL that starts with "null" and fails.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tadpole.host") + pathAndQuery).openConnection();
		c.setRequestMethod(method);
		// A status of 400 or above reads the error stream, so a failed call returns its body
		// instead of throwing. If there is no body, "" is returned.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return in == null ? "" : new String(in.readAllBytes(), "UTF-8");
		}
	}
}
