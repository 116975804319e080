/*
 * An outgoing XMPP extension element whose name and namespace are set at run time. Its body is the
 * "method" and "json" properties written as child elements, always in that order.
 */
package com.quavavex.xmpp.provider;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

import java.util.Map;

/**
 * 业务请求扩展：<orderBuniess xmlns="http://order.td.com"><method/><json/></orderBuniess>
 */
public class RequestPacketExtension implements ExtensionElement {

	private String elementName;
	private String namespace;
	protected Map<String, Object> properties;

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	@Override
	public CharSequence toXML() {
		// Opens the tag with its xmlns. properties must be set before this is called. optElement
		// skips a null value, so a missing key leaves its element out.
		XmlStringBuilder xml = new XmlStringBuilder(this).rightAngleBracket();
		for (String key : new String[] { "method", "json" }) {
			Object value = properties.get(key);
			xml.optElement(key, value == null ? null : value.toString());
		}
		return xml.closeElement(this);
	}
}
