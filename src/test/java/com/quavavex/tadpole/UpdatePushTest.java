/*
 * Drives the update, push and file-helper code through the HTTP control routes of the running
 * node. The update tests choose the version the node offers through control/version. They then
 * watch Robolectric's records: the latest AlertDialog, the toasts, notification 0, and an activity
 * monitor that catches the installer intent. Device waits until each expected state appears. The
 * push tests broadcast JPush intents under the app's category and check which screen comes up. The
 * last test zips folders, uploads a file with FileUploaderThread and round-trips bytes through the
 * base64 helpers.
 */
package com.quavavex.tadpole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.jpush.android.api.JPushInterface;

import com.quavavex.tadpole.activity.MainmActivity;
import com.quavavex.tadpole.activity.MyCenterActivity;
import com.quavavex.tadpole.activity.MyMessageActivity;
import com.quavavex.tadpole.activity.MyOrderActivity;
import com.quavavex.tadpole.activity.SettingActivity;
import com.quavavex.tadpole.push.ExampleUtil;
import com.quavavex.tadpole.utils.FileUploader;
import com.quavavex.tadpole.utils.FileUploaderThread;
import com.quavavex.tadpole.utils.MyZip;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.utils.ZipFileU;
import com.quavavex.tadpole.utils.edcoder.BASE64Encoder;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.SystemConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Update check and download, push alias and routing, and the file helpers. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePushTest {
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit creates a new instance for each test method, so every test gets its own Device and
	 * nothing set on d carries over.
	 */
	final Device d = new Device();

	@Test
	public void mainScreenOffersNewerVersionDownloadsItAndOpensInstaller() throws Exception {
		// Version 2.0 is offered before sign-in, so the main screen's check finds it when it opens
		// and shows the dialog that accept waits for.
		Device.http("GET", "control/version?versionName=2.0");
		Intent[] installer = new Intent[1];
		// The monitor sees every activity start. Returning null lets the start go ahead without a
		// substitute result, and only the ACTION_VIEW intent (the installer) is kept.
		ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent i) {
				if (Intent.ACTION_VIEW.equals(i.getAction())) installer[0] = i;
				return null;
			}
		});
		d.signIn("123456");
		accept("此版本修复BUG\n请下载安装此版本\n否则会影响您的使用");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int[] progress = { 0 };
		// Progress is read by inflating the notification's RemoteViews into a throwaway
		// FrameLayout and reading the ProgressBar pb. The highest value seen is kept because the
		// notification is cancelled once the download ends, so a later poll may find none.
		d.until("download progress", () -> {
			Notification n = shadowOf(nm).getNotification(0);
			if (n != null) progress[0] = Math.max(progress[0],
					((ProgressBar) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.pb)).getProgress());
			return progress[0] > 0;
		}, 20);
		d.until("the installer", () -> installer[0] != null, 20);
		assertTrue(ShadowToast.showedToast("下载完成"));
		// Notification 0 must be gone once the download has finished.
		assertNull(shadowOf(nm).getNotification(0));
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		File apk = new File(installer[0].getData().getPath());
		// The file name is the same whatever version is offered; only its contents change.
		assertEquals(new File(WsConnection.SD_PATH, "xiaokedouV1.apk"), apk);
		// The saved file, read as UTF-8, must equal the body the node serves for the 2.0 package.
		assertEquals(Device.http("GET", "apk/tadpole-2.0.apk"), new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void settingSaysLatestOrOffersTheUpdate() throws Exception {
		// The installed versionName is read from the package so that offering exactly that name
		// means no newer version.
		String installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		Device.http("GET", "control/version?versionName=" + installed);
		d.signIn("123456");
		d.top().findViewById(R.id.include_title_img).performClick();
		d.await(MyCenterActivity.class, 10).findViewById(R.id.rel_shezhi).performClick();
		SettingActivity s = d.await(SettingActivity.class, 10);
		// Both the installed name and an empty name must give the toast. reset clears the recorded
		// toasts so each pass sees only its own.
		for (String offered : new String[] { installed, "" }) {
			Device.http("GET", "control/version?versionName=" + offered);
			ShadowToast.reset();
			s.findViewById(R.id.rel_gengxin).performClick();
			d.until("已是最新版本 (" + offered + ")", () -> ShadowToast.showedToast("已是最新版本"), 20);
		}
		// 提示更新后节点收回了这个版本：下载失败，下载中的通知消失
		Device.http("GET", "control/version?versionName=2.1");
		s.findViewById(R.id.rel_gengxin).performClick();
		AlertDialog offer = offer("发现新版本，要更新吗？");
		Device.http("GET", "control/version?versionName=");
		// The version is withdrawn after the dialog is up but before yes is clicked, so the offer
		// is accepted and the download that follows has nothing to fetch.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The failure toast and the cleared notification must both hold in the same poll.
		d.until("the failed download", () -> ShadowToast.showedToast("下载失败") && shadowOf(nm).getNotification(0) == null, 20);
		// Offering 2.1 again proves a failed download does not block a retry, and the file must
		// now begin with the 2.1 contents.
		Device.http("GET", "control/version?versionName=2.1");
		s.findViewById(R.id.rel_gengxin).performClick();
		accept("发现新版本，要更新吗？");
		d.until("the download", () -> ShadowToast.showedToast("下载完成"), 20);
		assertTrue(new String(Files.readAllBytes(new File(WsConnection.SD_PATH, "xiaokedouV1.apk").toPath()),
				StandardCharsets.UTF_8).startsWith("Tadpole 2.1\n"));
	}

	@Test
	public void mainScreenSetsAliasAndReportsIt() throws Exception {
		// signIn returns the phone it signed in with, which is used below to find the user's id.
		String phone = d.signIn("123456");
		// The test treats the U_BAIDU setting reaching "yes" as the sign that the alias has been
		// set.
		d.until("the push flag", () -> "yes".equals(SettingUtils.getSettingPropAsString(app, WsConnection.U_BAIDU)), 20);
		int id = new JSONObject(Device.http("GET", "control/user?phone=" + phone)).getJSONObject("result").getInt("id");
		// The alias the node recorded for this user must be the IMEI, from getImei with an empty
		// default, followed by "X".
		assertEquals(ExampleUtil.getImei(app, "") + "X",
				new JSONObject(Device.http("GET", "control/push?userId=" + id)).getString("result"));
	}

	@Test
	public void pushesRouteToOrdersMessagesAndLogout() throws Exception {
		d.signIn("123456");
		// Mark "1" must open MyOrderActivity with forward "1", and mark "2" must open
		// MyMessageActivity.
		app.sendBroadcast(opened("1"));
		assertEquals("1", d.await(MyOrderActivity.class, 10).getIntent().getStringExtra("forward"));
		app.sendBroadcast(opened("2"));
		d.await(MyMessageActivity.class, 10);
		// A message with this text signs the user out. The login screen comes up, U_ID goes back
		// to 0, and the toast shows the text with a full-width exclamation mark, although the
		// pushed text uses an ASCII one.
		app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "您的账号在其他设备登录!"));
		MainmActivity login = d.await(MainmActivity.class, 10);
		assertTrue(ShadowToast.showedToast("您的账号在其他设备登录！"));
		assertEquals(0, SettingUtils.getSettingPropAsInt(app, WsConnection.U_ID));
		// signed out: a notice opens the login screen, handing it the push
		app.sendBroadcast(opened("1"));
		// It must be a new MainmActivity on top, not the login screen already shown.
		d.until("a new login screen", () -> d.top() != login && d.top() instanceof MainmActivity, 10);
	}

	@Test
	public void fileHelpersZipUploadAndDecode() throws Exception {
		File dir = app.getCacheDir(), two = new File(dir, "two"), one = new File(dir, "one");
		two.mkdirs();
		one.mkdirs();
		Files.write(new File(two, "a.txt").toPath(), "甲".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(two, "b.txt").toPath(), "乙".getBytes(StandardCharsets.UTF_8));
		// The bytes include 0, 0xff, LF and CR, so any text decoding or line-ending change on the
		// way shows up in the byte comparisons below.
		byte[] voice = { 0, 1, (byte) 0xff, 10, 13, 64 };
		File amr = new File(one, "voice.amr");
		Files.write(amr.toPath(), voice);
		// The entries must be named a.txt and b.txt with no folder prefix, and their UTF-8
		// contents must come back unchanged.
		ZipFileU.zip(two, new File(dir, "two.zip").getPath());
		assertEquals(Map.of("a.txt", "甲", "b.txt", "乙"), unzip(new File(dir, "two.zip")));
		// fileToZip takes the source folder, the target folder and a base name, writes dir/one.zip
		// and must return true.
		assertTrue(MyZip.fileToZip(one.getPath(), dir.getPath(), "one"));
		assertEquals(Collections.singleton("voice.amr"), unzip(new File(dir, "one.zip")).keySet());

		Message[] got = new Message[1];
		Handler gui = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the looper recycles the original
				// once handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		};
		Map<String, String> form = new HashMap<>();
		form.put("userId", "7");
		form.put("note", "语音");
		// The upload runs on its own thread. The "u1" passed last must come back as the obj of the
		// message the handler gets, which lets a caller tell its uploads apart.
		new Thread(new FileUploaderThread(SystemConfig.HOST + "upload", Collections.singletonList(amr), form, gui, "u1")).start();
		d.until("the upload", () -> got[0] != null, 20);
		assertEquals(FileUploaderThread.FILE_UPLOADER_MSG, got[0].what);
		assertEquals("u1", got[0].obj);
		assertTrue(got[0].getData().getBoolean(FileUploaderThread.STATUS));
		JSONArray all = new JSONObject(Device.http("GET", "control/uploads")).getJSONArray("result");
		// The node lists uploads oldest first, so the last entry is the one this test just made.
		JSONObject kept = all.getJSONObject(all.length() - 1);
		assertEquals("7", kept.getJSONObject("fields").getString("userId"));
		assertEquals("语音", kept.getJSONObject("fields").getString("note"));
		// The node keeps each uploaded file as base64 under its file name, so decoding it must
		// give the original bytes.
		assertArrayEquals(voice, Base64.getDecoder().decode(kept.getJSONObject("files").getString("voice.amr")));

		File back = new File(dir, "back.amr");
		// image2String encodes the file and decoderBase64File writes the decoded bytes to
		// back.amr, so equal bytes prove the two helpers round-trip.
		BASE64Encoder.decoderBase64File(FileUploader.image2String(amr.getPath()), back.getPath());
		assertArrayEquals(voice, Files.readAllBytes(back.toPath()));
	}

	private void accept(String message) throws Exception {
		offer(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private AlertDialog offer(String message) throws Exception {
		// The dialog must exist, be showing and carry exactly this message. String.valueOf turns
		// the CharSequence, or null, into a String so that equals can compare it.
		d.until("the dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent push(String action) {
		// Receivers match these broadcasts by this category, so an intent without it would reach
		// no receiver.
		return new Intent(action).addCategory("com.quavavex.tadpole");
	}

	private static Intent opened(String mark) throws Exception {
		// EXTRA_EXTRA holds a JSON object whose extras field is itself JSON text. For mark "1" the
		// value is {"extras":"{\"mark\":\"1\"}"}.
		return push(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA,
				new JSONObject().put("extras", new JSONObject().put("mark", mark).toString()).toString());
	}

	private static Map<String, String> unzip(File zip) throws Exception {
		Map<String, String> files = new HashMap<>();
		try (ZipFile z = new ZipFile(zip)) {
			for (ZipEntry e : Collections.list(z.entries())) {
				// Folder entries are skipped and each file is read as UTF-8. voice.amr is not
				// valid text, so for one.zip only the names are compared.
				if (!e.isDirectory()) files.put(e.getName(), new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return files;
	}
}
