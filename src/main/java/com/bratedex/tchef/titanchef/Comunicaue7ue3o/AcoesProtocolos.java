/*
 * Parses the XML messages received over the network, reads IdProtocolo and dispatches on it. Id 2
 * is the server address, 8 the connection info and average price, 20 the default service and DDD,
 * and 31 a Bluetooth print job. Results go into static LoginActivity fields. Id 8 builds the JDBC
 * URL from IP_Server, so an IamServer message must arrive first for the host to be filled.
 */
package com.bratedex.tchef.titanchef.Comunicaue7ue3o;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.ClassesEspeciais.BluetoothPrinter;
import com.bratedex.tchef.titanchef.Protocolos.Receber.BlueTooth;
import com.bratedex.tchef.titanchef.Protocolos.Receber.ConexaoInfo;
import com.bratedex.tchef.titanchef.Protocolos.Receber.IamServer;
import com.bratedex.tchef.titanchef.Protocolos.Receber.Servico;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AcoesProtocolos {

    /**
     * Each new instance replaces the static conversao shared by all instances.
     */
    public AcoesProtocolos() {
        conversao = new Conversao();
    }

    public static Conversao conversao;


    /**
     * Returns 0 when parsing fails, the tag is missing or its text is not an integer; 0 matches no
     * case in executaAcao.
     */
    public int IdentificarProtocolo(String xml){
        int protocolo = 0;
        try {

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = null;
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName("IdProtocolo");
            // Only the first IdProtocolo element in document order is read.
            protocolo = Integer.parseInt(nodes.item(0).getTextContent());

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }

        return protocolo;
    }

    public void executaAcao(String xml){

        int protocoloId = IdentificarProtocolo(xml);

        // Any other id leaves everything unchanged.
        switch (protocoloId){
            case 2:{
                AcaoIamServer(xml);
                break;
            }
            case 8:{
                AcaoConexaoInfo(xml);
                break;
            }
            case 20:{
                AcaoServico(xml);
                break;
            }
            case 31:{
                AcaoBluetooth(xml);
                break;
            }
        }

    }



    /**
     * Returns false only when conversion throws or yields null; it returns true otherwise, also
     * for empty input and loopback addresses.
     */
    public boolean AcaoIamServer(String xml){
        IamServer iamserver;

        if(xml == null || xml == "")
            return true;

        try {
            iamserver = conversao.XMLtoClass(new IamServer(),xml);

            if(iamserver == null)
                return false;
        }catch (Exception ex){
            return false;
        }

        // A loopback address would name this device rather than the server, so IP_Server is left
        // as it was.
        if(iamserver.IpServer.contains("localhost") == true ||
                iamserver.IpServer.contains("127.0.0.1") == true)
            return true;
        else
            LoginActivity.IP_Server = iamserver.IpServer;
        return true;

    }

    public void AcaoConexaoInfo(String xml){

        if(xml == null || xml.equals(""))
           return;

        // ConexaoInfo supplies PrecoMedio and the Conexao string parsed by trataConexao.
        ConexaoInfo conexaoInfo = conversao.XMLtoClass(new ConexaoInfo(), xml);

        LoginActivity.precoMedio = conexaoInfo.PrecoMedio;

        trataConexao(conexaoInfo.Conexao);

    }

    public void AcaoServico(String xml){

        if(xml == null || xml.equals(""))
            return;

        Servico servico = conversao.XMLtoClass(new Servico(), xml);

        LoginActivity.idServicoDefault = servico.IdServicoDefault;
        LoginActivity.ddd = servico.DDD;
    }

    public void AcaoBluetooth(String xml){

        if(xml == null || xml.equals(""))
            return;

        BlueTooth blueTooth = conversao.XMLtoClass(new BlueTooth(), xml);

        imprimeBluetooth(blueTooth);

    }

    /**
     * Picks the printer only while none is cached. It defaults to the first bonded device, then
     * takes the bonded device whose MAC address equals Modelo. The choice stays in
     * LoginActivity.mBtDevice and is reused by later jobs, even when they carry another Modelo.
     */
    private void imprimeBluetooth(final BlueTooth blueTooth){



        if(LoginActivity.mBtDevice == null){

            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null || mBluetoothAdapter.getBondedDevices().isEmpty())
                return;

            // Fallback when no bonded address equals Modelo.
            LoginActivity.mBtDevice = mBluetoothAdapter.getBondedDevices().iterator().next();

            Iterator<BluetoothDevice> iterator = mBluetoothAdapter.getBondedDevices().iterator();

            // Modelo is compared with the MAC address; if several devices match, the last one
            // wins.
            while (iterator.hasNext()){
                BluetoothDevice bluetoothDevice = iterator.next();

                if(bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED &&
                        blueTooth.Modelo.equals(bluetoothDevice.getAddress()) == true){
                    LoginActivity.mBtDevice = bluetoothDevice;
                }
            }


            }


        if(LoginActivity.mBtDevice != null) {

            final BluetoothPrinter mPrinter = new BluetoothPrinter(LoginActivity.mBtDevice);

            // Printing happens in the callback after the connection is made; on failure only a log
            // line is written.
            mPrinter.connectPrinter(new BluetoothPrinter.PrinterConnectListener() {
                @Override
                public void onConnected() throws InterruptedException {

                    boolean expandido = false;
                    if (blueTooth.Expandido == 1)
                        expandido = true;

                    String finalString = "";
                    int cont = 100;
                    // Lines are sent in batches of 100, with hyphens turned into spaces. A line
                    // containing "$" first flushes the pending batch, then is printed alone with
                    // the third argument true, and the count restarts. For example, 250 plain
                    // lines go out as 100, 100 and 50. A 100 ms pause follows each batch write and
                    // each "$" line.
                    for (String s : blueTooth.Linhas) {

                        if (s.contains("$")) {

                            // May send an empty string when nothing is pending.
                            mPrinter.printText(finalString, expandido, false);

                            finalString = s.replace("-", " ") + "\n";

                            mPrinter.printText(finalString, expandido, true);
                            finalString = "";
                            cont = 100;
                            Thread.sleep(100);
                            continue;
                        }

                        finalString += s.replace("-", " ") + "\n";
                        cont--;

                        if (cont == 0) {
                            cont = 100;
                            mPrinter.printText(finalString, expandido, false);
                            finalString = "";
                            Thread.sleep(100);
                        }
                    }

                    // Sends the remaining lines, possibly none, before feeding paper and
                    // finishing.
                    mPrinter.printText(finalString, expandido, false);
                    Thread.sleep(100);
                    mPrinter.feedPaper();
                    mPrinter.finish();


                }

                @Override
                public void onFailed() {
                    Log.d("BluetoothPrinter", "Conection failed");
                }

            });

        }
    }


    public void trataConexao(String conexao){

        String[] s = conexao.split(";");

        for (int i = 0; i <s.length ; i++) {
            s[i] = s[i].substring(s[i].lastIndexOf("=") + 1);
        }

        LoginActivity.ConexaoGerencia = "jdbc:postgresql://" + LoginActivity.IP_Server + ":" + s[1]+ "/" + s[4];

        LoginActivity.UsuarioGerencia = s[2];
        LoginActivity.SenhaGerencia = s[3];
        LoginActivity.BancoDeDados = s[4];


    }

}
