// Stand-in for the Ping class of the AndroidNetworkTools library, which no registry serves: pings
// an address a number of times on a background thread with InetAddress.isReachable, reporting each
// try to onResult and the totals to onFinished (onError if the address cannot be resolved).
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.net.InetAddress;

public class Ping {

    public interface PingListener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    private String endereco;
    private int timeOutMillis = 1000;
    private int times = 1;

    private Ping(String endereco) {
        this.endereco = endereco;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    public Ping setTimes(int times) {
        this.times = times;
        return this;
    }

    public void doPing(final PingListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress ia = InetAddress.getByName(endereco);
                    long perdidos = 0;
                    float total = 0, minimo = -1, maximo = -1;
                    for (int i = 0; i < times; i++) {
                        long inicio = System.nanoTime();
                        // Each try here is only InetAddress.isReachable, which sends an ICMP echo
                        // when it has the privilege and otherwise tries a TCP connection to the
                        // echo port, so an unprivileged app can see hosts as unreachable; the
                        // library runs the system ping command first and falls back to
                        // isReachable.
                        boolean alcancou = ia.isReachable(timeOutMillis);
                        float tempo = (System.nanoTime() - inicio) / 1000000f;
                        listener.onResult(new PingResult(ia, alcancou, tempo));
                        if (!alcancou) {
                            perdidos++;
                            continue;
                        }
                        total += tempo;
                        if (minimo < 0 || tempo < minimo) minimo = tempo;
                        if (tempo > maximo) maximo = tempo;
                    }
                    listener.onFinished(new PingStats(ia, times, perdidos, total, minimo, maximo));
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        }).start();
    }
}
