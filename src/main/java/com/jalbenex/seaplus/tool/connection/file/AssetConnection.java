/*
 * Serves files from the app's assets as connections for the FileConnection framework. doConnect
 * builds a descriptor that opens the named asset immediately. The descriptor records the asset's
 * length when it can be opened as a file descriptor, and an error code when it cannot be opened at
 * all.
 */
package com.jalbenex.seaplus.tool.connection.file;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.jalbenex.seaplus.tool.connection.IConnection2;
import com.jalbenex.seaplus.tool.connection.IConnectionDescriptor;
import com.jalbenex.seaplus.tool.connection.SetableConnectionDescriptor;

import java.io.IOException;

public class AssetConnection extends FileConnection {

	private Context context;

	public AssetConnection(Context context, String url) {
		super(url);
		this.context = context;
	}

	@Override
	protected IConnectionDescriptor doConnect(String urlStr) {
		return new AssetConnectionDescriptor(context, urlStr);
	}

	@Override
	protected IConnection2 onDeepCopy() {
		// A copy is built from the context and URL alone.
		return new AssetConnection(context, this.getUrl());
	}

	public class AssetConnectionDescriptor extends SetableConnectionDescriptor {

		public AssetConnectionDescriptor(Context context, String urlStr) {
			try {
				AssetFileDescriptor afd = context.getAssets().openFd(urlStr);
				// Only this path sets a length; the fallback below does not set one.
				this.setLength(afd.getLength());
				this.setInputStream(afd.createInputStream());
			} catch (IOException e) {
				// Compressed assets cannot be opened as a file descriptor; fall back to a plain stream
				try {
					this.setInputStream(context.getAssets().open(urlStr));
				} catch (IOException e1) {
					e1.printStackTrace();
					// When both opens fail, no stream is set and the error is recorded instead.
					this.setError(15728624, e1.toString());
				}
				
			}
		}
		
		@Override
		public IConnectionDescriptor deepCopy() {
			// A copy reopens the asset by the outer connection's URL instead of sharing this
			// descriptor's stream.
			return new AssetConnectionDescriptor(AssetConnection.this.context, AssetConnection.this.getUrl());
		}
	}
}
