/*
 * Builds, sends and decodes the binary request and reply messages that a SQL client exchanges with
 * its server: prepare, describe, execute, fetch, commit and rollback, cancel, and chunked
 * large-object transfer. Every request follows one order. The method sets the header fields,
 * headerSwapIn writes the 16-byte header into the shared writer, and the method appends its body.
 * submitRequest then patches the real body length into the header and sends, and a matching reply
 * method reads the header back with headerSwapOut before reading the body from the shared reader.
 * Describe replies fill parallel per-column and per-parameter metadata arrays, which fetch,
 * parameter packing and value decoding index into later, so describe or describeParam must run
 * before those calls. A nonzero header status goes through sqlcaProcessReply, whose fields become
 * the thrown SQLException, and every variable-length item on the wire is followed by zero padding
 * to a 4-byte boundary.
 */
package com.ellefen.jdbc.openedge.client;

import com.ellefen.jdbc.base.BaseCharacterStreamWrapper;
import com.ellefen.jdbc.base.BaseColumns;
import com.ellefen.jdbc.base.BaseData;
import com.ellefen.jdbc.base.BaseExceptions;
import com.ellefen.jdbc.base.BaseInputStreamWrapper;
import com.ellefen.jdbc.base.BaseParameter;
import com.ellefen.jdbc.base.BaseTimestamp;
import com.ellefen.jdbc.openedge.OpenEdgeColumn;
import com.ellefen.jdbc.openedge.OpenEdgeColumns;
import com.ellefen.jdbc.openedge.OpenEdgeImplConnection;
import com.ellefen.jdbc.openedge.OpenEdgeImplStatement;
import com.ellefen.jdbc.openedge.OpenEdgeLocalMessages;
import com.ellefen.jdbc.openedge.OpenEdgeParameter;
import com.ellefen.util.UtilBufferedDataConsumer;
import com.ellefen.util.UtilByteOrderedDataReader;
import com.ellefen.util.UtilByteOrderedDataWriter;
import com.ellefen.util.UtilException;
import com.ellefen.util.UtilJDKVersionChecker;
import com.ellefen.util.UtilPagedTempBuffer;
import com.ellefen.util.UtilSocketDataProvider;
import com.ellefen.util.UtilTransliterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Instances are stateful across calls: metadata from describe, the last fetched block of rows, the
 * current large-object read position and the error fields all live in fields, so methods must be
 * called in protocol order on the same instance. The statement may be null, as when executeSQL
 * builds a cursor request for a bare SQL string.
 */
public class OpenEdgeClientRequest extends OpenEdgeClientDefine
{

    private static String footprint = "$Revision:   1.84.1.6  $";

    /**
     * Sent as a marshalled string in every LONGVARCHAR chunk request, both when uploading in
     * writeLobData and when reading in getLobData, getLobDataLength, discardRestLobData and
     * continueReadPartialLobData, together with the writer's byte order.
     */
    protected String codePage = "UTF-8";

    /**
     * Equals HEADER_SIZE. submitRequest subtracts it from the writer position to get the body
     * length; for example, a 16-byte header plus a 20-byte body leaves the position at 36, and 36
     * - 16 = 20 is written into the header.
     */
    private static final int BODY_START_BYTE_OFFSET = 16;
    public static final int HEADER_SIZE = 16;
    /**
     * Only a starting value. Whatever is passed to setBodySize is written by headerSwapIn and then
     * overwritten by submitRequest with the number of body bytes actually written.
     */
    public static final int FIXED_REQUEST_BODY_SIZE = 12;
    /**
     * Written as the last int of the describe request body, after the column count.
     */
    public static final int maxColumnName = 500;

    // Range of timestamps the server accepts
    private static long LARGEST_DATETIME_IN_MILLIS = 253402318799998L;
    /**
     * Inclusive bounds checked against BaseTimestamp.getMillis in packParamData; a TIMESTAMP
     * parameter outside them raises INVALID_DATA before any of its bytes are written.
     */
    private static long SMALLEST_DATETIME_IN_MILLIS = -62167374000000L;

    public static final int clientVersion = 10;
    public static final int clientProtocolVersion = 16;

    /**
     * Replaced by each allocateBody call; the request bytes themselves are produced through
     * writer, not stored in this array.
     */
    public byte[] bodyBytes = null;

    //Instance variables
    private int msgLength = 0;
    /**
     * Set before headerSwapIn for an outgoing request and overwritten by headerSwapOut with the
     * reply's action, which cancel compares against 35.
     */
    private int actionType = 0;
    private byte clientType = 1;
    private int headerStatus = 0;
    private byte[] headerBytes = null;
    public byte marshalType = 2;

    // mshString
    private static final int LENGTH_SIZE = 4;
    private static final int NULL_SIZE = 1;

    // hasErrors
    protected int sqlCode;
    /**
     * sqlCode is overwritten by every sqlcaProcessReply, but the message, state and origin fields
     * below are refreshed only when sqlCode is nonzero, so after a clean reply they still hold the
     * previous error's values.
     */
    protected int sqlErrml;
    protected String sqlErrm;
    protected String classOrigin;
    protected String subclassOrigin;
    protected String sqlcaTableName;
    protected String sqlcaColumnName;
    protected String commandFunction;
    protected String dynamicFunction;

    // describeProcessReply 
    //instance variable for Results
    private int thisResultSetColumnCount = 0;
    /**
     * Overwritten by describeParamProcessReply, executeDirectProcessReply and unpackParamData;
     * packParamData and executePrepared use it as the number of entries to send.
     */
    private int thisParameterCount = 0;

    /**
     * Parallel arrays for result columns, indexed by zero-based column and each sized
     * thisResultSetColumnCount by describeProcessReply; thisColumnName is allocated only when the
     * reply's name indicator is 1.
     */
    private int [] thisColumnType;
    private int [] thisColumnTypePrecision;
    private int [] thisColumnTypeScale;
    private int [] thisNullAbilityFlag;
    private int [] thisColumnByteLength;
    private int thisColumnNameIndicator = 0;
    private String [] thisColumnName;
    private int [] thisColumnCharacterLength;
    private int [] thisDictionarySize;
    private int [] thisODBCFlag;
    private int [] thisDateInterval;
    private int [] thisDateIntervalPrecision;
    private int [] thisSearchAbilityFlag;
    private int [] thisUpdateAbilityFlag;
    private int [] thisParamType;
    private int [] thisColumnVerboseType;
    private String [] thisColumnCollationName;
    private String [] thisColumnCharacterSet;
    private String [] thisBaseTableName;
    private String [] thisBaseColumnName;
    private String [] thisApplicationTableName;
    /**
     * One slot per fetched value, indexed like dataValues (row * columns + column). Byte 0 holds
     * the handle length and the handle bytes start at index 1. The array is allocated by
     * fetchProcessReply only when the result has LONGVARBINARY or LONGVARCHAR columns.
     */
    private byte [][] thisLobHandleFetch;

    //instance variable for Parameter
    private int [] thisColumnTypeParam;
    private int [] thisColumnTypePrecisionParam;
    private int [] thisColumnTypeScaleParam;
    private int [] thisNullAbilityFlagParam;
    private int [] thisColumnByteLengthParam;
    private int thisColumnNameIndicatorParam = 0;
    private String [] thisColumnNameParam;
    private int [] thisColumnCharacterLengthParam;
    private int [] thisDictionarySizeParam;
    private int [] thisODBCFlagParam;
    private int [] thisDateIntervalParam;
    private int [] thisDateIntervalPrecisionParam;
    private int [] thisSearchAbilityFlagParam;
    private int [] thisUpdateAbilityFlagParam;
    private int [] thisParamTypeParam;
    private int [] thisColumnVerboseTypeParam;
    private String [] thisColumnCollationNameParam;
    private String [] thisColumnCharacterSetParam;
    private String [] thisBaseTableNameParam;
    private String [] thisBaseColumnNameParam;
    private String [] thisApplicationTableNameParam;
    /**
     * Only entries for LONGVARBINARY and LONGVARCHAR parameters are set; writeLobData sends the
     * entry for the parameter being uploaded.
     */
    private String [] thisLobHandleParam;
    private int lobCount = 0;
    /**
     * Byte offset of the next upload chunk per parameter. writeLobData sends the current value and
     * then adds the chunk size, so chunks of CHUNKSIZE go out at 0, CHUNKSIZE, 2 * CHUNKSIZE, and
     * executePrepared resets every entry to 0 after putLobData.
     */
    private int [] chunkPositionParam;
    /**
     * Offset, within the large object being read, of the next chunk to request.
     * getLobDataProcessReply advances it by the received length, and it returns to 0 when
     * getLobDataLength moves to another object or a positioned read in readLobData finishes.
     */
    private int chunkPositionFetch;
    /**
     * Data bytes in the chunk most recently received by getLobDataProcessReply; lobDataReadLength
     * starts equal to it and counts down as readLobData hands data out.
     */
    private int lobDataLength = 0;
    public int totalLobDataLength = 0;
    private int columnIndex = 1;
    /**
     * Length prefix of the current chunk's data, read by readLobData on the first read of a chunk
     * and used to skip what was not copied and then the padding.
     */
    private int byteRead = 0;
    /**
     * Set from the reply; 1 means the server sent the last chunk, and the loops in readLobData and
     * continueReadPartialLobData stop on that value.
     */
    private int lastChunkIndicator = 0;
    /**
     * Flat index (row * columns + column - 1) into thisLobHandleFetch of the object being read.
     * Starting at -1 makes the first getLobDataLength call count as a new object and reset the
     * chunk state.
     */
    private int lobIndex = -1;
    /**
     * The flags below are also read by callers. sameChunkFirstRead true means the next readLobData
     * must first read the chunk's length prefix, and sameChunkReadDone and readAndDiscardBytesDone
     * report that the chunk's data and padding have been consumed.
     */
    public boolean sameChunkReadDone = true;
    public boolean sameChunkFirstRead;
    private int lobDataReadLength = 0;
    public boolean readAndDiscardBytesDone = true;

    /**
     * Supplies the reader, writer and buffers fetched in the constructor, the connection handles
     * written into each request, and the exception factory used in every catch block.
     */
    protected OpenEdgeClientCommunication comm;
    protected OpenEdgeImplStatement statement = null;

    // Data passed around during request transactions
    public UtilByteOrderedDataReader reader = null;
    public UtilByteOrderedDataWriter writer = null;
    public UtilSocketDataProvider usdp = null;
    public UtilBufferedDataConsumer bufferedConsumer = null;
    public BaseColumns columns = null;
    private int stmtType = 0;
    protected int fetchSize = 0;
    /**
     * Values of the last fetched block in row-major order, so row r, column c (both zero-based) is
     * at r * columns + c; null entries are SQL NULLs.
     */
    protected Object [] dataValues;
    protected boolean hasError = false;
    /**
     * buildRow returns at once while this is true.
     */
    public boolean rowIsBuilt = false;

    /**
     * numRowsFetched is the row count of the last fetch reply. numRowsProcessed is the one-based
     * current row that buildRow reads and fetch resets to 0.
     */
    public int numRowsFetched = 0;
    public int numRowsProcessed = 0;
    public boolean noRowsReturned = false;

    /**
     * Header status of the last reply. sqlcaProcessReply uses it to build a generic message when
     * the header reports an error but the SQLCA carries no code.
     */
    protected int errCode = 0;
    protected String sqlState = null;
    
    /**
     * writeLobData looks at its first character to choose the parameter block it sends with each
     * chunk, so it must be set before LOB parameters are uploaded.
     */
    String sql = null;

    protected int numColumns = 0;
    /**
     * Rows affected, read from the SQLCA block by sqlcaProcessReply and returned by getAffectedRow
     * and getRowsAffected.
     */
    protected int numRows = 0;

    /**
     * Set by setInputParameters and indexed by the same zero-based position as the parameter
     * metadata arrays in packParamData, putLobData, writeLobData and unpackParamData.
     */
    protected OpenEdgeParameter [] parameters;

    public int numInputs = 0;
    protected boolean transactionLevelChanged = false;

    /**
     * Writer position at send time, which is header plus body bytes; submitRequest records it
     * before rewinding to patch the length.
     */
    public int msgLengthPosition = 0;

    // working variables for serverToBigDecimal conversion
    private char[] theChars = null; 
    /**
     * Output buffer and write index for turning a received NUMERIC into text. It is reset for each
     * value and holds at most SQLSRV_MAX_SIZE characters.
     */
    private int theCharIndex = 0;
    private static final int SQLSRV_MAX_SIZE = 100; 
    
     // working variables for bigDecToRaw conversion
    private byte [] rawData = null;
    /**
     * rawData holds the bytes of a received NUMERIC, while rawDataParam is the encoding built for
     * sending. decimalPointLocation serves both directions as the number of base-100 bytes before
     * the decimal point.
     */
    private byte [] rawDataParam = null;
    private int decimalPointLocation = 0;
    private String theBigDecimalString = null;
    private BigDecimal theBigDecimal = null;
    /**
     * Next free index in rawDataParam; it starts at 1 because byte 0 is reserved for the sign and
     * exponent written last by setFirstByte.
     */
    private int rawDataCurrentLength = 0; 

    /**
     * Takes the reader, writer, socket provider and buffered consumer from comm, so every request
     * built here reads and writes that connection's buffers.
     */
    public OpenEdgeClientRequest(OpenEdgeClientCommunication comm, OpenEdgeImplStatement statement)
    {
        this.comm = comm;
        this.statement = statement;
        this.reader = comm.getReader();
        this.writer = comm.getWriter();
        this.usdp = comm.getUSDP();
        this.bufferedConsumer = comm.getBufferedConsumer();        
    }

    public void allocateBody(byte [] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }
    
    public void allocateBody(int size) {
        this.bodyBytes = new byte[size];
    }
    

    /**
     * Sets the length of the request body, in bytes. The 
     * length specified does not include the length of the request header itself.
     *  
     * @param msgLength <code>int</code> specifying the length of the 
     * request body being sent to the server. 
     */
    public void setBodySize(int msgLength)
    {
        this.msgLength = msgLength;
    }

    /**
     * Sets the action type for this request.
     * 0 - prepare, 1 - execute prepared
     * 4 - describe parameters, 3 - describe result set
     * 5 - fetch request
     * @param actionType <code>int</code> the request action type.
     */
    public void setActionType(int actionType)
    {
        this.actionType = actionType;
    }

    /**
     * Sets the local client type for this request.
     * @param clientType <code>byte</code> the local client type.
     */
    public void setClientType(byte clientType)
    {
        this.clientType = clientType;
    }

    /**
     * Sets the header status for this request.
     * @param headerStatus <code>int</code> the header status for this request.
     */
    public void setHeaderStatus(int headerStatus)
    {
        this.headerStatus = headerStatus;
    }

    /**
     * Sets the header bytes for this request and reads the header.
     * @param headerBytes <code>byte[]</code> the header bytes.
     */
    public void setHeaderBytes(byte [] headerBytes) throws SQLException
    {
        this.headerBytes = headerBytes;
        try {
            headerSwapOut();
        } catch (Exception e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Returns the action type for this response.
     * Should be the same as specified for the request.
     * 0 - prepare, 1 - execute prepared
     * 4 - describe parameters, 3 - describe result set
     * 5 - fetch request, 8 - get the lob data
     * @return actionType <code>int</code> the response action type.
     */
    public int getActionType()
    {
        return actionType;
    }

    /**
     * Returns the affected row for this response.
     */
    public int getAffectedRow()
    {
        return numRows;
    }

    /**
     * Returns the local client type for this response.
     * @return clientType <code>byte</code> the local client type.
     */
    public byte getClientType()
    {
        return clientType;
    }

    /**
     * Returns the received header bytes for this response.
     * @return headerBytes <code>byte[]</code> the received header bytes.
     */
    public byte [] getHeaderBytes()
    {
        return headerBytes;
    }

    /**
     * Returns the size of the header for this response.
     * @return HEADER_SIZE <code>int</code> the size of the headers.
     */
    public int getHeaderSize()
    {
        return HEADER_SIZE;
    }

    /**
     * Returns the size of the response body.
     * @return msgLength <code>int</code> the size of the response body.
     */
    public int getBodySize()
    {
        return msgLength;
    }

    /**
     * Returns the header status for this response.
     * @return headerStatus <code>int</code> the header status for this response.
     */
    public int getHeaderStatus()
    {
        return headerStatus;
    }

    /**
     * Performs a bodySwapIn operation
     */
    public void bodySwapIn() throws Exception
    {
    }

    /**
     * Performs a headerSwapIn operation
     */
    public void headerSwapIn() throws UtilException
    {
        bufferedConsumer.clearBuffer();
        // Reset the USDP
        usdp.empty();
        writer.writeInt8(clientType);
        writer.writeInt8(0);
        writer.writeInt8(0);
        writer.writeInt8(0);
        writer.writeInt32(msgLength);
        writer.writeInt32(actionType);
        writer.writeInt32(headerStatus);
    }


    /**
     * Performs a headerSwapOut operation
     */
    public void headerSwapOut() throws UtilException, SQLException 
    {
        try {
            reader.reset();
            clientType = reader.readInt8();
            reader.readAndDiscardBytes(3);
            msgLength = reader.readInt32();
            actionType = reader.readInt32();
            headerStatus = reader.readInt32();
        } catch (UtilException e) {
            // Server crashed?
            if (e.getReason() == UtilException.END_OF_STREAM) {
                throw (new BaseExceptions("OpenEdge")).getException(OpenEdgeLocalMessages.SQLSRV_CRASH_LIKELY);
            }
            throw e;
        }
    }

    /**
     * Reverses the byte order of a 64-bit value. The bytes are taken least significant first and
     * reassembled with bytes[0] as the most significant; for example, 0x0102030405060708 becomes
     * 0x0807060504030201, and the low word is masked so its sign does not spread into the high
     * word.
     */
    public long swapLong(long value) {
        byte [] bytes = new byte[8];

        bytes[0] = (byte) value;
        bytes[1] = (byte) (value >> 8);
        bytes[2] = (byte) (value >> 16);
        bytes[3] = (byte) (value >> 24);
        bytes[4] = (byte) (value >> 32);
        bytes[5] = (byte) (value >> 40);
        bytes[6] = (byte) (value >> 48);
        bytes[7] = (byte) (value >> 56);

        return ((long) ((bytes[0] << 24) + ((bytes[1] & 0xff) << 16) + ((bytes[2] & 0xff) << 8) + (bytes[3] & 0xff)) << 32) +
                ((bytes[4] << 24) + ((bytes[5] & 0xff) << 16) + ((bytes[6] & 0xff) << 8) + (bytes[7] & 0xff) & 0xffffffffL); 
    }

    /**
     * Reads the string from the reader and returns appropriately
     */
    public String getMshString(boolean extraByte) throws SQLException {
        try {

            // Length prefix
            int len = reader.readInt32();
            String oStr = reader.readString(len);
            // Catch up with 4 byte boundary reads
            if (len % 4 == 0) {
                reader.readInt32();
            }
            if (len % 4 == 1) {
                reader.readInt16();
                reader.readInt8();
            }
            else if (len % 4 == 2) {
                reader.readInt16();
            } 
            if (len % 4 == 3) {
                reader.readInt8();
            }
            return oStr;
        } catch (Exception e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Writes a MSHString out with a 32-bit int length specification.
     */
    public void putMshString(String str, boolean extraByte) throws SQLException
    {
        try {
            int byteCount = writer.writeStringWithLength32(str); 
            if (byteCount % 4 == 0) {
                writer.writeInt32(0);
            }  
            if (byteCount % 4 == 1) {
                writer.writeInt16(0);
                writer.writeInt8(0);
            } else if (byteCount % 4 == 2) {
                writer.writeInt16(0);
            } else if (byteCount % 4 == 3) {
                writer.writeInt8(0);
            }              
        } catch (Exception e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Computes the marshalled size of a string: length prefix, optional
     * terminator byte and padding to a 4 byte boundary.
     */
    public int getMshSize(String param, boolean extraByte)
    {
        int size = 0;
        if (param != null) {
            size = param.length();
        }
        // Add an extra 4 bytes for length information
        size += LENGTH_SIZE;
        if (extraByte) {
            size++;
        }
        // Determine pad bytes
        size += padCount(size);
        return size;
    }

    /**
     * Convenience method to compute padding to a 4 byte boundary
     * Assumed param is length
     */
    public int padCount(int param)
    {
        int pad = 0;
        int t = param % 4;
        if (t != 0) {
            pad = 4 - t;
        }
        return pad;
    }

    /**
     * Convenience method for swapping out array of integers
     */
    private void swapOutArray(int [] array, int size) throws SQLException
    {
        try {
            for (int counter = 0; counter < size; counter++) {
                array[counter] = reader.readInt32();
            }
        } catch (Exception e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Convenience method for swapping out array of strings
     */
    private void swapOutArray(String [] array, int size) throws SQLException
    {
        try {
            for (int counter = 0; counter < size; counter++) {
                array[counter] = this.getMshString(true);
            }
        } catch (Exception e) {
            throw comm.exceptions.getException(e);
        }
    }


    //-----------------------------------------------------------------------------
    //
    // Utilities
    //
    private int convertTransactionIsolationLevel(int isolationLevel)
    {
        int serverLevel = 0;
        switch (isolationLevel) {
            case Connection.TRANSACTION_NONE:
                serverLevel = OpenEdgeClientDefine.SQLSRV_READ_COMMITTED;
                break;
            case Connection.TRANSACTION_READ_UNCOMMITTED:
                serverLevel = OpenEdgeClientDefine.SQLSRV_READ_UNCOMMITTED;
                break;
            case Connection.TRANSACTION_READ_COMMITTED:
                serverLevel = OpenEdgeClientDefine.SQLSRV_READ_COMMITTED;
                break;
            case Connection.TRANSACTION_REPEATABLE_READ:
                serverLevel = OpenEdgeClientDefine.SQLSRV_REPEATABLE_READ;
                break;
            case Connection.TRANSACTION_SERIALIZABLE:
                serverLevel = OpenEdgeClientDefine.SQLSRV_SERIALIZABLE;
                break;
        }
        return serverLevel;
    }

    //-----------------------------------------------------------------------------
    //
    // Results
    //

    // Convenience method to return the number of columns in the results for this
    // request
    public int getResultsColumns()
    {
        return thisResultSetColumnCount;
    }

    // Convenience method to return the number of parameters in the request
    public int getParameterCount() {
        return thisParameterCount;
    }

    protected void handleTransactionChange() throws SQLException
    {
    }

    /**
     * Counts LONGVARBINARY and LONGVARCHAR entries in the result column types, so it depends on a
     * prior describe reply; describeProcessReply and fetchProcessReply use the count.
     */
    public int numberLobExistsFetch() {
        int result = 0;
        for (int i = 0; i < this.thisResultSetColumnCount; ++i) {
            if ((thisColumnType[i] == Types.LONGVARBINARY) ||
                (thisColumnType[i] == Types.LONGVARCHAR) ){
                result += 1;
            }
        }
        return result;
    }

    /**
     * True as soon as one described parameter is LONGVARBINARY or LONGVARCHAR; depends on
     * describeParamProcessReply having filled thisColumnTypeParam.
     */
    public boolean hasLobParam() {
        boolean hasLob = false;
        for (int i = 0; i < this.thisParameterCount; ++i) {
            if ((thisColumnTypeParam[i] == Types.LONGVARBINARY) ||
                (thisColumnTypeParam[i] == Types.LONGVARCHAR) ){
                hasLob = true;
                break;
            }
        }
        return hasLob;
    }

    /**
     * Body is transaction handle (8) + cursor handle (8) + requested count (4) = 20 bytes. The
     * reply is parsed at once, so the metadata arrays are current when this returns.
     */
    public void describeParam(int numColumns) throws SQLException
    {
        try {
            //Setup action
            int bodySize = 20;
            allocateBody(bodySize);

            setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
            setHeaderStatus(0);
            setActionType(OpenEdgeClientDefine.SQLM_DESCRIBE_PARAM);
            setBodySize(bodySize);

            //headerSwapIn - write headers
            headerSwapIn();

            //cursorSwapIn - add transaction and cursor ID
            writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
            writer.writeInt64(statement.getCursorHandle());
            writer.writeInt32 (numColumns);

            // Send request
            submitRequest();

            describeParamProcessReply();
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }

    }

    /**
     * Reads the parameter metadata arrays strictly in the server's order, one full array per
     * attribute; names are present only when the indicator is 1. One handle string per LOB
     * parameter then follows, in parameter order. Finally each parameter becomes a column entry
     * whose attributes come from the arrays at the same index.
     */
    public void describeParamProcessReply() throws SQLException
    {
        try {
            //process reponse
            headerSwapOut();
            errCode = this.getHeaderStatus();
            if (errCode != OpenEdgeClientDefine.SQL_STATUS_OK) {
                // There was an error
                sqlcaProcessReply(); // Update exception data
                throw new SQLException(sqlErrm, sqlState, errCode);
            }

            //cursorSwapOut
            thisParameterCount = reader.readInt32();

            if (thisParameterCount > 0)
            {
                thisColumnTypeParam = new int [thisParameterCount];
                swapOutArray(thisColumnTypeParam, thisParameterCount);
                thisColumnTypePrecisionParam = new int [thisParameterCount];
                swapOutArray(thisColumnTypePrecisionParam, thisParameterCount);
                thisColumnTypeScaleParam = new int [thisParameterCount];
                swapOutArray(thisColumnTypeScaleParam, thisParameterCount);
                thisNullAbilityFlagParam = new int [thisParameterCount];
                swapOutArray(thisNullAbilityFlagParam, thisParameterCount);
                thisColumnByteLengthParam  = new int [thisParameterCount];
                swapOutArray(thisColumnByteLengthParam, thisParameterCount);
                thisColumnNameIndicatorParam = reader.readInt32();
                if (thisColumnNameIndicatorParam == 1)
                {
                    thisColumnNameParam = new String [thisParameterCount];
                    swapOutArray(thisColumnNameParam, thisParameterCount);
                }
                thisColumnCharacterLengthParam = new int [thisParameterCount];
                swapOutArray(thisColumnCharacterLengthParam, thisParameterCount);
                thisDictionarySizeParam = new int [thisParameterCount];
                swapOutArray(thisDictionarySizeParam, thisParameterCount);
                thisODBCFlagParam = new int [thisParameterCount];
                swapOutArray(thisODBCFlagParam, thisParameterCount);
                thisDateIntervalParam = new int [thisParameterCount];
                swapOutArray(thisDateIntervalParam, thisParameterCount);
                thisDateIntervalPrecisionParam = new int [thisParameterCount];
                swapOutArray(thisDateIntervalPrecisionParam, thisParameterCount);
                thisSearchAbilityFlagParam = new int [thisParameterCount];
                swapOutArray(thisSearchAbilityFlagParam, thisParameterCount);
                thisUpdateAbilityFlagParam = new int [thisParameterCount];
                swapOutArray(thisUpdateAbilityFlagParam, thisParameterCount);
                thisParamTypeParam = new int [thisParameterCount];
                swapOutArray(thisParamTypeParam, thisParameterCount);
                thisColumnVerboseTypeParam = new int [thisParameterCount];
                swapOutArray(thisColumnVerboseTypeParam, thisParameterCount);
                thisColumnCollationNameParam = new String [thisParameterCount];
                swapOutArray(thisColumnCollationNameParam, thisParameterCount);
                thisColumnCharacterSetParam = new String [thisParameterCount];
                swapOutArray(thisColumnCharacterSetParam, thisParameterCount);
                thisBaseTableNameParam = new String [thisParameterCount];
                swapOutArray(thisBaseTableNameParam, thisParameterCount);
                thisBaseColumnNameParam = new String [thisParameterCount];
                swapOutArray(thisBaseColumnNameParam, thisParameterCount);
                thisApplicationTableNameParam = new String [thisParameterCount];
                swapOutArray(thisApplicationTableNameParam, thisParameterCount);

                // Handles follow the arrays only for LOB parameters, and each such parameter's
                // upload position starts at 0.
                if (this.hasLobParam()) {
                    thisLobHandleParam = new String [thisParameterCount];
                    chunkPositionParam = new int [thisParameterCount];
                    for (int i = 0; i < thisParameterCount; ++i) {
                        if ((thisColumnTypeParam[i] == Types.LONGVARBINARY) ||
                            (thisColumnTypeParam[i] == Types.LONGVARCHAR) ){
                            thisLobHandleParam[i] = this.getMshString(true);
                            chunkPositionParam[i] = 0;
                        }
                    }
                }
            }
            // Parameter columns get an empty schema name; with zero parameters the list is simply
            // empty.
            columns = new OpenEdgeColumns();
            OpenEdgeColumn column;

            for (int i = 0; i < thisParameterCount; i++) {
                column = new OpenEdgeColumn();
                column.schemaName = "";
                column.nativeType = thisColumnTypeParam[i];
                column.precision = thisColumnTypePrecisionParam[i];
                column.scale = thisColumnTypeScaleParam[i];

                column.isNullable = thisNullAbilityFlagParam[i];
                column.isSearchable = thisSearchAbilityFlagParam[i];
                // Only the value 1 marks a writable column; any other update flag gives false.
                if (thisUpdateAbilityFlagParam[i] == 1) {
                    column.isWritable = true;
                } else {
                    column.isWritable = false;
                }

                column.displaySize = thisColumnCharacterLengthParam[i];

                // Name and label both take the server's name; when names were not sent, or the
                // entry is null, both stay null.
                if ((thisColumnNameParam != null) && (thisColumnNameParam[i] != null)) {
                    column.name = thisColumnNameParam[i];
                    column.label = thisColumnNameParam[i];
                }
                if ((thisColumnNameParam == null) || (thisColumnNameParam[i] == null)) {
                    column.name = null;
                    column.label = null;
                }

                column.tableName = thisApplicationTableNameParam[i];
                column.analyzeTypeInfo(comm);
                // NOTE: Column numbers are 1 based (1..N)
                columns.add(column);
            }

        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Body is transaction handle (8) + cursor handle (8) + column count (4) + name limit (4) = 24
     * bytes. The column count sent is the one stored by the last prepare or execute reply.
     */
    public void describe() throws SQLException
    {
        try {
            //Setup action
            int bodySize = 24;
            allocateBody(bodySize);

            setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
            setHeaderStatus(0);
            setActionType(OpenEdgeClientDefine.SQLM_DESCRIBE);
            setBodySize(bodySize);

            //headerSwapIn - write headers
            headerSwapIn();

            //cursorSwapIn - add transaction and cursor ID
            writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
            writer.writeInt64(statement.getCursorHandle());
            writer.writeInt32 (thisResultSetColumnCount);
            writer.writeInt32 (maxColumnName);

            // Send request
            submitRequest();

            describeProcessReply();
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }

    }

    /**
     * Same field order as describeParamProcessReply, but after the arrays the reply carries 8
     * bytes per LOB column rather than handle strings. Columns take the connection's user name as
     * schema name and are marked as keys by search ability.
     */
    public void describeProcessReply() throws SQLException
    {
        try {
            //process reponse
            headerSwapOut();
            errCode = this.getHeaderStatus();
            if (errCode != OpenEdgeClientDefine.SQL_STATUS_OK) {
                // There was an error
                sqlcaProcessReply(); // Update exception data
                throw new SQLException(sqlErrm, sqlState, errCode);
            }

            //cursorSwapOut
            thisResultSetColumnCount = reader.readInt32();

            if (thisResultSetColumnCount > 0)
            {
                thisColumnType = new int [thisResultSetColumnCount];
                swapOutArray(thisColumnType, thisResultSetColumnCount);
                thisColumnTypePrecision = new int [thisResultSetColumnCount];
                swapOutArray(thisColumnTypePrecision, thisResultSetColumnCount);
                thisColumnTypeScale = new int [thisResultSetColumnCount];
                swapOutArray(thisColumnTypeScale, thisResultSetColumnCount);
                thisNullAbilityFlag = new int [thisResultSetColumnCount];
                swapOutArray(thisNullAbilityFlag, thisResultSetColumnCount);
                thisColumnByteLength  = new int [thisResultSetColumnCount];
                swapOutArray(thisColumnByteLength, thisResultSetColumnCount);
                thisColumnNameIndicator = reader.readInt32();
                if (thisColumnNameIndicator == 1)
                {
                    thisColumnName = new String [thisResultSetColumnCount];
                    swapOutArray(thisColumnName, thisResultSetColumnCount);
                }
                thisColumnCharacterLength = new int [thisResultSetColumnCount];
                swapOutArray(thisColumnCharacterLength, thisResultSetColumnCount);
                thisDictionarySize = new int [thisResultSetColumnCount];
                swapOutArray(thisDictionarySize, thisResultSetColumnCount);
                thisODBCFlag = new int [thisResultSetColumnCount];
                swapOutArray(thisODBCFlag, thisResultSetColumnCount);
                thisDateInterval = new int [thisResultSetColumnCount];
                swapOutArray(thisDateInterval, thisResultSetColumnCount);
                thisDateIntervalPrecision = new int [thisResultSetColumnCount];
                swapOutArray(thisDateIntervalPrecision, thisResultSetColumnCount);
                thisSearchAbilityFlag = new int [thisResultSetColumnCount];
                swapOutArray(thisSearchAbilityFlag, thisResultSetColumnCount);
                thisUpdateAbilityFlag = new int [thisResultSetColumnCount];
                swapOutArray(thisUpdateAbilityFlag, thisResultSetColumnCount);
                thisParamType = new int [thisResultSetColumnCount];
                swapOutArray(thisParamType, thisResultSetColumnCount);
                thisColumnVerboseType = new int [thisResultSetColumnCount];
                swapOutArray(thisColumnVerboseType, thisResultSetColumnCount);
                thisColumnCollationName = new String [thisResultSetColumnCount];
                swapOutArray(thisColumnCollationName, thisResultSetColumnCount);
                thisColumnCharacterSet = new String [thisResultSetColumnCount];
                swapOutArray(thisColumnCharacterSet, thisResultSetColumnCount);
                thisBaseTableName = new String [thisResultSetColumnCount];
                swapOutArray(thisBaseTableName, thisResultSetColumnCount);
                thisBaseColumnName = new String [thisResultSetColumnCount];
                swapOutArray(thisBaseColumnName, thisResultSetColumnCount);
                thisApplicationTableName = new String [thisResultSetColumnCount];
                swapOutArray(thisApplicationTableName, thisResultSetColumnCount);
                // The LOB count comes from the types just read. Each LOB column contributes 8
                // skipped bytes, so two LOB columns skip 16.
                lobCount = this.numberLobExistsFetch();
                for (int i=0; i < lobCount; i++) {
                    reader.readAndDiscardBytes(8); //lob Indicator & collation type
               }
            }
            columns = new OpenEdgeColumns();
            OpenEdgeColumn column;
            OpenEdgeImplConnection conn = comm.getImplConnection();

            for (int i = 0; i < thisResultSetColumnCount; i++) {
                column = new OpenEdgeColumn();
                column.schemaName = conn.username;
                column.nativeType = thisColumnType[i];
                column.precision = thisColumnTypePrecision[i];
                column.scale = thisColumnTypeScale[i];

                column.isNullable = thisNullAbilityFlag[i];
                column.isSearchable = thisSearchAbilityFlag[i];

                if (thisUpdateAbilityFlag[i] == 1) {
                    column.isWritable = true;
                } else {
                    column.isWritable = false;
                }

                // A fully searchable column is treated as a potential key
                if (thisSearchAbilityFlag[i] >= 3) {
                    column.isKey = true;
                } else {
                    column.isKey = false;
                }

                column.displaySize = thisColumnCharacterLength[i];

                if ((thisColumnName != null) && (thisColumnName[i] != null)) {
                    column.name = thisColumnName[i];
                    column.label = thisColumnName[i];
                } else {
                    column.name = null;
                    column.label = null;
                }

                column.tableName = thisApplicationTableName[i];
                column.analyzeTypeInfo(comm);

                // NOTE: Column numbers are 1 based (1..N)
                columns.add(column);

            }

        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Method is needed because Result.next() does not build a row; it just scrolls
     * to position to the next row.  This method is called if you try and access something
     * in the field. (i.e. a get* is invoked)
     * @exception SQLException thrown if the build fails.
     */
    public void buildRow() throws SQLException
    {
        if (rowIsBuilt) {
            // No need to build the row again since its already built.
            return;
        }
        // Set the data based on the numColumns.
        numColumns = columns.count(0);

        for (int colNum = 1; colNum <= numColumns; colNum++) {
            // Interpolate the index into the data array for this column, row
            int index = ((numColumns * (numRowsProcessed - 1)) + colNum) - 1;

            OpenEdgeColumn col = (OpenEdgeColumn)columns.get(colNum);
            col.data = dataValues[index];
        }
        rowIsBuilt = true;
    }

    /**
     * Runs the statement on this request's own cursor handle.
     */
    public void executeDirect() throws SQLException
    {
        executeDirect(statement.getCursorHandle());
    }

    /**
     * Body is transaction handle (8) + cursor (8) + isolation (4) + column count (4) = 24 bytes.
     * The isolation int is a marker telling the server to check isolation itself when the
     * connection reports that feature; otherwise it is the mapped JDBC level. Under auto-commit a
     * separate commit round trip follows a successful reply.
     */
    public void executeDirect(long cursorHandle) throws SQLException
    {

        try {
            //Setup action
            int bodySize = 24;
            allocateBody(bodySize);

            setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
            setHeaderStatus(0);
            setActionType(OpenEdgeClientDefine.SQLM_EXECUTE_DIRECT);
            setBodySize(bodySize);

            //headerSwapIn - write headers
            headerSwapIn();

            //cursorSwapIn
            writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
            writer.writeInt64(cursorHandle);    

            if (comm.getImplConnection().isServerFeatureTransactionIsolationImplemented()) {
                writer.writeInt32(OpenEdgeClientDefine.SQLSRV_SERVER_CHECKS_ISOLATION);
            }
            else {
                // Send the isolation level mapped to the server's levels.
                writer.writeInt32(convertTransactionIsolationLevel(comm.getImplConnection().connection.getTransactionIsolation()));
            }
            writer.writeInt32 (thisResultSetColumnCount);

            // Send request
            submitRequest();
            executeDirectProcessReply();

            if (comm.getImplConnection().connection.getAutoCommit()) {
                commitTransaction();
            }

        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }

    }

    /**
     * After the header, the reply holds the parameter count and the result column count. The SQLCA
     * block is read immediately after them, which also sets the rows-affected count.
     */
    public void executeDirectProcessReply() throws SQLException
    {

        try {
            //process reponse
            headerSwapOut();
            errCode = this.getHeaderStatus();
            if (errCode != OpenEdgeClientDefine.SQL_STATUS_OK) {
                // There was an error
                sqlcaProcessReply(); // Update exception data
                throw new SQLException(sqlErrm, sqlState, errCode);
            }

            //cursorSwapOut
            thisParameterCount = reader.readInt32();
            if (thisParameterCount > 0)
            {
                for (int i = 0; i < thisParameterCount; i++)
                {
                }
            }

            thisResultSetColumnCount = reader.readInt32();
            if (thisResultSetColumnCount > 0)
            {
                for (int i = 0; i < thisResultSetColumnCount; i++)
                {
                }
            }

            sqlcaProcessReply();
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }

    }

    /**
     * Creates a forward-only, read-only cursor request for the string, executes it on that
     * cursor's handle and frees the cursor on both the success and the failure path; the failure
     * path rethrows the original SQLException.
     */
    public void executeSQL(String sqlStatement) throws SQLException {
        // execute the statement string inside a cursor
        OpenEdgeClientCursorRequest req = new OpenEdgeClientCursorRequest(comm, null, sqlStatement,
          java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
        req.setCursor();
        try {
            this.executeDirect(req.getCursorHandle());
        } catch (SQLException sqle) {
            req.freeCursor(req.getCursorHandle());
            throw sqle;
        }
        
        req.freeCursor(req.getCursorHandle());
    }

    //-----------------------------------------------------------------------------
    //
    // Processing for prepare
    //
    public void prepare() throws SQLException
    {
        try {
            //Setup action
            int bodySize = FIXED_REQUEST_BODY_SIZE + 8;
            allocateBody(bodySize);

            setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
            setHeaderStatus(0);
            setActionType(OpenEdgeClientDefine.SQLM_PREPARE);
            setBodySize(bodySize);

            //headerSwapIn - write headers
            headerSwapIn();

            //cursorSwapIn
            writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
            writer.writeInt64(statement.getCursorHandle());

            if (comm.getImplConnection().isServerFeatureTransactionIsolationImplemented()) {
                writer.writeInt32(OpenEdgeClientDefine.SQLSRV_SERVER_CHECKS_ISOLATION);
            }
            else {
                // Send the isolation level mapped to the server's levels.
                writer.writeInt32(convertTransactionIsolationLevel(comm.getImplConnection().connection.getTransactionIsolation()));
            }

            // Send request
            submitRequest();
            prepareProcessReply();

        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Reads only the result column count, which describe then sends back in its request.
     */
    public void prepareProcessReply() throws SQLException
    {
        try {
            //process reply
            headerSwapOut();

            errCode = this.getHeaderStatus();
            if (errCode != OpenEdgeClientDefine.SQL_STATUS_OK) {
                // There was an error
                sqlcaProcessReply(); // Update exception data
                throw new SQLException(sqlErrm, sqlState, errCode);
            }

            //cursorSwapOut
            thisResultSetColumnCount = reader.readInt32();


        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    //-----------------------------------------------------------------------------
    //
    // Processing for execute prepared
    //

    public void packParamData() throws SQLException {
        int intValue = 0;

        try {

            //Packing Param Type -- Pack1
            for(int i = 0 ; i < thisParameterCount ; i ++) {
                writer.writeInt32(parameters[i].nativeType);
            }

            //Packing Param Flag (Array flag ->all equals to 1) -- Pack2
            writer.writeInt32(1);
            for (int s = 0 ; s < thisParameterCount ; s ++) {
                 writer.writeInt32(parameters[s].precision);
            }

            //Packing Param Flag (Array flag ->all equals to 1) -- Pack3
            writer.writeInt32(1);
            for (int s = 0 ; s < thisParameterCount ; s ++) {
                 writer.writeInt32(parameters[s].scale);
            }

            //Packing Param Flag (Array flag ->all equals to 1) -- Pack4
            writer.writeInt32(1);
            for (int s = 0 ; s < thisParameterCount ; s ++) {
                 writer.writeInt32(parameters[s].byteLength);
            }

            //Packing Param indicators -- Pack5
            for (int q = 0 ; q < thisParameterCount ; q ++) {
                writer.writeInt32(parameters[q].indicator);
            }

            //Packing Parameter Value -- Pack6
            for (int u = 0 ; u < thisParameterCount ; u ++) {
               if ((parameters[u].indicator) == OpenEdgeClientDefine.INDICATOR_HAS_DATA) {
                   int nativeType = parameters[u].nativeType;
                   BaseParameter param = parameters[u].inParameter;

                   // For a parameter that is output only, the value sent comes from its registered
                   // out parameter.
                   if (!parameters[u].isInput && parameters[u].isOutput) {
                       // Output-only parameters take their value from the out parameter
                       param = parameters[u].outParameter;
                   }
                   // process based on native type
                   switch(nativeType) {
                       case java.sql.Types.BIT:
                           // one byte padded to 4 bytes
                           writer.writeInt8(param.getByte(comm.exceptions));
                           writer.writeInt8((byte) 0);
                           writer.writeInt8((byte) 0);
                           writer.writeInt8((byte) 0);
                           break;
                       case java.sql.Types.VARBINARY:	
                       case java.sql.Types.BINARY:	//BINARY	-2
                           byte[] binaryData = null;
                           int intLen;
                           if (param.getType() == 14) { 
                               // Binary Stream
                               Object binaryStream = param.getObject();
                               // Length comes from the stream wrapper and a single read call fills
                               // the buffer. The value goes out as a 4-byte length, the bytes and
                               // zero padding, so 5 bytes are followed by 3 zeros.
                               intLen = (int)((BaseInputStreamWrapper) binaryStream).length();
                               binaryData = new byte[intLen];
                               try {
                                   // A stream that ends early sends the bytes it gave; read gives -1 when it gave none.
                                   intLen = Math.max(0, ((BaseInputStreamWrapper) binaryStream).read(binaryData, 0, intLen));
                               } catch (IOException ioe) {
                                   throw comm.exceptions.getException(ioe);
                               }
                           } else {
                               binaryData = param.getBytesNoConvert();
                               intLen = binaryData.length;
                           }
                           int padding = padCount(intLen);

                           writer.writeInt32(intLen);
                           
                           for (int z = 0; z < intLen; z++) {
                               writer.writeInt8(binaryData[z]);
                           }
                           
                           for(int j = 0; j < padding; j++) {
                               writer.writeInt8((byte) 0);
                           }
                           break;
                       case java.sql.Types.LONGVARBINARY:
                       case java.sql.Types.LONGVARCHAR:
                           // lob values are sent by putLobData
                           writer.writeInt64(0L);
                           break;
                       case java.sql.Types.TINYINT:
                          // TINYINT, SMALLINT and INTEGER are all widened to a 4-byte int on the
                          // wire.
                          intValue = param.getByte(comm.exceptions);
                          writer.writeInt32(intValue);
                          break;
                       case java.sql.Types.SMALLINT:
                           intValue = param.getShort(comm.exceptions);
                           writer.writeInt32 (intValue);
                           break;
                       case java.sql.Types.INTEGER:
                           intValue = param.getInteger(comm.exceptions);
                           writer.writeInt32(intValue);
                           break;
                       case OpenEdgeClientDefine.DT_BIGINT:
                           // BIGINT as sent by the server
                           writer.writeInt64(param.getLong(comm.exceptions));
                           break;
                       case java.sql.Types.REAL:
                           writer.writeIEEE32BitFloat(param.getFloat(comm.exceptions));
                           break;
                       case java.sql.Types.DOUBLE:
                           writer.writeIEEE64BitDouble(
                               param.getDouble(comm.exceptions));
                           break;
                       case java.sql.Types.NUMERIC:
                           // Encodes with the described parameter precision and scale, rounding
                           // the value half-up to that scale, then writes length, bytes and
                           // padding to 4. For example, 123.45 encodes to 4 bytes and needs no
                           // padding.
                           getBytesNumeric((param.getBigDecimal(comm.exceptions)).toString(), thisColumnTypePrecisionParam[u], thisColumnTypeScaleParam[u]);
                           int bytes = rawDataParam.length;
                           writer.writeInt32(bytes);
                           for (int a = 0 ; a < bytes ; a++) {
                               writer.writeInt8(rawDataParam[a]);
                           }
                           int trailer = padCount(bytes);
                           for(int k = 0; k < trailer; k++) {
                              writer.writeInt8((byte) 0);
                           }
                           break;
                       case java.sql.Types.DATE:
                           // Writes year (2 bytes), month and day (1 byte each) as seen in the
                           // default time zone, the layout getDateValue reads back.
                           writeDate(param.getDate(comm.exceptions).getTime());
                           break;
                       case java.sql.Types.TIME: {
                           // Adds the zone's raw offset and sends the result as a 4-byte int. For
                           // example, a time value of 36,000,000 ms in a zone one hour ahead is
                           // sent as 39,600,000.
                           long localTime = convertGMTtoLocal(param.getTime(comm.exceptions).getTime());
                           writer.writeInt32((int) localTime);
                           break;
                       }
                       case java.sql.Types.TIMESTAMP: {
                           BaseTimestamp timestamp = param.getTimestamp(comm.exceptions);
                           long tsMillis = timestamp.getMillis();
                           // Year (2), month (1), day (1) and milliseconds since midnight (4). For
                           // example, 13:45:30.250 gives 49,530,250. getTimeStampValue passes
                           // month - 1 back to BaseTimestamp, so the + 1 here keeps both
                           // directions in step.
                           if (tsMillis <= LARGEST_DATETIME_IN_MILLIS && tsMillis >= SMALLEST_DATETIME_IN_MILLIS) {
                               writer.writeInt16(timestamp.getYear());
                               writer.writeInt8(timestamp.getMonth() + 1);
                               writer.writeInt8(timestamp.getDate());
                               // milliseconds since midnight
                               long timeOfDay = timestamp.getHours() * 3600000 + timestamp.getMinutes() * 60000
                                       + timestamp.getSeconds() * 1000 + timestamp.getNanos() / 1000000L;
                               writer.writeInt32((int) timeOfDay);
                               break;
                           }
                           String[] args = {timestamp.toString()};
                           throw new BaseExceptions("OpenEdge").getException(OpenEdgeLocalMessages.INVALID_DATA, args);
                       }
                       case OpenEdgeClientDefine.DT_NVARCHAR:
                       case OpenEdgeClientDefine.DT_NCHAR:
                       case java.sql.Types.CHAR:
                       case java.sql.Types.VARCHAR:
                       case OpenEdgeClientDefine.DT_TIMEZONE:
                            // Each branch pairs parameters[u].dataType with a java.sql type and
                            // sends the value in its Java text form as a marshalled string; for
                            // example, INTEGER 42 goes out as "42". A boolean is sent as "1" only
                            // when getString returns exactly "true", and otherwise as "0".
                            if (parameters[u].dataType == 9) {
                                // boolean
                                if ("true".equals(param.getString(-1, comm.exceptions))) {
                                    putMshString("1", true);    
                                } else {
                                    putMshString("0", true);    
                                }
                            } else if (parameters[u].dataType == 5 && parameters[u].sqlType == Types.BIGINT) {
                                // BigInt
                                putMshString(Long.toString(param.getLong(comm.exceptions)), true);
                            } else if (parameters[u].dataType == 4 && parameters[u].sqlType == Types.INTEGER) {
                                // integer
                                putMshString(Integer.toString(param.getInteger(comm.exceptions)), true);
                            } else if (parameters[u].dataType == 3 && parameters[u].sqlType == Types.SMALLINT) {
                                // short
                                putMshString(Short.toString(param.getShort(comm.exceptions)), true);
                            } else if (parameters[u].dataType == 1 && parameters[u].sqlType == Types.TINYINT) {
                                // byte
                                putMshString(Byte.toString(param.getByte(comm.exceptions)), true);
                            } else if (parameters[u].dataType == 6 && parameters[u].sqlType == Types.REAL) {
                                // float
                                putMshString(Float.toString(param.getFloat(comm.exceptions)), true);
                            } else if (parameters[u].dataType == 7 && parameters[u].sqlType == Types.DOUBLE) {
                                // double
                                putMshString(Double.toString(param.getDouble(comm.exceptions)), true);
                            } else if (parameters[u].dataType == 11 && parameters[u].sqlType == Types.DATE) {
                                // date
                                putMshString(param.getDate(comm.exceptions).toString(), true);
                            } else if (parameters[u].dataType == 12 && parameters[u].sqlType == Types.TIME) {
                                // time
                                putMshString(param.getTime(comm.exceptions).toString(), true);
                            } else if (parameters[u].dataType == 13 && parameters[u].sqlType == Types.TIMESTAMP) {
                                // timestamp
                                putMshString(param.getTimestamp(comm.exceptions).toString(), true);
                            } else if (parameters[u].dataType == 10) {
                                // This dataType accepts only CHAR, VARCHAR and LONGVARCHAR as SQL
                                // type and sends the string form; any other SQL type raises
                                // UNSUPPORTED_CONVERSION.
                                switch (parameters[u].sqlType) {
                                case java.sql.Types.CHAR:
                                case java.sql.Types.VARCHAR:
                                case java.sql.Types.LONGVARCHAR:
                                    putMshString(param.getString(-1, comm.exceptions), true);
                                    break;
                                default:
                                    throw new BaseExceptions("OpenEdge").getException(OpenEdgeLocalMessages.UNSUPPORTED_CONVERSION);                                    
                                }                                
                            } else {
                                // string if not any one of the above, just read it from the getString method.
                                putMshString(param.getString(-1, comm.exceptions), true);
                            }
                            break;
                       default:
                           break;
                   }
               }
            }

        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }


    /**
     * When LOB parameters are present, their data is uploaded first, each chunk as its own round
     * trip, and the upload positions are reset. The execute message then carries transaction
     * handle, cursor, parameter count and the parameter block. Its reply carries output parameter
     * values, and under auto-commit a commit round trip follows.
     */
    public void executePrepared(int totalLob) throws SQLException, java.io.IOException
    {
        try {

            //Setup action
            int bodySize = FIXED_REQUEST_BODY_SIZE;
            if (totalLob > 0 && this.hasLobParam()) {
                putLobData(totalLob);
                for (int i = 0; i <thisParameterCount; ++i) {
                    chunkPositionParam[i] = 0;
                }
            }
            allocateBody(bodySize);

            setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
            setHeaderStatus(0);
            setActionType(OpenEdgeClientDefine.SQLM_EXECUTE);
            setBodySize(bodySize);

            //headerSwapIn - write headers
            headerSwapIn();

            writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
            writer.writeInt64(statement.getCursorHandle());
            writer.writeInt32(thisParameterCount);

            if (thisParameterCount > 0) {
                packParamData();
            }

            // Send request
            submitRequest();
            executePreparedProcessReply();
            if (comm.getImplConnection().connection.getAutoCommit()) {
                commitTransaction();
            }

        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Walks the first totalLob parameters. A LONGVARBINARY stream with positive length is sent in
     * CHUNKSIZE pieces until read returns a negative count. A LONGVARCHAR reader is first encoded
     * whole into a paged temp buffer with the writer's transliterator and then sent in the same
     * way. Every piece is a separate message whose reply is checked before the next. The local
     * variable named reader shadows the protocol reader field, which generalProcessReply still
     * uses.
     */
    public void putLobData(int totalLob) throws SQLException, java.io.IOException {
        int dataSize = 0;

        try {
            for (int i = 0; i < totalLob; ++i) {
                InputStream stream = null;
                Reader reader = null;
                dataSize = 0;
                if (parameters[i].nativeType == Types.LONGVARBINARY) {
                    stream = parameters[i].inParameter.getBinaryStream(-1, comm.getImplConnection().connection, comm.exceptions);
                    if (stream != null) {
                        dataSize = (int)((BaseInputStreamWrapper) stream).determineLength();
                    }
                    if ((dataSize > 0) ) {
                        byte [] chunk = new byte[OpenEdgeClientDefine.CHUNKSIZE];
                        int readLength = 0;
                        while ( (readLength = stream.read(chunk, 0, OpenEdgeClientDefine.CHUNKSIZE)) >= 0) {
                            writeLobData( chunk, 0, readLength, i, totalLob, false);
                            submitRequest();
                            generalProcessReply();
                        }
                    }
                } else if (parameters[i].nativeType == Types.LONGVARCHAR) {
                    reader = parameters[i].inParameter.getCharacterStreamReader(-1, comm.getImplConnection().connection, comm.exceptions);
                    if (reader != null) {
                        dataSize = (int)((BaseCharacterStreamWrapper) reader).determineLength();
                    }
                    if ((dataSize > 0)) {
                        UtilTransliterator trans = writer.getTransliterator();
                        byte [] chunk = new byte[OpenEdgeClientDefine.CHUNKSIZE];
                        int result = 0;

                        if (reader instanceof Reader) {
                            // Encode the characters before sending them in chunks
                            UtilPagedTempBuffer buffer = new UtilPagedTempBuffer();
                            trans.encode(reader, dataSize, buffer.getOutputStream());
                            InputStream encodedStream = buffer.getInputStream();

                            while ((result = encodedStream.read(chunk, 0, OpenEdgeClientDefine.CHUNKSIZE)) >= 0) {
                                writeLobData( chunk, 0, result, i, totalLob, true); 
                                submitRequest();
                                generalProcessReply();
                            }
                        }
                    }             
                } 
            }
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Builds one upload message: transaction, cursor, LOB type, chunk length, the chunk's offset
     * (then advanced) and the parameter's handle. For text it adds the code page and byte-order
     * marker, for binary 12 zero bytes, and then the length-prefixed data. An UPDATE statement,
     * recognised by a leading 'U' or 'u', gets the total count and the full parameter block; any
     * other statement gets a single-parameter block.
     */
    public void writeLobData(byte[] data, int offset, int numBytes, int index, int total, boolean isReader) throws SQLException, java.io.IOException {
        try {
            int bodySize = FIXED_REQUEST_BODY_SIZE;

            allocateBody(bodySize);

            setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
            setHeaderStatus(0);
            setActionType(OpenEdgeClientDefine.SQLM_PUTDATA);
            setBodySize(bodySize);

            //headerSwapIn - write headers
            headerSwapIn();

            writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
            writer.writeInt64(statement.getCursorHandle());
            if (isReader) {
                writer.writeInt32(Types.LONGVARCHAR);
            } else {
                writer.writeInt32(Types.LONGVARBINARY);
            }
            writer.writeInt32(numBytes);
            writer.writeInt32(chunkPositionParam[index]);
            chunkPositionParam[index] += numBytes;
            putMshString(thisLobHandleParam[index], true);
            if (isReader) {
                putMshString(codePage, true);
                if (writer.isInBigEndian()) {
                    writer.writeInt32(OpenEdgeClientDefine.ENDIAN_BIG);
                } else {
                    writer.writeInt32(OpenEdgeClientDefine.ENDIAN_LITTLE);                    
                }                    
            } else {
                writer.writeInt32(0);
                writer.writeInt32(0);
                writer.writeInt32(0);
            }
            writer.writeInt32(numBytes); 
            writer.writeBytes(data, offset, numBytes);
            // Data padding writes nothing when the length is a multiple of 4, unlike marshalled
            // strings; for example, 4097 bytes get 3 zeros and 4098 get 2.
            if (numBytes % 4 == 1) {
                writer.writeInt8((byte) 0);
                writer.writeInt16((short) 0);
            }                
            else if (numBytes % 4 == 2) {
                writer.writeInt16((short) 0);                
            }
            else if (numBytes % 4 == 3) {
                writer.writeInt8((byte) 0);
            }
            if (sql.startsWith("U") || sql.startsWith("u")) {    //if is update sql, add param data
                writer.writeInt32(total);
                packParamData();
            }                        
            else { 
                writer.writeInt32(1);
                writer.writeInt32(parameters[index].nativeType);
                writer.writeInt32(1);
                writer.writeInt32(parameters[index].precision);
                writer.writeInt32(1);
                writer.writeInt32(parameters[index].scale);
                writer.writeInt32(1);
                writer.writeInt32(parameters[index].byteLength);
                writer.writeInt32(parameters[index].indicator);
                // The value slot of a parameter that has data is an 8-byte zero placeholder,
                // because the data itself travels in this message's chunk.
                if ((parameters[index].indicator) == OpenEdgeClientDefine.INDICATOR_HAS_DATA) {
                    writer.writeInt64(0);
                }                
            }         
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Encodes a decimal in base 100. Byte 0 holds the sign and exponent, and each later byte holds
     * two decimal digits as a value from 0 to 99. For example, 123.45 becomes [1][23][45] with the
     * decimal point after 2 bytes and a first byte of 64 + 2 with bit 7 set, which is 194. For
     * -123.45 the digit bytes are complemented to [98][76][55] and the first byte is 64 - 2 - 1 =
     * 61 without bit 7.
     */
    public void getBytesNumeric(String bigDecString, int precision, int scale)
                                        throws SQLException {

        // Initialize a few variables
        boolean isNegative = false;

        bigDecString = bigDecString.trim();

        //
        // Convert to a BigDecimal
        //
        BigDecimal theInput = new BigDecimal(bigDecString);

        // Strip off extra digits
        if (theInput.scale() > scale) {
            // The input scale is greater then the column scale.
            // Before the BigDecimal is converted to a string,
            // The scale must be set to the column value.
            theBigDecimal = theInput.setScale(scale,BigDecimal.ROUND_HALF_UP);
        } else {
            theBigDecimal = theInput;
        }

        //
        // Check for a negative number.
        if (theBigDecimal.signum() == -1) {
            // The BigDecimal is negative
            isNegative = true;
            theBigDecimal = theBigDecimal.abs();
        }

        //
        // The Input parameter is BigDecimal
        if (UtilJDKVersionChecker.getJVMVersion() >= 1.5) {
            theBigDecimalString = bigDecToPlainString(theBigDecimal);
        } else {
            theBigDecimalString = theBigDecimal.toString();
        }

        // Validate the precision of the field.
        this.checkPrecision(precision);

        //
        // Compute a length for raw data byte array,
        // which will be one more than the BigDecimal's String length.
        //
        int myLength = theBigDecimalString.length();

        //
        // Save one byte for the sign and exponent,
        // so add 1 to the length.
        //
        myLength = myLength + 1;
        // String length plus one leaves room for byte 0 and every data byte, since each data byte
        // consumes at least one digit; the unused tail is dropped by stripZerosFromRawData.
        rawDataParam = new byte[myLength];

        //
        // Compute the raw data
        //
        rawDataCurrentLength = 1;
        decimalPointLocation = 0;
        //writeWholeNumber will always be called
        this.writeWholeNumber();
        this.writeFraction();

        // Raw data is ready for server
        // Set negative data and whatever else is needed.
        this.terminate(isNegative);
    }

  /**
   *
   * @param theNumber  - the BigDecimal to format
   * @return string containing the plain String representation of the BigDecimal
   */
    public String bigDecToPlainString(BigDecimal theNumber) {
        String bigDecString = theNumber.toString();
        int E_Index = bigDecString.indexOf('E');
        if (E_Index != -1) {
            if (theNumber.scale() < 0) {
                theNumber = theNumber.setScale(0);
            }
            if (theNumber.scale() == 0) {
                bigDecString = theNumber.unscaledValue().toString();
            } else {
                String unscaled = theNumber.unscaledValue().abs().toString();
                int signum = theNumber.signum();
                int decimalPlace = unscaled.length() - theNumber.scale();
                if (decimalPlace == 0) {
                    bigDecString = (signum<0)?"-0.".concat(unscaled):"0.".concat(unscaled);
                } else if (decimalPlace > 0) {
                    StringBuffer buffer = new StringBuffer(unscaled);
                    buffer.insert(decimalPlace, '.');
                    if (signum<0) {
                        buffer.insert(0, '-');
                    }
                    bigDecString = buffer.toString();
                }
                else {
                    StringBuffer buffer = new StringBuffer(3 - decimalPlace + unscaled.length());
                    buffer.append((signum<0)?"-0.":"0.");
                    for (int i=0; i< -decimalPlace; i++) {
                        buffer.append('0');
                    }
                    buffer.append(unscaled);
                    bigDecString = buffer.toString();
                }
            }
        }
        return bigDecString;
    }

    private void checkPrecision(int precision) throws SQLException
    {

        int bigDecimalLength = theBigDecimalString.length();
        // The '.' character does not count towards the precision.

        if (theBigDecimalString.indexOf('.') != -1) {
            bigDecimalLength--;
        }
    }



    /**
     * The whole part is the digits before '.', or the whole string when there is none.
     * decimalPointLocation becomes the number of whole bytes written; for example, "123" writes
     * [1][23] and sets it to 2.
     */
    private void writeWholeNumber()
    {
        int end = theBigDecimalString.indexOf('.');
        if (end == -1) {
            end = theBigDecimalString.length();
        }
        if (end > 0) {
            setWholeDigits(0, end);
            decimalPointLocation = rawDataCurrentLength -1;
        }
    }

    /**
     * An odd digit count puts the lone leading digit in its own byte so that the remaining digits
     * pair up flush against the decimal point; for example, "12345" gives [1][23][45].
     */
    private void setWholeDigits(int start, int end)
    {

        int odd = end % 2;

        byte firstDigit, secondDigit;

        //
        // Write data from whole number digits
        //

        for (int i = start; i < end; i++) {
            firstDigit = getDigit(i);
            if (i == 0 && odd == 1) {
                // There is no second digit in this raw byte
                rawDataParam[rawDataCurrentLength++] = firstDigit;
            } else {
                // Get second digit
                firstDigit = (byte)(firstDigit*10);
                secondDigit = 0;
                i++;
                if (i < end) {
                    // There is second digit to save in this raw byte
                    secondDigit = getDigit(i);
                }
                rawDataParam[rawDataCurrentLength++] = (byte)(firstDigit+secondDigit);
            }
        }
    }

    /**
     * Precondition: the character at position is a decimal digit; anything else makes parseByte
     * throw.
     */
    private byte getDigit(int position)
    {
        return Byte.parseByte(theBigDecimalString.substring(position, position+1));
    }

    /**
     * On success the body holds the output-parameter block, which unpackParamData reads, followed
     * by the SQLCA block.
     */
    public void executePreparedProcessReply() throws SQLException
    {

        try {
            //process reponse
            headerSwapOut();
            errCode = this.getHeaderStatus();
            if (errCode != OpenEdgeClientDefine.SQL_STATUS_OK) {
                // There was an error
                sqlcaProcessReply(); // Update exception data
                throw new SQLException(sqlErrm, sqlState, errCode);
            }

            //unpack Param
            unpackParamData();
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Reads a count and one 16-bit flag per parameter, padded to 4 bytes, so 3 flags take 6 bytes
     * plus 2. It then reads the parameter count, an indicator for every flagged parameter, and a
     * value for each flagged parameter that has data. Each value is stored in the parameter's
     * registered out parameter; a flagged parameter without one raises
     * UNREGISTERED_OUTPUT_PARAMETERS. The SQLCA block follows.
     */
    private void unpackParamData() throws SQLException
    {

        short [] paramArray = null;

        try {
            //packArray
            int paramFlagCount = reader.readInt32();

            if (paramFlagCount > 0) {
                paramArray = new short [paramFlagCount];
                int padding = 0;
                int sizeofFlagArray = paramFlagCount * 2;
                if(sizeofFlagArray % 4 != 0) {
                  padding = 2;  
                } 

                for(int i = 0; i < paramFlagCount ; i++) {
                     paramArray[i] = reader.readInt16();
                }
                reader.readAndDiscardBytes(padding);
            }


            thisParameterCount = reader.readInt32();

            //packItems
            if (paramFlagCount > 0) {
                for (int u = 0 ; u < paramFlagCount ; u ++) {
                    if (paramArray[u] == 1) {
                       parameters[u].indicator = reader.readInt32();
                    }
                }

                for (int l = 0 ; l < paramFlagCount ; l ++) {
                    if (paramArray[l] == 1) {
                        Object item = null;
                        if (parameters[l].indicator == OpenEdgeClientDefine.INDICATOR_HAS_DATA) {
                            item = this.getData(parameters[l].nativeType, l, 0, true);
                        }
                        if (parameters[l].nativeType == OpenEdgeClientDefine.DT_BIGINT) {
                            parameters[l].nativeType = Types.BIGINT;
                        }
                        // Element 3 of the type info array is the data type handed to setData; the
                        // server's BIGINT code is first remapped to Types.BIGINT so that the
                        // lookup finds it.
                        int baseDataType = BaseData.getInfoForSQLType(parameters[l].nativeType)[3];
                        if (parameters[l].outParameter == null) {
                            throw comm.exceptions.getException(OpenEdgeLocalMessages.UNREGISTERED_OUTPUT_PARAMETERS);
                        }
                        // convert byte value to boolean value for output parameter 
                        if (item != null && parameters[l].nativeType == Types.BIT && item.getClass().getName().equalsIgnoreCase("java.lang.byte")) {
                            if (((Byte)item).byteValue() != 0) {
                                item = new Boolean(true);
                            } else {
                                item = new Boolean(false);
                            }
                        } 
                        parameters[l].outParameter.setData(baseDataType, item);
                    }
                }
            }

            sqlcaProcessReply();

        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }

    }

    /**
     * Fraction digits pair from the left, and a final odd digit becomes the tens digit, so ".5" is
     * stored as [50] and ".125" as [12][50].
     */
    private void setFractionDigits(int numDigits, int start) {
        // Initialize a few variables
        int end = start + numDigits;
        byte firstDigit;
        byte secondDigit;

        //
        // Write Fraction digits
        //
        for (int i = start; i < end; i++) {
            firstDigit = (byte)(getDigit(i)*10);
            secondDigit = 0;
            i++;
            if (i < end) {
                // There is a second digit to process
                secondDigit = getDigit(i);
            }
            rawDataParam[rawDataCurrentLength++] = (byte)(firstDigit + secondDigit);
        }
    }

    /**
     * indexOf gives -1 when there is no '.', so start becomes 0 and nothing is written; a string
     * ending in '.' has zero fraction digits and is skipped too.
     */
    private void writeFraction()
    {
        int start = theBigDecimalString.indexOf('.');
        start++;  // point to first decimal digit
        if (start != 0) {
            int numDigits = theBigDecimalString.length() - start;

            if (numDigits != 0) {
                 this.setFractionDigits(numDigits, start);
            }
        }
    }

    /**
     * Zeros are stripped before complementing because zero detection needs the uncomplemented
     * digits. The first byte is written last because it needs the final decimalPointLocation.
     */
    private void terminate(boolean isNegative)
    {
        // Finish raw data
        this.stripZerosFromRawData(); // strip zeroes

        if (isNegative) {
            // Write the rest of negatives data
            this.makeRawDataNegative();
        }

        this.setFirstByte(isNegative);
    }


    /**
     * Copies bytes from index 1 onward past the leading zeros and leaves byte 0 for setFirstByte.
     * Only leading zero bytes move the decimal point: for 0.05, the bytes [0][05] lose the leading
     * zero and the point location drops from 1 to 0. Trailing zero bytes can be dropped, because
     * the decoder fills missing whole bytes with "00".
     */
    private void stripZerosFromRawData()
    {
        // Initialize a few variables
        int frontZerosStripped = this.getSlideForward();
        int backZerosStripped = this.getSlideBackwards();

        // Allocate new raw data array. First byte already there
        int newRawDataSize = rawDataCurrentLength - frontZerosStripped - backZerosStripped;

        byte[] newRawData = new byte[newRawDataSize] ;

        for (int i = 1; i < newRawDataSize; i++) {
            // Save non zero digit
            newRawData[i] = rawDataParam[i + frontZerosStripped];
        }

        rawDataParam = newRawData;
        rawDataCurrentLength = newRawDataSize;

        // find out how many front zero got stripped off
        if (frontZerosStripped != 0) {
            decimalPointLocation = decimalPointLocation - frontZerosStripped;
        }
    }

    /**
     * Counts zero bytes after byte 0 up to the first nonzero byte; returns 0 for a zero value so
     * that it keeps its bytes.
     */
    private int getSlideForward()
    {
        // Initialize a few variables
        int count = 0 ;
        int rawDataLength = 0;

            if (this.isZero() == false) {
                rawDataLength = rawDataCurrentLength;
                for (int i = 1; i < rawDataLength; i++) {
                    // Look at all elements in the array
                    if (rawDataParam[i] == 0) {
                        // Increase counter
                        count++;
                    } else {
                        // Found non zero element.
                        break; //exit for loop
                    }
                }
            }
        return count;
    }

    /**
     * Counts zero bytes from the end back toward byte 1. For 100, the bytes [1][00] lose the last
     * byte, and the decoder restores it as "00" from decimalPointLocation 2.
     */
    private int getSlideBackwards()
    {
        // Initialize few variables
        int count = 0 ;
        int i = 0 ;
        int rawDataLength = 0 ;

        if (this.isZero() == false) {
            rawDataLength = rawDataCurrentLength - 1;
            for (i = rawDataLength; i > 0; i--) {
                // Look at all elements in the array except first one
                if (rawDataParam[i] == 0)  {
                    // Increase counter
                    count++;
                } else {
                    // Found non zero element. Exit Loop.
                    break;
                }
            }
        }
        return count;
    }

  /**
   * Checks only the used bytes 1 to rawDataCurrentLength - 1; byte 0 is ignored.
   */
  private boolean isZero()
  {
    boolean zero = true;
    int rawDataLength = rawDataCurrentLength;

    for (int i= 1; i < rawDataLength; i++) {
      // Look at all elements in the array except first one
      if (rawDataParam[i] != 0) {
        // Found non zero element.
        zero = false;
          break;  // get out of loop
      }
    }
    return zero;
  }

    /**
     * Complements in base 100: every digit byte becomes 99 minus itself except the last, which
     * becomes 100 minus itself, so [1][23][45] becomes [98][76][55]. getNegativeOffset undoes this
     * on the reading side.
     */
    private void makeRawDataNegative()
    {
        // Make digits negative in complement form
        byte temp;
        for (int i = 1; i < rawDataParam.length; i++) {
            temp = rawDataParam[i];

            if (i == rawDataParam.length - 1) {
                // Very last byte
                rawDataParam[i] = (byte)(100-temp);
            } else {
                // All other bytes except first
                rawDataParam[i] = (byte)(99-temp);
            }
        }
    }

    /**
     * Bit 7 is the sign (set for positive and for zero) and the low 7 bits are the exponent biased
     * by 64. Positive values store 64 plus the point location and negative values store 64 minus
     * the location minus 1, so location 2 gives 194 or 61.
     */
    private void setFirstByte(boolean isNegative)
    {
        // Write the exponent and sign
        rawDataParam[0] = 0;

        if (isNegative) {
            // Write the 7 bit exponent
            rawDataParam[0] = (byte)(64 - decimalPointLocation - 1);
          } else {
            // Write the 7 bit exponent
            rawDataParam[0] = (byte)(64 + decimalPointLocation);
          }

        if (isNegative == false || this.isZero()) {
            // Write Positive signed bit
            rawDataParam[0] = (byte)(rawDataParam[0] | 128);
          }
    }

    
    
    // Error helper
    public void sqlcaProcessReply() throws SQLException
    {
        try {
            // Now check SQLCA
            sqlCode = this.reader.readInt32();

            if (sqlCode != 0) {

                sqlErrml = reader.readInt32();
                String s = this.getMshString(true);

                if (s.length() == 0) {
                    s = "Server Error " + sqlCode + "." + "  No message from server.";
                }

                sqlErrm = OpenEdgeLocalMessages.formatServerMsg(s);
                sqlState = getMshString(true);

                // The SQLState read from the server is replaced by one
                // built from the sqlCode.
                sqlState = OpenEdgeLocalMessages.formatServerSQLState(sqlCode);

                classOrigin = this.getMshString(true);
                subclassOrigin = this.getMshString(true);
                sqlcaTableName = this.getMshString(true);
                sqlcaColumnName = this.getMshString(true);

                // The last server error code to happen on this connection
                comm.getImplConnection().lastServerErrorCode = sqlCode;
            }
            reader.readAndDiscardBytes(8);
            // Rows affected
            numRows = reader.readInt32();
            // Read and discard 28 unknown bytes
            reader.readAndDiscardBytes(28);

            commandFunction = this.getMshString(true);
            dynamicFunction = this.getMshString(true);

            // If the header reported an error but the SQLCA has no
            // sqlCode, build a generic error here.
            if (errCode != 0 && sqlCode == 0) {
                sqlErrm = "Server Error " + errCode + "." + "  No message from server.";
                sqlState = "HY000";
            }

        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }


    /**
     * Body is transaction (8) + cursor (8) + column count (4) + 4 per column type + fetch size (4)
     * + 4 per column length, which is 24 + 8n bytes and equals the bodySize computed here. Returns
     * true only when the trailing SQLCA code equals SQL_NOT_FOUND, so true means no more rows; any
     * other code returns false.
     */
    public boolean fetch() throws SQLException
    {
        try {
            numRowsProcessed = 0;
            // REQUEST ENCODING
            int bodySize = FIXED_REQUEST_BODY_SIZE + (12 + (thisResultSetColumnCount*8) + 0);
            allocateBody(bodySize);

            setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
            setHeaderStatus(0);
            setActionType(OpenEdgeClientDefine.SQLM_FETCH);
            setBodySize(bodySize);

            //headerSwapIn - write headers
            headerSwapIn();

            
            //cursorSwapIn
            writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
            writer.writeInt64(statement.getCursorHandle());
            writer.writeInt32 (thisResultSetColumnCount);
            for (int p = 0; p < thisResultSetColumnCount ; p++) {
                writer.writeInt32(thisColumnType[p]);
            }

            writer.writeInt32(fetchSize);

            for (int n = 0; n < thisResultSetColumnCount ; n++) {
                writer.writeInt32(thisColumnByteLength[n]);
            }


            // Send request
            submitRequest();
            this.fetchProcessReply();
            this.sqlcaProcessReply();
            // 100 means no more data
            if (this.sqlCode != OpenEdgeClientDefine.SQL_NOT_FOUND) {
                return false;
            }
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
        return true;
    }

    /**
     * Reads the row count and column count, which replaces the stored column count, and rejects
     * negative counts or a product above Integer.MAX_VALUE before allocating. For example, 100000
     * rows by 50000 columns gives 5,000,000,000 values and raises INVALID_DATA. All indicators are
     * read first and the values after them.
     */
    public void fetchProcessReply() throws SQLException
    {
        try {
            //process reponse
            headerSwapOut();
            errCode = this.getHeaderStatus();
            if (errCode != OpenEdgeClientDefine.SQL_STATUS_OK) {
                // There was an error
                this.sqlcaProcessReply(); // Update exception data
                throw new SQLException(sqlErrm, sqlState, errCode);
            }

            //cursorSwapOut
            // The following processes the cursor critical body data
            numRowsFetched = reader.readInt32();

            if (numRowsFetched == 0) {
                noRowsReturned =true;
            }

            thisResultSetColumnCount = reader.readInt32();
            if (numRowsFetched != 0) {                
                checkReceivedLength(numRowsFetched, Integer.MAX_VALUE);
                checkReceivedLength(thisResultSetColumnCount, Integer.MAX_VALUE);
                long numValues = (long) numRowsFetched * (long) thisResultSetColumnCount;
                if (numValues > Integer.MAX_VALUE) {
                    String[] args = {Long.toString(numValues)};
                    throw comm.exceptions.getException(OpenEdgeLocalMessages.INVALID_DATA, args);
                }
                lobCount = this.numberLobExistsFetch();
                if (lobCount > 0) {
                    // Allocated per value slot rather than per LOB column, so getData can store
                    // each handle at the same flat index as its value in dataValues.
                    thisLobHandleFetch = new byte[numRowsFetched * thisResultSetColumnCount][OpenEdgeClientDefine.LOBHANDLESIZE];
                }
                // numRowsFetched * thisResultSetColumnCount = number of objects
                int[] dataIndicators = DataIndicators(numRowsFetched, thisResultSetColumnCount);

                dataValues = DataArray(numRowsFetched, thisResultSetColumnCount, dataIndicators);
            }

        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Sends a GETDATA request with chunk length 0 at offset 0 to learn the total size of one large
     * object without fetching data. With columnIndex 0 the handle comes from preChunk (length in
     * byte 0); otherwise it comes from the fetched slot, for example row 2, column 3 of 4 columns
     * gives 2 * 4 + 2 = 10. Moving to a different slot resets the chunk position and chunk flags,
     * and the total length read from the reply is stored and returned.
     */
    public long getLobDataLength(int columnIndex, int rowNum, byte[] preChunk, boolean isLongVarcharClob) throws SQLException {
        try {
            // 12 = action type(int) + handle (long)
            int bodySize = FIXED_REQUEST_BODY_SIZE;
            int preChunkLength = 0; int realIndex = 0;
            allocateBody(bodySize);

            setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
            setHeaderStatus(0);
            setActionType(OpenEdgeClientDefine.SQLM_GETDATA);
            setBodySize(bodySize);
            headerSwapIn();
            //cursorSwapIn
            writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
            writer.writeInt64(statement.getCursorHandle());
            if (isLongVarcharClob) {
                writer.writeInt32(Types.LONGVARCHAR);
            } else {
                writer.writeInt32(Types.LONGVARBINARY);
            }
            writer.writeInt32(0);
            writer.writeInt32(0);                    //chunkPosition = 0

            if(columnIndex == 0) {   
                preChunkLength = preChunk[0];
                writer.writeInt32(preChunkLength);
                writer.writeBytes(preChunk, 1, preChunkLength);
            }
            else {
                //lobHandle length + lobHandle (in chunkOut) 
                realIndex = (rowNum * thisResultSetColumnCount + (columnIndex - 1));
                if (realIndex != lobIndex) {
                   // a different lob: restart chunk reading
                   chunkPositionFetch = 0;
                   lastChunkIndicator = 0;
                   sameChunkFirstRead = false;
                }
                lobIndex = realIndex;
                preChunkLength = thisLobHandleFetch[lobIndex][0];
                writer.writeInt32(preChunkLength);
                writer.writeBytes(thisLobHandleFetch[lobIndex], 1, preChunkLength);
            }
            // Pads the handle to 4 bytes; a length that is already a multiple of 4 gets nothing,
            // and 10 gets 2 zeros.
            if (preChunkLength % 4 == 1) {
                writer.writeInt8((byte)0);
                writer.writeInt8((byte)0);
                writer.writeInt8((byte)0);
            }
            else if (preChunkLength % 4 == 2) {
                writer.writeInt8((byte)0);
                writer.writeInt8((byte)0);
            }
            else if (preChunkLength % 4 == 3) {
                writer.writeInt8((byte)0);
            }
            if (isLongVarcharClob) {
               putMshString(codePage, true);
                if (writer.isInBigEndian()) {
                    writer.writeInt32(OpenEdgeClientDefine.ENDIAN_BIG);
                } else {
                    writer.writeInt32(OpenEdgeClientDefine.ENDIAN_LITTLE);
                }
            }
            else {
               writer.writeInt32(0);
               writer.writeInt32(0);
               writer.writeInt32(0);
            }
            submitRequest();

            // read data from server
            headerSwapOut();
            errCode = this.getHeaderStatus();
            if (errCode != OpenEdgeClientDefine.SQL_STATUS_OK) {
                // There was an error
                sqlcaProcessReply(); // Update exception data
                throw new SQLException(sqlErrm, sqlState, errCode);
            }
            reader.readAndDiscardBytes(4);
            reader.readAndDiscardBytes(4);
            this.getMshString(true);                             //codePage
            totalLobDataLength = reader.readInt32();    //total lob data length

            reader.readAndDiscardBytes(4);
            reader.readAndDiscardBytes(4);
            reader.readAndDiscardBytes(4);
            reader.readAndDiscardBytes(4);
            return totalLobDataLength;
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }

    }



    /**
     * Reads rowCount * columnCount indicators in wire order, which DataArray treats as column by
     * column; fetchProcessReply has already bounded the product.
     */
    public int[] DataIndicators(int rowCount, int columnCount) throws SQLException
    {
        // Return int array
        int numIndicators = rowCount*columnCount;



        int [] indicators = new int[numIndicators];


        //
        // Read data indicators
        //
        try {

            for (int i = 0; i < numIndicators; i++) {
               indicators[i] = reader.readInt32();
            }
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);

        }
        return indicators;
    }



    /**
     * The server sends values column by column, while the result is stored row by row. With 2 rows
     * and 3 columns, wire item 3 falls in column 3 / 2 = 1, row 3 - 2 = 1, and is stored at 1 * 3
     * + 1 = 4. Indicators are matched by wire position, while getData receives the stored position
     * so that LOB handles share the same index.
     */
    public Object [] DataArray(int numRows, int numCols, int [] indicators) throws SQLException
    {

        // Initialize a few variables
        Object [] array;
        array = new Object[numRows*numCols];

        int valueIndex = 0;
        int colCounter = 0;

        boolean isNull;

        //
        // Read data array
        //

        for (int i = 0; i < array.length; i++) {
            // get proper column index. Columnar major
          colCounter = i/numRows;

          // get proper row and table index. Row major
          valueIndex = ((i - (colCounter * numRows)) * numCols) + colCounter;

          // Is the data is not null then read it, otherwise skip it.
          if (indicators [i] == OpenEdgeClientDefine.INDICATOR_HAS_DATA) {
            array[valueIndex] = getData(thisColumnType [colCounter], colCounter, valueIndex, false);

          } else {

            // Data is NULL
              array[valueIndex] = null;
          }
        }
        return array;
    }


    /**
     * Decodes one value whose layout depends on the native type. columnIndex selects NUMERIC scale
     * and BINARY width, rowNum is the flat slot for LOB handles, and isFromParam chooses parameter
     * metadata over result metadata. A type not listed returns null and consumes no bytes.
     */
    public Object getData(int nativeType, int columnIndex, int rowNum, boolean isFromParam) throws SQLException
    {
        Object value = null;
        
        try { 
            switch(nativeType) {
                case java.sql.Types.BIT: //BOOLEAN	bit
                    value = getBitValue();
                    break;
                case java.sql.Types.TINYINT:   //TINYINT 	-6
                    value = new Byte((byte)reader.readInt32());
                    break;
                case java.sql.Types.SMALLINT: // SMALLLINT 5
                    value = new Short((short)reader.readInt32());
                    break;
                case java.sql.Types.INTEGER:
                    value = new Integer(reader.readInt32());
                    break;
                case OpenEdgeClientDefine.DT_BIGINT:
                    // BIGINT as sent by the server
                    value = new Long(reader.readInt64());
                    break;
                case OpenEdgeClientDefine.DT_NVARCHAR:
                case OpenEdgeClientDefine.DT_NCHAR:
                case java.sql.Types.CHAR:
                case java.sql.Types.VARCHAR:  // 12
                case OpenEdgeClientDefine.DT_TIMEZONE:
                    value = this.getMshString(true);
                    break;
                case java.sql.Types.LONGVARBINARY:
                case java.sql.Types.LONGVARCHAR:
                    // the value is the lob handle, the data is read separately
                    int n = reader.readInt32();
                    checkReceivedLength(n, thisLobHandleFetch[rowNum].length - 1);
                    thisLobHandleFetch[rowNum][0] = (byte)n;
                    reader.readBytes(thisLobHandleFetch[rowNum], 1, n); 
                    if (n % 4 == 1) {
                        reader.readAndDiscardBytes(3);                        
                    }                                
                    else if (n % 4 == 2) {
                        reader.readAndDiscardBytes(2);
                    }
                    else if (n % 4 == 3) {
                        reader.readAndDiscardBytes(1);
                    }
                    value = thisLobHandleFetch[rowNum];
                    break;                
                case java.sql.Types.VARBINARY:
                case java.sql.Types.BINARY:
                    value = getBinaryValue(nativeType, columnIndex, isFromParam);
                    break; 
                case java.sql.Types.NUMERIC:
                    value  = new BigDecimal(getBigDecimalValue(columnIndex, isFromParam));
                    break;
                case java.sql.Types.REAL: // Real
                    value = new Float(reader.readIEEE32BitFloat());
                    break;
                case java.sql.Types.DOUBLE: // DOUBLE
                    value = new Double(reader.readIEEE64BitDouble());
                    break;
                case java.sql.Types.DATE: // Date
                    value = getDateValue();
                    break;
                case java.sql.Types.TIME: // TIME
                    value = getTimeValue();
                    break;
                case java.sql.Types.TIMESTAMP: // TIMESTAMP
                    value = getTimeStampValue();
                    break;
            }  
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
        return value;
    }

    // read chunk data of the lob var from the server
    public void getLobData(int columnIndex, int rowNum, byte[] preChunk, boolean longVarChar) throws SQLException {
        try {
            // 12 = action type(int) + handle (long)
            int bodySize = FIXED_REQUEST_BODY_SIZE;
            int preChunkLength = 0;
            allocateBody(bodySize);

            setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
            setHeaderStatus(0);
            setActionType(OpenEdgeClientDefine.SQLM_GETDATA);
            setBodySize(bodySize);

            //headerSwapIn - write headers
            headerSwapIn();

            //cursorSwapIn
            writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
            writer.writeInt64(statement.getCursorHandle());
            if (longVarChar) {
                writer.writeInt32(Types.LONGVARCHAR);
            } else {
                writer.writeInt32(Types.LONGVARBINARY);
            }
            writer.writeInt32(OpenEdgeClientDefine.CHUNKSIZE);
            writer.writeInt32(chunkPositionFetch);

            if(columnIndex == 0) {   //preChunk length and preChunk
                preChunkLength = preChunk[0];
                writer.writeInt32(preChunkLength);
                writer.writeBytes(preChunk, 1, preChunkLength);
            }
            else {
                //lobHandle length + lobHandle (in chunkOut) 
                lobIndex = (rowNum * thisResultSetColumnCount + (columnIndex - 1));
                preChunkLength = thisLobHandleFetch[lobIndex][0];
                writer.writeInt32(preChunkLength);
                writer.writeBytes(thisLobHandleFetch[lobIndex], 1, preChunkLength);
            }
            if (preChunkLength % 4 == 1) {
                writer.writeInt8((byte)0);
                writer.writeInt8((byte)0);
                writer.writeInt8((byte)0);
            }
            else if (preChunkLength % 4 == 2) {
                writer.writeInt8((byte)0);
                writer.writeInt8((byte)0);
            }
            else if (preChunkLength % 4 == 3) {
                writer.writeInt8((byte)0);
            }
            if (longVarChar) {
               putMshString (codePage, true);
                if (writer.isInBigEndian()) {
                    writer.writeInt32(OpenEdgeClientDefine.ENDIAN_BIG);
                } else {
                    writer.writeInt32(OpenEdgeClientDefine.ENDIAN_LITTLE);
                }
            }
            else {
               writer.writeInt32(0);
               writer.writeInt32(0);
               writer.writeInt32(0);
            }
            sameChunkFirstRead = true;
            sameChunkReadDone = false;
            submitRequest();
            this.getLobDataProcessReply(lobIndex);
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Reads the chunk reply prefix: 4 skipped bytes, the chunk's data length, the code page
     * string, the total length only when this is the first chunk (position 0), and then the
     * last-chunk flag. The position then moves by the received length, so chunks of 4096 and 1000
     * bytes leave it at 5096.
     */
    public void getLobDataProcessReply(int lobIndex) throws SQLException
    {
        try {
            headerSwapOut();
            errCode = this.getHeaderStatus();
            if (errCode != OpenEdgeClientDefine.SQL_STATUS_OK) {
                // There was an error
                this.sqlcaProcessReply(); // Update exception data
                throw new SQLException(sqlErrm, sqlState, errCode);
            }
            reader.readAndDiscardBytes(4);
            lobDataLength =  reader.readInt32();
            lobDataReadLength = lobDataLength;
            this.getMshString(true);
            if (chunkPositionFetch == 0) {
                totalLobDataLength = reader.readInt32();                                
            }
            chunkPositionFetch += lobDataLength ;
            lastChunkIndicator = reader.readInt32();
            readAndDiscardBytesDone = false;
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    public int getLastChunkIndicator() {
        return lastChunkIndicator;
    }

    /**
     * Skips the padding that brings byteRead to a multiple of 4 and then 4 more bytes; for
     * byteRead 10 that is 2 + 4 bytes.
     */
    private void discardJunkBytes(int byteRead) throws SQLException {
         try {   
            if (byteRead % 4 == 1) {
                reader.readAndDiscardBytes(3);
            }
            else if (byteRead % 4 == 2) {
                reader.readAndDiscardBytes(2);                        
            }
            else if (byteRead % 4 == 3) {
                reader.readAndDiscardBytes(1);
            }
            reader.readAndDiscardBytes(4);
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Copies data from the chunk that getLobData left in the reader. For buffers of 2048 or 8192
     * bytes, it hands the chunk out across calls, counting lobDataReadLength down and finishing
     * the chunk when it runs out. For other buffers, pos is a one-based position in the object:
     * the range is copied from this chunk, later chunks are fetched with
     * continueReadPartialLobData, and unused chunks are drained with discardRestLobData. The
     * return value is the number of bytes reported to the caller.
     */
    public int readLobData(byte[] buf, int pos, int length, int columnIndex, int rowIndex, byte[] preChunk, 
                boolean longVarCharClob, int offset) throws SQLException 
    {
        try {
            readAndDiscardBytesDone = false;           
            if (sameChunkFirstRead) {
                byteRead = reader.readInt32();                                        // total bytes plus junk bytes
            }
            if (buf.length == 2048 || buf.length == 8192) {
                if (length == buf.length) {
                    if (lobDataLength != 0 ) {
                        // For example, a 5000-byte chunk read into 2048-byte buffers returns 2048,
                        // then 2048, then reads the last 904, skips the rest of the chunk and its
                        // padding, and returns 904.
                        if (lobDataReadLength > buf.length) {
                            reader.readBytes(buf, offset, buf.length);
                            lobDataReadLength -= buf.length;
                            sameChunkFirstRead = false;
                            return (buf.length);
                        }
                        else if (lobDataReadLength > 0) {
                            reader.readBytes(buf, offset, lobDataReadLength);
                             sameChunkReadDone = true;
                        }
                        else {    
                            reader.readBytes(buf, offset, lobDataReadLength + buf.length);
                            sameChunkReadDone = true;
                        }
                    }
                    else {
                        sameChunkReadDone = true;
                        lobDataReadLength = 0;
                    }

                     if (sameChunkReadDone) {
                           reader.readAndDiscardBytes(byteRead - lobDataLength);                                    
                           discardJunkBytes(byteRead);
                           readAndDiscardBytesDone = true;
                    }
                    if (lobDataReadLength > 0) {
                        sameChunkFirstRead = true;
                        return (lobDataReadLength);
                    }
                    else {
                        sameChunkFirstRead = true;
                        return (lobDataReadLength + buf.length);
                    }

                }

                else {
                    reader.readBytes(buf, offset, lobDataReadLength);
                    sameChunkReadDone = true;
                    sameChunkFirstRead = true;
                    reader.readAndDiscardBytes(byteRead - lobDataLength);
                    discardJunkBytes(byteRead);
                    readAndDiscardBytesDone = true;

                    if (length == lobDataReadLength) {
                        lastChunkIndicator = 0; 
                        chunkPositionFetch = 0;           
                    }
                    return (lobDataReadLength);
                }             
            } 
            else {
                // pos <= lobDataLength 
                if (pos <= lobDataLength) {
                    if (sameChunkFirstRead) {
                        reader.readAndDiscardBytes(pos - 1);                        
                    }

                    if (lastChunkIndicator == 1) {
                        if (pos-1+length <= lobDataLength) {
                            reader.readBytes(buf, offset, length);
                            reader.readAndDiscardBytes(byteRead - length - pos + 1);                    
                        }
                        else {
                            reader.readAndDiscardBytes(pos-1);
                            reader.readBytes(buf, offset, lobDataLength - pos + 1);
                            reader.readAndDiscardBytes(byteRead - lobDataLength);                            
                        }
                        discardJunkBytes(byteRead);
                        readAndDiscardBytesDone = true;
                    }
                    else {
                        // When the range ends in this chunk, later chunks are drained until the
                        // last one. Otherwise the tail is read and the rest is fetched: with a
                        // chunk of 4000, pos 3901 and length 300, 100 bytes are read here and the
                        // remaining 200 go to buffer offset 100.
                        if (pos-1+length <= lobDataLength) {
                            reader.readBytes(buf, offset, length);
                            reader.readAndDiscardBytes(byteRead - length - pos + 1);                        
                            discardJunkBytes(byteRead);
                            readAndDiscardBytesDone = true;
                            while (lastChunkIndicator != 1) {
                                discardRestLobData (columnIndex, rowIndex, preChunk, longVarCharClob);
                            }                     
                        }
                        else {
                            reader.readBytes(buf, offset, lobDataLength - pos + 1);
                            reader.readAndDiscardBytes(byteRead - lobDataLength);                            
                            discardJunkBytes(byteRead);
                            readAndDiscardBytesDone = true;
                            if (lastChunkIndicator != 1) {
                                continueReadPartialLobData( buf, false, lobDataLength-pos+1, (pos+length-1-lobDataLength), columnIndex, rowIndex, preChunk, longVarCharClob);
                            }
                        }
                    }
                    // Resets the chunk state so that the next read of any object starts from its
                    // first chunk.
                    lastChunkIndicator = 0;
                    sameChunkReadDone = true;
                    chunkPositionFetch = 0;
                    return length;
                }

                // The start lies past this chunk. When more chunks exist and the length equals the
                // remaining count, the search continues in the next chunk with the position
                // reduced by this chunk's length, so pos 5000 after a 4000-byte chunk becomes
                // 1000.
                if (length <= lobDataReadLength && length > 0 ) {
                    reader.readBytes(buf, offset, length);
                    reader.readAndDiscardBytes(byteRead - lobDataLength);
                }                
                else if (length > lobDataReadLength) {
                    reader.readBytes(buf, offset, lobDataReadLength);
                    reader.readAndDiscardBytes(byteRead - lobDataLength);                    
                }
                else {
                    reader.readAndDiscardBytes(byteRead);
                }

                discardJunkBytes(byteRead);
                sameChunkReadDone = true;
                readAndDiscardBytesDone = true;

                if (lastChunkIndicator != 1) {
                    if (length == lobDataReadLength) {
                        continueReadPartialLobData( buf, true, pos-lobDataLength, length, columnIndex, rowIndex, preChunk, longVarCharClob);
                    }
                    if (length < lobDataReadLength) {
                        while (lastChunkIndicator != 1) {
                           discardRestLobData (columnIndex, rowIndex, preChunk, longVarCharClob);
                        }
                        lastChunkIndicator = 0;
                        sameChunkReadDone = true;
                        chunkPositionFetch = 0;
                    }
                }
                if (length <= lobDataReadLength) {
                    return length;
                }
                else {
                    return (lobDataReadLength);
                }
            }
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Fetches and throws away the next chunk so that callers can loop until lastChunkIndicator is
     * 1. The position advances by CHUNKSIZE, and with columnIndex 0 the whole preChunk array is
     * sent, prefixed with its array length. The reply fields follow getLobDataProcessReply's order
     * for a later chunk, which has no total length.
     */
    public void discardRestLobData(int columnIndex, int rowNum, byte [] preChunk, boolean longVarChar) throws SQLException {
        try {
            // 12 = action type(int) + handle (long)
            int bodySize = FIXED_REQUEST_BODY_SIZE;
            int preChunkLength = 0;
            allocateBody(bodySize);

            setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
            setHeaderStatus(0);
            setActionType(OpenEdgeClientDefine.SQLM_GETDATA);
            setBodySize(bodySize);

            headerSwapIn();

            writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
            writer.writeInt64(statement.getCursorHandle());
            if (longVarChar) {
                writer.writeInt32(Types.LONGVARCHAR);
            } else {
                writer.writeInt32(Types.LONGVARBINARY);
            }
            writer.writeInt32(OpenEdgeClientDefine.CHUNKSIZE);
            writer.writeInt32(chunkPositionFetch);
            chunkPositionFetch += OpenEdgeClientDefine.CHUNKSIZE;

            if(columnIndex == 0) {   //preChunk length and preChunk
                preChunkLength = preChunk.length;         // preChunk array length
                writer.writeInt32(preChunkLength);
                writer.writeBytes(preChunk);
            }
            else {
                //lobHandle length + lobHandle (in chunkOut) 
                lobIndex = (rowNum * thisResultSetColumnCount + (columnIndex - 1));
                preChunkLength = thisLobHandleFetch[lobIndex][0];
                writer.writeInt32(preChunkLength);
                writer.writeBytes(thisLobHandleFetch[lobIndex], 1, preChunkLength);
            }
            if (preChunkLength % 4 == 1) {
                writer.writeInt8((byte)0);
                writer.writeInt8((byte)0);
                writer.writeInt8((byte)0);
            }
            else if (preChunkLength % 4 == 2) {
                writer.writeInt8((byte)0);
                writer.writeInt8((byte)0);
            }
            else if (preChunkLength % 4 == 3) {
                writer.writeInt8((byte)0);
            }
            if (longVarChar) {
               putMshString(codePage, true);
                if (writer.isInBigEndian()) {
                    writer.writeInt32(OpenEdgeClientDefine.ENDIAN_BIG);
                } else {
                    writer.writeInt32(OpenEdgeClientDefine.ENDIAN_LITTLE);
                }
            }
            else {
               writer.writeInt32(0);
               writer.writeInt32(0);
               writer.writeInt32(0);
            }
            submitRequest();
            headerSwapOut();
            errCode = this.getHeaderStatus();
            if (errCode != OpenEdgeClientDefine.SQL_STATUS_OK) {
                sqlcaProcessReply(); // Update exception data
                throw new SQLException(sqlErrm, sqlState, errCode);
            }
            reader.readAndDiscardBytes(4);
            reader.readAndDiscardBytes(4);
            this.getMshString(true);                             //codePage

            lastChunkIndicator = reader.readInt32();
            int byteRead = reader.readInt32();

            reader.readAndDiscardBytes(byteRead);
            discardJunkBytes(byteRead);

        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Fetches the next chunk and copies part of it into buf, recursing for further chunks. With
     * sameChunk false, sourcePos is the destination offset in buf and copying starts at the
     * chunk's first byte. With sameChunk true, sourcePos is a one-based position inside this chunk
     * and copying goes to buf offset 0.
     */
    public void continueReadPartialLobData(byte [] buf, boolean sameChunk, int sourcePos, 
        int partialDataLength, int columnIndex, int rowIndex, byte [] preChunk, boolean longVarCharClob) throws SQLException {
        try {
            // 12 = action type(int) + handle (long)
            int bodySize = FIXED_REQUEST_BODY_SIZE;
            int preChunkLength = 0;
            allocateBody(bodySize);

            setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
            setHeaderStatus(0);
            setActionType(OpenEdgeClientDefine.SQLM_GETDATA);
            setBodySize(bodySize);

            //headerSwapIn - write headers
            headerSwapIn();
            //cursorSwapIn
            writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
            writer.writeInt64(statement.getCursorHandle());
            if (longVarCharClob) {
                writer.writeInt32(Types.LONGVARCHAR);
            } else {
                writer.writeInt32(Types.LONGVARBINARY);
            }
            writer.writeInt32(OpenEdgeClientDefine.CHUNKSIZE);
            writer.writeInt32(chunkPositionFetch);
            chunkPositionFetch += OpenEdgeClientDefine.CHUNKSIZE;

            if(columnIndex == 0) {   //preChunk length and preChunk
                preChunkLength = preChunk.length;         // preChunk array length
                writer.writeInt32(preChunkLength);
                writer.writeBytes(preChunk);
            }
            else {
                //lobHandle length + lobHandle (in chunkOut) 

                lobIndex = (rowIndex * thisResultSetColumnCount + (columnIndex - 1));
                preChunkLength = thisLobHandleFetch[lobIndex][0];
                writer.writeInt32(preChunkLength);
                writer.writeBytes(thisLobHandleFetch[lobIndex], 1, preChunkLength);
            }
            if (preChunkLength % 4 == 1) {
                writer.writeInt8((byte)0);
                writer.writeInt8((byte)0);
                writer.writeInt8((byte)0);
            }
            else if (preChunkLength % 4 == 2) {
                writer.writeInt8((byte)0);
                writer.writeInt8((byte)0);
            }
            else if (preChunkLength % 4 == 3) {
                writer.writeInt8((byte)0);
            }
            if (longVarCharClob) {
               putMshString(codePage, true);
                if (writer.isInBigEndian()) {
                    writer.writeInt32(OpenEdgeClientDefine.ENDIAN_BIG);
                } else {
                    writer.writeInt32(OpenEdgeClientDefine.ENDIAN_LITTLE);
                }
            }
            else {
               writer.writeInt32(0);
               writer.writeInt32(0);
               writer.writeInt32(0);
            }

            submitRequest();
            headerSwapOut();
            errCode = this.getHeaderStatus();
            if (errCode != OpenEdgeClientDefine.SQL_STATUS_OK) {
                // There was an error
                sqlcaProcessReply(); // Update exception data
                throw new SQLException(sqlErrm, sqlState, errCode);
            }
            reader.readAndDiscardBytes(4);
            int readChunkLength = reader.readInt32();                    //chunk length
            this.getMshString(true);                             //codePage
            lastChunkIndicator = reader.readInt32();                    // lastchunkIndicator
            int byteRead = reader.readInt32();                    //total byteread

            // On the last chunk it copies the smaller of partialDataLength and the chunk length,
            // skips the rest of the data and the padding, and fetches no more.
            if (lastChunkIndicator == 1)  {    //last chunk
                if (partialDataLength <= readChunkLength) {
                    if (!sameChunk) {
                        reader.readBytes(buf, sourcePos, partialDataLength);
                        reader.readAndDiscardBytes(byteRead - partialDataLength);
                        }
                    else {
                        reader.readAndDiscardBytes(sourcePos - 1);
                        reader.readBytes(buf, 0, partialDataLength);
                        reader.readAndDiscardBytes(byteRead - sourcePos - partialDataLength + 1);
                    }
                }
                else {  //(partialDataLength > readChunkLength
                    if (!sameChunk) {
                        reader.readBytes(buf, sourcePos, readChunkLength);
                        reader.readAndDiscardBytes(byteRead - readChunkLength);
                    }
                    else {
                        reader.readAndDiscardBytes(sourcePos - 1);
                        reader.readBytes(buf, 0, readChunkLength - sourcePos + 1);
                        reader.readAndDiscardBytes(byteRead - readChunkLength);
                    }
                }
                discardJunkBytes(byteRead);
            }
            else { //another chunk follows
                if (partialDataLength <= readChunkLength) {
                    if (!sameChunk) {
                        reader.readBytes(buf, sourcePos, partialDataLength);     //sourcePos, nBytes
                        reader.readAndDiscardBytes(byteRead - partialDataLength);
                        discardJunkBytes(byteRead);
                        discardRestLobData (columnIndex, rowIndex, preChunk, longVarCharClob);
                    }
                    else {  // same chunk
                        // The start lies in this chunk. For example, sourcePos 10 with 50 bytes in
                        // a 4000-byte chunk skips 9, reads 50 and drains the next chunk; a range
                        // running past the chunk reads its tail and recurses for the remainder.
                        if (sourcePos < readChunkLength) {
                            reader.readAndDiscardBytes(sourcePos - 1);
                            if (sourcePos + partialDataLength <= readChunkLength) {   // still in the same chunk
                                reader.readBytes(buf, 0, partialDataLength);
                                reader.readAndDiscardBytes(byteRead - partialDataLength - sourcePos + 1);
                                discardJunkBytes(byteRead);
                                discardRestLobData (columnIndex, rowIndex, preChunk, longVarCharClob);
                            }
                            else {
                                reader.readBytes(buf, 0, readChunkLength - sourcePos + 1);
                                reader.readAndDiscardBytes(byteRead - readChunkLength);
                                discardJunkBytes(byteRead);
                                continueReadPartialLobData( buf, false, readChunkLength-sourcePos+1, (sourcePos+partialDataLength-readChunkLength), 
                                    columnIndex, rowIndex, preChunk, longVarCharClob);
                            }
                        }
                        else {           //sourcePos >= readChunkLength: skip this chunk
                            // The whole chunk is skipped and the position shrinks by its length,
                            // so sourcePos 5000 after a 4000-byte chunk continues at 1000 in the
                            // next one.
                            reader.readAndDiscardBytes(byteRead);
                            discardJunkBytes(byteRead);
                            continueReadPartialLobData( buf, true, sourcePos-readChunkLength, partialDataLength, columnIndex, rowIndex, preChunk, longVarCharClob );
                        }
                    }
                } else {    //partialDataLength > readChunkLength
                    // The chunk is copied whole at sourcePos, and the next call starts after it
                    // with the count reduced; for example, offset 100 with 9000 bytes left and a
                    // 4096-byte chunk continues at 4196 with 4904.
                    if (!sameChunk) {
                        reader.readBytes(buf, sourcePos, readChunkLength);
                        reader.readAndDiscardBytes(byteRead - readChunkLength);
                        discardJunkBytes(byteRead);
                        while (lastChunkIndicator != 1) {
                            continueReadPartialLobData( buf, false, readChunkLength + sourcePos, partialDataLength - readChunkLength, 
                                columnIndex, rowIndex, preChunk, longVarCharClob);
                        }
                    }

                    else {  // same chunk
                        reader.readAndDiscardBytes(byteRead);
                        discardJunkBytes(byteRead);
                        while (lastChunkIndicator != 1) {
                            continueReadPartialLobData( buf, true, sourcePos - readChunkLength, partialDataLength, columnIndex, rowIndex, preChunk, longVarCharClob );
                        }
                    }
                }
            }
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Reads the length-prefixed, padded encoding and rebuilds text: sign, point location from the
     * exponent, "0." and zeros for values below 1, whole bytes, fraction bytes and a trailing '0'.
     * For example, [61][98][76][55] gives "-123.450", which scale 2 turns into "-123.45".
     */
    private String getBigDecimalValue(int columnIndex, boolean isFromParam) throws SQLException {
         String bigDecString;

        theChars = new char[SQLSRV_MAX_SIZE];
        theCharIndex = 0;
               
        
        try {
            int byteWithData = reader.readInt32();
            rawData = new byte[byteWithData];
            for (int i = 0; i < byteWithData; i++) {
                rawData[i] = reader.readInt8();
            }
            int paddingCount = this.padCount(byteWithData);
            if (paddingCount > 0) {                
                reader.readAndDiscardBytes(paddingCount);
            }
            this.setSign();
            
            this.setDecimalPointLocation();
            this.initializeFraction();
            this.readWholeNumber();
            this.readFraction();
            this.terminate();
            bigDecString = new String(theChars, 0, theCharIndex);
           
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
        
        if (isFromParam == false) {
            // Get the scale from the column
            return this.updateForScale(thisColumnTypeScale[columnIndex], bigDecString);
        } else {
            return this.updateForScale(thisColumnTypeScaleParam[columnIndex], bigDecString);
        }
    }

    /**
     * Brings the text to the column scale. Short fractions are padded with '0' characters, so
     * "12.3" at scale 3 becomes "12.300". Long ones are rounded half-up, so "123.450" at scale 2
     * becomes "123.45" and "100.0" at scale 0 becomes "100".
     */
    private String updateForScale(int columnScale, String bigDecString) {

        String result = "";
    
        int dotPosition = bigDecString.indexOf('.');
    
        // Calculate the number of decimal digits
        int currentScale = bigDecString.length() - dotPosition - 1;
      
        if (currentScale == -1) {
          result = bigDecString;
        } else if (currentScale < columnScale) {
          // If the actual scale is less then the column scale,
          // then append zeroes to the right of the decimal digits.
          int difference = columnScale - currentScale;
      
          byte[] zeros = new byte[difference];
          for (int i = 0; i < difference;i++) {
            zeros[i] = 0x30;  //ASCII 0 digit zero, number zero
          }
          String append = new String(zeros);
          result = bigDecString.concat(append);
        } else if (currentScale > columnScale) {
            // The actual scale is greater then the column scale,
            // then the number is rounded to the column scale.
            BigDecimal tempBigDecimal = null;
            
            tempBigDecimal = new BigDecimal(bigDecString);
            tempBigDecimal = tempBigDecimal.setScale(columnScale, BigDecimal.ROUND_HALF_UP);

            if (UtilJDKVersionChecker.getJVMVersion() >= 1.5) {
                result = bigDecToPlainString(tempBigDecimal);
            } else {
                result = tempBigDecimal.toString();
            }
           
        } else {
          // the current scale equals the column scale.
          result = bigDecString;
        }
    
        // Replace a trailing '.'
        int lastPosition = result.length() - 1;
        char lastChar = result.charAt(lastPosition);
        if (lastChar == '.') {
          result = result.replace('.',' ');
        }
    
        return result;

  }

    private void setSign() {
        if (isNegative()) {
            theChars[theCharIndex++] = '-';
        }
    }
    
    /**
     * Bit 7 clear means negative, matching setFirstByte, which sets the bit for positive values
     * and zero.
     */
    private boolean isNegative() {
            boolean result;
        byte signBit = (byte) (rawData[0] & 0x80);
    
        if ((signBit & 0x80) == 0) {
            result = true;
        } else {
            result = false;
        }
    
        return result;

    }
   
    /**
     * Inverts setFirstByte: 194 has exponent 66, giving location 66 - 64 = 2, and the negative 61
     * gives 64 - (61 + 1) = 2.
     */
    private void setDecimalPointLocation() {
        byte exponent;
        exponent = (byte)(rawData[0] & 0x7f);
        // figure out the location of the decimal point
        if (isNegative() == true) {
            decimalPointLocation = 64 - (exponent + 1);
        } else {
            decimalPointLocation = exponent - 64;
        }
    }

    /**
     * A location of zero or less means the value is below 1: "0." is written, then two zero digits
     * for each negative step, since one base-100 byte holds two digits. For example, 0.0005
     * arrives with location -1 and decodes as "0.00" followed by "05".
     */
    private void initializeFraction() {
        if (decimalPointLocation <= 0) {
            theChars[theCharIndex++] = '0';
            theChars[theCharIndex++] = '.';
            while (decimalPointLocation++ < 0) {
                this.addZeros();
            }
            decimalPointLocation = 0;
        }
    }

    private void addZeros() {
        theChars[theCharIndex++] = '0';
        theChars[theCharIndex++] = '0';
    }

    /**
     * Writes bytes 1 through the point location as two digits each, with '.' after the last whole
     * byte. Bytes that were stripped as trailing zeros come out as "00", so [1] with location 2
     * becomes "100.".
     */
    private void readWholeNumber() {
        if (decimalPointLocation > 0) {
            for (int i = 1;i < decimalPointLocation + 1; i++) {
                if (i >= rawData.length) {
                    this.addZeros();
                } else {
                    setFirstDigit(i);
                    setSecondDigit(i);
                }
                if (i + 1 == decimalPointLocation + 1) {
                    theChars[theCharIndex++] = '.';
                }
            }
        }
    }

    /**
     * Every byte after the whole part becomes two fraction digits, including a units digit of 0
     * from right-padding.
     */
    private void readFraction() {
        if (decimalPointLocation < rawData.length - 1) {
            for (int i = decimalPointLocation + 1;i < rawData.length;i++) {
                    setFirstDigit(i);
                    setSecondDigit(i);
            }
        }
    }
    
    /**
     * Takes the tens digit of a byte, complemented for negative values, and drops it when it is a
     * leading zero of the whole number (first character, or first after '-'). Byte [1] of 123.45
     * therefore gives "1" rather than "01", while zeros after "0." are kept.
     */
    private void setFirstDigit(int index) {
        int digit = 0;
       boolean isLeadingDigit = false;
    
        if (this.isNegative() == true) {
            int maxValue = this.getNegativeOffset(index);
    
            if (theCharIndex == 1) {
                isLeadingDigit = true;
            }
            digit = (maxValue - rawData[index]) / 10;
        } else {
            if (theCharIndex == 0) {
                isLeadingDigit = true;
            }
            digit = (rawData[index] / 10);
        }
        this.setDigit(digit);
        // drop a leading zero
        if (isLeadingDigit == true && theChars[theCharIndex - 1] == '0') {
            theCharIndex--;
        }

    }

    private void setSecondDigit(int index) {
        int digit = 0;
    
        if (this.isNegative() == true) {
            digit = (this.getNegativeOffset(index) - rawData[index]) % 10;
        } else {
            digit = (rawData[index] % 10);
        }
    
        this.setDigit(digit);
    }

    /**
     * Returns 100 for the last byte and 99 for the others, mirroring the complement applied by
     * makeRawDataNegative.
     */
    private int getNegativeOffset(int index) {
        int maxValue;
    
        maxValue = 100;
    
        if (index + 1 < rawData.length) {
            maxValue = 99;
        }
    
        return maxValue;

  }

  /**
   * Expects a single digit 0 to 9 and appends the first character of its decimal text.
   */
  private void setDigit(int digit) {
    // Initialize a few variables
    String tempString;

    tempString = (new Integer(digit)).toString();
    theChars[theCharIndex++] = tempString.charAt(0);
  }

    /**
     * A BINARY value gets an array of the column's precision, so fewer received bytes leave zeros
     * at the end: precision 8 with 5 bytes received gives 3 trailing zeros. A VARBINARY value gets
     * exactly the received length. The received length must fit the array, and padding to 4 is
     * skipped afterwards.
     */
    public Object getBinaryValue(int nativeType, int index, boolean isFromParam) throws SQLException
    {
        byte[] bytes = null;
        try {
            int byteWithData = reader.readInt32();
            if (nativeType == Types.BINARY) { 
                if (isFromParam) {  
                    bytes = new byte[thisColumnTypePrecisionParam[index]];
                } else {
                    bytes = new byte[thisColumnTypePrecision[index]];
                }
            } else {
                checkReceivedLength(byteWithData, Integer.MAX_VALUE);
                bytes = new byte[byteWithData];
            }
            checkReceivedLength(byteWithData, bytes.length);
            int i = 0;
            for (i = 0; i < byteWithData; i++) {
                bytes[i] = reader.readInt8();
            }

            // skip padding to a 4 byte boundary
            int padding = this.padCount(byteWithData);
            if (padding > 0) {
                reader.readAndDiscardBytes(padding);
            }
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
        return bytes;

    }

    /**
     * Appends the character '0', so a decoded string always ends with a fraction digit after '.'
     * before updateForScale adjusts it.
     */
    private void terminate() {
        theChars[theCharIndex++] = (char) (0 + 48);

  }

    /**
     * Verifies that a length or count received from the server lies
     * between zero and the given maximum.
     */
    private void checkReceivedLength(int length, int max) throws SQLException {
        if (length < 0 || length > max) {
            String[] args = {Integer.toString(length)};
            throw comm.exceptions.getException(OpenEdgeLocalMessages.INVALID_DATA, args);
        }
    }

  //...................................................................
  //   Column Get methods
  //..................................................................

  public Object getBitValue() throws SQLException
  {
    byte cd = 0 ;
      try {
            cd = reader.readInt8();  //get one byte (with data)
               
            reader.readAndDiscardBytes(3);   //just read 3, add one = 4
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);    
        }
        return new Byte(cd);
    }


  //..................................................................
  //   Date Get methods
  //..................................................................

    public long getMillis(short year, byte month, byte day) {
        GregorianCalendar gc = new GregorianCalendar(year, month-1, day);
        return gc.getTimeInMillis();
    }

    /**
     * Reads the 4-byte layout writeDate produces: unsigned year (2), month and day (1 each), as
     * local midnight.
     */
    public Object getDateValue() throws SQLException
    {
        Object aObject = null;
        short year = 0;
        byte month = 0;
        byte day = 0;
        long millis = 0;
        try {
            year = (short)reader.readUnsignedInt16();
            month = (byte)reader.readUnsignedInt8();

            day = (byte)reader.readUnsignedInt8();

            millis = getMillis(year, month, day);

            aObject = new Date(millis);

        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
        return aObject;
    }

    /**
     * Adds only the raw zone offset (ZONE_OFFSET), not the daylight saving offset; with an offset
     * of +2 hours, 0 becomes 7,200,000.
     */
    public long convertGMTtoLocal(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return millis + calendar.get(Calendar.ZONE_OFFSET);
    }

    /**
     * Inverse of convertGMTtoLocal: subtracts the raw zone offset, again without daylight saving.
     */
    public long convertLocalToGMT(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return millis - calendar.get(Calendar.ZONE_OFFSET);
    }

    /**
     * Fields come from a calendar in the default time zone, so the date sent is the local calendar
     * date of the instant.
     */
    private void writeDate(long millis) throws UtilException {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        short year = (short) calendar.get(Calendar.YEAR);
        byte month = (byte)(calendar.get(Calendar.MONTH) + 1); // Calendar.MONTH starts from 0
        byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        writer.writeInt16(year);
        writer.writeInt8(month);
        writer.writeInt8(day);
    }

    //...................................................................
  //   Time Get methods
  //...................................................................

  public Object getTimeValue() throws SQLException {

      long millis = 0;
      try {

          millis = reader.readUnsignedInt32();
          millis = convertLocalToGMT(millis);

        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
        return new Time(millis);
  }

  //...................................................................
  //   Time Stamp Get methods
  //...................................................................

  public Object getTimeStampValue() throws SQLException {
        BaseTimestamp aTimestamp = null;
        short year = 0;
        byte month = 0;
        byte day = 0;
        long millisSinceMidnight = 0;
            try {

                year = (short)reader.readUnsignedInt16();

                month = (byte)reader.readUnsignedInt8();
            
                day = (byte)reader.readUnsignedInt8();
                // milliseconds since midnight
                millisSinceMidnight = reader.readUnsignedInt32();
                int hrs = (int)(millisSinceMidnight/1000/60/60);
                int min = (int)(millisSinceMidnight/1000/60 % 60);
                int secs = (int)(millisSinceMidnight/ 1000 % 60);
                int nanos = (int)((millisSinceMidnight % 1000) * 1000000);
               aTimestamp = new BaseTimestamp(year, month-1, day, hrs, min, secs, nanos, null);
            } catch (UtilException e) {
                throw comm.exceptions.getException(e);
            }

      return aTimestamp;
  }


    /**
     * Body is the 8-byte transaction handle; a failure status raises the SQLCA error through
     * generalProcessReply.
     */
    public void commitTransaction() throws SQLException
    {
        try {
            int bodySize = 8;
            allocateBody(bodySize);

            setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
            setHeaderStatus(0);
            setActionType(OpenEdgeClientDefine.SQLM_COMMIT_TRANS);
            setBodySize(bodySize);

            // headerSwapIn - write headers
            headerSwapIn();

            // transctionSwapIn
            writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());

            // Send request
            submitRequest();

            generalProcessReply();
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Two round trips carrying the transaction handle, first SQLM_MARK_ABORT and then
     * SQLM_ABORT_TRANS. An error reply to the first throws before the second is sent, and the
     * second reuses the client type and status already set.
     */
    public void rollbackTransaction() throws SQLException
    {
        try {
            int bodySize = 8;
            allocateBody(bodySize);

            setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
            setHeaderStatus(0);
            setActionType(OpenEdgeClientDefine.SQLM_MARK_ABORT);
            setBodySize(bodySize);

            // headerSwapIn - write headers
            headerSwapIn();

            // transctionSwapIn
            writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());

            // Send request
            submitRequest();

            generalProcessReply();

            setActionType(OpenEdgeClientDefine.SQLM_ABORT_TRANS);
            allocateBody(bodySize);

            setBodySize(bodySize);

            // headerSwapIn - write headers
            headerSwapIn();

            // transctionSwapIn
            writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());

            // Send request
            submitRequest();

            generalProcessReply();

        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    /**
     * Sends a header with an empty body, then reads replies and skips each body by its declared
     * length until a reply with action type 35 arrives; replies to earlier requests are consumed
     * and lost.
     */
    public void cancel() throws SQLException {
        try {
            int bodySize = 0;
            allocateBody(bodySize);

            setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
            setHeaderStatus(0);
            setActionType(OpenEdgeClientDefine.SQLM_CANCEL);
            setBodySize(bodySize);

            headerSwapIn();

            // send request
            submitRequest();
            // process reply
            // read in headers looking for a cancel message reply
            headerSwapOut();

            while (this.getActionType() != 35) {
                // Not the cancel reply -- Read and discard the body
                reader.readAndDiscardBytes(this.getBodySize());

                // Loop around and check the headers again
                headerSwapOut();
            }
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    //COMMON-General Process Reply
    public void generalProcessReply() throws SQLException
    {
        try {
            headerSwapOut();
            errCode = this.getHeaderStatus();
            if (errCode != OpenEdgeClientDefine.SQL_STATUS_OK) {
                // There was an error
                sqlcaProcessReply(); // Update exception data
                throw new SQLException(sqlErrm, sqlState, errCode);
            }
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }

    public void openCursor() throws SQLException {
        // do nothing.
    }

    public void closeCursor() throws SQLException {
        // do nothing.
    }

    public void freeCursor() throws SQLException {
        // do nothing.
    }

    /**
     * Calls the no-argument freeCursor of this class only when a statement is attached.
     */
    public void closeStatement() throws SQLException {
        if (statement != null) {
            freeCursor();
        }
    }
    
    public void closeConnection() throws SQLException
    {
        comm.close();
    }

    /**
     * Each request must write the body size into the header before
     * it can be sent, since data may have been appended to the body.
     */

    public void submitRequest() throws SQLException{
        try {

            // The position after the body gives the total length. Rewinding to offset 4 overwrites
            // the header's length field with position - 16; for example, a 36-byte message gets
            // 20.
            msgLengthPosition = bufferedConsumer.getPosition();
            //Reset position to the position of the body size bytes
            bufferedConsumer.setPosition(4);
            writer.writeInt32(msgLengthPosition-BODY_START_BYTE_OFFSET);

            writer.send();
        } catch (UtilException e) {
            throw comm.exceptions.getException(e);
        }
    }


    //----------------------------------------------------------------------------
    //
    //
    // Interrogative methods, etc.
    //
    //
    //----------------------------------------------------------------------------

    public void setInputParameterCount(int inCnt) {
        numInputs = inCnt;
    }
    public void setInputParameters(OpenEdgeParameter [] parameters) {
        this.parameters = parameters;
    }
    
    public int getRowsAffected() {
        return numRows;
    }
    public int getNumberOfColumns() {
        return this.thisResultSetColumnCount;
    }
    
    /**
     * These accessors index the parameter metadata with a zero-based position and need
     * describeParam to have filled the arrays.
     */
    public int getPrecisionParam(int column) {
        return this.thisColumnTypePrecisionParam[column];
    }
    
    public int getScaleParam(int column) {
        return this.thisColumnTypeScaleParam[column];
    }
    public int getByteLengthParam(int column) {
        return this.thisColumnByteLengthParam[column];
    }
    public int getTypeParam(int column) {
        return this.thisColumnTypeParam[column];
    }
    /**
     * Written into each fetch request as the number of rows to return.
     */
    public void setFetchSize(int fetSize) {
        this.fetchSize = fetSize;
    }
    public OpenEdgeClientCommunication getClientCommunication() {
        return this.comm;
    }

}
