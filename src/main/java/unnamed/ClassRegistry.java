/*
 * Maps names to the classes of registered sample objects so create can build new instances by
 * name.
 */
package unnamed;

import java.util.Hashtable;

public class ClassRegistry {
	/**
	 * registry of classes:
	 *   key: class-alias (commonly classname)
	 *   value: matching class object 
	 */
	private static final Hashtable registry = new Hashtable();
	
	public static void register(String name, Object instance) {
			if (instance instanceof Class)
					throw new RuntimeException();
			registry.put(name, instance.getClass());
	}
	
	public static Class lookup(String name) {
			return (Class) registry.get(name);
	}
	
	public static Object create(String name) {
			try {
					// An unregistered name makes lookup return null, and the resulting exception
					// is wrapped like any reflection failure.
					return lookup(name).newInstance();
			} catch(Exception e) {
					throw new RuntimeException(StringTable.get(9758)+name, e);
			}
	}
}
