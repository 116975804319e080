/*
 * The read side of the same element; it exposes the map that ResponseProvider parsed.
 */
package com.quavavex.xmpp.provider;

import java.util.Map;

/**
 * 业务应答扩展，与请求扩展同一格式，由 ResponseProvider 解析得到
 */
public class ResponsePacketExtension extends RequestPacketExtension {

	public Map<String, Object> getProperties() {
		return properties;
	}
}
