/*
 * Keeps a tree of named nodes, each holding insertion-ordered children keyed by name and named
 * properties of any object type, and loads it from or saves it to an XML format of NODE and
 * PROPERTY elements. Parent links are set and cleared only by putNode, removeNode and clearNodes,
 * so attaching a node elsewhere detaches it from its old parent. Loading parses the document into
 * a separate tree with readNode and then merges it into this node with importNode. Saving walks
 * the tree through appendNodeContents and escapes text with escapeXml.
 */
package de.jallefen.object.tree;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.mime.FMimeObject;
import de.jallefen.util.FFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FNode {

	/**
	 * Used only by the two path-based load methods to report failures.
	 */
	private static FLogger sLogger = FLoggerFactory
			.getLogger(FNode.class);

	private String mName;
	/**
	 * Children are keyed by their own names, so a node has at most one child per name. Insertion
	 * order fixes the order of getNodeNames, getAllNodes and the XML output.
	 */
	private final LinkedHashMap<String, FNode> mChildren;
	/**
	 * Property values may be any object, including null, and are written with toString when saved.
	 */
	private final LinkedHashMap<String, Object> mProperties;
	/**
	 * A node with a null parent is the root of its own tree.
	 */
	protected FNode mParent;

	//---------------------------- constructors ----------------------------

	public FNode() {
		// Readers use this default name when an element has no NAME attribute.
		this("ROOT");
	}

	public FNode(String pName) {
		mName = pName;
		mChildren = new LinkedHashMap<String, FNode>();
		mProperties = new LinkedHashMap<String, Object>();
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	//--------------------------- public methods ---------------------------

	public synchronized FNode clone() {
		// The copy has no parent, and its children are cloned recursively. Property values are put
		// as the same object references, so a mutable value is shared by the original and the
		// copy.
		FNode tNewNode = new FNode(mName);
		// clone children
		for (FNode tChild : mChildren.values())
			tNewNode.putNode(tChild.clone());
		// copy properties
		for (Map.Entry<String, Object> tProperty : mProperties.entrySet())
			tNewNode.putProperty(tProperty.getKey(), tProperty.getValue());
		return tNewNode;
	}

	public synchronized FNode getParent() {
		return mParent;
	}

	public synchronized String getPath() {
		// Recurses up to the root and joins names with ':', so child "b" under "a" under "ROOT"
		// gives "ROOT:a:b".
		return (getParent() != null)? (getParent().getPath() + ':' + getName()) : getName();
	}

	//------------------------------- name -------------------------------

	public synchronized String getName() {
		return mName;
	}

	public synchronized void setName(String pName) {
		// Re-keys this node in its parent by removing it under the old name, renaming it and
		// reinserting it. The node therefore moves to the end of the parent's order, and a sibling
		// already using the new name is replaced and detached.
		FNode tParent = mParent;
		if (tParent != null)
			tParent.removeNode(mName);
		mName = pName;
		if (tParent != null)
			tParent.putNode(this);
	}

	//----------------------------------------------------------------------
	//---------------------- methods for child nodes -----------------------
	//----------------------------------------------------------------------

	public synchronized int countNodes() {
		return mChildren.size();
	}

	public synchronized boolean containsNodeName(String pName) {
		return mChildren.containsKey(pName);
	}

	public synchronized boolean containsNodeName(String... pPath) {
		// if no nodes provided, return false
		int tNodes = pPath.length - 1;
		if (tNodes < 0) return false;
		// else follow the path
		FNode tNode = this;
		for (int i = 0; i < tNodes; i++) {
			tNode = tNode.getNode(pPath[i]);
			if (tNode == null) return false;
		}
		return tNode.containsNodeName(pPath[tNodes]);
	}

	public synchronized boolean containsNode(FNode pNode) {
		return mChildren.containsValue(pNode);
	}

	public synchronized FNode getNode(String pName) {
		return mChildren.get(pName);
	}

	/**
	 * An empty path returns this node, and any missing step returns null.
	 */
	public synchronized FNode getNode(String... pPath) {
		FNode tRet = this;
		for (String tName : pPath) {
			tRet = tRet.getNode(tName);
			if (tRet == null) return null;
		}
		return tRet;
	}

	/**
	 * Get-or-create: a missing child is created empty and attached, so this never returns null.
	 */
	public synchronized FNode node(String pName) {
		FNode tRet = getNode(pName);
		if (tRet == null) {
			tRet = new FNode(pName);
			putNode(tRet);
		}
		return tRet;
	}

    /**
     * Works like getNode(String...) but creates every missing step, so ("a","b") on an empty node
     * builds a and a:b. An empty path returns this node.
     */
    public synchronized FNode node(String... pPath) {
        FNode tRet = this;
        for (String tName : pPath) {
            tRet = tRet.node(tName);
        }
        return tRet;
    }

	public synchronized void putNode(FNode pNode) {
		FNode tParent = pNode.mParent;
		String tName = pNode.mName;
		// Any current child with the same name is detached first, so it does not keep a stale
		// parent reference.
		removeNode(tName);
		// Detaches the node from its previous parent by name. When that parent is this node, the
		// entry is already gone and this call does nothing.
		if (tParent != null) tParent.removeNode(tName);
		mChildren.put(tName, pNode);
		pNode.mParent = this;
	}

	public synchronized void removeNode(String pName) {
		// Unknown names are ignored. A removed child keeps its own subtree and becomes a root.
		FNode tChild = mChildren.remove(pName);
		if (tChild != null) tChild.mParent = null;
	}

	public synchronized void clearNodes() {
		for (FNode tChild : mChildren.values())
			tChild.mParent = null;
		mChildren.clear();
	}

	public synchronized Collection<String> getNodeNames() {
		// Returns a copy, so callers can iterate over it without holding this node's lock, and
		// changes to it do not reach the node.
		return new ArrayList<String>(mChildren.keySet());
	}

	public synchronized Collection<FNode> getAllNodes() {
		return new ArrayList<FNode>(mChildren.values());
	}

	//----------------------------------------------------------------------
	//------------------- methods for node or tree child properties --------
	//----------------------------------------------------------------------

	public synchronized int countProperties() {
		return mProperties.size();
	}

	public synchronized boolean containsPropertyName(String pName) {
		return mProperties.containsKey(pName);
	}

	public synchronized boolean containsPropertyName(String... pPath) {
		// if no nodes provided, return false
		int tNodes = pPath.length - 1;
		if (tNodes < 0) return false;
		// else follow the path
		FNode tNode = this;
		for (int i = 0; i < tNodes; i++) {
			tNode = tNode.getNode(pPath[i]);
			if (tNode == null) return false;
		}
		return tNode.containsPropertyName(pPath[tNodes]);
	}

	public synchronized boolean containsPropertyValue(Object pProperty) {
		return mProperties.containsValue(pProperty);
	}

	public synchronized Object getProperty(String pName) {
		return mProperties.get(pName);
	}

	public synchronized Object getProperty(String... pPath) {
		// if no nodes provided, return null
		int tNodes = pPath.length - 1;
		// Follows the same path rule as containsPropertyName(String...), giving null for an empty
		// path or a missing step.
		if (tNodes < 0) return null;
		// else follow the path
		FNode tNode = this;
		for (int i = 0; i < tNodes; i++) {
			tNode = tNode.getNode(pPath[i]);
			if (tNode == null) return null;
		}
		return tNode.getProperty(pPath[tNodes]);
	}

	public synchronized String property(String pName) {
		Object tProp = getProperty(pName);
		// A missing name and a stored null value both read as "".
		return tProp == null? "" : tProp.toString(); 
	}

	public synchronized String property(String... pPath) {
		Object tProp = getProperty(pPath);
		return tProp == null? "" : tProp.toString(); 
	}

	public synchronized void putProperty(String pName, Object pValue) {
		mProperties.put(pName, pValue);
	}

	public synchronized void removeProperty(String pName) {
		mProperties.remove(pName);
	}

	public synchronized void clearProperties() {
		mProperties.clear();
	}

	public synchronized Collection<String> getPropertyNames() {
		return new ArrayList<String>(mProperties.keySet());
	}

	public synchronized Collection<Object> getAllProperties() {
		return new ArrayList<Object>(mProperties.values());
	}

	public synchronized Map<String, Object> getAllPropertyEntries() {
		return new LinkedHashMap<String, Object>(mProperties);
	}

	//----------------------------------------------------------------------
	//--------------------------- Load section -----------------------------
	//----------------------------------------------------------------------

	public boolean load(String pPath, boolean pOverwrite) {
		try {
			// Every exception from opening, parsing or merging is logged and becomes false, so no
			// exception reaches the caller.
			FMimeObject tMime = new FMimeObject(pPath, "UTF-8");
			return load(tMime, pOverwrite);
		} catch (Exception e) {
			sLogger.error("Error loading node.", e.getCause());
		}
		return false;
	}

	public boolean load(String pPath, String pAlternativePath, boolean pOverwrite) {
		// prepare
		FMimeObject tMime = null;
		try {
			// Falls back on any exception from the first attempt, not just a missing file; a parse
			// error also triggers the alternative path.
			tMime = new FMimeObject(pPath, "UTF-8");
			return load(tMime, pOverwrite);
		} catch (Exception e1) {
			sLogger.info("Loading node from default path failed. Try alternative path instead.");
			try {
				tMime = new FMimeObject(pAlternativePath, "UTF-8");
				return load(tMime, pOverwrite);
			} catch (Exception e) {
				sLogger.error("Loading node from alternative path failed.");
			}
		}
		return false;
	}

	public boolean load(FMimeObject pMime, boolean pOverwrite)
			throws ParserConfigurationException, SAXException, IOException {

		// The whole document is parsed into a separate tree and merged only after parsing
		// succeeds, so a parse error leaves this node unchanged.
		InputSource tInput = new InputSource(pMime.getReader());
		DocumentBuilderFactory tFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder tBuilder = tFactory.newDocumentBuilder();
		// The resolver must be set before parse so that the DOCTYPE's DTD is served locally.
		tBuilder.setEntityResolver(sResolver);

		Document tDoc;
		tDoc = tBuilder.parse(tInput);

		Element tRoot = tDoc.getDocumentElement();
		tRoot.normalize();

		FNode tRead = readNode(tRoot);
		// importNode ignores the parsed root's NAME, so this node keeps its own name.
		importNode(tRead, pOverwrite);
		return true;
	}

	/**
	 * Serves the DTD bundled as a class resource beside FNode only when the public ID is
	 * "jallefen.de" and the system ID ends with "FTree_2_0.dtd". This matches the DOCTYPE that
	 * toXML writes.
	 */
	private static EntityResolver sResolver = new EntityResolver() {
		public InputSource resolveEntity (String pPublicId, String pSystemId) {
			String tName = "FTree_2_0.dtd";
			int i = pSystemId.lastIndexOf(tName);
			if (pPublicId.equals("jallefen.de") && i >= 0 && i + tName.length() == pSystemId.length()) {
				InputStream is = FNode.class.getResourceAsStream("FTree_2_0.dtd");
				InputStreamReader reader;
				try {
					reader = new InputStreamReader(is, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					reader = new InputStreamReader(is);
				} 
				return new InputSource(reader);
			}
			// any other external entity resolves to nothing
			return new InputSource(new StringReader(""));
		}
	};

	private static FNode readNode(Node pNode) {

		FNode tRet = new FNode();

		// get name
		NamedNodeMap tAttribs = pNode.getAttributes();
		Node tNameNode = tAttribs.getNamedItem("NAME");
		String tName = (tNameNode == null)? null : tNameNode.getNodeValue();
		if (tName != null) tRet.setName(tName);

		// iterate through child elements
		NodeList tNodeList = pNode.getChildNodes();
		int tCount = tNodeList.getLength();
		// Only NODE and PROPERTY children are read; whitespace text, comments and other elements
		// are skipped. A repeated node or property name replaces the earlier one, since putNode
		// and putProperty key by name.
		for (int i = 0; i < tCount; i++)
		{
			Node tNode = tNodeList.item(i);
			String tNodeName = tNode.getNodeName();

			if (tNodeName.equals("NODE")) {
				FNode tChild = readNode(tNode);
				tRet.putNode(tChild);
			} else if (tNodeName.equals("PROPERTY")) {
				// get value
				String tValue = getElementText(tNode);
				// get name
				NamedNodeMap tPAttribs = tNode.getAttributes();
				Node tPNameNode = tPAttribs.getNamedItem("NAME");
				String tPName = (tPNameNode == null)? null : tPNameNode.getNodeValue();
				if (tValue != null && tPName != null) {
					tRet.putProperty(tPName, tValue);
				}
			}
		}

		return tRet;
	}

	/**
	 * Returns the value of the first text or CDATA child only, so content "a<![CDATA[b]]>" yields
	 * "a". An element with neither kind of child yields "".
	 */
	private final static String getElementText(Node pElem) {

		NodeList tNodeList = pElem.getChildNodes();
		int tCount = tNodeList.getLength();
		for (int i = 0; i < tCount; i++)
		{
			Node tNode = tNodeList.item(i);
			String tNodeName = tNode.getNodeName();

			if (tNodeName.equals("#text")) {
				return tNode.getNodeValue();
			}
			if (tNodeName.equals("#cdata-section")) {
				return tNode.getNodeValue();
			}
		}
		return "";
	}

	//----------------------------------------------------------------------
	//-------------------------- Save section ------------------------------
	//----------------------------------------------------------------------

	public String toXML() {
		StringBuilder tBuffer = new StringBuilder();
		tBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
		// Uses the public ID that the resolver recognizes, so a saved file loads again without
		// fetching anything.
		tBuffer.append("<!DOCTYPE FTREE PUBLIC \"jallefen.de\" \"FTree_2_0.dtd\">\n");
		tBuffer.append("<!-- AUTOGENERATED by FNode.java -->\n");
		tBuffer.append("<FTREE>\n");
		// This node's own name is not written; its properties and children become direct content
		// of FTREE.
		appendNodeContents(tBuffer, "\t");
		tBuffer.append("</FTREE>\n");
		return tBuffer.toString();
	}

	public boolean save(String pPath) {
		// Returns whatever writeFile reports.
		return FFileUtils.writeFile(new File(pPath), toXML(), "UTF-8");
	}

	private synchronized void appendNodeContents(StringBuilder pBuffer, String pIndent) {
		// save Properties
		for (Map.Entry<String, Object> tProp : mProperties.entrySet()) {
			pBuffer.append(pIndent);
			pBuffer.append("<PROPERTY NAME=\"").append(escapeXml(tProp.getKey())).append("\">");
			Object tPropV = tProp.getValue();
			if (tPropV != null)
				pBuffer.append(escapeXml(tPropV.toString()));
			pBuffer.append("</PROPERTY>\n");
		}
		// save children
		for (FNode tChild : mChildren.values()) {
			pBuffer.append(pIndent);
			pBuffer.append("<NODE NAME=\"").append(escapeXml(tChild.mName)).append("\">\n");
			// Each nesting level adds one tab of indentation, and the recursive call takes the
			// child's lock.
			tChild.appendNodeContents(pBuffer, pIndent + "\t");
			pBuffer.append(pIndent).append("</NODE>\n");
		}
	}

	// replaces characters with a special meaning in XML by their entities
	private static String escapeXml(String pText) {
		if (pText == null) return null;
		StringBuilder tRet = new StringBuilder(pText.length());
		// Escapes five characters, so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		for (int i = 0; i < pText.length(); i++) {
			char c = pText.charAt(i);
			switch (c) {
				case '&': tRet.append("&amp;"); break;
				case '<': tRet.append("&lt;"); break;
				case '>': tRet.append("&gt;"); break;
				case '"': tRet.append("&quot;"); break;
				case '\'': tRet.append("&apos;"); break;
				default: tRet.append(c);
			}
		}
		return tRet.toString();
	}

	//----------------------------------------------------------------------
	//--------------------------- Import section ---------------------------
	//----------------------------------------------------------------------

	public synchronized void importNode(FNode pNode, boolean pOverwrite) {
		// Locks this node first and then the source; properties are merged before children.
		synchronized(pNode) {
			// import properties
			for (Map.Entry<String, Object> tProp : pNode.mProperties.entrySet()) {
				// Without overwrite, existing keys win, so {x=1} importing {x=2,y=3} gives
				// {x=1,y=3}.
				if (pOverwrite || !containsPropertyName(tProp.getKey()))
					putProperty(tProp.getKey(), tProp.getValue());
			}
			// import children
			for (FNode tChild : pNode.mChildren.values())
				this.node(tChild.mName).importNode(tChild, pOverwrite);
		}
	}
}
