import boone.map.Function;
import boone.util.Xml;

import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

/** Creates a function by its bare name, evaluates it, stores it in XML and restores it. */
public class Example {
	public static void main(String[] args) {
		Function f = Function.create("Sigmoid");
		System.out.println("map(0.3) = " + f.map(0.3) + ", derivative = " + f.mapDerivative(0.3));

		Element net = new Element("net");
		new Function.Scaled(2.0, -1.0, f).toXML(net);
		System.out.println(new XMLOutputter().outputString(net));

		Function back = (Function) Xml.getStorable(net, "activationFn");
		System.out.println("restored " + back.getClass().getSimpleName() + ": map(0.3) = " + back.map(0.3));
	}
}
