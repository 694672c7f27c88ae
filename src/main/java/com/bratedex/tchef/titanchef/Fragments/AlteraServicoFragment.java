/*
 * Shows an overlay where the user turns a service charge on or off for a sale and sets it as
 * either a fixed currency amount or a percentage, then saves it on the server. The host must call
 * setInformacoes before the view is created, because onCreateView reads the service and
 * ativarDesativar uses the stored context. onCreateView binds the widgets, prefills them from the
 * sale's current charge when one exists, and on confirm starts AlteraServico. A successful save
 * makes DetalhesActivity reload its data and closes the overlay; a failed one shows a toast.
 */
package com.bratedex.tchef.titanchef.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvotia.currencyedittext.CurrencyEditText;
import com.suke.widget.SwitchButton;
import com.bratedex.tchef.titanchef.ActivitysNew.DetalhesActivity;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Servico;
import com.bratedex.tchef.titanchef.Objetos.VendaServico;
import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

public class AlteraServicoFragment extends Fragment {

    public AlteraServicoFragment() {}

    /**
     * Service being edited; descricao becomes the title and id_servico goes into the request.
     */
    Servico servico;
    TextView txt_servico;
    /**
     * Charge already on the sale, or null when there is none; null starts the screen switched off
     * with empty fields.
     */
    VendaServico vendaServico;
    TextView txt_ativo;
    RadioButton rb_valor;
    RadioButton rb_percentual;
    CurrencyEditText edt_valorServicoReal;
    EditText edt_valorServicoPerc;
    FancyButton btn_cancelar;
    FancyButton btn_confirmar;
    LinearLayout lnr_fundo;
    LinearLayout lnr_fundo2;
    FrameLayout frm_opcoes;
    SwitchButton swt_ativar_desativar;
    Context context;
    /**
     * Formats stored values with two decimals using the default locale's separator; the task
     * converts commas back to dots before sending.
     */
    DecimalFormat df;
    int id_venda;

    static {
        // Lets vector drawables from resources, such as the percent icon set below, be used on
        // older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Only stores references; it must come before onCreateView, which needs servico and context.
     */
    public void setInformacoes(int id_venda, Servico servico, VendaServico vendaServico, Context context) {
        this.servico = servico;
        this.vendaServico = vendaServico;
        this.context = context;
        this.id_venda = id_venda;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_altera_servico, container, false);

        lnr_fundo = (LinearLayout) v.findViewById(R.id.lnr_fundo);
        lnr_fundo2 = (LinearLayout) v.findViewById(R.id.lnr_fundo2);
        txt_servico = (TextView) v.findViewById(R.id.txt_servico);
        txt_ativo = (TextView) v.findViewById(R.id.txt_ativo);
        swt_ativar_desativar = (SwitchButton) v.findViewById(R.id.swt_ativar_desativar);
        rb_valor = (RadioButton) v.findViewById(R.id.rb_valor);
        rb_percentual = (RadioButton) v.findViewById(R.id.rb_percentual);
        edt_valorServicoReal = (CurrencyEditText) v.findViewById(R.id.edt_valorServicoReal);
        btn_cancelar = (FancyButton) v.findViewById(R.id.btn_cancelar);
        btn_confirmar = (FancyButton) v.findViewById(R.id.btn_confirmar);
        edt_valorServicoPerc = (EditText) v.findViewById(R.id.edt_valorServicoPerc);
        frm_opcoes = (FrameLayout) v.findViewById(R.id.frm_opcoes);

        df = new DecimalFormat("0.00");

        edt_valorServicoPerc.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_porcento, 0);

        // Registered before the prefill so that the setChecked calls below also swap the visible
        // field: the currency field for a fixed amount, the plain field for a percentage.
        rb_valor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    edt_valorServicoReal.setVisibility(View.VISIBLE);
                    edt_valorServicoPerc.setVisibility(View.GONE);
                }
                else {
                    edt_valorServicoReal.setVisibility(View.GONE);
                    edt_valorServicoPerc.setVisibility(View.VISIBLE);
                }
            }
        });

        swt_ativar_desativar.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                ativarDesativar(isChecked);
            }
        });

        // When a charge exists, the switch is turned on, the radio matching percentual is checked,
        // and the value, e.g. 10 shown as "10,00" or "10.00" depending on locale, goes into that
        // radio's field.
        if(vendaServico != null) {
            swt_ativar_desativar.setChecked(true);
            rb_percentual.setChecked(vendaServico.percentual);
            rb_valor.setChecked(!vendaServico.percentual);

            if(rb_percentual.isChecked())
                edt_valorServicoPerc.setText(df.format(vendaServico.valor));
            else
                edt_valorServicoReal.setText(df.format(vendaServico.valor));

            // Applied explicitly so the enabled state and label match the prefill whether or not
            // the switch fired its listener.
            ativarDesativar(true);
        }
        else {
            ativarDesativar(false);
        }

        txt_servico.setText(servico.descricao);

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // A tap on the outer backdrop closes the overlay like Cancel.
        lnr_fundo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Being clickable, the inner panel takes the taps that land on it, so they are not treated
        // as taps outside.
        lnr_fundo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns without sending if the visible field is empty; the currency field counts
                // as empty when only "R$" and spaces remain.
                if(rb_percentual.isChecked()) {
                    if (edt_valorServicoPerc.getText().toString().length() == 0)
                        return;
                }
                else {
                    if(edt_valorServicoReal.getText().toString().replace("R$","").replace(" ","").length() == 0)
                        return;
                }

                AlteraServicoFragment.AlteraServico tarefa = new AlteraServico();
                // A fresh single-thread executor is created for each confirm.
                tarefa.executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });

        return v;
    }

    /**
     * Shared by the prefill and the switch listener: it enables or disables the option widgets and
     * both radios, then shows "ATIVADO" or "DESATIVADO" in its colour; the switch stays enabled so
     * the user can reactivate.
     */
    void ativarDesativar(boolean ativar) {

        for(int i = 0; i < frm_opcoes.getChildCount(); i++) {
            frm_opcoes.getChildAt(i).setEnabled(ativar);
        }

        rb_valor.setEnabled(ativar);
        rb_percentual.setEnabled(ativar);

        if(ativar) {
            txt_ativo.setText("ATIVADO");
            txt_ativo.setTextColor(context.getResources().getColor(R.color.valor));
        }
        else {
            txt_ativo.setText("DESATIVADO");
            txt_ativo.setTextColor(context.getResources().getColor(R.color.colorBotoes));
        }

    }

    /**
     * Saves the service charge in the background and reacts to the outcome on the main thread.
     */
    private class AlteraServico extends AsyncTask<Integer, Void, Boolean> {

        boolean alterou;
        String valor;

        @Override
        protected Boolean doInBackground(Integer... inteiros) {

            // Example: "R$ 7,50" becomes "7.50" once the symbol, normal and non-breaking spaces
            // are removed and the comma becomes a dot; "12,5" typed as a percentage becomes
            // "12.5".
            if (rb_percentual.isChecked())
                valor = edt_valorServicoPerc.getText().toString().replace(",", ".");
            else
                valor = edt_valorServicoReal.getText().toString().replace("R$", "").replace(" ", "").replace(",", ".").replace("\u00a0", "");

            // Any exception from the request leaves alterou at its default false, so the failure
            // toast is shown.
            try {
                alterou = ConexaoNew.setServicoVenda(id_venda, servico.id_servico, rb_percentual.isChecked(), valor, swt_ativar_desativar.isChecked());
            }
            catch(Exception ex) { }
            publishProgress();

            return alterou;
        }

        @Override
        protected void onProgressUpdate(Void... values) { }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            if(alterou) {
                // The fragment may already be detached when the reply arrives; in that case
                // nothing is refreshed or closed.
                if (getActivity() == null) return;
                ((DetalhesActivity) getActivity()).carregarInfo();
                getActivity().onBackPressed();
            }
            else {
                Toast.makeText(context, "N\u00e3o foi poss\u00edvel alterar o servi\u00e7o", Toast.LENGTH_LONG).show();
            }

        }
    }

}
