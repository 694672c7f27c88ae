/*
 * Moves phone contacts between the device address book and a remote list from ConexaoNew, using
 * two tabs. BuscaContatos fetches the remote list on a background thread. It then fills either the
 * import list or, after reading and normalizing device contacts, the export list. SalvarContatos
 * writes the selected import entries into device contacts, and EnviarContatos sends the selected
 * export entries through ConexaoNew.insereTelefones. The tasks share the telefones field, both
 * adapters and opcaoSelecionada. Each save or send ends by starting a fresh BuscaContatos, which
 * reloads the current tab.
 */
package com.bratedex.tchef.titanchef.ActivitysNew;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratedex.tchef.titanchef.Adapters.AdapterTelefones;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Telefone;
import com.bratedex.tchef.titanchef.R;
import com.quadevan.androidcontacts.contactgetter.entity.ContactData;
import com.quadevan.androidcontacts.contactgetter.entity.PhoneNumber;
import com.quadevan.androidcontacts.contactgetter.main.ContactDataFactory;
import com.quadevan.androidcontacts.contactgetter.main.contactsGetter.ContactsGetterBuilder;
import com.quadevan.androidcontacts.contactgetter.main.contactsSaver.ContactsSaverBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

public class ContatosActivity extends AppCompatActivity {
    FancyButton btn_salvarContatos;
    FancyButton btn_enviarContatos;
    ListView ltv_contatos_importar;
    ListView ltv_contatos_exportar;
    ArrayList<Telefone> telefones;
    AdapterTelefones adapterTelefonesImportar;
    AdapterTelefones adapterTelefonesExportar;
    BottomNavigationView nav_contatos;
    LinearLayout lnr_importar, lnr_exportar;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;
    Context context;
    /**
     * Read by BuscaContatos.onPostExecute when the task finishes, not when it starts, so switching
     * tabs during a load fills whichever list is selected at that moment.
     */
    menuContatos opcaoSelecionada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contatos);
        context = this;
        ltv_contatos_importar = (ListView) findViewById(R.id.ltv_contatos_importar);
        ltv_contatos_exportar = (ListView) findViewById(R.id.ltv_contatos_exportar);
        btn_salvarContatos = (FancyButton) findViewById(R.id.btn_salvarContatos);
        btn_enviarContatos = (FancyButton) findViewById(R.id.btn_enviarContatos);
        nav_contatos = (BottomNavigationView) findViewById(R.id.nav_contatos);
        lnr_importar = (LinearLayout) findViewById(R.id.lnr_importar);
        lnr_exportar = (LinearLayout) findViewById(R.id.lnr_exportar);
        setTitle("Importar e exportar contatos");


        // Starts on the import tab, which matches the first BuscaContatos launched below.
        opcaoSelecionada = menuContatos.IMPORTAR;

        btn_salvarContatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count comes from the import adapter's selection at click time, and
                // SalvarContatos reads that selection again when it runs.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Você tem certeza?")
                        .setContentText(adapterTelefonesImportar.getSelecionados().size() + " contatos serão gravados na memória do celular! ")
                        .setCancelText("Não")
                        .setConfirmText("Sim")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                SalvarContatos processo = new SalvarContatos();
                                // Each task gets its own new single-thread executor. Tasks started
                                // from different places therefore run side by side rather than
                                // queuing on AsyncTask's default serial executor.
                                processo.executeOnExecutor(Executors.newSingleThreadExecutor());
                                sDialog.cancel();
                            }
                        })
                        .show();
            }
        });
        btn_enviarContatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Você tem certeza?")
                        .setContentText(adapterTelefonesExportar.getSelecionados().size() + " contatos serão cadastrados no sistema! ")
                        .setCancelText("Não")
                        .setConfirmText("Sim")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                EnviarContatos processo = new EnviarContatos();
                                processo.executeOnExecutor(Executors.newSingleThreadExecutor());
                                sDialog.cancel();
                            }
                        })
                        .show();

            }
        });
        // The load starts before the permission check. The import branch needs no contacts
        // permission, and the export branch checks READ_CONTACTS itself when the load completes.
        BuscaContatos process = new BuscaContatos();
        process.executeOnExecutor(Executors.newSingleThreadExecutor());
        // WRITE_CONTACTS is needed by SalvarContatos, which saves into the device contacts;
        // READ_CONTACTS is needed by the export branch of BuscaContatos.
        String[] PERMISSIONS = {android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS};

        if (!hasPermissions(this, PERMISSIONS)) {
            // Asks only for the permissions not yet granted in a single request, using request
            // code 1.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }

        nav_contatos.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each tab choice swaps the visible layout and reloads from scratch. The new load
                // replaces that tab's adapter, and with it any selection made earlier.
                switch (item.getItemId()) {
                    case R.id.nav_importar:
                        lnr_exportar.setVisibility(View.GONE);
                        lnr_importar.setVisibility(View.VISIBLE);
                        opcaoSelecionada = menuContatos.IMPORTAR;
                        BuscaContatos process = new BuscaContatos();
                        process.executeOnExecutor(Executors.newSingleThreadExecutor());
                        break;
                    case R.id.nav_exportar:
                        lnr_exportar.setVisibility(View.VISIBLE);
                        lnr_importar.setVisibility(View.GONE);
                        opcaoSelecionada = menuContatos.EXPORTAR;
                        BuscaContatos process2 = new BuscaContatos();
                        process2.executeOnExecutor(Executors.newSingleThreadExecutor());
                        break;
                }
                // Returning true lets the navigation bar mark the tapped item as selected.
                return true;

            }
        });

    }

    /**
     * Returns true below API 23, where permissions are granted at install, and also when context
     * or permissions is null. Otherwise it stops at the first permission not granted; for example,
     * READ granted and WRITE denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                if (grantResults.length > 0) {
                    boolean ok = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
            }
            break;
        }
    }


    /**
     * Loads the remote phone list and builds the adapter for the current tab. The Integer
     * parameters are ignored.
     */
    private class BuscaContatos extends AsyncTask<Integer, Void, Void> {
        boolean passou;
        SweetAlertDialog dialog;


        @Override
        protected Void doInBackground(Integer... type) {
            // The progress message and the later post-execute message go through the same
            // UI-thread handler in that order. So the dialog is created before onPostExecute
            // dismisses it.
            this.publishProgress();
            // Written on the background thread and read on the UI thread in onPostExecute, after
            // the task completes.
            telefones = ConexaoNew.getTelefones();
            passou = true;

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setTitleText("Carregando")
                    .setContentText("Por favor aguarde!")
                    .setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            switch (opcaoSelecionada) {
                case IMPORTAR:
                    // The import adapter gets true and no preselection list, while the export
                    // adapter below gets false plus the device-derived list.
                    adapterTelefonesImportar = new AdapterTelefones(telefones, context, true, null);
                    ltv_contatos_importar.setAdapter(adapterTelefonesImportar);
                    break;
                case EXPORTAR:
                    ArrayList<Telefone> telefonesSelecionados = new ArrayList<>();
                    // Reads device contacts, so this branch needs READ_CONTACTS; without it none is
                    // listed.
                    List<ContactData> contatosCelular = hasPermissions(context, android.Manifest.permission.READ_CONTACTS)
                            ? new ContactsGetterBuilder(context).onlyWithPhones().buildList() : new ArrayList<ContactData>();
                    // Only each contact's first phone number is used. Contacts whose phone list is
                    // null or empty add nothing.
                    for (int i = 0; i < contatosCelular.size(); i++) {
                        Telefone t = new Telefone();
                        if (contatosCelular.get(i).getPhoneList() != null && contatosCelular.get(i).getPhoneList().size() > 0) {
                            t.descricao = contatosCelular.get(i).getCompositeName();
                            // Spaces, plus signs and hyphens are stripped. For example, "+55 79
                            // 9123-4567" becomes "557991234567".
                            t.telefone = contatosCelular.get(i).getPhoneList().get(0).getMainData().replace(" ", "").replace("+", "").replace("-", "");

                            // Any number beginning with 55 loses those two digits. Continuing the
                            // example, it becomes "7991234567".
                            if (t.telefone.startsWith("55")) {
                                t.telefone = t.telefone.substring(2);
                            }
                            // Numbers now starting with 75 or 79 get a leading zero, so the
                            // example becomes "07991234567".
                            if (t.telefone.startsWith("75") || t.telefone.startsWith("79")) {
                                t.telefone = "0" + t.telefone;
                            }
                            // After normalization, numbers shorter than 9 digits are dropped from
                            // the list entirely; for example, "12345" never appears. The 11-digit
                            // example passes and is marked selected.
                            if (t.telefone.length() >= 9) {
                                t.selecionado = true;
                                telefonesSelecionados.add(t);
                            }
                        }

                    }
                    // The remote list is passed together with the normalized device contacts.
                    adapterTelefonesExportar = new AdapterTelefones(telefones, context, false, telefonesSelecionados);
                    ltv_contatos_exportar.setAdapter(adapterTelefonesExportar);
                    break;
            }
            // Closes the loading dialog opened in onProgressUpdate, whichever branch ran.
            dialog.dismiss();
        }
    }

    /**
     * Sends the export selection to ConexaoNew, then reloads the current tab.
     */
    private class EnviarContatos extends AsyncTask<Integer, Void, Void> {
        SweetAlertDialog dialog;

        @Override
        protected Void doInBackground(Integer... type) {
            this.publishProgress();
            // Reads the export adapter's selection from the background thread; the network call
            // blocks this thread, not the UI.
            ConexaoNew.insereTelefones(adapterTelefonesExportar.getSelecionados());
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            dialog.setCancelable(false);
            dialog.setTitleText("Enviando contatos")
                    .show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Closes the progress dialog before showing the success message.
            dialog.dismiss();
            new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Contatos cadastrados com sucesso!")
                    .show();
            // Reloads so the lists reflect the data after sending.
            BuscaContatos process = new BuscaContatos();
            process.executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    /**
     * Saves each selected import entry as a new device contact. The total and atual fields carry
     * progress from the background thread to the dialog.
     */
    private class SalvarContatos extends AsyncTask<Integer, Void, Void> {
        SweetAlertDialog dialog;
        int total = 0, atual = 0;


        @Override
        protected Void doInBackground(Integer... type) {
            // This local list shadows the activity's telefones field, so the saved entries are the
            // adapter's selection, not the whole fetched list.
            ArrayList<Telefone> telefones = adapterTelefonesImportar.getSelecionados();
            // The first update to reach the UI thread creates the dialog; later ones update it.
            this.publishProgress();
            // With an empty selection, the loop never runs. Only the first update is published, so
            // the dialog shows just its title before being dismissed.
            total = telefones.size();
            for (int i = 0; i < telefones.size(); i++) {
                // Each entry becomes a fresh contact with its descricao as the name and a single
                // phone number.
                final ContactData contact = ContactDataFactory.createEmpty();
                contact.setCompositeName(telefones.get(i).descricao);

                List<PhoneNumber> numeros = new ArrayList<>();
                PhoneNumber numero = new PhoneNumber(context, telefones.get(i).telefone);

                numeros.add(numero);
                contact.setPhoneList(numeros);

                ContactsSaverBuilder builder = new ContactsSaverBuilder(context);
                builder.saveContact(contact);
                // Holds the 1-based count of saved contacts. After the third of ten, the dialog
                // reads "Progresso: 3 de 10".
                atual = i + 1;
                this.publishProgress();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (dialog == null) {
                dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                dialog.setCancelable(false);
                dialog.setTitleText("Gravando contatos")
                        .show();
            } else {
                dialog.setContentText("Progresso: " + atual + " de " + total);
            }

        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog was set by the first progress update, which is published before the loop.
            dialog.dismiss();
            new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Contatos importados com sucesso!")
                    .show();
            // Reloads the current tab after saving, so its adapter and selection are rebuilt.
            BuscaContatos process = new BuscaContatos();
            process.executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    /**
     * The two tabs; the chosen one decides which list BuscaContatos fills.
     */
    enum menuContatos {
        IMPORTAR,
        EXPORTAR
    }
}
