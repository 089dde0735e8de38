package com.galsaza.utils.FirmwareUpdateWithApp;

import com.galsaza.model.DeviceItem;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Before an upgrade from the app: rewrites the file URLs of the device's downloaded product.xml
 * so that they point at the phone's NanoHTTPD (port 5000, serving FileUtil.baseDir), for the files
 * already downloaded. The result is written beside it as LOCAL_XML; product.xml stays as the
 * server gave it.
 */
public class ReplaceXML_URL {

    public static final int PORT = 5000;

    public static final String LOCAL_XML = "product_local.xml";

    /**
     * The device's firmware folder: CheckFirmware names it firmware id (8 characters) + model, so
     * the newest folder with a product.xml whose name ends with the model.
     */
    private static File findDeviceDir(DeviceItem item) {
        // listFiles gives null when baseDir is missing or is not a folder; that also ends in null.
        File[] dirs = new File(FileUtil.baseDir).listFiles();
        if (dirs == null || item == null || item.deviceModel == null)
            return null;
        File best = null;
        for (File dir : dirs) {
            // Ties on lastModified keep whichever folder was listed first.
            if (dir.isDirectory() && dir.getName().endsWith(item.deviceModel)
                    && new File(dir, "product.xml").exists()
                    && (best == null || dir.lastModified() > best.lastModified()))
                best = dir;
        }
        return best;
    }

    /**
     * Writes LOCAL_XML for the device; returns its URL on the phone's server, or null when there is
     * no product.xml or no local address.
     */
    public static String replace(DeviceItem item) {
        File dir = findDeviceDir(item);
        // Without a local address no URL can point at the phone, so nothing is written.
        String ip = NetworkJudge.getLocalIpAddress(null);
        if (dir == null || ip == null)
            return null;
        String base = "http://" + ip + ":" + PORT + "/" + dir.getName() + "/";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException unsupported) {
                // Not every platform parser supports this feature.
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new File(dir, "product.xml"));
            // Only direct children of the root are checked; URLs nested deeper stay as they are.
            NodeList children = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                if (node.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                String url = node.getTextContent().trim();
                if (!url.startsWith("http"))
                    continue;
                // Example: .../fw/image.bin gives image.bin. It is rewritten only if dir already
                // holds that file; otherwise the server URL stays.
                String name = url.substring(url.lastIndexOf('/') + 1);
                if (new File(dir, name).exists())
                    node.setTextContent(base + name);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // Each call rewrites LOCAL_XML, replacing any earlier copy.
            transformer.transform(new DOMSource(doc), new StreamResult(new File(dir, LOCAL_XML)));
            return base + LOCAL_XML;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as replace.
     */
    public static String replaceUrl(DeviceItem item) {
        return replace(item);
    }

    /**
     * Same as replace.
     */
    public static String prepareFirmwareUrl(DeviceItem item) {
        return replace(item);
    }
}
