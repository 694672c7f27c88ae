package com.bratedex.tchef.titanchef.Comunicaue7ue3o;

import com.bratedex.tchef.titanchef.Protocolos.Receber.BlueTooth;
import com.bratedex.tchef.titanchef.Protocolos.Receber.ConexaoInfo;
import com.bratedex.tchef.titanchef.Protocolos.Receber.IamServer;
import com.bratedex.tchef.titanchef.Protocolos.Receber.Servico;
import com.thoughtworks.xstream.XStream;

/**
 * Reads the server's XML messages (root element named after the class) into the Receber classes.
 */
public class Conversao {

    private XStream xStream;

    public Conversao() {
        Class[] tipos = new Class[]{BlueTooth.class, ConexaoInfo.class, IamServer.class, Servico.class};
        xStream = new XStream();
        xStream.allowTypes(tipos);
        xStream.processAnnotations(tipos);
        xStream.alias("ConexaoInfo", ConexaoInfo.class);
        xStream.alias("Servico", Servico.class);
    }

    /**
     * Fills objeto from xml and returns it.
     */
    @SuppressWarnings("unchecked")
    public <T> T XMLtoClass(T objeto, String xml) {
        return (T) xStream.fromXML(xml, objeto);
    }
}
