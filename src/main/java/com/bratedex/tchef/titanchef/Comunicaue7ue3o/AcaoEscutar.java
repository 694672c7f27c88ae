/*
 * Handles one accepted TCP connection: it reads the stream until the peer closes it, passes the
 * text to AcoesProtocolos as XML, and closes the socket.
 */
package com.bratedex.tchef.titanchef.Comunicaue7ue3o;

import java.io.IOException;
import java.net.Socket;
import java.util.Scanner;

public class AcaoEscutar implements Runnable{

    public Socket cliente;

    public AcaoEscutar(Socket cliente) {
        this.cliente = cliente;
    }

    @Override
    public void run() {

        Scanner scanner;
        String xml = "";

        try {

            scanner = new Scanner(cliente.getInputStream());

            while (scanner.hasNextLine()) {
                // Line breaks are dropped, so "<a>\n<b/>" arrives as "<a><b/>". The loop ends only
                // at end of stream.
                xml = xml + scanner.nextLine();
            }

            // A new AcoesProtocolos also replaces the static conversao that its constructor sets.
            AcoesProtocolos acoesProtocolos = new AcoesProtocolos();
            acoesProtocolos.executaAcao(xml);

        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        finally {
            // The socket is closed on every path, including parse failures and out-of-memory.
            try {
                cliente.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

}
