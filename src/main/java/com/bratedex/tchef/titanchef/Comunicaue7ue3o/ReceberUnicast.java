/*
 * Accepts TCP connections on the given port while LoginActivity.vivo is true and hands each one to
 * an AcaoEscutar on its own thread. Errors are logged when logging is enabled.
 */
package com.bratedex.tchef.titanchef.Comunicaue7ue3o;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ReceberUnicast implements Runnable {

    private int PORTA;

    public ReceberUnicast(int PORTA) {
        this.PORTA = PORTA;
    }

    public void escutar(){
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(PORTA);

            // accept blocks, so a change of vivo is noticed only after the next connection
            // arrives.
            while (LoginActivity.vivo) {
                Socket client = serverSocket.accept();
                // Each connection gets its own thread, so a slow sender does not hold up the
                // accept loop.
                new Thread(new AcaoEscutar(client)).start();
            }

            return;
        } catch (Exception e) {
            if(LoginActivity.logAtivo) {
                LoginActivity.erro.escreverLog("Unicast", e.getMessage());
            }
        }

        // The socket is null when it could not be opened, for example when the port is already
        // bound.
        if(serverSocket == null)
            return;

        try {
            serverSocket.close();
        } catch (IOException e) {
            if(LoginActivity.logAtivo) {
                LoginActivity.erro.escreverLog("Unicast", e.getMessage());
            }
        }
    }

    public void run(){
        escutar();
    }


}
