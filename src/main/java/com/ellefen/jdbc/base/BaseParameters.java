package com.ellefen.jdbc.base;

import java.sql.SQLException;

/**
 * The parameters of a statement, numbered from 1: for each, the input value set (mode 1) and the
 * output registration (mode 2), each null when absent; an INOUT parameter has both. The parameter
 * infos the driver describes are numbered from 0. An index outside 1..count() throws
 * INVALID_PARAMETER_INDEX from the setters (with the exceptions given to the constructor, or a
 * plain SQLException without them) and gives null from get.
 */
public class BaseParameters {

	public static final int INPUT = 1, OUTPUT = 2;

	BaseParameter[] inputs, outputs;
	BaseParameterInfo[] infos;
	public BaseExceptions exceptions;

	public BaseParameters(int count) {
		this(count, null);
	}

	public BaseParameters(int count, BaseExceptions exceptions) {
		inputs = new BaseParameter[count];
		outputs = new BaseParameter[count];
		infos = new BaseParameterInfo[count];
		this.exceptions = exceptions;
	}

	public int count() {
		return inputs.length;
	}

	/** The input (mode 1) or output (mode 2) parameter index (1-based); null when not set. */
	public BaseParameter get(int index, int mode) {
		if (index < 1 || index > inputs.length) return null;
		return mode == OUTPUT ? outputs[index - 1] : mode == INPUT ? inputs[index - 1] : null;
	}

	void check(int index) throws SQLException {
		if (index >= 1 && index <= inputs.length) return;
		String[] args = {Integer.toString(index)};
		if (exceptions != null) throw exceptions.getException(BaseLocalMessages.INVALID_PARAMETER_INDEX, args);
		throw new SQLException("Invalid parameter index " + index + ".", "07009", BaseLocalMessages.INVALID_PARAMETER_INDEX);
	}

	/** Sets the input value of parameter index (1-based); scale -1 for none. */
	public void setInput(int index, int type, Object data, int sqlType, int scale) throws SQLException {
		check(index);
		inputs[index - 1] = new BaseParameter(type, data, sqlType, scale);
	}

	/** Registers parameter index (1-based) as output of sqlType; its value stays SQL NULL. */
	public void registerOutput(int index, int sqlType, int scale) throws SQLException {
		check(index);
		outputs[index - 1] = new BaseParameter(BaseData.getInfoForSQLType(sqlType)[3], null, sqlType, scale);
	}

	/** Removes the input values; output registrations and infos stay. */
	public void clearInputs() {
		for (int i = 0; i < inputs.length; i++) inputs[i] = null;
	}

	/** A copy with copies of the parameters (a stream or LOB value itself is shared). */
	public BaseParameters copy() {
		BaseParameters p = new BaseParameters(inputs.length, exceptions);
		for (int i = 0; i < inputs.length; i++) {
			if (inputs[i] != null) p.inputs[i] = inputs[i].copy();
			if (outputs[i] != null) p.outputs[i] = outputs[i].copy();
			p.infos[i] = infos[i];
		}
		return p;
	}

	/** Sets the description of parameter index (0-based); ignored outside the range. */
	public void setParameterInfo(int index, BaseParameterInfo info) {
		if (index >= 0 && index < infos.length) infos[index] = info;
	}

	/** The description of parameter index (0-based); null when none. */
	public BaseParameterInfo getParameterInfo(int index) {
		return index >= 0 && index < infos.length ? infos[index] : null;
	}
}
