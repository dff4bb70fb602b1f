// Stand-in for the org.ksoap2 library, which no registry here serves: only what ClsCommon calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a SoapObject as the method element of the Body, each property a child element, and reads
 * the result element of the reply.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: the properties are in the method's namespace. */
    public boolean dotNet;
    private SoapObject request;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object request) {
        this.request = (SoapObject) request;
    }

    @Override
    protected void writeBody(StringBuilder xml) {
        String prefix = dotNet ? "" : "n0:";
        xml.append('<').append(prefix).append(request.name)
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        for (String[] property : request.properties) {
            xml.append('<').append(property[0]).append('>').append(escape(property[1]))
                    .append("</").append(property[0]).append('>');
        }
        xml.append("</").append(prefix).append(request.name).append('>');
    }

    /** The text of the result element: the first child of the method's response element. */
    public Object getResponse() {
        Element response = firstElement(bodyIn);
        Element result = response == null ? null : firstElement(response);
        return result == null ? null : result.getTextContent();
    }

    static Element firstElement(Node parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
