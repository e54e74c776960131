/*
 * Reads data over a connection taken from its option object, has the subclass's
 * readFromInputStream parse the response, and then tells a listener the read has finished. read()
 * attaches the shared connectionListener and connects. On success the stream is parsed and stored
 * as the response; on failure the error fields are set. Both paths then post onFinish to the UI
 * thread. During parsing, subclasses collect results through addData (an ordered list of holders)
 * and putTableData (a key/value table). readCode starts at 200 and only changes when setError sets
 * it to -1, so a listener can check it in onFinish.
 */
package com.jalbenex.seaplus.tool.datareader.data.impl;

import com.jalbenex.seaplus.tool.connection.ConnectionListener;
import com.jalbenex.seaplus.tool.connection.IConnection2;
import com.jalbenex.seaplus.tool.connection.handler.ErrorHandler;
import com.jalbenex.seaplus.tool.datareader.data.IDataHolder;
import com.jalbenex.seaplus.tool.datareader.data.IDataReader;
import com.jalbenex.seaplus.tool.datareader.data.IDataReaderListener;
import com.jalbenex.seaplus.tool.datareader.data.IDataReaderOption;
import com.jalbenex.seaplus.tool.utils.os.UIHandler;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public abstract class BaseDataReader<T extends IDataHolder> implements IDataReader<T> {
	private IDataReaderOption<T> dataReaderOption;
	private Hashtable<String, String> tableList;
	private Vector<T> dataList;
	private IDataReaderListener dataReaderListener;
	private String error;
	private String response;
	private ErrorHandler errorHandler;
	private int readCode = 200;
	private int errorCode;
	/**
	 * One callback serves whichever connection read() starts, and each outcome ends in
	 * updateListener.
	 */
	private ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void onConnected(IConnection2 connection, InputStream inputStream) {
			// Parsing happens here, so the data, the table and any parse error are all set before
			// the listener is notified.
			response = readFromInputStream(inputStream);
			setResponse(response);
			updateListener();

		}

		@Override
		public void onConnectFailed(IConnection2 connection, int errorCode, String errorMsg) {
			setError(errorCode, errorMsg);
			updateListener();
		}
	};

	public BaseDataReader(IDataReaderOption<T> dataReaderOption) {
		this.dataReaderOption = dataReaderOption;
	}

	public BaseDataReader() {
		// The default option carries no connection, so read() and stopRead() do nothing with a
		// reader built this way.
		this(new DataReaderOption());
	}

	@Override
	public void read() {
		IConnection2 conn = dataReaderOption.getConnection();
		// With no connection, read() returns without notifying the listener and readCode stays
		// 200.
		if (conn == null) {
			return;
		}
		// The listener is attached before connect() so the connection's callbacks reach it.
		conn.setConnectionListener(connectionListener);
		conn.connect();
	}

	@Override
	public void stopRead() {
		IConnection2 conn = dataReaderOption.getConnection();
		if (conn == null) {
			return;
		}
		conn.stopConnect();
	}

	@Override
	public int getReadCode() {
		return readCode;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getError() {
		return this.error;
	}

	@Override
	public void setResponse(String response) {
		this.response = response;
	}

	@Override
	public String getResponse() {
		return this.response;
	}

	/**
	 * The list is created on first use, so getAllData returns null until a holder has been added.
	 */
	protected void addData(T dataHolder) {
		if (this.dataList == null) {
			this.dataList = new Vector<T>();
		}
		this.dataList.add(dataHolder);
	}

	public void putTableData(String k, String v) {
		if (k == null || v == null) {
			return;
		}
		if (this.tableList == null) {
			this.tableList = new Hashtable<String, String>();
		}
		// A repeated key overwrites the earlier value, so the last occurrence during parsing wins.
		this.tableList.put(k, v);
	}

	@Override
	public String getTableData(String k) {
		if (k != null && this.tableList != null && this.tableList.containsKey(k)) {
			return this.tableList.get(k);
		}
		return null;
	}

	@Override
	public T getData(int pos) {
		// An out-of-range position gives null instead of an exception; for example, pos 3 with
		// three holders returns null.
		if (this.dataList != null && pos >= 0 && pos < this.dataList.size()) {
			return this.dataList.get(pos);
		}
		return null;
	}

	@Override
	public Vector<T> getAllData() {
		return this.dataList;
	}

	@Override
	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	@Override
	public void setListener(IDataReaderListener<T> dataReaderListener) {
		this.dataReaderListener = dataReaderListener;
	}

	@Override
	public IDataReaderOption<T> getDataReaderOption() {
		return this.dataReaderOption;
	}

	/**
	 * errorCode keeps the raw code and readCode becomes -1 to mark the failure. The message is
	 * passed through errorHandler when one is set.
	 */
	protected void setError(int code, String errorMsg) {
		this.errorCode = code;
		this.readCode = -1;
		if (this.errorHandler != null) {
			this.error = this.errorHandler.handlerError(code, errorMsg);
		} else {
			this.error = errorMsg;
		}

	}

	protected void updateListener() {
		if (this.dataReaderListener != null) {
			// onFinish runs later on the thread behind UIHandler, not inside the connection
			// callback. Without a listener, the results can only be read through the getters.
			new UIHandler().post(new Runnable() {

				@Override
				public void run() {
					dataReaderListener.onFinish(BaseDataReader.this);
				}
			});

		}
	}
}
