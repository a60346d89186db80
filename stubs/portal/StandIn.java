/*
 * Portal stand-in: the java.lang.reflect.Proxy that answers a portal interface with the members a
 * plain object of the stand-in has, or with named properties; any other member fails loudly.
 */
package portal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class StandIn implements InvocationHandler {

	/** A proxy of type whose calls go to the public method of target with the same signature. */
	public static <T> T of(Class<T> type, Object target) {
		return type.cast(Proxy.newProxyInstance(
			StandIn.class.getClassLoader(), new Class<?>[] {type}, new StandIn(type, target, new HashMap<>())));
	}

	/** A model whose getX() and isX() answer property x, whatever their arguments, and setX(v) sets it. */
	public static <T> T bean(Class<T> type, Object... properties) {
		Map<String, Object> map = new HashMap<>();

		for (int i = 0; i < properties.length; i += 2) {
			map.put(((String)properties[i]).toLowerCase(), properties[i + 1]);
		}

		return type.cast(Proxy.newProxyInstance(
			StandIn.class.getClassLoader(), new Class<?>[] {type}, new StandIn(type, null, map)));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();

		if (method.getDeclaringClass() == Object.class) {
			if (name.equals("equals")) {
				return proxy == args[0];
			}
			if (name.equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			return _type.getSimpleName() + (_target != null ? "(" + _target + ")" : _properties);
		}

		if (_target != null) {
			try {
				Method targetMethod = _target.getClass().getMethod(name, method.getParameterTypes());

				targetMethod.setAccessible(true);

				Object value = targetMethod.invoke(_target, args);
				Class<?> returnType = method.getReturnType();

				if ((value != null) && returnType.isInterface() && !returnType.isInstance(value)) {
					return of(returnType, value);
				}

				return value;
			}
			catch (NoSuchMethodException noSuchMethodException) {
			}
			catch (InvocationTargetException invocationTargetException) {
				throw invocationTargetException.getCause();
			}
		}

		String key = name.replaceFirst("^(get|is|set)", "").toLowerCase();

		if (name.startsWith("set") && (args != null) && (args.length == 1)) {
			_properties.put(key, args[0]);

			return null;
		}

		if (!key.equals(name.toLowerCase()) && _properties.containsKey(key)) {
			return _properties.get(key);
		}

		throw new UnsupportedOperationException(
			"The portal stand-in does not answer " + _type.getName() + "." + name);
	}

	private StandIn(Class<?> type, Object target, Map<String, Object> properties) {
		_type = type;
		_target = target;
		_properties = properties;
	}

	private final Map<String, Object> _properties;
	private final Object _target;
	private final Class<?> _type;

}
