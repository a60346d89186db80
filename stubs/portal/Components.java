/*
 * Portal stand-in for the portal's Declarative Services runtime: reads the component descriptors
 * that bnd writes into the bundle (OSGI-INF/*.xml), creates each component once its references
 * can be served, hands each @Reference its service from the OSGi registry, calls its activate
 * method and registers its services with its properties.
 */
package portal;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Components {

	/** Deploys every component of the bundle; returns them with the properties they were registered with. */
	public static Map<Object, Hashtable<String, Object>> deploy(BundleContext bundleContext) throws Exception {
		List<Element> pending = new ArrayList<>();

		File dir = new File(Components.class.getClassLoader().getResource("OSGI-INF").toURI());

		for (File file : dir.listFiles((parent, name) -> name.endsWith(".xml"))) {
			pending.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
		}

		Map<Object, Hashtable<String, Object>> components = new java.util.LinkedHashMap<>();

		while (!pending.isEmpty()) {
			Element component = null;

			for (Element candidate : pending) {
				if (_satisfied(bundleContext, candidate)) {
					component = candidate;

					break;
				}
			}

			if (component == null) {
				throw new IllegalStateException("Unsatisfied references: " + pending.get(0).getAttribute("name"));
			}

			pending.remove(component);

			Hashtable<String, Object> properties = new Hashtable<>();
			Object instance = _activate(bundleContext, component, properties);

			for (Element provide : _children(component, "provide")) {
				bundleContext.registerService(provide.getAttribute("interface"), instance, properties);
			}

			components.put(instance, properties);
		}

		return components;
	}

	private static Object _activate(BundleContext bundleContext, Element component, Hashtable<String, Object> properties)
		throws Exception {

		for (Element property : _children(component, "property")) {
			String value = property.getAttribute("value");
			String type = property.getAttribute("type");

			// Only Integer and Boolean values are converted here; other DS property types such as
			// Long or Double stay strings. Values written in the element body rather than a value
			// attribute are not read.
			properties.put(
				property.getAttribute("name"),
				type.equals("Integer") ? Integer.valueOf(value) : type.equals("Boolean") ? Boolean.valueOf(value) : value);
		}

		Class<?> clazz = Class.forName(_children(component, "implementation").get(0).getAttribute("class"));

		Object instance = clazz.getDeclaredConstructor().newInstance();

		for (Element reference : _children(component, "reference")) {
			ServiceReference<?>[] serviceReferences = _serviceReferences(bundleContext, reference);

			if (serviceReferences == null) {
				continue;
			}

			// Only the first service returned is bound, even when the cardinality is 0..n or 1..n,
			// for which Declarative Services binds every matching service.
			Object service = bundleContext.getService(serviceReferences[0]);

			if (reference.hasAttribute("field")) {
				Field field = _field(clazz, reference.getAttribute("field"));

				field.setAccessible(true);
				field.set(instance, service);
			}
			else {
				for (Method method : clazz.getMethods()) {
					if (method.getName().equals(reference.getAttribute("bind"))) {
						method.invoke(instance, service);
					}
				}
			}
		}

		if (component.hasAttribute("activate")) {
			// The activate method must take no arguments here, whereas DS also accepts activate
			// methods taking a ComponentContext, BundleContext or Map.
			Method method = clazz.getDeclaredMethod(component.getAttribute("activate"));

			method.setAccessible(true);
			method.invoke(instance);
		}

		return instance;
	}

	private static List<Element> _children(Element element, String tagName) {
		List<Element> children = new ArrayList<>();
		NodeList nodeList = element.getElementsByTagName(tagName);

		for (int i = 0; i < nodeList.getLength(); i++) {
			children.add((Element)nodeList.item(i));
		}

		return children;
	}

	private static Field _field(Class<?> clazz, String name) throws NoSuchFieldException {
		for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
			for (Field field : current.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					return field;
				}
			}
		}

		throw new NoSuchFieldException(name);
	}

	private static boolean _satisfied(BundleContext bundleContext, Element component) throws Exception {
		for (Element reference : _children(component, "reference")) {
			if (!reference.getAttribute("cardinality").startsWith("0") &&
				(_serviceReferences(bundleContext, reference) == null)) {

				return false;
			}
		}

		return true;
	}

	private static ServiceReference<?>[] _serviceReferences(BundleContext bundleContext, Element reference)
		throws Exception {

		String target = reference.getAttribute("target");

		return bundleContext.getServiceReferences(reference.getAttribute("interface"), target.isEmpty() ? null : target);
	}

}
