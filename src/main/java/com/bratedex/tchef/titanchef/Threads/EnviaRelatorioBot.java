/*
 * Pings the configured server five times with a one-second timeout. When the pings finish, it
 * stores a lost-packet and average summary in LoginActivity.PING and appends the full stats to the
 * report given as the first argument. If pinging is enabled, it sends that report as a Telegram
 * bot message.
 */
package com.bratedex.tchef.titanchef.Threads;

import android.net.Uri;
import android.os.AsyncTask;

import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;

public class EnviaRelatorioBot extends AsyncTask<String,Void,Void> {
	String relatorio;
	
	@Override
	protected Void doInBackground(String... vet) {
		relatorio = vet[0];
		Ping.onAddress(LoginActivity.config.IP_servidor).setTimeOutMillis(1000).setTimes(5).doPing(new Ping.PingListener() {

		    @Override
		    public void onResult(PingResult pingResult) {

		        
		    }

		    @Override
		    public void onFinished(PingStats pingStats) {
		    	// The cast truncates the average, so 23.8 shows as 23ms.
		    	LoginActivity.PING = pingStats.getPacketsLost()+" pacotes perdidos. Média: "+(int)pingStats.getAverageTimeTaken()+"ms";
		        relatorio += "Ping no servidor: "+pingStats.toString();
		        // The first ping run with no lost packets turns pingAtivo on and saves the config;
		        // nothing here turns it off again.
		        if (!LoginActivity.config.pingAtivo && pingStats.getPacketsLost()==0) {
		        	LoginActivity.config.pingAtivo = true;
		        	LoginActivity.SalvarConfiguracoesNaMemoria(LoginActivity.config);
		        }
		        if(LoginActivity.config.pingAtivo) {
        	    	// Uri.encode escapes the report so it fits in the query string.
        	    	ConexaoNew.getJSon("https://api.telegram.org/bot<BOT_TOKEN>/sendMessage?chat_id=<CHAT_ID>&text="+Uri.encode(relatorio));
		        }
		    }

		    @Override
		    public void onError(Exception e) {


		    }
		});
		
		publishProgress();
		return null;
	}
	
	protected void onProgressUpdate(Void... vet) {
		
	}
	  	
	protected void onPostExecute(Void nada) {
		
	}
}
