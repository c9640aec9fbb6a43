/*
 * Stores Storable objects as child elements that name their class, restores them by creating that
 * class through Boone.newInstance, and reads element attributes with fallback defaults.
 */
package boone.util;

import boone.Boone;
import boone.io.Storable;

import org.jdom2.Element;

/**
 * Helper routines for XML elements.
 */
public final class Xml {

	// Private Static Constants

	/**
	 * The attribute that holds the bare class name of a stored object.
	 */
	private static final String TYPE_ATTRIBUTE = "type";


	// Public Static Methods

	/**
	 * Adds a child called name to node and returns it; the caller puts the storable's own
	 * properties on it.
	 */
	public static Element addStorable(Element node, String name, Storable storable) {
		Element child = new Element(name);
		child.setAttribute(TYPE_ATTRIBUTE, ClassHelper.getBasicName(storable.getClass()));
		node.addContent(child);
		return child;
	} // addStorable()


	/**
	 * Returns null when node has no child called name.
	 */
	public static Storable getStorable(Element node, String name) {
		Element child = node.getChild(name);
		if (child == null)
			return null;
		Storable storable = (Storable) Boone.newInstance(child.getAttributeValue(TYPE_ATTRIBUTE));
		storable.fromXML(child);
		return storable;
	} // getStorable()


	public static double getProperty(Element node, String name, double defaultValue) {
		String value = node.getAttributeValue(name);
		if (value == null)
			return defaultValue;
		return Double.parseDouble(value);
	} // getProperty()


	public static String getProperty(Element node, String name, String defaultValue) {
		return node.getAttributeValue(name, defaultValue);
	} // getProperty()

} // class Xml
