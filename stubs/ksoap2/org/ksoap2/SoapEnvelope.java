// Stand-in for the org.ksoap2 library, which no registry here serves: only what ClsCommon calls.
package org.ksoap2;

/**
 * A SOAP envelope of the given version around the request written by a subclass, and the reply's
 * body element once a transport has read it.
 */
public abstract class SoapEnvelope {

    public static final int VER10 = 100;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public String encodingStyle;
    /** The reply's Body element, set by the transport. */
    public org.w3c.dom.Element bodyIn;

    /** Only SOAP 1.1's envelope namespace is written, whatever the version. */
    public SoapEnvelope(int version) {
    }

    /** Writes the envelope's XML, with the request in its Body. */
    public String write() {
        StringBuilder xml = new StringBuilder("<v:Envelope xmlns:v=\"" + ENV + "\"><v:Header /><v:Body>");
        writeBody(xml);
        return xml.append("</v:Body></v:Envelope>").toString();
    }

    protected abstract void writeBody(StringBuilder xml);
}
