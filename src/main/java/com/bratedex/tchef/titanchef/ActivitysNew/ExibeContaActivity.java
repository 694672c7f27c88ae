/*
 * Shows a sale's bill, passed in as an array of text lines, in a monospaced TextView and offers
 * two ways to print it. The network print button runs SolicitarConta, which builds a Comanda from
 * the logged-in employee, the sale id and the first printer id and hands it to ConexaoNew. The
 * Bluetooth button runs ImprimeBluetooth, which wraps the same lines in a BlueTooth object and
 * sends them to a paired printer through BluetoothPrinter. Both paths read static state in
 * LoginActivity: the employee, the entity IP, the printer ids, the Bluetooth flag and the cached
 * device.
 */
package com.bratedex.tchef.titanchef.ActivitysNew;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.ClassesEspeciais.BluetoothPrinter;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Comanda;
import com.bratedex.tchef.titanchef.Protocolos.Receber.BlueTooth;
import com.bratedex.tchef.titanchef.R;

import java.util.Arrays;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

public class ExibeContaActivity extends AppCompatActivity {

    TextView txt_conta;
    /**
     * Bill lines from the intent, used both for the on-screen text and as the lines sent to the
     * Bluetooth printer.
     */
    String [] conta;
    Context context;
    FancyButton btn_imprimir, btn_imprimirBluetooth;
    FloatingActionButton btn_voltar;
    int id_venda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exibe_conta);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        context = this;

        // Both extras are required; a missing bundle or a missing ID_VENDA value fails here, since
        // the int cast unboxes the value.
        conta = (String[]) getIntent().getExtras().get("Conta");
        id_venda = (int) getIntent().getExtras().get("ID_VENDA");

        btn_imprimirBluetooth = (FancyButton) findViewById(R.id.btn_imprimirBluetooth);
        btn_voltar = (FloatingActionButton) findViewById(R.id.btn_voltar);
        btn_imprimir = (FancyButton) findViewById(R.id.btn_imprimir);

        txt_conta = (TextView) findViewById(R.id.txt_conta);
        Typeface fonte = Typeface.createFromAsset(context.getAssets(), "fonts/consolas.ttf");
        txt_conta.setTypeface(fonte);
        // The line limit equals the number of bill lines, so the whole bill can be shown.
        txt_conta.setMaxLines(conta.length);

        // width/48 is integer division and truncates before the scale is applied: a 1080 px wide
        // screen gives 22 * 1.7 = 37.4 px, and a 1000 px one gives 20 * 1.7 = 34 px.
        float fontSize = width/48*1.7F;
        txt_conta.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // A bill of three lines or fewer is not shown; a message asking for a system update takes
        // its place.
        if(conta.length > 3){
            txt_conta.setText("");
            for(int i = 0; i < conta.length; i++){
                txt_conta.append(conta[i] + System.getProperty("line.separator"));
            }
        }else {
            txt_conta.setText("Solicite a atualização do sistema para utilizar essa função");
        }

        btn_imprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SolicitarConta solicitarConta = new SolicitarConta();
                // The sale id travels as a string and is parsed back in doInBackground. Each click
                // creates a new single-thread executor.
                solicitarConta.executeOnExecutor(Executors.newSingleThreadExecutor(), id_venda+"");
            }
        });

        btn_imprimirBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImprimeBluetooth imprimeBluetooth = new ImprimeBluetooth();
                imprimeBluetooth.executeOnExecutor(Executors.newSingleThreadExecutor(), id_venda+"");
            }
        });

        btn_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The Bluetooth button is only offered when LoginActivity.ImpressoraBluetooth is set.
        if(!LoginActivity.ImpressoraBluetooth){
            btn_imprimirBluetooth.setVisibility(View.GONE);
        }
    }

    private void imprimeBluetooth(final BlueTooth blueTooth){
        // The chosen device is cached in LoginActivity.mBtDevice and reused on later prints
        // without searching again. With no Bluetooth adapter or no bonded device none is picked.
        if (LoginActivity.mBtDevice == null && BluetoothAdapter.getDefaultAdapter() != null
                && !BluetoothAdapter.getDefaultAdapter().getBondedDevices().isEmpty()) {
            BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            // The first bonded device is the fallback. The loop replaces it with a bonded device
            // whose address equals Modelo. ImprimeBluetooth passes an empty Modelo, so the first
            // device is kept.
            LoginActivity.mBtDevice = mBtAdapter.getBondedDevices().iterator().next();
            for (BluetoothDevice bt : mBtAdapter.getBondedDevices()) {
                if (bt.getBondState() == BluetoothDevice.BOND_BONDED && blueTooth.Modelo.equals(bt.getAddress())) {
                    LoginActivity.mBtDevice = bt;
                }
            }
        }

        if (LoginActivity.mBtDevice != null) {
            final BluetoothPrinter mPrinter = new BluetoothPrinter(LoginActivity.mBtDevice);
            mPrinter.connectPrinter(new BluetoothPrinter.PrinterConnectListener() {
                @Override
                public void onConnected() throws InterruptedException {
                    // Expandido equal to 1 selects expanded printing; ImprimeBluetooth passes 0.
                    boolean expandido = blueTooth.Expandido == 1;
                    String txt = "";
                    // cont counts the plain lines still allowed in the buffer. After every 100
                    // lines the buffer is sent, followed by a 100 ms pause. For example, 250 plain
                    // lines go out as 100, 100, and then the final 50.
                    int cont = 100;

                    for (String s : blueTooth.Linhas) {
                        // A line containing "$" first flushes the pending buffer. It is then sent
                        // on its own, with the third printText flag set to true, and the counter
                        // resets.
                        if (s.contains("$")) {
                            // envia a linha que ja tem mas não contem codigo
                            mPrinter.printText(txt, expandido, false);

                            s = s.replace("-", " ");
                            // envia a linha que contem o $
                            mPrinter.printText(s + "\n", expandido, true);
                            Thread.sleep(100);

                            // limpa a variavel para nova linha
                            txt = "";
                            cont = 100;
                            continue;
                        }
                        // Hyphens become spaces on every line before printing.
                        s = s.replace("-", " ");
                        txt += s + "\n";
                        cont--;
                        if (cont == 0) {
                            mPrinter.printText(txt, expandido, false);
                            Thread.sleep(100);
                            // limpa a variavel para nova linha
                            txt = "";
                            cont = 100;
                        }
                    }
                    // The remainder is sent even when it is empty, then the paper is fed and the
                    // printer connection is finished.
                    mPrinter.printText(txt, expandido, false);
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

    /**
     * Requires LoginActivity.fun to be set. The Comanda carries the employee id and name, the
     * printer, the sale, the note and the entity IP.
     */
    public void SolicitarConta(int id_venda, int id_impressora, String recado){
        Comanda comanda = new Comanda();
        comanda.id_Funcionario = LoginActivity.fun.id_Funcionario;
        comanda.id_Impressora = id_impressora;
        comanda.id_Venda = id_venda;
        comanda.recado = recado;
        comanda.funcionario = LoginActivity.fun.nome;
        comanda.ip = LoginActivity.IP_Entidade;
        ConexaoNew.imprimirComanda(comanda);
    }

    private class SolicitarConta extends AsyncTask<String, Void, Void> {
        Integer id_venda;

        @Override
        protected Void doInBackground(String... params) {
            id_venda = Integer.parseInt(params[0]);
            // Always targets the first id in LoginActivity.IdsImpressoras with an empty note; an
            // empty list throws here.
            SolicitarConta(id_venda, LoginActivity.IdsImpressoras.get(0), "");
            // Triggers the toast on the UI thread once the request has been handed to ConexaoNew.
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values){
            Toast.makeText(context, "Imprimindo conta...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // After execution the task only requests a garbage collection.
            System.gc();
        }
    }

    private class ImprimeBluetooth extends AsyncTask<String, Void, Void> {
        Integer id_venda;

        @Override
        protected Void doInBackground(String... params) {
            // Ip and Modelo are left empty, so device selection relies on the cached device or the
            // first bonded one. Arrays.asList gives a fixed-size list backed by conta.
            BlueTooth blueTooth = new BlueTooth();
            blueTooth.Ip = "";
            blueTooth.Modelo = "";
            blueTooth.Linhas = Arrays.asList(conta);
            blueTooth.Expandido = 0;
            imprimeBluetooth(blueTooth);
            // The toast appears once imprimeBluetooth returns, including when no device was found.
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values){
            Toast.makeText(context, "Imprimindo conta...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Void result) {
            System.gc();
        }
    }
}
