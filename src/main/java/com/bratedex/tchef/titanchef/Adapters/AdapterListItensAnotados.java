/*
 * Draws cards for a list of IdentificadoresItem, showing segment, size, product names, extras,
 * added and removed ingredients, observation and prices in R$. Each card has a switch that sets
 * the item's Embalar flag and adds Valor_Embalagem to the unit and total prices shown. It also has
 * a button that removes the item from the list. The adapter holds the caller's list by reference,
 * so both actions change that list directly. Prices are formatted with two decimals.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.bratedex.tchef.titanchef.Objetos.IdentificadoresItem;
import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AdapterListItensAnotados extends RecyclerView.Adapter<AdapterListItensAnotados.ItemAnotadoViewHolder> {

    private ArrayList<IdentificadoresItem> listaItens;
    DecimalFormat df;
    Context context;

    public AdapterListItensAnotados(ArrayList<IdentificadoresItem> listaItens, Context context) {
        this.listaItens = listaItens;
        this.context = context;
        // Always two decimals, e.g. 12.5 becomes "12.50". DecimalFormat uses the default locale's
        // symbols, so the separator may be a comma.
        df = new DecimalFormat("0.00");
    }

    @Override
    public int getItemCount() {
        return listaItens == null ? 0 : listaItens.size();
    }

    @Override
    public void onBindViewHolder(final ItemAnotadoViewHolder holder, final int i) {
        final IdentificadoresItem ii = listaItens.get(i);
        // The switch is set in both directions because holders are reused between items.
        if(ii.Embalar) {
            holder.ckb_embalarItem.setChecked(true);
        }
        else {
            holder.ckb_embalarItem.setChecked(false);
        }
        holder.txt_valorEmbalagem.setText("+R$"+df.format(ii.Valor_Embalagem));
        holder.txt_segmento.setText(ii.NomeSegmento);
        holder.txt_tamanho.setText(" - "+ii.NomeTamanho);
        // A non-empty Personalizacao hides the product description and shows the custom text in
        // upper case instead. Personalizacao must not be null.
        if(ii.Personalizacao.length() > 0) {
            holder.txt_personalizado.setVisibility(View.VISIBLE);
            holder.txt_personalizado.setText(ii.Personalizacao.toUpperCase());
            holder.txt_descricao.setVisibility(View.GONE);
        }
        else {
            holder.txt_personalizado.setVisibility(View.GONE);
            holder.txt_descricao.setVisibility(View.VISIBLE);
        }
        // With more than one product name, each gets its own line as "(sub)name". descricaoSub
        // must be at least as long as nomesProdutos. Example: names A and B with subs 1/2 and 1/2
        // and an empty NomeSabor give "(1/2)A\n(1/2)B\n".
        if(ii.nomesProdutos != null && ii.nomesProdutos.length > 1) {
            String nomes = "";
            for (int j = 0; j < ii.nomesProdutos.length; j++) {
                nomes += "(" + ii.descricaoSub[j] + ")" + ii.nomesProdutos[j] + "\n";
            }
            holder.txt_descricao.setText(nomes + ("".equals(ii.NomeSabor) ? "" : "\n(" + ii.NomeSabor + ")"));
        }
        else {
            holder.txt_descricao.setText(ii.NomeProduto + ("".equals(ii.NomeSabor) ? "" : "(" + ii.NomeSabor + ")"));
        }

        // The extras are joined with ", " and the trailing separator is cut off, e.g. "Bacon" and
        // "Ovo" give "Extras (Bacon, Ovo)". Past 40 characters, one line is added per 40
        // characters, so a 45-character text gets 2 lines.
        if(ii.extras.size() > 0) {
            String extras = "Extras (";
            for (int j = 0; j < ii.extras.size(); j++) {
                extras += ii.extras.get(j).descricao+", ";
            }
            extras = extras.substring(0,extras.length()-2);
            extras += ")";
            if(extras.length() > 40) {
                holder.txt_extras.setLines(extras.length()/40 + 1);
            }
            holder.txt_extras.setText(extras);
            holder.txt_extras.setVisibility(View.VISIBLE);
        }
        else {
            holder.txt_extras.setVisibility(View.GONE);
        }

        String com = "Com(";
        String sem = "Sem(";
        boolean temCom = false;
        boolean temSem = false;
        // An ingredient is listed only if it is modified or added more than once. It goes under
        // "Com" when com_sem is true, or when it is included with a quantity above 1, and gets an
        // "Nx " prefix when its quantity is above 1. Otherwise it goes under "Sem". Example: an
        // included ingredient with quantidade_adicionada 2 gives "Com(2x Queijo)".
        for (int j = 0; j < ii.pti.size(); j++) {
            if (ii.pti.get(j).modificado || ii.pti.get(j).quantidade_adicionada > 1) {
                if(ii.pti.get(j).com_sem || (ii.pti.get(j).incluso && ii.pti.get(j).quantidade_adicionada > 1)) {
                    String qtde_adicionada = ii.pti.get(j).quantidade_adicionada > 1 ? ii.pti.get(j).quantidade_adicionada + "x " : "";
                    com += qtde_adicionada+ii.pti.get(j).descricao + ", ";
                    temCom = true;
                }
                else {
                    sem += ii.pti.get(j).descricao + ", ";
                    temSem = true;
                }
            }
        }

        // The trailing ", " is cut only when something was appended, so an empty "Com(" is never
        // cut down and simply stays hidden.
        if(temCom) {
            com = com.substring(0, com.length() - 2);
            com += ")";
            holder.txt_com.setText(com);
            if(com.length() > 40) {
                holder.txt_com.setLines(com.length()/40 + 1);
            }
            holder.txt_com.setVisibility(View.VISIBLE);
        }
        else {
            holder.txt_com.setVisibility(View.GONE);
        }

        if(temSem) {
            sem = sem.substring(0, sem.length() - 2);
            sem += ")";
            holder.txt_sem.setText(sem);
            if(sem.length() > 40) {
                holder.txt_sem.setLines(sem.length()/40 + 1);
            }
            holder.txt_sem.setVisibility(View.VISIBLE);
        }
        else {
            holder.txt_sem.setVisibility(View.GONE);
        }

        // These are the base prices without packaging, e.g. valor 10 and quantidade 3 give "R$
        // 10.00" and "R$ 30.00". They are overwritten below when Embalar is set.
        holder.txt_valorUnitario.setText("R$ "+ df.format(ii.valor));
        holder.txt_quantidade.setText("x "+ii.quantidade);
        holder.txt_valorTotal.setText("R$ "+ df.format((ii.valor * ii.quantidade)));
        // Uses the first drawable, so imagens must hold at least one element. The progress bar is
        // hidden because the image is set directly here.
        holder.img_produto.setImageDrawable(ii.imagens[0]);
        holder.pg_carregandoImg.setVisibility(View.INVISIBLE);
        if(ii.Observacao != null && ii.Observacao.length() > 0) {
            holder.txt_observacao.setVisibility(View.VISIBLE);
            holder.txt_observacao.setText(ii.Observacao);
        }
        else {
            holder.txt_observacao.setVisibility(View.GONE);
        }
        // With packaging, the fee is added before multiplying: valor 10, Valor_Embalagem 1.5 and
        // quantidade 2 give unit "R$ 11.50" and total "R$ 23.00". The "+R$" label shows only for a
        // positive fee.
        if(ii.Embalar) {
            if(ii.Valor_Embalagem > 0) {
                holder.txt_valorEmbalagem.setVisibility(View.VISIBLE);
            }
            holder.txt_valorUnitario.setText("R$ " + df.format(ii.valor + ii.Valor_Embalagem));
            holder.txt_valorTotal.setText("R$ " + df.format((ii.valor + ii.Valor_Embalagem) * ii.quantidade));
        }
        else {
            holder.txt_valorEmbalagem.setVisibility(View.GONE);
        }
        // The listener captures this binding's position i and item ii. The size check stops writes
        // past the end after removals. It stores the flag in the list and recomputes the prices
        // the same way the bind does, without rebinding the row.
        holder.ckb_embalarItem.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(i <listaItens.size()) {
                    listaItens.get(i).Embalar = isChecked;
                    if(isChecked) {
                        if(ii.Valor_Embalagem > 0) {
                            holder.txt_valorEmbalagem.setVisibility(View.VISIBLE);
                        }
                        holder.txt_valorUnitario.setText("R$ " + df.format(ii.valor + ii.Valor_Embalagem));
                        holder.txt_valorTotal.setText("R$ " + df.format((ii.valor + ii.Valor_Embalagem) * ii.quantidade));
                    }
                    else {
                        holder.txt_valorEmbalagem.setVisibility(View.GONE);
                        holder.txt_valorUnitario.setText("R$ "+df.format(ii.valor));
                        holder.txt_valorTotal.setText("R$ "+df.format(ii.valor*ii.quantidade));
                    }
                }
            }
        });
        // Removes by the captured position and swallows any exception, such as an index that is
        // out of range after earlier removals. notifyDataSetChanged then rebinds every row, so
        // each listener captures its updated position.
        holder.btn_removerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    listaItens.remove(i);
                    notifyItemRemoved(i);
                    notifyDataSetChanged();
                }
                catch (Exception er) { }
            }
        });
    }

    /**
     * Inflated without attaching; the RecyclerView adds the card itself.
     */
    @Override
    public ItemAnotadoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.cardlist_itens_anotados, viewGroup, false);

        return new ItemAnotadoViewHolder(itemView);
    }


    /**
     * Holds the card's views, found once per inflation. The progress bar is looked up by the id
     * pro_carregaImg.
     */
    public class ItemAnotadoViewHolder extends RecyclerView.ViewHolder {

        TextView txt_segmento;
        TextView txt_personalizado;
        TextView txt_valorEmbalagem;
        TextView txt_tamanho;
        TextView txt_descricao;
        TextView txt_observacao;
        TextView txt_extras;
        TextView txt_com;
        TextView txt_sem;
        TextView txt_valorUnitario;
        TextView txt_quantidade;
        TextView txt_valorTotal;
        ImageView img_produto;
        SwitchButton ckb_embalarItem;
        ImageButton btn_removerItem;
        ProgressBar pg_carregandoImg;

        public ItemAnotadoViewHolder(View v) {
            super(v);
            txt_segmento = (TextView) v.findViewById(R.id.txt_segmento);
            txt_personalizado = (TextView) v.findViewById(R.id.txt_personalizado);
            txt_valorEmbalagem = (TextView) v.findViewById(R.id.txt_valorEmbalagem);
            txt_tamanho = (TextView) v.findViewById(R.id.txt_tamanho);
            txt_descricao = (TextView) v.findViewById(R.id.txt_descricao);
            txt_extras = (TextView) v.findViewById(R.id.txt_extras);
            txt_com = (TextView) v.findViewById(R.id.txt_com);
            txt_sem = (TextView) v.findViewById(R.id.txt_sem);
            txt_valorUnitario = (TextView) v.findViewById(R.id.txt_valorUnitario);
            txt_quantidade = (TextView) v.findViewById(R.id.txt_quantidade);
            txt_valorTotal = (TextView) v.findViewById(R.id.txt_valorTotal);
            txt_observacao = (TextView) v.findViewById(R.id.txt_observacao);
            img_produto = (ImageView) v.findViewById(R.id.img_produto);
            ckb_embalarItem = (SwitchButton) v.findViewById(R.id.ckb_embalarItem);
            btn_removerItem = (ImageButton) v.findViewById(R.id.btn_removerItem);
            pg_carregandoImg = (ProgressBar) v.findViewById(R.id.pro_carregaImg);
        }
    }
}
