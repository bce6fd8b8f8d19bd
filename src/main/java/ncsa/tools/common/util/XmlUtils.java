/*
 * Parses XML text with dom4j and returns only its root element; malformed text raises
 * DocumentException.
 */
package ncsa.tools.common.util;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XmlUtils {

	private XmlUtils() {}

	public static Element dom4jElementFromString(String text) throws DocumentException {
		return DocumentHelper.parseText(text).getRootElement();
	}
}
