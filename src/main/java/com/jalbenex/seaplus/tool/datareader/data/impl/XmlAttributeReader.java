/*
 * Fills holders from XML attributes instead of element text. Parsing is inherited from
 * XmlDataReader; the override of extractXmlNode routes the parsed document into this class's walk.
 * Elements named like the prototype's tag become new holders, each with its node attached and
 * added through addData. Attributes the current holder claims are stored in it, and all other
 * attributes go to the table. A claimed child element with a declared child prototype becomes a
 * vector of nested holders.
 */
package com.jalbenex.seaplus.tool.datareader.data.impl;

import com.jalbenex.seaplus.tool.datareader.data.IDataHolder;
import com.jalbenex.seaplus.tool.datareader.data.IDataReaderOption;
import com.jalbenex.seaplus.tool.datareader.data.IXmlDataHolder;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlAttributeReader<T extends IXmlDataHolder> extends XmlDataReader<T> {

	public XmlAttributeReader() {
	}

	public XmlAttributeReader(IDataReaderOption<T> dataReaderOption) {
		super(dataReaderOption);
	}

	@Override
	public void extractXmlNode(NodeList childNodes) {
		extractXmlNodeList(childNodes, null);
	}

	private void extractXmlNodeList(NodeList childNodes, IXmlDataHolder dataHolder) {
		if (childNodes != null && childNodes.getLength() > 0) {
			// The prototype holder from the options decides which elements start a record.
			IXmlDataHolder baseDataHolder = dataHolder == null ? (IXmlDataHolder) getDataReaderOption().getDataHolder() : dataHolder;

			for (int i = 0; i < childNodes.getLength(); i++) {
				Node node = childNodes.item(i);
				String nodeTag = node.getNodeName();
				NamedNodeMap attrMap = node.getAttributes();
				if (baseDataHolder != null) {
					// Matching uses the exact node name. With prototype tag "item", each <item>
					// element reached outside a record becomes one holder.
					if (nodeTag.equals(baseDataHolder.getTagName())) {
						IXmlDataHolder newHolder = (IXmlDataHolder) baseDataHolder.initDataHolder();
						newHolder.setXmlNode(node);
						extractDataNode(node, newHolder);
						addData((T) newHolder);
					} else {
						// Non-matching nodes are walked without a holder, so their attributes land
						// in the table.
						extractDataNode(node, dataHolder);
					}
				} else {
					extractDataNode(node, dataHolder);
				}
			}
		}
	}

	private void extractDataNode(Node node, IXmlDataHolder dataHolder) {
		NamedNodeMap attrMap = node.getAttributes();
		// Attributes are read before the children. Nodes other than elements have no attribute map
		// and add nothing here.
		extractAttr(attrMap, dataHolder);
		NodeList childNodes = node.getChildNodes();
		if (childNodes != null && childNodes.getLength() > 0) {

			if (dataHolder == null) {
				// Outside a record, children go back through the list walk, so records nested at
				// any depth are still found.
				extractXmlNodeList(childNodes, dataHolder);
			} else {
				for (int i = 0; i < childNodes.getLength(); i++) {
					Node childNode = childNodes.item(i);
					String nodeTag = childNode.getNodeName();
					if (dataHolder == null) {
						extractDataNode(childNode, dataHolder);
					} else {
						if (dataHolder.isContain(nodeTag)) {
							IXmlDataHolder childDataHolder = (IXmlDataHolder) dataHolder.getChildHolderByTag(nodeTag);
							if (childDataHolder == null) {
								// A claimed tag without a child prototype stores the raw DOM Node.
								dataHolder.put(nodeTag, childNode);
							} else {
								// A fresh child holder comes from the prototype and is filled
								// recursively; setXmlNode is not called on it here.
								childDataHolder = (IXmlDataHolder) childDataHolder.initDataHolder();
								extractDataNode(childNode, childDataHolder);
								Vector<IDataHolder> holderList = (Vector<IDataHolder>) dataHolder.get(nodeTag);
								if (holderList == null) {
									holderList = new Vector<IDataHolder>();
									dataHolder.put(nodeTag, holderList);
								}
								holderList.add(childDataHolder);
							}

						} else {
							// An unclaimed child is descended with the same holder, so its claimed
							// attributes flatten into that holder.
							extractDataNode(childNode, dataHolder);
						}
					}
				}
			}
		}
	}

	private void extractAttr(NamedNodeMap attrMap, IXmlDataHolder dataHolder) {
		if (attrMap != null && attrMap.getLength() > 0) {
			for (int i = 0; i < attrMap.getLength(); i++) {
				Node node = attrMap.item(i);
				String key = node.getNodeName();
				String value = node.getNodeValue();
				// For <item id="7" x="1"> with a holder claiming only id, id goes into the holder
				// and x goes to the table, where a later x overwrites it.
				if (dataHolder != null && dataHolder.isContain(key)) {
					dataHolder.put(key, value);
				} else {
					putTableData(key, value);
				}
			}
		}
	}

}
