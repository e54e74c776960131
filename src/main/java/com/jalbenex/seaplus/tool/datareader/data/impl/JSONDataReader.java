/*
 * Parses the response text as one JSON object and walks it recursively to fill holders and the
 * table. At the top level, a key equal to the prototype holder's tag starts records: each element
 * of its array, or a lone object, gets a fresh holder from initDataHolder, which is filled and
 * appended through addData. Inside a holder, claimed keys are stored as strings, raw JSON, or
 * vectors of nested holders when the holder declares a child prototype. Outside holders, scalar
 * values go to the table. A malformed top-level object records an error; failures deeper in the
 * tree are printed and skipped.
 */
package com.jalbenex.seaplus.tool.datareader.data.impl;

import com.jalbenex.seaplus.tool.datareader.data.IDataHolder;
import com.jalbenex.seaplus.tool.datareader.data.IDataReaderOption;
import com.jalbenex.seaplus.tool.utils.IOUtils;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONDataReader<T extends IDataHolder> extends BaseDataReader<T> {

	public JSONDataReader() {
	}

	public JSONDataReader(IDataReaderOption<T> dataReaderOption) {
		super(dataReaderOption);
	}

	@Override
	public String readFromInputStream(InputStream stream) {
		String response = IOUtils.readStringFromInputStream(stream);
		// The raw text is returned even when parsing fails, so getResponse still shows it.
		try {
			JSONObject jsonObj = new JSONObject(response);
			extractJSONObject(jsonObj);
		} catch (JSONException e) {
			// setError sets readCode to -1 before onConnected calls updateListener.
			setError(16777184, "Read error : " + e.toString());
			e.printStackTrace();
		}
		return response;
	}
	

	public void extractJSONObject(JSONObject node) {
		extractJSONObject(node, null);
	}

	private void extractJSONObject(JSONObject node, IDataHolder dataHolder) {
		IDataReaderOption<T> dataReaderOption = getDataReaderOption();
		Iterator<?> iterator = node.keys();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			try {
				// Records only start where no holder is active; a key with the tag name inside a
				// record is treated as an ordinary field. With tag "items", {"items":[{..},{..}]}
				// yields two holders.
				if (dataReaderOption.getDataHolder() != null && dataHolder == null && key.equals(dataReaderOption.getDataHolder().getTagName())) {
					Object obj=node.get(key);
					if(obj instanceof JSONArray){
						extractJSONDataNode(node.getJSONArray(key));	
					}else if(obj instanceof JSONObject){
						// A lone object is wrapped in a one-element array so that it yields
						// exactly one record. A matched value that is neither an array nor an
						// object is ignored.
						Vector<JSONObject> jsArrays=new Vector<JSONObject>();
						jsArrays.add((JSONObject)obj);
						extractJSONDataNode(new JSONArray(jsArrays));
					}
					
				} else {
					extractJObject(key, node.get(key), dataHolder);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void extractJSONDataNode(JSONArray array) {
		IDataReaderOption<T> dataReaderOption = getDataReaderOption();
		for (int i = 0; i < array.length(); i++) {
			// Every element gets its own holder, and the holder is added even when the element is
			// not an object. For example, [1,{..}] yields two holders, the first one empty.
			IDataHolder newHolder = dataReaderOption.getDataHolder().initDataHolder();
			try {
				extractJSONObject(array.getJSONObject(i), newHolder);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			addData((T) newHolder);
		}
	}

	private void extractJObject(String key, Object obj, IDataHolder dataHolder) {
		// Keys the holder claims go straight to putDataNode whatever their type. Unclaimed objects
		// and arrays are descended with the same holder, so their fields flatten into it, or into
		// the table when there is no holder.
		if (dataHolder != null && dataHolder.isContain(key)) {
			putDataNode(key, obj, dataHolder);
		} else {
			if (obj instanceof JSONObject) {
				extractJSONObject((JSONObject) obj, dataHolder);
			} else if (obj instanceof JSONArray) {
				extractJSONArray((JSONArray) obj, dataHolder);
			} else {
				putDataNode(key, obj, dataHolder);
			}
		}
	}

	private void putDataNode(String key, Object obj, IDataHolder dataHolder) {
		// An unclaimed key inside a holder is dropped. With no holder, every scalar is kept for
		// the table.
		if (dataHolder != null && !dataHolder.isContain(key)) {
			return;
		}
		String objValue=null;
		// Numbers and booleans become text, for example Integer 5 gives "5" and Double 2.5 gives
		// "2.5". Objects, arrays and JSONObject.NULL leave objValue null.
		if(obj instanceof Byte){
			objValue=""+((Byte)obj).intValue();
		}else if(obj instanceof Short){
			objValue=""+((Short)obj).intValue();
		}else if(obj instanceof Integer){
			objValue=""+((Integer)obj).intValue();
		}else if(obj instanceof Long){
			objValue=""+((Long)obj).longValue();
		}else if(obj instanceof Float){
			objValue=""+((Float)obj).floatValue();
		}else if(obj instanceof Double){
			objValue=""+((Double)obj).doubleValue();
		}else if(obj instanceof String){
			objValue=(String)obj;
		}else if(obj instanceof Boolean){
			objValue=""+((Boolean)obj).booleanValue();			
		}
		if (dataHolder == null) {
			if (objValue!= null) {
				putTableData(key, objValue);
			}
		} else {
			if (objValue!= null) {
				dataHolder.put(key, objValue);
			} else {
				IDataHolder childDataHolder = dataHolder.getChildHolderByTag(key);
				if (childDataHolder == null) {
					// With no child prototype for the key, the raw JSONObject or JSONArray is
					// stored as it is.
					dataHolder.put(key, obj);
				} else {
					JSONArray array = null;
					if (obj instanceof JSONObject) {
						array = new JSONArray();
						array.put(obj);
					} else if (obj instanceof JSONArray) {
						array = (JSONArray) obj;
					}
					if (array != null) {
						// An existing vector under the key is appended to, so meeting the key
						// again under this holder adds more children.
						Vector<IDataHolder> holderList = (Vector<IDataHolder>) dataHolder.get(key);
						if (holderList == null) {
							holderList = new Vector<IDataHolder>();
							dataHolder.put(key, holderList);
						}
						for (int i = 0; i < array.length(); i++) {
							IDataHolder newDataHolder = childDataHolder.initDataHolder();
							try {
								extractJSONObject(array.getJSONObject(i), newDataHolder);
								// Unlike extractJSONDataNode, a child is added only when its
								// element is a JSON object.
								holderList.add(newDataHolder);
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					}
				}

			}
		}
	}

	private void extractJSONArray(JSONArray array, IDataHolder dataHolder) {
		for (int i = 0; i < array.length(); i++) {
			try {
				// Non-object elements such as strings or numbers throw here and are skipped, so
				// arrays of scalars add nothing.
				extractJSONObject(array.getJSONObject(i), dataHolder);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
