package com.ellefen.jdbc.base;

import java.util.Properties;

/**
 * The properties of one connection: the values given (URL and Properties, merged by BaseDriver)
 * over the defaults of the product's property infos. get(name) is the value given, else the
 * default, else null (a name with no info and no value). Names match without regard to case; a
 * value given under a known name in another case is kept under the info's name.
 */
public class BaseConnectionProperties {

	private final BaseDriverPropertyInfos infos;
	private final Properties values = new Properties();

	public BaseConnectionProperties(BaseDriverPropertyInfos infos, Properties given) {
		this.infos = infos;
		if (given != null) {
			// stringPropertyNames also lists the defaults inside given, so those count as given
			// values too.
			for (String name : given.stringPropertyNames()) {
				set(name, given.getProperty(name));
			}
		}
	}

	void set(String name, String value) {
		values.setProperty(canonical(name), value);
	}

	/**
	 * A known name maps to its info's name, an unknown one to a stored key equal except for case,
	 * so "Foo" and "foo" share one entry.
	 */
	private String canonical(String name) {
		if (infos.get(name) != null) {
			return infos.get(name).name;
		}
		for (String key : values.stringPropertyNames()) {
			if (key.equalsIgnoreCase(name)) {
				return key;
			}
		}
		return name;
	}

	public String get(String name) {
		String value = values.getProperty(canonical(name));
		return value != null ? value : infos.getDefault(name);
	}

	/** Every property with a value: the defaults of the infos, then the values given. A copy. */
	public Properties getProperties() {
		Properties properties = new Properties();
		for (String name : infos.names()) {
			String value = infos.getDefault(name);
			if (value != null) {
				properties.setProperty(name, value);
			}
		}
		// Given values come last, so they replace defaults under the same name.
		for (String name : values.stringPropertyNames()) {
			properties.setProperty(name, values.getProperty(name));
		}
		return properties;
	}
}
