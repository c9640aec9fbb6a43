/*
 * An object that writes itself into an XML element and reads itself back from one. boone.util.Xml
 * stores it as a child element naming its class and restores it from there.
 */
package boone.io;

import org.jdom2.Element;

public interface Storable {

	/**
	 * Adds this object to node and returns the element that holds it.
	 */
	Element toXML(Element node);

	void fromXML(Element node);

} // interface Storable
