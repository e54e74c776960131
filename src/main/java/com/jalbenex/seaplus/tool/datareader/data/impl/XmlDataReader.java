/*
 * Reads the response as text, parses it into a DOM document and walks it to fill holders from
 * element text. Elements named like the prototype's tag become holders, each with its node
 * attached and added through addData. An element whose only child is text or CDATA is a leaf
 * value: it is stored in the current holder if claimed, or in the table outside any record. A
 * claimed element with a child prototype becomes a vector of nested holders; unclaimed elements
 * are descended with the same holder. extractXmlNode is the hook XmlAttributeReader overrides to
 * reuse this parsing.
 */
package com.jalbenex.seaplus.tool.datareader.data.impl;

import com.jalbenex.seaplus.tool.datareader.data.IDataHolder;
import com.jalbenex.seaplus.tool.datareader.data.IDataReaderOption;
import com.jalbenex.seaplus.tool.datareader.data.IXmlDataHolder;
import com.jalbenex.seaplus.tool.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDataReader<T extends IXmlDataHolder> extends BaseDataReader<T> {

	public XmlDataReader() {
	}

	public XmlDataReader(IDataReaderOption<T> dataReaderOption) {
		super(dataReaderOption);
	}

	@Override
	public String readFromInputStream(InputStream stream) {
		// The raw text is returned whether or not parsing succeeds.
		String response = IOUtils.readStringFromInputStream(stream);
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			// Both external-entity features are switched off before the builder is made. A parser
			// that rejects these features keeps its defaults.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		DocumentBuilder dBuilder;
		try {

			dBuilder = dbFactory.newDocumentBuilder();
			boolean isValidator = dBuilder.isValidating();
			// getBytes() re-encodes the text with the platform default charset before parsing.
			Document doc = dBuilder.parse(new ByteArrayInputStream(response.getBytes()));
			doc.getDocumentElement().normalize();
			// Dispatching through extractXmlNode lets a subclass substitute its own walk.
			extractXmlNode(doc.getChildNodes());

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including malformed XML, sets readCode to -1; holders added before the
			// failure remain.
			setError(16777184, "Read error : " + e.toString());
		}

		return response;
	}

	public void extractXml(Document doc) {
		// extractXml feeds an already parsed document through the same walk; null is ignored.
		if(doc==null){
			return;
		}
		extractXmlNode(doc.getChildNodes());
	}

	public void extractXmlNode(NodeList childNodes) {
		extractXmlNodeList(childNodes, null);
	}

	private void extractXmlNodeList(NodeList childNodes, IXmlDataHolder dataHolder) {
		if (childNodes != null && childNodes.getLength() > 0) {
			IXmlDataHolder baseDataHolder = dataHolder == null ? (IXmlDataHolder) getDataReaderOption().getDataHolder() : dataHolder;

			for (int i = 0; i < childNodes.getLength(); i++) {
				Node node = childNodes.item(i);
				String nodeTag = node.getNodeName();
				NodeList nodeChild = node.getChildNodes();
				if (baseDataHolder != null) {
					// With prototype tag "item", each <item> reached outside a record becomes one
					// holder.
					if (nodeTag.equals(baseDataHolder.getTagName())) {
						IXmlDataHolder newHolder = (IXmlDataHolder) baseDataHolder.initDataHolder();
						newHolder.setXmlNode(node);
						extractDataNode(node, newHolder);
						addData((T) newHolder);
					} else {
						extractDataNode(node, dataHolder);
					}
				} else {
					extractDataNode(node, dataHolder);
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private void printXmlList(NodeList childNodes) {
		if (childNodes != null && childNodes.getLength() > 0) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node node = childNodes.item(i);
				printXmlList(node.getChildNodes());
			}
		}
	}

	/**
	 * Used for unclaimed elements inside a record: each child is read into the same holder.
	 */
	private void extractDataList(NodeList childNodes, IXmlDataHolder dataHolder) {
		if (childNodes != null && childNodes.getLength() > 0) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node node = childNodes.item(i);
				extractDataNode(node, dataHolder);
			}
		}
	}

	private void extractDataNode(Node node, IXmlDataHolder dataHolder) {
		NodeList childNodes = node.getChildNodes();
		if (childNodes != null && childNodes.getLength() > 0) {
			String nodeName = node.getNodeName();
			// A leaf has exactly one child, of type text or CDATA; for example, <name>Ann</name>
			// gives "name" -> "Ann". An element whose single child is another element falls
			// through to the branches below.
			if (childNodes.getLength() == 1) {
				Node cNode = childNodes.item(0);
				short nodeValue = cNode.getNodeType();
				switch (nodeValue) {
				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE:
					String value = cNode.getNodeValue();
					if (dataHolder == null) {
						putTableData(nodeName, value);
					} else {
						// A leaf the holder does not claim is dropped.
						if (dataHolder.isContain(nodeName)) {
							dataHolder.put(nodeName, value);
						}
					}
					return;
				}

			}
			if (dataHolder == null) {
				// Outside a record, the list walk resumes so that deeper records are found.
				extractXmlNodeList(childNodes, dataHolder);
			} else {
				if (dataHolder.isContain(nodeName)) {
					IXmlDataHolder childDataHolder = (IXmlDataHolder) dataHolder.getChildHolderByTag(nodeName);
					if (childDataHolder == null) {
						// A claimed tag without a child prototype stores the raw DOM Node.
						dataHolder.put(nodeName, node);
					} else {
						childDataHolder = (IXmlDataHolder) childDataHolder.initDataHolder();
						// The child holder keeps its own node before being filled from it.
						childDataHolder.setXmlNode(node);
						extractDataNode(node, childDataHolder);
						// Repeated claimed tags accumulate; two <phone> elements give a vector of
						// two holders.
						Vector<IDataHolder> holderList = (Vector<IDataHolder>) dataHolder.get(nodeName);
						if (holderList == null) {
							holderList = new Vector<IDataHolder>();
							dataHolder.put(nodeName, holderList);
						}
						holderList.add(childDataHolder);
					}
				} else {
					extractDataList(node.getChildNodes(), dataHolder);
				}
			}

		}
	}
}
