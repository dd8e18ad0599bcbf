/*
 * Queries a HASP dongle through the supplied handle for its feature list, parses the XML answer
 * and records which known feature IDs are currently usable. The constructor does all the work: it
 * sends a fixed scope and format to getInfo, builds a DOM from the reply, selects every feature
 * element with XPath, and maps each qualifying numeric ID onto one or more EDongleFeature values
 * in mFeatures. hasFeature only reads that list, and nothing changes the list after construction.
 */
package de.jallefen.license;

import Aladdin.Hasp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FDongleFeatures
  {
  /**
   * Scope document holding an empty haspscope element, passed unchanged with every getInfo call.
   */
  private static String sScope =
    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + "<haspscope/>";

  /**
   * Format request for a hasp_info root with one feature element per feature, carrying the five
   * attributes the constructor reads; the XPath /hasp_info/feature and the attribute names in the
   * loop must stay in step with it.
   */
  private static String sFormat =
    "<haspformat root=\"hasp_info\">"
      + "<feature>"
      + "<attribute name=\"id\" />"
      + "<attribute name=\"locked\" />"
      + "<attribute name=\"expired\" />"
      + "<attribute name=\"disabled\" />"
      + "<attribute name=\"usable\" />"
      + "</feature>" + "</haspformat>";

  /**
   * Handle and vendor code come from the constructor and are read only during construction in this
   * class.
   */
  private Hasp mHaspHandler = null;

  private String mVendorCode = "";

  /**
   * Filled only by the constructor; it may hold DEVICE_LIMIT more than once when several limit IDs
   * qualify, which does not change what contains reports.
   */
  private final ArrayList<EDongleFeature> mFeatures =
    new ArrayList<EDongleFeature>();

  /**
   * Throws FLicenseException when getInfo returns null or the reply has no feature elements; a
   * non-numeric id attribute makes Integer.parseInt throw NumberFormatException out of the
   * constructor.
   */
  public FDongleFeatures(Hasp pHaspHandler, String pVendorCode)
    throws FLicenseException
  {
  mHaspHandler = pHaspHandler;
  mVendorCode = pVendorCode;

  // first, we need to check what we have here...
  final String tInfo =
    mHaspHandler.getInfo(sScope, sFormat, mVendorCode);
  if (tInfo == null) {
    throw new FLicenseException(
      "HaspInfo is null: VendorCode or Dongle invalid.");
  }
  // getInfo is called a second time here, and that reply, not tInfo, is what gets parsed; its
  // bytes use the platform default charset.
  final StreamSource tStream =
    new StreamSource(new ByteArrayInputStream(mHaspHandler.getInfo(
      sScope, sFormat, mVendorCode).getBytes()));
  DocumentBuilder builder = null;
  Document tXmlResponse = null;
  try {
    final DocumentBuilderFactory tFactory = DocumentBuilderFactory.newInstance();
    // reject DOCTYPE declarations so no external entities get resolved
    tFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    builder = tFactory.newDocumentBuilder();
    tXmlResponse = builder.parse(tStream.getInputStream());
  } catch(SAXException tException) {
    tException.printStackTrace();
  } catch(ParserConfigurationException tException) {
    tException.printStackTrace();
  } catch(IOException tException) {
    tException.printStackTrace();
  }
  // use the new XPath library:
  final XPath tXPath = XPathFactory.newInstance().newXPath();
  // type the xpath query...
  try {
    final NodeList tNodes =
      (NodeList) tXPath.evaluate("/hasp_info/feature",
        tXmlResponse, XPathConstants.NODESET);

    if (tNodes.getLength() < 1)
      throw new FLicenseException("No features found on dongle");

    for (int i = 0; i < tNodes.getLength(); i++) {
      final NamedNodeMap tAttributes = tNodes.item(i).getAttributes();
      if (tAttributes != null) {
        int tId = 0;
        boolean tLocked = false;
        // Defaults fail the availability check: expired and disabled start true, locked and usable
        // start false, so a feature element missing any of these attributes is never recorded.
        boolean tExpired = true;
        boolean tDisabled = true;
        boolean tUsable = false;
        // Attributes are matched by exact name and others are ignored; parseBoolean gives true
        // only for the text "true" in any letter case, so a value such as "1" counts as false.
        for (int j = 0; j < tAttributes.getLength(); j++) {
          if (tAttributes.item(j).getNodeName().equals("id")) {
            tId =
              Integer.parseInt(tAttributes.item(j).getNodeValue());
          }
          if (tAttributes.item(j).getNodeName().equals("locked")) {
            tLocked =
              Boolean.parseBoolean(tAttributes.item(j)
                .getNodeValue());
          }
          if (tAttributes.item(j).getNodeName().equals("expired")) {
            tExpired =
              Boolean.parseBoolean(tAttributes.item(j)
                .getNodeValue());
          }
          if (tAttributes.item(j).getNodeName().equals("disabled")) {
            tDisabled =
              Boolean.parseBoolean(tAttributes.item(j)
                .getNodeValue());
          }
          if (tAttributes.item(j).getNodeName().equals("usable")) {
            tUsable =
              Boolean.parseBoolean(tAttributes.item(j)
                .getNodeValue());
          }
        }
        // decide whether this feature is available; also ignore disabled and
        // expired
        final boolean tHasFeature =
          tLocked && tUsable && !tDisabled && !tExpired;
        // process id
        switch (tId) {
        // Example: locked="true", usable="true", disabled="false" and expired="false" give
        // tHasFeature true, so id 1 adds DEVICE_SERVER; changing any one of the four leaves the
        // feature out.
        case 1:
          if (tHasFeature)
            mFeatures.add(EDongleFeature.DEVICE_SERVER);
          break;
        case 2:
          if (tHasFeature)
            mFeatures.add(EDongleFeature.SOAP);
          break;
        case 3:
          if (tHasFeature)
            mFeatures.add(EDongleFeature.PROXY);
          break;
        case 10:
          if (tHasFeature)
            mFeatures.add(EDongleFeature.MIAVOJO);
          break;
        case 11:
          if (tHasFeature)
            mFeatures.add(EDongleFeature.ADMIN);
          break;
        case 12:
          if (tHasFeature)
            mFeatures.add(EDongleFeature.PERSONAL);
          break;
        case 13:
          if (tHasFeature)
            mFeatures.add(EDongleFeature.SPORT);
          break;
        case 14:
          if (tHasFeature)
            mFeatures.add(EDongleFeature.FLEET);
          break;
        // ID 100 grants only the generic DEVICE_LIMIT.
        case 100:
          if (tHasFeature)
            mFeatures.add(EDongleFeature.DEVICE_LIMIT);
          break;
        // IDs 101 to 107 each add the generic DEVICE_LIMIT plus one specific tier, so a check for
        // DEVICE_LIMIT succeeds whichever tier is present; a usable id 103 yields both
        // DEVICE_LIMIT and DEVICE_LIMIT_50.
        case 101:
          if (tHasFeature) {
            mFeatures.add(EDongleFeature.DEVICE_LIMIT);
            mFeatures.add(EDongleFeature.DEVICE_LIMIT_10);
          }
          break;
        case 102:
          if (tHasFeature) {
            mFeatures.add(EDongleFeature.DEVICE_LIMIT);
            mFeatures.add(EDongleFeature.DEVICE_LIMIT_25);
          }
          break;
        case 103:
          if (tHasFeature) {
            mFeatures.add(EDongleFeature.DEVICE_LIMIT);
            mFeatures.add(EDongleFeature.DEVICE_LIMIT_50);
          }
          break;
        case 104:
          if (tHasFeature) {
            mFeatures.add(EDongleFeature.DEVICE_LIMIT);
            mFeatures.add(EDongleFeature.DEVICE_LIMIT_100);
          }
          break;
        case 105:
          if (tHasFeature) {
            mFeatures.add(EDongleFeature.DEVICE_LIMIT);
            mFeatures.add(EDongleFeature.DEVICE_LIMIT_1K);
          }
          break;
        case 106:
          if (tHasFeature) {
            mFeatures.add(EDongleFeature.DEVICE_LIMIT);
            mFeatures.add(EDongleFeature.DEVICE_LIMIT_5K);
          }
          break;
        case 107:
          if (tHasFeature) {
            mFeatures.add(EDongleFeature.DEVICE_LIMIT);
            mFeatures.add(EDongleFeature.DEVICE_LIMIT_10K);
          }
          break;
        default:
          // ignore all other features
          break;
        }
      }
    }
  } catch(XPathExpressionException pError) {
    // Only evaluate throws this, and it runs before any feature is added, so after this print the
    // constructor returns with mFeatures empty.
    pError.printStackTrace();
  }
  }

  /**
   * True only when the constructor recorded the feature; a dongle whose only usable ID is 101
   * answers true for DEVICE_LIMIT and DEVICE_LIMIT_10 and false for DEVICE_LIMIT_25.
   */
  public boolean hasFeature(EDongleFeature tFeature)
    {
    return mFeatures.contains(tFeature);
    }
  }
