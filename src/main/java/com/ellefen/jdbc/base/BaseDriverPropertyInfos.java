package com.ellefen.jdbc.base;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;

/**
 * The connect properties a product knows (filled by BaseConnection.getImplPropertyInfo), in the
 * order put, each with its description, default value, choices and whether it is required.
 * Names match without regard to case.
 */
public class BaseDriverPropertyInfos {

	private final ArrayList<DriverPropertyInfo> infos = new ArrayList<DriverPropertyInfo>();

	public void put(String name, String description, String defaultValue, String[] choices, boolean required) {
		DriverPropertyInfo info = new DriverPropertyInfo(name, defaultValue);
		info.description = description;
		info.choices = choices;
		info.required = required;
		// Putting a name again replaces its info in place, keeping its first position but taking
		// the new name's case.
		DriverPropertyInfo old = get(name);
		if (old != null) {
			infos.set(infos.indexOf(old), info);
		} else {
			infos.add(info);
		}
	}

	/** The info of name (its value is the default), null when there is none. */
	public DriverPropertyInfo get(String name) {
		for (DriverPropertyInfo info : infos) {
			if (info.name.equalsIgnoreCase(name)) {
				return info;
			}
		}
		return null;
	}

	public String getDefault(String name) {
		DriverPropertyInfo info = get(name);
		return info == null ? null : info.value;
	}

	/** Copies of the infos, each holding the value props gives it (its default when not set). */
	public DriverPropertyInfo[] getDriverPropertyInfo(BaseConnectionProperties props) {
		DriverPropertyInfo[] result = new DriverPropertyInfo[infos.size()];
		for (int i = 0; i < result.length; i++) {
			DriverPropertyInfo info = infos.get(i);
			result[i] = new DriverPropertyInfo(info.name, props.get(info.name));
			result[i].description = info.description;
			// Choices are cloned so a caller cannot change the stored array; the other fields are
			// strings.
			result[i].choices = info.choices == null ? null : info.choices.clone();
			result[i].required = info.required;
		}
		return result;
	}

	/**
	 * In put order, each with the case it was put with.
	 */
	String[] names() {
		String[] names = new String[infos.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = infos.get(i).name;
		}
		return names;
	}
}
