package ncsa.tools.common.eclipse.util;

public class PluginInstantiationUtils {

	private PluginInstantiationUtils() {}

	/**
	 * No Eclipse runtime is present, so the class comes from the class path whatever the element
	 * type.
	 */
	public static Object getInstance(String className, String elementType) throws Exception {
		// The class needs an accessible no-argument constructor; any failure is thrown to the
		// caller.
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
