/*
 * Watches incoming calls and raises a notification for each new ringing number while the user is
 * logged in and call receiving is enabled. Each broadcast swaps in a new phone-state listener held
 * in a static field. That listener matches the ringing number against LoginActivity.Clientes, or
 * builds a new client named from the contacts provider, and starts a Notificacao task. The task
 * moves to the UI thread to post the notification and to start EnviarNotificacaoLigacao, which
 * reports the call to the server. The flags podeNotificacao, emligacao and ultimoNumero keep one
 * ringing call from raising repeated notifications.
 */
package com.bratedex.tchef.titanchef.ClassesEspeciais;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.AsyncTask;
import android.provider.Contacts;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bratedex.tchef.titanchef.Activitys.CadastroClienteActivity;
import com.bratedex.tchef.titanchef.Activitys.ChamadaActivity;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Activitys.NotificationActivity;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Cliente;
import com.bratedex.tchef.titanchef.Protocolos.Enviar.Ligacao;
import com.bratedex.tchef.titanchef.R;

import java.util.Random;
import java.util.concurrent.Executors;

public class ServiceReceiver extends  BroadcastReceiver {

    /**
     * Set to false before a Notificacao task starts and back to true in its onPostExecute, so one
     * instance runs at most one notification task at a time.
     */
    public boolean podeNotificacao = true;
    /**
     * Random id drawn for each ringing call; it is the notification id and is passed to the
     * activities and to the server report.
     */
    int id_notificacao = 0;
    private int currentFormat = 0;
    /**
     * Static so it is shared across receiver instances; true from the first notified ring until
     * OFFHOOK or IDLE.
     */
    private static boolean emligacao = false;
    /**
     * Number last notified; it blocks a second notification for the same number until IDLE resets
     * it to "".
     */
    private static String ultimoNumero = "";
    /**
     * Static so the next onReceive can unregister the listener the previous broadcast created.
     */
    private static PhoneStateListener phoneStateListener;
    public String ultimoCliente;


    @Override
    public void onReceive(final Context context, final Intent intent) {
        emligacao = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Stops the earlier listener first; without this each broadcast would add one more
        // listener and every ring would be handled once per listener.
        if (phoneStateListener != null)
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
           phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                // While ReceberLigacoes is false every state is ignored, including the IDLE reset
                // below.
                if(LoginActivity.ReceberLigacoes == false)
                    return;
                try{
                    if (incomingNumber.equals("") == false && LoginActivity.logado
                            && TelephonyManager.CALL_STATE_RINGING == state
                            && emligacao == false && (ultimoNumero.equals(incomingNumber) == false)) {
                        emligacao = true;

                        id_notificacao = new Random().nextInt();

                        boolean encontrou = false;
                        for (int i = 0; i < LoginActivity.Clientes.size(); i++) {
                            // Spaces, parentheses and hyphens are stripped, so "(11) 9999-8888"
                            // becomes "1199998888". Using contains still matches an incoming
                            // "+551199998888". Empty stored phones are skipped because every
                            // string contains "".
                            String telefone = LoginActivity.Clientes.get(i).telefone.replace(" ", "").replace("(", "").replace(")", "").replace("-", "");
                            if (telefone.length() > 0 && incomingNumber.contains(telefone)) {
                                encontrou = true;
                                if (podeNotificacao) {
                                    podeNotificacao = false;
                                    ultimoNumero = incomingNumber;
                                    new Notificacao().executeOnExecutor(Executors.newSingleThreadExecutor(),
                                                               context, incomingNumber, LoginActivity.Clientes.get(i), false,id_notificacao);
                                }
                                // The first matching client wins, even when a notification is
                                // already pending and none is started.
                                break;
                            }
                        }

                        // For an unknown caller the client carries only the number and the contact
                        // name. The true flag routes a tap on the notification to the registration
                        // screen.
                        if(encontrou == false){
                            Cliente novoCliente = new Cliente();

                            novoCliente.telefone = incomingNumber;
                            novoCliente.nome = getContactName(context,incomingNumber);

                            if(podeNotificacao){
                                podeNotificacao = false;
                                ultimoNumero = incomingNumber;
                                new Notificacao().executeOnExecutor(Executors.newSingleThreadExecutor(),
                                        context, incomingNumber, novoCliente, true,id_notificacao);
                            }
                        }
                    }

                    // Answering clears emligacao but keeps ultimoNumero, so the same call is not
                    // notified again.
                    if (incomingNumber.equals("") == false && LoginActivity.logado
                            && TelephonyManager.CALL_STATE_OFFHOOK == state) {

                        emligacao = false;
                    }

                    // Hanging up resets both guards, so a later call from the same number can
                    // notify again.
                    if(TelephonyManager.CALL_STATE_IDLE == state){
                        emligacao = false;
                        ultimoNumero = "";
                    }
                }catch (Exception e){
                }
            }
        };
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    public String getContactName(Context context, String phoneNumber) {
        Uri uri = Contacts.Phones.CONTENT_FILTER_URL;
        String[] projection = new String[] {"name"};

        try {
            // Use ContactsContract when the platform has it, otherwise keep the legacy Contacts provider
            uri = (Uri) Class.forName("android.provider.ContactsContract$PhoneLookup").getField("CONTENT_FILTER_URI").get(uri);
            projection = new String[] {"display_name"};
        }
        catch (Exception e) {
        }

        // The URL-encoded number is appended to the filter URI path, and the provider does the
        // number matching.
        Uri contactUri = Uri.withAppendedPath(uri, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);

        String contactName = "";
        // Column 0 of the first matching row is the name; with no row the result stays "".
        if(cursor.moveToFirst()) {
            contactName = cursor.getString(0);
        }
        cursor.close();


        return contactName;
    }


    /**
     * Builds the action intents, starts the server report, and posts the notification under id on
     * the "ligacoes" channel. Must run on a thread that can touch the UI, which Notificacao
     * ensures through onProgressUpdate.
     */
    void notificacao(Context context, String incomingNumber, Cliente cliente
            ,boolean clienteDesconhecido,int id){

        try {


            Intent intentAbirConta =
                    new Intent(context,ChamadaActivity.class);

            intentAbirConta.putExtra("Cliente",cliente);
            intentAbirConta.putExtra("ID",id);

            // The request code comes from the clock, so with FLAG_UPDATE_CURRENT the pending
            // intent of an earlier call with another code keeps its own extras.
            PendingIntent contentabirconta =
                    PendingIntent.getActivity(context,
                            (int)System.currentTimeMillis(),
                            intentAbirConta,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


            Intent intentCadastro =
                    new Intent(context,CadastroClienteActivity.class);

            intentCadastro.putExtra("Cliente",cliente);
            intentCadastro.putExtra("ID",id);

                PendingIntent contentCadastro =
                        PendingIntent.getActivity(context,
                                (int)System.currentTimeMillis(),
                                intentCadastro,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);



            PendingIntent dismissIntent = NotificationActivity.getDismissIntent(id, context);


            // The server report runs on its own executor and starts before the notification is
            // posted.
            new EnviarNotificacaoLigacao()
                    .executeOnExecutor( Executors.newSingleThreadExecutor(),cliente, incomingNumber, id);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O on; creating one again with the same id does not
            // add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                nm.createNotificationChannel(new NotificationChannel("ligacoes", "Ligações", NotificationManager.IMPORTANCE_HIGH));

            NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "ligacoes")
                    .setSmallIcon(R.drawable.iconotificacao)
                    .setContentTitle("Chamada recebida")
                    .setContentText(cliente.nome  + "\n" + (incomingNumber.equals(cliente.nome) == true ? "" : incomingNumber))
                    .addAction(R.drawable.novacomanda,"Abir conta",
                            contentabirconta)
                    .addAction(R.drawable.lixeira,"Ignorar",dismissIntent)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setWhen(0)
                    .setAutoCancel(true);


            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            // A tap opens registration for an unknown caller and ChamadaActivity for a known one.
            // Each is pushed on top of its declared parent stack so Back returns through it.
            if(clienteDesconhecido == true) {

                stackBuilder.addParentStack(CadastroClienteActivity.class);


                stackBuilder.addNextIntent(intentCadastro);
            }
            else {

                stackBuilder.addParentStack(ChamadaActivity.class);
                stackBuilder.addNextIntent(intentAbirConta);
            }

            // Here the request code is the notification id, unlike the clock-based codes used for
            // the action intents.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            id,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    );
            nb.setContentIntent(resultPendingIntent);

            // Posting under id lets the dismiss intent built with the same id address this
            // notification.
            nm.notify(id, nb.build());
        }
        catch (Exception ex){

        }


    }



    /**
     * Takes the parameters in the order client, number and notification id, builds a Ligacao from
     * them and sends it through ConexaoNew.getChamada.
     */
    private class EnviarNotificacaoLigacao extends AsyncTask<Object, Void, Void> {


        Ligacao chamada;

        @Override
        protected Void doInBackground(Object... params) {

            Cliente cliente = (Cliente) params[0];

            chamada = new Ligacao();
            chamada.id_cliente = cliente.id;
            chamada.nome = cliente.nome;
            chamada.numero = (String) params[1];
            chamada.codigo_notificacao = (Integer) params[2];


            if(LoginActivity.fun != null)
               chamada.id_funcionario = LoginActivity.fun.id_Funcionario;

            // Nothing is sent when the employee id is 0.
            if(chamada.id_funcionario != 0)
               ConexaoNew.getChamada(chamada);

            return null;
        }


        protected void onProgressUpdate(Void... progress) {
        }

        protected void onPostExecute(Void resultado) {

        }

    }

    /**
     * Takes the parameters in the order context, number, client, unknown flag (Boolean) and id;
     * any other order fails the casts. doInBackground only unpacks them, so notificacao runs on
     * the UI thread through onProgressUpdate.
     */
    private class Notificacao extends AsyncTask<Object, Void, Void> {

        Context context;
        String numero;
        Cliente cliente;
        boolean clienteDesconhecido;
        int id_notificacao = 0;

        @Override
        protected Void doInBackground(Object... params) {

            context = (Context) params[0];
            numero = (String) params[1];
            cliente = (Cliente) params[2];
            clienteDesconhecido = (Boolean) params[3];
            id_notificacao = (Integer) params[4];

            publishProgress();

            return null;
        }


        protected void onProgressUpdate(Void... progress) {
            notificacao(context,numero,cliente,clienteDesconhecido,id_notificacao);
        }

        protected void onPostExecute(Void resultado) {
            // Reopens the gate checked in onCallStateChanged once this notification has been
            // handled.
            podeNotificacao = true;
        }

    }
}
