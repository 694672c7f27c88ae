/*
 * A background loop that, every three seconds while LoginActivity.vivo stays true, decides which
 * server address LoginActivity.IP_Server holds. A manual address from the config always wins.
 * Otherwise, while direct attempts are allowed, an empty address is refilled from the saved last
 * server, management connection, user and password. Passes that find an address count toward
 * disabling that refill, and passes without one count toward restoring the last saved IP.
 * getIPLocal depends on the context captured when doInBackground starts.
 */
package com.bratedex.tchef.titanchef.Threads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;

public class AtualizaConexao extends AsyncTask<Context, Void, Void> {

	Context context;
	/**
	 * Once false, an empty server address is no longer refilled from the saved last connection.
	 */
	boolean tentarDireto = true;
	int tentativas = 0;
	int tentativasMultiCast = 0;
	
	@Override
	protected Void doInBackground(Context... vet) {
		context = vet[0];
		while (LoginActivity.vivo){
			try {
				if (LoginActivity.config.IP_manual){
					LoginActivity.IP_Server = LoginActivity.config.IP_servidor;
				}
				if (LoginActivity.IP_Entidade != null && !LoginActivity.IP_Entidade.equals("") && !LoginActivity.IP_Entidade.equals("0.0.0.0")) {
				}
				if (tentarDireto && (LoginActivity.IP_Server == null || LoginActivity.IP_Server.equals(""))) {
					LoginActivity.IP_Server = LoginActivity.config.Ultimo_IP_servidor;
					LoginActivity.ConexaoGerencia = LoginActivity.config.Ultima_conexaoGerencia;
					LoginActivity.UsuarioGerencia = LoginActivity.config.Ultimo_usuarioGerencia;
					LoginActivity.SenhaGerencia = LoginActivity.config.Ultima_senhaGerencia;
				}
				if (LoginActivity.IP_Server != null && !LoginActivity.IP_Server.equals("")) {
						if (LoginActivity.ConexaoGerencia == null || LoginActivity.ConexaoGerencia.equals("")) {
						}
						// For example, if passes one and two both see an address, tentativas
						// reaches 2, resets to 0, and direct refilling stops for the rest of the
						// loop.
						tentativas++;
					if (tentativas == 2) {
						tentativas = 0;
						tentarDireto = false;
						if (LoginActivity.conectado == false){
						}
					}
				} else {
					// This counter is never reset by passes that have an address, so every third
					// empty pass restores the last saved server IP, which may itself be empty.
					tentativasMultiCast++;
					if (tentativasMultiCast == 3) {					
						LoginActivity.IP_Server = LoginActivity.config.Ultimo_IP_servidor;
						tentativasMultiCast = 0;
					}
				}
				
				// Sets the pace of the loop, so each counter step above means about three seconds.
				Thread.sleep(3000);
			}catch (InterruptedException i){
				if(LoginActivity.logAtivo) LoginActivity.erro.escreverLog("Obter Dados Conexao",i.getMessage());
				i.getMessage();
			}catch (NullPointerException i){
				if(LoginActivity.logAtivo) LoginActivity.erro.escreverLog("Obter Dados Conexao",i.getMessage());
				i.getMessage();
			}catch (Exception i){
				if(LoginActivity.logAtivo) LoginActivity.erro.escreverLog("Obter Dados Conexao",i.getMessage());
				i.printStackTrace();
			}
		}
		return null;
    }
	
	public String getIPLocal() {
        // Uses the context set in doInBackground; if that context is still null, this line throws
        // outside the try. Any failure inside the try returns null.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo;
        try {
        
	        connectionInfo = wifiManager.getConnectionInfo();
			LoginActivity.Ultimo_SSID =  connectionInfo.getSSID();
			// Falls back to the active network's extra info when Wi-Fi reports no usable SSID.
			if (LoginActivity.Ultimo_SSID == null || LoginActivity.Ultimo_SSID.equals("<unknown ssid>")){
				LoginActivity.Ultimo_SSID = getSSIDoreo();
			}
	        // WifiInfo packs IPv4 with the first octet in the low byte, so 0x0100A8C0 formats as
	        // 192.168.0.1.
	        int ipAddress = connectionInfo.getIpAddress();
			String ipString = String.format("%d.%d.%d.%d",
			        (ipAddress & 0xff),
			        (ipAddress >> 8 & 0xff),
			        (ipAddress >> 16 & 0xff),
			        (ipAddress >> 24 & 0xff));
	        return ipString;
        }catch(Exception ex) {
		  return null;  
        }
    }
	
    /**
     * Returns the same unknown-SSID placeholder that getSSID uses, so the caller's check treats
     * both sources alike.
     */
    private String getSSIDoreo(){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.getExtraInfo();
        }
        return "<unknown ssid>";
    }
}
