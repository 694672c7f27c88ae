/*
 * Reacts to Wi-Fi network-state broadcasts. On connect it clears the server address and the
 * management connection string, asks for the login to be checked again and records the SSID. On
 * disconnect it stores a placeholder SSID. Other network types, or a broadcast without the extra,
 * change nothing.
 */
package com.bratedex.tchef.titanchef.ClassesEspeciais;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;


public class TheBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Read before the type check, but used only in the CONNECTED branch.
            WifiInfo wi = wm.getConnectionInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {

                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    // Values from the previous network are dropped; AcoesProtocolos fills them
                    // again from IamServer and ConexaoInfo messages.
                    LoginActivity.IP_Server = "";
                    LoginActivity.ConexaoGerencia = "";
                    LoginActivity.verificarLogin = true;
                    LoginActivity.Ultimo_SSID = wi.getSSID();
                }

                if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                    // The same text the platform reports when the SSID is unknown.
                    LoginActivity.Ultimo_SSID = "<unknown ssid>";
                }
            }

    }
}
