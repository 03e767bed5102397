package com.ellefen.jdbc.base;

/**
 * The parameters of a statement, numbered from 1: for each, the input value set (mode 1) and the
 * output registration (mode 2), each null when absent; an INOUT parameter has both. The parameter
 * infos the driver describes are numbered from 0. The statement checks an index against count()
 * before it sets a parameter; get gives null for an index outside 1..count().
 */
public class BaseParameters {

	public static final int INPUT = 1, OUTPUT = 2;

	BaseParameter[] inputs, outputs;
	BaseParameterInfo[] infos;

	public BaseParameters(int count) {
		inputs = new BaseParameter[count];
		outputs = new BaseParameter[count];
		infos = new BaseParameterInfo[count];
	}

	public int count() {
		return inputs.length;
	}

	/** The input (mode 1) or output (mode 2) parameter index (1-based); null when not set. */
	public BaseParameter get(int index, int mode) {
		if (index < 1 || index > inputs.length) {
			return null;
		}
		return mode == OUTPUT ? outputs[index - 1] : mode == INPUT ? inputs[index - 1] : null;
	}

	/** Sets the input value of parameter index (1-based); scale -1 for none. */
	public void setInput(int index, int type, Object data, int sqlType, int scale) {
		inputs[index - 1] = new BaseParameter(type, data, sqlType, scale);
	}

	/** Registers parameter index (1-based) as output of sqlType; its value stays SQL NULL. */
	public void registerOutput(int index, int sqlType, int scale) {
		outputs[index - 1] = new BaseParameter(BaseData.getInfoForSQLType(sqlType)[3], null, sqlType, scale);
	}

	/** Removes the input values; output registrations and infos stay. */
	public void clearInputs() {
		for (int i = 0; i < inputs.length; i++) {
			inputs[i] = null;
		}
	}

	/** A copy with copies of the parameters (a stream or LOB value itself is shared). */
	public BaseParameters copy() {
		BaseParameters copy = new BaseParameters(inputs.length);
		for (int i = 0; i < inputs.length; i++) {
			if (inputs[i] != null) {
				copy.inputs[i] = inputs[i].copy();
			}
			if (outputs[i] != null) {
				copy.outputs[i] = outputs[i].copy();
			}
			copy.infos[i] = infos[i];
		}
		return copy;
	}

	/** Sets the description of parameter index (0-based); ignored outside the range. */
	public void setParameterInfo(int index, BaseParameterInfo info) {
		if (index >= 0 && index < infos.length) {
			infos[index] = info;
		}
	}

	/** The description of parameter index (0-based); null when none. */
	public BaseParameterInfo getParameterInfo(int index) {
		return index >= 0 && index < infos.length ? infos[index] : null;
	}
}
