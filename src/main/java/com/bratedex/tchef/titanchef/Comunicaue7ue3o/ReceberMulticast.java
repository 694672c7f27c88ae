/*
 * Joins a multicast group on the given port while holding a Wi-Fi multicast lock. It shows the
 * text of each datagram as a toast on the main thread while LoginActivity.vivo is true. On any
 * exception it logs (when logging is enabled), releases the lock and the socket, and starts a new
 * listener thread if the group had been joined and the app is still alive.
 */
package com.bratedex.tchef.titanchef.Comunicaue7ue3o;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class ReceberMulticast implements Runnable {


    private int PORTA;
    private InetAddress inetAddress;

    public ReceberMulticast(int PORTA) {
        this.PORTA = PORTA;
    }

    public void escutar(){
        WifiManager wm =
                (WifiManager) LoginActivity.context.getSystemService(Context.WIFI_SERVICE);
        WifiManager.MulticastLock multicastLock =
                wm.createMulticastLock("multicastLock");
        // Reference counted, so each acquire needs one release; the finally block provides it.
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
        MulticastSocket socket = null;
        boolean escutando = false;
        try {

            InetAddress ADDRESS = InetAddress.getByName("239.0.0.201");
            socket = new MulticastSocket(PORTA);
            socket.joinGroup(ADDRESS);
            escutando = true;
            // TTL affects only packets sent from this socket.
            socket.setTimeToLive(2);
            byte[] data = new byte[512];
            DatagramPacket packet =
                    new DatagramPacket(data,512);
            while (LoginActivity.vivo){
                // setData also resets the packet length to the full buffer, so a short earlier
                // datagram does not cut the next one short. Datagrams over 1024 bytes are
                // truncated.
                packet.setData(new byte[1024]);
                // Blocks until a datagram arrives, so vivo is checked only between packets.
                socket.receive(packet);
                final String msg = new String(packet.getData(), 0, packet.getLength());

                // Toasts must be shown from the main looper, not from this listener thread.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(LoginActivity.context,msg,Toast.LENGTH_SHORT).show());
            }
        } catch (Exception e) {
            if(LoginActivity.logAtivo) {
                LoginActivity.erro.escreverLog("Multicast", e.getMessage());
            }
        }
        finally {
            if(multicastLock != null)
                multicastLock.release();
            if (socket != null)
                socket.close();
            // Listens again only after a socket that joined the group failed, while the app lives.
            if (escutando && LoginActivity.vivo)
                new Thread(new ReceberMulticast(PORTA)).start();
        }
    }

    public void run(){
        escutar();
    }

}
