package ncsa.tools.common.types;

/**
 * A named value with the name of its type, e.g. java.lang.Integer.
 */
public class Property {
	/**
	 * The name is the key under which a LocalEvent stores this as a header property.
	 */
	private String name;
	private String value;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
