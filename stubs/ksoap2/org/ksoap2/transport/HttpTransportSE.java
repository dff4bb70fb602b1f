// Stand-in for the org.ksoap2 library, which no registry here serves: only what ClsCommon calls.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Posts a SOAP envelope over HTTP and reads the reply's Body into it. An unknown host or a refused
 * connection surfaces as UnknownHostException or SocketException.
 */
public class HttpTransportSE {

    private final String url;
    private String xmlVersionTag = "";

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        byte[] request = (xmlVersionTag + envelope.write()).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            try (InputStream reply = in) {
                Element body = (Element) factory.newDocumentBuilder().parse(reply)
                        .getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
                Element fault = body == null ? null : (Element) body.getElementsByTagNameNS(SoapEnvelope.ENV, "Fault").item(0);
                if (body == null || fault != null) {
                    // A SOAP fault is thrown here as a plain IOException holding only the fault's
                    // text, whereas ksoap2 reports a fault as its own SoapFault type, carrying the
                    // fault's code and string.
                    throw new IOException("SOAP fault: " + (fault == null ? "no Body" : fault.getTextContent()));
                }
                envelope.bodyIn = body;
            }
        } finally {
            connection.disconnect();
        }
    }
}
