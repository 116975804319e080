/*
 * A Smack provider that turns each child element of the extension into a map entry from the
 * child's name to its text.
 */
package com.quavavex.xmpp.provider;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 把 orderBuniess 的子元素读成 String 属性
 */
public class ResponseProvider extends ExtensionElementProvider<ResponsePacketExtension> {

	@Override
	public ResponsePacketExtension parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException {
		ResponsePacketExtension rpe = new ResponsePacketExtension();
		rpe.setElementName(parser.getName());
		rpe.setNamespace(parser.getNamespace());
		Map<String, Object> map = new HashMap<String, Object>();
		// Reads until the end tag at the starting depth. nextText reads a child's text and moves
		// past its end tag, so children are expected to hold only text. A repeated child name
		// keeps the last text.
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				map.put(parser.getName(), parser.nextText());
			}
		}
		rpe.setProperties(map);
		return rpe;
	}
}
