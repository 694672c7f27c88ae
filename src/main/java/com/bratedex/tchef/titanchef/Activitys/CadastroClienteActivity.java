/*
 * Shows a form for registering a caller as a client and opening a new comanda for them, prefilled
 * from the Cliente and ID extras of the starting Intent. On start it cancels the notification with
 * that ID and runs AlteraStatusLigacao with the ID and 2 on a background executor. Confirming
 * builds a Venda from the typed name and the logged-in employee. NovoClienteNovaComanda then
 * creates the client, phone and comanda through ConexaoNew off the main thread, saves a device
 * contact, and opens AdicionarProdutosActivity2. The cliente field is read by the form and
 * rewritten by that background task.
 */
package com.bratedex.tchef.titanchef.Activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Cliente;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.AlteraStatusLigacao;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class CadastroClienteActivity extends AppCompatActivity {

    EditText edt_cliente;
    EditText edt_telefone;
    Cliente cliente;
    Button btn_cancelar;
    Button btn_confirmar;

    CheckBox ckb_vincularServicos;

    /**
     * Serves both as the notification id to cancel and as the first argument to
     * AlteraStatusLigacao.
     */
    int ID = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cadastro_cliente);

        cliente = (Cliente) getIntent().getSerializableExtra("Cliente");

        // Both extras are required: a missing ID unboxes null and throws, and a missing Cliente
        // fails on the next line.
        ID = (int) getIntent().getSerializableExtra("ID");

        setTitle("Cadastrar cliente - " + cliente.telefone);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.cancel(ID);

        btn_cancelar = (Button) findViewById(R.id.btn_cancelar);
        btn_confirmar = (Button) findViewById(R.id.btn_confirmar);

        edt_cliente = (EditText) findViewById(R.id.edt_cliente);
        edt_telefone = (EditText) findViewById(R.id.edt_telefone);

        ckb_vincularServicos = (CheckBox) findViewById(R.id.ckb_vincularServicos);

        MaskEditTextChangedListener maskTELEFONE = new MaskEditTextChangedListener("(###)#####-####", edt_telefone);
        edt_telefone.addTextChangedListener(maskTELEFONE);
        // The mask listener is attached before this call so the prefilled number is formatted too.
        edt_telefone.setText(cliente.telefone);

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a logged-in employee, confirming does nothing.
                if(LoginActivity.fun == null)
                    return;

                // The typed name becomes the description; doInBackground later reads descricao,
                // id_Funcionario, vincularServicos and embalar from this object.
                Venda venda = new Venda(0, cliente.id, 1, LoginActivity.fun.id_Funcionario, 0.0, 0.0, 0.0, null, null, edt_cliente.getText().toString(), "COMANDA", cliente.id_endereco, 0);

                venda.vincularServicos = ckb_vincularServicos.isChecked();

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_telefone.getWindowToken(), 0);

                new NovoClienteNovaComanda().executeOnExecutor(Executors.newSingleThreadExecutor(), venda);
            }
        });

        // Selecting all on focus lets typing replace the prefilled name in one step.
        edt_cliente.setSelectAllOnFocus(true);
        edt_cliente.setText(cliente.nome);
        edt_cliente.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.showSoftInput(edt_cliente, InputMethodManager.SHOW_IMPLICIT);

        new AlteraStatusLigacao().executeOnExecutor(Executors.newSingleThreadExecutor(), ID, 2);
    }

    /**
     * Builds one batch: a raw contact with no account, then name and phone rows that point back to
     * it. A null argument skips its row, and failures are logged, not thrown.
     */
    void salvarContato(String Nome, String Telefone)
    {
        ArrayList<ContentProviderOperation> ops = new ArrayList <ContentProviderOperation> ();

        // This insert is index 0, which the back references below resolve to the new raw contact
        // id.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        if(Nome != null)
        {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,0)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, Nome).build());
        }

        if(Telefone != null)
        {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,0)
                    .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, Telefone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        }

        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e)
        {
            e.printStackTrace();

            // The caller is not told about the failure; it only shows up in the stack trace and,
            // if logging is on, the app log.
            if(LoginActivity.logAtivo)
                LoginActivity.erro.escreverLog("Salvar contato)", e.getMessage());
        }
    }

    /**
     * Runs the creation calls in order: client, phone, comanda, then the device contact. It
     * reports whether a comanda id came back.
     */
    private class NovoClienteNovaComanda extends AsyncTask<Venda, Void, Boolean>
    {
        Dialog dialog;

        protected Boolean doInBackground(Venda... vendas) {

            // With no values, this only triggers onProgressUpdate on the UI thread to show the
            // loading dialog. onPostExecute later dismisses that dialog.
            publishProgress();

            // A blank name falls back to the phone, e.g. name "" and phone "123" make both nome
            // and descricao "123".
            if(vendas[0].descricao.equals("")) {
                cliente.nome = cliente.telefone;
                vendas[0].descricao = cliente.nome;
            }
            else
                cliente.nome = vendas[0].descricao;

            // Overwrites the id passed in. A result of 0 skips the phone insert, but the comanda
            // is still requested with client id 0.
            cliente.id = ConexaoNew.novoCliente(cliente.nome);

            if(cliente.id != 0)
                ConexaoNew.novoTelefone(cliente.id, cliente.telefone, cliente.nome);

            int id_comanda = ConexaoNew.novaComanda(LoginActivity.id_Entidade, vendas[0].id_Funcionario, vendas[0].descricao, vendas[0].vincularServicos, cliente.id, 0, 0, vendas[0].embalar);

            // The contact is saved whether or not the comanda was created.
            salvarContato(cliente.nome, cliente.telefone);

            // A non-zero id counts as success. The same id is sent as both Id_Venda and
            // DescricaoComanda, with table 0.
            if(id_comanda != 0)
            {
                Intent intent = new Intent(CadastroClienteActivity.this, AdicionarProdutosActivity2.class);
                intent.putExtra("Id_Venda", id_comanda);
                intent.putExtra("Id_Mesa", 0);
                intent.putExtra("DescricaoComanda", id_comanda);
                startActivity(intent);
                return true;
            }
            return false;
        }

        protected void onProgressUpdate(Void... values)
        {
            dialog = new Dialog(CadastroClienteActivity.this, R.style.NewDialog);
            dialog.setContentView(R.layout.dialogo);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();

            Animation aniRotate = AnimationUtils.loadAnimation(CadastroClienteActivity.this, R.anim.rotate);
            View loading = dialog.findViewById(R.id.loading_icon);
            loading.startAnimation(aniRotate);
        }

        protected void onPostExecute(Boolean criada)
        {
            dialog.dismiss();

            // On failure the form stays open for another try; on success it finishes so back does
            // not return to it.
            if(!criada)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(CadastroClienteActivity.this);
                builder.setTitle("Ops...");
                builder.setMessage("Algo de errado aconteceu ao se tentar criar a comanda...");
                builder.setPositiveButton("OK", null);
                builder.show();
            }
            else
                finish();
        }
    }

}
