package com.seldevel.ecx.serviceprovider.proxymanager.type;

/**
 * Provides the proxy selection algorithm configurable rules
 */
public class ProxyRule  {

	private final String name;
	private final String property;
	private final String op;
	/**
	 * All four fields are final, so a rule cannot change after construction.
	 */
	private final Object value;

	public static final String OP_COUNT_ASC = "OP_COUNT_ASC"; 
	public static final String OP_EQ = "OP_EQ";
	public static final String OP_COMPARE = "OP_COMPARE";
	public static final String OP_LIMIT = "OP_LIMIT";

	public ProxyRule(String name, String property, String op, Object value) {
		this.name = name;
		this.property = property;
		this.op = op;
		this.value = value;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Get rule value as a Integer
	 * @return rule value
	 */
	public Integer getValueAsInt() {
		// Throws ClassCastException when the value holds anything other than an Integer. A null
		// value returns null.
		return (Integer) value;
	}

	public boolean isOpCountAsc(){
		// Calling equals on the constant makes every isOp check return false for a null op instead
		// of throwing.
		return OP_COUNT_ASC.equals(op);
	}

	public boolean isOpEqual(){
		return OP_EQ.equals(op);
	}

	public boolean isOpCompare(){
		return OP_COMPARE.equals(op);
	}

	public boolean isOpLimit(){
		return OP_LIMIT.equals(op);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the property
	 */
	public String getProperty() {
		return property;
	} 

}
