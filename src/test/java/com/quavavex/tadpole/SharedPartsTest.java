/*
 * Tests the parts every screen relies on. Resource ids looked up by name must equal the R
 * constants. A REGISTER call must reach the running node with exactly its three fields, and its
 * reply must parse as a LoginBean. After that call has closed the connection, a GETUSER call must
 * still go out and get a reply. JsonUtils must fill beans, including nested lists, and return null
 * on bad input. The remote-call test reads the node's log at target/stack/node.log, so the node
 * must be writing there while the tests run.
 */
package com.quavavex.tadpole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.quavavex.tadpole.bean.BusinessBean;
import com.quavavex.tadpole.bean.LoginBean;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.XmppConnectionManager;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** The parts every screen rests on: the compiled resources, the XMPP wire form of a remote call, JsonUtils. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

	@Test
	public void resourceIdsLookedUpByNameAreRJavas() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// getIdentifier returns 0 when a name is missing, so each assertion also proves the
		// resource exists under that name and type.
		assertEquals(R.layout.activity_splash, res.getIdentifier("activity_splash", "layout", pkg));
		assertEquals(R.id.login, res.getIdentifier("login", "id", pkg));
		assertEquals(R.drawable.img_land, res.getIdentifier("img_land", "drawable", pkg));
		assertEquals(R.string.app_name, res.getIdentifier("app_name", "string", pkg));
		assertEquals("小蝌蚪", res.getString(R.string.app_name));
	}

	/** A call's map goes out as the request extension's XML, the node reads it; its reply comes back as a LocalParse. */
	@Test
	public void remoteCallGoesOutAndItsReplyComesBack() throws Exception {
		Device d = new Device();
		// The password mixes XML-special characters, both quote kinds and non-ASCII text. Checking
		// it at the node and again in the reply proves it survives XML escaping and JSON in both
		// directions.
		String phone = Device.newPhone(), password = "a<&>'\"密码";
		// the registration screen's calls: BusinessProcesser sends the map, TaxiChatManagerListener hands on the reply
		LocalParse got = d.register(phone, password);

		// the node's log: "<method> <json> (<from>) -> <reply>", one line per request
		String line = null;
		// The loop keeps the last matching line, so when this phone appears several times the
		// newest REGISTER is the one checked.
		for (String l : Files.readAllLines(Paths.get("target/stack/node.log"), StandardCharsets.UTF_8)) {
			if (l.startsWith(WsConnection.REGISTER + " ") && l.contains(phone)) line = l;
		}
		assertNotNull("the node got no REGISTER from " + phone, line);
		// The JSON lies between the method name plus one space and the " (" that comes before the
		// phone. For example, "<method> {...} (<phone>@...) -> ..." yields just the braces.
		JSONObject sent = new JSONObject(line.substring(WsConnection.REGISTER.length() + 1, line.indexOf(" (" + phone)));
		// Exactly three keys are allowed, so any extra field the app starts sending fails here.
		assertEquals(3, sent.length());
		assertEquals(phone, sent.getString("phone"));
		assertEquals(password, sent.getString("password"));
		assertEquals("1", sent.getString("type"));

		assertEquals(WsConnection.REGISTER, got.getMethod());
		LoginBean bean = (LoginBean) JsonUtils.parseJsonToBean(got.getJson(), LoginBean.class);
		assertEquals(200, bean.getStatus());
		// A 200 status with businessCode 1003 is what a new registration gets; an account that
		// already exists would not pass.
		assertEquals(1003, bean.getBusinessCode());
		assertEquals(password, bean.getResult().getPassword());

		// the connection is down (register closed it): the call goes out once the new login is through
		SettingUtils.putSettingProp(RuntimeEnvironment.getApplication(), WsConnection.U_PHONE, phone);
		// A one-slot array lets the lambda hand the reply out to the test thread; ajax registers
		// that lambda to receive the reply.
		LocalParse[] again = new LocalParse[1];
		TaxiChatManagerListener.ajax(r -> again[0] = r);
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.GETUSER);
		Map<String, Object> map = new HashMap<>();
		// The id comes from the REGISTER reply, so the phone checked below ties that new account's
		// id to its phone.
		map.put("id", bean.getResult().getId());
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, RuntimeEnvironment.getApplication(), null);
		// This waits for the lambda to fill the slot and fails with the given label if no reply
		// arrives within the limit.
		d.until("GETUSER after the new login", () -> again[0] != null, 20);
		assertEquals(phone, ((LoginBean) JsonUtils.parseJsonToBean(again[0].getJson(), LoginBean.class)).getResult().getPhone());
		// The connection is closed so the next test does not inherit this session.
		XmppConnectionManager.getInstance().closeConnection();
	}

	@Test
	public void jsonUtilsFillsNestedListsAndRefusesBadJson() {
		// The first item's km arrives as the string "1.5" and must become the number 1.5. The
		// second item has no km and a null name, so a missing field and a null field must both
		// parse without error.
		BusinessBean bean = (BusinessBean) JsonUtils.parseJsonToBean("{\"status\":200,\"businessCode\":3001,\"message\":\"\","
				+ "\"result\":[{\"id\":1,\"name\":\"跑腿\",\"km\":\"1.5\"},{\"id\":2,\"name\":null}]}", BusinessBean.class);
		assertEquals(200, bean.getStatus());
		assertEquals(3001, bean.getBusinessCode());
		assertEquals(2, bean.getResult().size());
		assertEquals("跑腿", bean.getResult().get(0).getName());
		assertEquals(1.5, bean.getResult().get(0).getKm(), 0);
		assertEquals(2, bean.getResult().get(1).getId());
		assertNull(bean.getResult().get(1).getName());
		// Both malformed JSON and null input give null rather than an exception.
		assertNull(JsonUtils.parseJsonToBean("{status:", BusinessBean.class));
		assertNull(JsonUtils.parseJsonToBean(null, BusinessBean.class));
	}
}
