/*
 * Holds one remote service call as plain data, a method name, a leader string and a parameter map,
 * and can be serialized; it only stores and returns values, with no checks.
 */
package com.quavavex.xmpp.vo;

import java.io.Serializable;
import java.util.Map;

public class CallRemoteVO implements Serializable {
	/**
	 * Fixed version, so serialized copies stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	private String method;//调用服务的方法
	
	private String serverLeader;//业务节点领导者
	
	private Map<String, Object> paramObj;//调用服务的入参集合

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getServerLeader() {
		return serverLeader;
	}

	public void setServerLeader(String serverLeader) {
		this.serverLeader = serverLeader;
	}

	public Map<String, Object> getParamObj() {
		return paramObj;
	}

	/**
	 * Keeps the caller's map itself, so later changes to it show here.
	 */
	public void setParamObj(Map<String, Object> paramObj) {
		this.paramObj = paramObj;
	}
	
}
