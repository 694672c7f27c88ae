/*
 * Renders each item noted for an order as a card row in an AdapterView and lets the user change
 * that item from the row. getView inflates or reuses a row and caches its child views in an
 * ItensAnotadosViewHolder stored as the row's tag. It then fills text, prices and icons from the
 * IdentificadoresItem at that position. The list passed to the constructor is held by reference
 * and edited in place: the switch and the two toggle buttons change an item's Embalar or Imprimir
 * flag, and the remove button deletes the item. The toggle buttons and remove call
 * notifyDataSetChanged so all visible rows are rebound from the edited list, while the switch
 * repaints only its own row's prices.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Objetos.IdentificadoresItem;
import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AdapterListItensAnotados2 extends BaseAdapter {

    /**
     * Same list object the caller passed in, so flag changes and removals made here are seen by
     * the caller too.
     */
    private ArrayList<IdentificadoresItem> listaItens;
    Context context;
    /**
     * Pattern "0.00" always gives two decimals and at least one integer digit, for example 3.5
     * becomes "3.50", using the default locale's decimal separator.
     */
    DecimalFormat df;

    public AdapterListItensAnotados2(ArrayList<IdentificadoresItem> listaItens, Context context) {

        this.listaItens = listaItens;
        this.context = context;

        df = new DecimalFormat("0.00");
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row in that case.
        return this.listaItens == null ? 0 : this.listaItens.size();
    }

    @Override
    public Object getItem(int position) {

        // An out-of-range position, or any other failure, yields null instead of an exception.
        try {
            return this.listaItens.get(position);
        } catch (Exception e) { }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so no row has a stable id.
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        View rowView = view;
        final ItensAnotadosViewHolder holder;

        // A null view means there is nothing to recycle: inflate a new row and attach its holder
        // as the tag so later reuse can skip the findViewById calls.
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.cardlist_itens_anotados2, parent, false);
            holder = new ItensAnotadosViewHolder(view);

            rowView = view;
            rowView.setTag(holder);

        } else {
            holder = (ItensAnotadosViewHolder) view.getTag();
        }

        // After a removal the list may be shorter than the position asked for; the row is then
        // returned without being bound.
        if ((position >= this.listaItens.size()))
            return rowView;

        final IdentificadoresItem ii = this.listaItens.get(position);

        // The print toggle is shown only when the logged-in user's id_Funcao equals 1; its icon
        // reflects the current Imprimir flag.
        if (LoginActivity.fun.id_Funcao == 1) {

            holder.btn_imprimir.setVisibility(View.VISIBLE);

            if (ii.Imprimir)
                holder.btn_imprimir.setBackgroundResource(R.drawable.imprimir);
            else
                holder.btn_imprimir.setBackgroundResource(R.drawable.naoimprimir);

        } else {
            holder.btn_imprimir.setVisibility(View.GONE);
        }

        if (ii.Embalar)
            holder.btn_embalar.setBackgroundResource(R.drawable.embalar_sim);
        else
            holder.btn_embalar.setBackgroundResource(R.drawable.embalar);

        holder.txt_valorEmbalagem.setText("+R$" + df.format(ii.Valor_Embalagem));
        holder.txt_segmento.setText(ii.NomeSegmento);
        holder.txt_tamanho.setText(" - " + ii.NomeTamanho);

        // A non-empty Personalizacao replaces the description line with the upper-cased
        // customisation text; the description is still filled below but stays hidden.
        if (ii.Personalizacao.length() > 0) {
            holder.txt_personalizado.setVisibility(View.VISIBLE);
            holder.txt_personalizado.setText(ii.Personalizacao.toUpperCase());
            holder.txt_descricao.setVisibility(View.GONE);
        } else {
            holder.txt_personalizado.setVisibility(View.GONE);
            holder.txt_descricao.setVisibility(View.VISIBLE);
        }

        // With two or more product names each one gets its own line, prefixed by the matching
        // descricaoSub entry, so descricaoSub must be at least as long as nomesProdutos. For
        // example names {"A","B"} with subs {"1/2","1/2"} give "(1/2)A\n(1/2)B\n", and a non-empty
        // NomeSabor is added after a blank line.
        if (ii.nomesProdutos != null && ii.nomesProdutos.length > 1) {

            String nomesprod = "";

            for (int i = 0; i < ii.nomesProdutos.length; i++) {
                nomesprod += "("+ii.descricaoSub[i]+")"+ii.nomesProdutos[i] + "\n";
            }

            holder.txt_descricao.setText(nomesprod + ("".equals(ii.NomeSabor) ? "" : "\n(" + ii.NomeSabor + ")"));

        } else {
            // A single product shows its name directly followed by the flavour in parentheses,
            // with nothing added when NomeSabor is "".
            holder.txt_descricao.setText(ii.NomeProduto + ("".equals(ii.NomeSabor) ? "" : "(" + ii.NomeSabor + ")"));
        }

        if (ii.extras.size() > 0) {

            String extras = "Extras (";

            for (int i = 0; i < ii.extras.size(); i++) {

                extras += ii.extras.get(i).descricao + ", ";
            }

            // Strips the trailing ", " left by the loop; extras "Bacon" and "Queijo" give "Extras
            // (Bacon, Queijo)".
            extras = extras.substring(0, extras.length() - 2);
            extras += ")";

            // Adds one line per 40 characters, so an 85-character text gets 85/40+1 = 3 lines;
            // texts of 40 characters or fewer leave the line count as it is.
            if (extras.length() > 40)
                holder.txt_extras.setLines((extras.length() / 40) + 1);

            holder.txt_extras.setText(extras);
            holder.txt_extras.setVisibility(View.VISIBLE);
        } else {
            holder.txt_extras.setVisibility(View.GONE);
        }

        boolean temCom = false;
        boolean temSem = false;
        String com = "Com(";
        String sem = "Sem(";

        for (int i = 0; i < ii.pti.size(); i++) {

            // Only ingredients that were modified or added more than once are listed; untouched
            // ones are skipped.
            if (ii.pti.get(i).modificado || ii.pti.get(i).quantidade_adicionada > 1) {

                // An ingredient goes to "Sem" when com_sem is false and it is either not included
                // or has a quantity of at most 1; everything else goes to "Com". For example
                // com_sem false, incluso true and quantity 2 lands in "Com" as "2x Cebola".
                if (!ii.pti.get(i).com_sem && (!ii.pti.get(i).incluso || ii.pti.get(i).quantidade_adicionada <= 1)) {

                    sem += ii.pti.get(i).descricao + ", ";
                    temSem = true;

                } else {
                    String qtd_ing = ii.pti.get(i).quantidade_adicionada > 1 ? ii.pti.get(i).quantidade_adicionada + "x " : "";
                    com += qtd_ing + ii.pti.get(i).descricao + ", ";
                    temCom = true;
                }
            }
        }

        // Each list is trimmed of its trailing ", " and closed only when it has at least one
        // entry; an empty list hides its line.
        if (temCom) {
            com = com.substring(0, com.length() - 2);
            com += ")";

            holder.txt_com.setText(com);

            if (com.length() > 40)
                holder.txt_com.setLines((com.length() / 40) + 1);

            holder.txt_com.setVisibility(View.VISIBLE);
        } else {
            holder.txt_com.setVisibility(View.GONE);
        }

        if (temSem) {
            sem = sem.substring(0, sem.length() - 2);
            sem += ")";

            holder.txt_sem.setText(sem);

            if (sem.length() > 40)
                holder.txt_sem.setLines((sem.length() / 40) + 1);

            holder.txt_sem.setVisibility(View.VISIBLE);
        } else {
            holder.txt_sem.setVisibility(View.GONE);
        }

        holder.txt_valorUnitario.setText("R$ " + df.format(ii.valor));
        holder.txt_quantidade.setText("x " + ii.quantidade);
        holder.txt_valorTotal.setText("R$ " + df.format(ii.valor * ii.quantidade));
        // The first image is already held in memory, so it is set directly and the loading spinner
        // is hidden.
        holder.img_produto.setImageDrawable(ii.imagens[0]);
        holder.pg_carregandoImg.setVisibility(View.INVISIBLE);

        if (ii.Observacao != null && ii.Observacao.length() > 0) {

            holder.txt_observacao.setVisibility(View.VISIBLE);
            holder.txt_observacao.setText(ii.Observacao);

        } else {
            holder.txt_observacao.setVisibility(View.GONE);
        }

        // Packaging adds Valor_Embalagem to the unit price before multiplying. With valor 10,
        // Valor_Embalagem 1.5 and quantidade 2 the unit shows "R$ 11.50" and the total "R$ 23.00",
        // replacing the prices set just above.
        if (ii.Embalar) {

            if (ii.Valor_Embalagem > 0)
                holder.txt_valorEmbalagem.setVisibility(View.VISIBLE);

            holder.txt_valorUnitario.setText("R$ " + df.format(ii.valor + ii.Valor_Embalagem));
            holder.txt_valorTotal.setText("R$ " + df.format((ii.valor + ii.Valor_Embalagem) * ii.quantidade));
        } else {
            holder.txt_valorEmbalagem.setVisibility(View.GONE);
        }

        // The listener is removed before setChecked so that setting the state of a recycled row
        // does not fire the listener left by the row's previous item and overwrite that item's
        // Embalar.
        holder.ckb_embalarItem.setOnCheckedChangeListener(null);
        holder.ckb_embalarItem.setChecked(ii.Embalar);
        holder.ckb_embalarItem.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The captured position is checked against the current size because the list may
                // have shrunk since the row was bound. Prices are repainted here directly, without
                // rebinding the list.
                if (position < listaItens.size()) {
                    listaItens.get(position).Embalar = isChecked;

                    if (isChecked) {
                        if (ii.Valor_Embalagem > 0)
                            holder.txt_valorEmbalagem.setVisibility(View.VISIBLE);

                        holder.txt_valorUnitario.setText("R$ " + df.format(ii.valor + ii.Valor_Embalagem));
                        holder.txt_valorTotal.setText("R$ " + df.format((ii.valor + ii.Valor_Embalagem) * ii.quantidade));
                    } else {
                        holder.txt_valorEmbalagem.setVisibility(View.GONE);

                        holder.txt_valorUnitario.setText("R$ " + df.format(ii.valor));
                        holder.txt_valorTotal.setText("R$ " + df.format(ii.valor * ii.quantidade));
                    }
                }
            }
        });

        holder.btn_imprimir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flipping the flag and notifying makes getView rebind this row, which swaps the
                // print icon.
                ii.Imprimir = !ii.Imprimir;

                notifyDataSetChanged();
            }
        });

        holder.btn_embalar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This button and the switch edit the same Embalar flag; the rebind that follows
                // brings the switch, icon and prices back in line.
                ii.Embalar = !ii.Embalar;

                notifyDataSetChanged();
            }
        });

        holder.btn_removerItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Removes by the position captured at bind time; any exception, such as an index
                // out of range, is ignored and leaves the list unchanged.
                try {

                    listaItens.remove(position);

                    notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });

        return rowView;
    }

    /**
     * Holds the row's child views after one lookup, so recycled rows are rebound without searching
     * the view tree again.
     */
    public class ItensAnotadosViewHolder {

        TextView txt_segmento;
        TextView txt_personalizado;
        TextView txt_descricao;
        TextView txt_extras;
        TextView txt_valorUnitario;
        TextView txt_quantidade;
        TextView txt_valorTotal;
        TextView txt_observacao;
        TextView txt_valorEmbalagem;
        TextView txt_tamanho;
        TextView txt_com;
        TextView txt_sem;
        ProgressBar pg_carregandoImg;
        ImageView img_produto;
        SwitchButton ckb_embalarItem;
        ImageButton btn_removerItem;
        ImageButton btn_imprimir;
        ImageButton btn_embalar;

        private ItensAnotadosViewHolder(View view) {
            txt_segmento = (TextView) view.findViewById(R.id.txt_segmento);
            txt_personalizado = (TextView) view.findViewById(R.id.txt_personalizado);
            txt_valorEmbalagem = (TextView) view.findViewById(R.id.txt_valorEmbalagem);
            txt_tamanho = (TextView) view.findViewById(R.id.txt_tamanho);
            txt_descricao = (TextView) view.findViewById(R.id.txt_descricao);
            txt_extras = (TextView) view.findViewById(R.id.txt_extras);
            txt_com = (TextView) view.findViewById(R.id.txt_com);
            txt_sem = (TextView) view.findViewById(R.id.txt_sem);
            txt_valorUnitario = (TextView) view.findViewById(R.id.txt_valorUnitario);
            txt_quantidade = (TextView) view.findViewById(R.id.txt_quantidade);
            txt_valorTotal = (TextView) view.findViewById(R.id.txt_valorTotal);
            txt_observacao = (TextView) view.findViewById(R.id.txt_observacao);
            img_produto = (ImageView) view.findViewById(R.id.img_produto);
            ckb_embalarItem = (SwitchButton) view.findViewById(R.id.ckb_embalarItem);
            btn_removerItem = (ImageButton) view.findViewById(R.id.btn_removerItem);
            btn_imprimir = (ImageButton) view.findViewById(R.id.btn_imprimir);
            btn_embalar = (ImageButton) view.findViewById(R.id.btn_embalar);
            pg_carregandoImg = (ProgressBar) view.findViewById(R.id.pro_carregaImg);
        }
    }


}
