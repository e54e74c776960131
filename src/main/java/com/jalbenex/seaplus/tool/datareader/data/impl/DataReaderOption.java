/*
 * Holds the connection a reader uses and the prototype data holder whose tag marks where records
 * begin. setTimeout and setDataHolder return the option so calls can be chained.
 */
package com.jalbenex.seaplus.tool.datareader.data.impl;

import com.jalbenex.seaplus.tool.connection.IConnection2;
import com.jalbenex.seaplus.tool.connection.internet.InternetConnection;
import com.jalbenex.seaplus.tool.datareader.data.IDataHolder;
import com.jalbenex.seaplus.tool.datareader.data.IDataReaderOption;

public class DataReaderOption implements IDataReaderOption {
	private IDataHolder dataHolder;
	private IConnection2 conn;

	public DataReaderOption() {
	}

	public DataReaderOption(IConnection2 conn) {
		this.conn = conn;
	}

	@Override
	public IDataReaderOption setDataHolder(IDataHolder dataHolder) {
		this.dataHolder = dataHolder;
		return this;
	}

	public DataReaderOption setTimeout(int timeoutInMilles) {
		// The timeout only reaches an InternetConnection. For any other connection, or none, the
		// call does nothing, so the connection must be passed to the constructor first.
		if (this.conn != null && this.conn instanceof InternetConnection) {
			((InternetConnection) this.conn).setTimeout(timeoutInMilles);
		}
		return this;
	}

	@Override
	public IDataHolder getDataHolder() {
		return this.dataHolder;
	}

	@Override
	public IConnection2 getConnection() {
		return this.conn;
	}

}
