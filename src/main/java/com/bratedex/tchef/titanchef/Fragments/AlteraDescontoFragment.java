/*
 * Shows an overlay where the user turns one discount on or off for a sale and sets it as either a
 * fixed currency amount or a percentage, then sends that choice to the server. The host must call
 * setInformacoes before the view is built, because onCreateView reads the discount and
 * ativarDesativar reads the stored context. onCreateView wires the widgets, fills them from the
 * sale's current discount if there is one, and starts AlteraDesconto when the user confirms. On
 * success the task asks DetalhesActivity to reload and closes the overlay; on failure it shows a
 * toast.
 */
package com.bratedex.tchef.titanchef.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.bratedex.tchef.titanchef.Objetos.Desconto;
import com.bratedex.tchef.titanchef.Objetos.VendaDesconto;
import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

public class AlteraDescontoFragment extends Fragment {

    public AlteraDescontoFragment() {}

    /**
     * Discount being edited; its descricao titles the screen and its id_desconto is sent with the
     * request.
     */
    Desconto desconto;
    TextView txt_desconto;
    /**
     * Discount already applied to the sale, or null when there is none; null starts the screen
     * deactivated with empty fields.
     */
    VendaDesconto vendaDesconto;
    TextView txt_ativo;
    RadioButton rb_valor;
    RadioButton rb_percentual;
    CurrencyEditText edt_valorDescontoReal;
    EditText edt_valorDescontoPerc;
    FancyButton btn_cancelar;
    FancyButton btn_confirmar;
    LinearLayout lnr_fundo;
    LinearLayout lnr_fundo2;
    FrameLayout frm_opcoes;
    SwitchButton swt_ativar_desativar;
    Context context;
    /**
     * Two-decimal formatter for prefilling the fields; it uses the default locale's separator, so
     * 5.5 may appear as "5,50", which the task later turns back into "5.50".
     */
    DecimalFormat df;
    int id_venda;

    /**
     * Must run before onCreateView; it only stores references and touches no views.
     */
    public void setInformacoes(int id_venda, Desconto desconto, VendaDesconto vendaDesconto, Context context) {
        this.desconto = desconto;
        this.vendaDesconto = vendaDesconto;
        this.context = context;
        this.id_venda = id_venda;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_altera_desconto, container, false);

        lnr_fundo = (LinearLayout) v.findViewById(R.id.lnr_fundo);
        lnr_fundo2 = (LinearLayout) v.findViewById(R.id.lnr_fundo2);
        txt_desconto = (TextView) v.findViewById(R.id.txt_desconto);
        txt_ativo = (TextView) v.findViewById(R.id.txt_ativo);
        swt_ativar_desativar = (SwitchButton) v.findViewById(R.id.swt_ativar_desativar);
        rb_valor = (RadioButton) v.findViewById(R.id.rb_valor);
        rb_percentual = (RadioButton) v.findViewById(R.id.rb_percentual);
        edt_valorDescontoReal = (CurrencyEditText) v.findViewById(R.id.edt_valorDescontoReal);
        btn_cancelar = (FancyButton) v.findViewById(R.id.btn_cancelar);
        btn_confirmar = (FancyButton) v.findViewById(R.id.btn_confirmar);
        edt_valorDescontoPerc = (EditText) v.findViewById(R.id.edt_valorDescontoPerc);
        frm_opcoes = (FrameLayout) v.findViewById(R.id.frm_opcoes);

        df = new DecimalFormat("0.00");

        // Puts the percent icon at the end of the percentage field.
        edt_valorDescontoPerc.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_porcento, 0);

        // This listener is registered before the prefill below, so the setChecked calls there also
        // switch which value field is visible; only one of the two is shown at a time.
        rb_valor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    edt_valorDescontoReal.setVisibility(View.VISIBLE);
                    edt_valorDescontoPerc.setVisibility(View.GONE);
                }
                else {
                    edt_valorDescontoReal.setVisibility(View.GONE);
                    edt_valorDescontoPerc.setVisibility(View.VISIBLE);
                }
            }
        });

        swt_ativar_desativar.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                ativarDesativar(isChecked);
            }
        });

        // An existing discount turns the switch on, checks the radio that matches percentual, and
        // writes the stored value into the field that radio shows.
        if(vendaDesconto != null) {
            swt_ativar_desativar.setChecked(true);
            rb_percentual.setChecked(vendaDesconto.percentual);
            rb_valor.setChecked(!vendaDesconto.percentual);

            if(rb_percentual.isChecked())
                edt_valorDescontoPerc.setText(df.format(vendaDesconto.valor));
            else
                edt_valorDescontoReal.setText(df.format(vendaDesconto.valor));

            // Called directly, not only through the switch listener, so the enabled state and
            // label are correct even if setChecked raised no event.
            ativarDesativar(true);
        }
        else {
            ativarDesativar(false);
        }

        txt_desconto.setText(desconto.descricao);

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Tapping the backdrop closes the overlay, the same as Cancel.
        lnr_fundo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The listener makes the inner panel clickable, so taps on it are consumed there instead
        // of being treated as a tap outside.
        lnr_fundo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent when the visible field is empty; in the currency field, a bare
                // "R$ " prefix counts as empty.
                if(rb_percentual.isChecked()) {
                    if (edt_valorDescontoPerc.getText().toString().length() == 0)
                        return;
                }
                else {
                    if(edt_valorDescontoReal.getText().toString().replace("R$","").replace(" ","").length() == 0)
                        return;
                }

                AlteraDescontoFragment.AlteraDesconto tarefa = new AlteraDesconto();
                // Each confirm runs a new task on its own single-thread executor.
                tarefa.executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });

        return v;
    }

    /**
     * Enables or disables every child of frm_opcoes and both radios, and sets the status label's
     * text and colour; the switch itself stays usable so the discount can be turned back on.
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
     * Sends the discount to the server off the main thread, then handles the result back on the
     * main thread.
     */
    private class AlteraDesconto extends AsyncTask<Integer, Void, Boolean> {

        boolean alterou;
        String valor;

        @Override
        protected Boolean doInBackground(Integer... inteiros) {

            // Turns the entered text into a dot-decimal string: "R$ 12,50" loses the symbol,
            // spaces and non-breaking spaces and becomes "12.50", and "10,5" in the percent field
            // becomes "10.5".
            if (rb_percentual.isChecked())
                valor = edt_valorDescontoPerc.getText().toString().replace(",", ".");
            else
                valor = edt_valorDescontoReal.getText().toString().replace("R$", "").replace(" ", "").replace(",", ".").replace("\u00a0", "");

            // The switch state is sent as well, so with the switch off this same call carries the
            // deactivation.
            alterou = ConexaoNew.setDescontoVenda(id_venda, desconto.id_desconto, rb_percentual.isChecked(), valor, swt_ativar_desativar.isChecked());

            publishProgress();

            return alterou;
        }

        @Override
        protected void onProgressUpdate(Void... values) { }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // alterou holds the same value as the aBoolean argument.
            if(alterou) {
                // The user may have left the screen while the request ran; with no activity there
                // is nothing to refresh or close.
                if (getActivity() == null) return;
                ((DetalhesActivity) getActivity()).carregarInfo();
                getActivity().onBackPressed();
            }
            else {
                Toast.makeText(context, "N\u00e3o foi poss\u00edvel alterar o desconto", Toast.LENGTH_LONG).show();
            }

        }
    }

}
