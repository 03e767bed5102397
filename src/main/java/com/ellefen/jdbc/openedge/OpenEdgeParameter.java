/*
 * Builds the parameter records sent to the server for one parameter set. prepareParamData pairs
 * each bound value, taking input over output, with the native type, precision, scale and byte
 * length the request reports at the same position. The statement passes the resulting array to
 * request.setInputParameters.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.base.BaseExceptions;
import com.ellefen.jdbc.base.BaseParameter;
import com.ellefen.jdbc.base.BaseParameters;
import com.ellefen.jdbc.base.BaseWarnings;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientDefine;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientRequest;

import java.sql.SQLException;

public class OpenEdgeParameter {

    private static String footprint = "$Revision:   1.5.3.0  $";

	BaseExceptions exceptions;
	BaseWarnings warnings;
	public BaseParameter inParameter;
	public BaseParameter outParameter;
	public boolean isInput;
	public boolean isOutput;
	public boolean hasProcReturnParam = false;
	public int sqlType;
	public int nativeType;
    public int nativeSubType;
	public int dataType;
	public int indicator;
	public int precision;
    public int scale;
	public int byteLength;

	public static OpenEdgeParameter[] prepareParamData(BaseParameters parameters, OpenEdgeClientRequest request, int stmtType, int versionNumber, BaseExceptions exceptions, BaseWarnings warnings) throws SQLException {
		int numParams = parameters.count();
		// The array length comes from the bound set's count, not from how many parameters the
		// server described.
		OpenEdgeParameter[]params = new OpenEdgeParameter[numParams];
		
		for (int i = 0; i < numParams; i++){
			OpenEdgeParameter param = new OpenEdgeParameter();
			params[i] = param;
			
			// BaseParameters positions start at 1 while the request's start at 0, so slot i reads
			// get(i + 1) and getTypeParam(i).
			param.inParameter = parameters.get(i+1, BaseParameters.INPUT);
			param.outParameter = parameters.get(i+1, BaseParameters.OUTPUT);

			param.isInput = (param.inParameter == null) ? false : true;
			param.isOutput = (param.outParameter == null) ? false : true;

			// When a position has both an input and an output value, type and indicator come from
			// the input. When it has neither, sqlType, dataType and indicator stay 0.
			if(param.isInput) {
				param.sqlType = param.inParameter.sqlType;
				param.dataType = param.inParameter.getType();
				param.indicator = param.inParameter.isNull() ? OpenEdgeClientDefine.INDICATOR_HAS_NO_DATA : OpenEdgeClientDefine.INDICATOR_HAS_DATA;
			} else if(param.isOutput) {
				param.sqlType = param.outParameter.sqlType;
				param.dataType = param.outParameter.getType();
				param.indicator = param.outParameter.isNull() ? OpenEdgeClientDefine.INDICATOR_HAS_NO_DATA : OpenEdgeClientDefine.INDICATOR_HAS_DATA;
			}
			
			// The native fields are read for every position, bound or not. Before calling this,
			// execute() has the request describe its parameters.
			param.nativeType = request.getTypeParam(i);
			param.precision = request.getPrecisionParam(i);
			param.scale = request.getScaleParam(i);
			param.byteLength = request.getByteLengthParam(i);
			
			param.exceptions = exceptions;
			param.warnings = warnings;
		}
		
		return params;
	}
	
}
