/*
 * Flattens a Produto list into items for an expandable RecyclerView. Each product becomes a header
 * item labelled "id-descricao", followed directly by one child item for each non-null size in its
 * pt list, with the size's price formatted as "R$" plus two decimals. Header and child holders
 * fill their text from visibleItems and start an image load on every bind. When the logged-in user
 * has function id 1, a long press on any row stores that row's kind, id and name in static
 * LoginActivity fields.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.innodroid.expandablerecycler.ExpandableRecyclerAdapter;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Objetos.Produto;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class AdapterProdutosCardapio extends ExpandableRecyclerAdapter<AdapterProdutosCardapio.PeopleListItem> {

    /**
     * View type of size rows. Any type other than TYPE_HEADER is built and bound as a
     * PersonViewHolder.
     */
    public static final int TYPE_PERSON = 1001;

    List<PeopleListItem> items;
    Activity activity;
    /**
     * Two fixed decimals, so 12.5 becomes "12.50". The decimal separator follows the default
     * locale.
     */
    DecimalFormat df = new DecimalFormat("0.00");

    public AdapterProdutosCardapio(Context context, List<Produto> listaProdutos, Activity activity) {
        super(context);
        this.activity = activity;

        // Order matters here: each product header is added immediately before its own sizes.
        items = new ArrayList<>();
        for (int i=0; i<listaProdutos.size(); i++) {
            // For example, product id 7 with description "Pizza" gives the header label "7-Pizza".
            // The product id is stored in ID for the long-press handler.
            PeopleListItem pli = new PeopleListItem(listaProdutos.get(i).id_produto+"-"+listaProdutos.get(i).descricao, listaProdutos.get(i).id_imagem, listaProdutos.get(i).id_produto);
            items.add(pli);

            for (int j=0; j<listaProdutos.get(i).pt.size(); j++) {

                // Null size entries are skipped, so a product may end up with fewer children than
                // pt has entries.
                if(listaProdutos.get(i).pt.get(j) != null) {
                    // A size valued 25 gives "R$25.00" in a locale that uses a dot. The size id,
                    // not the product id, becomes the item ID.
                    PeopleListItem tamanho = new PeopleListItem(listaProdutos.get(i).pt.get(j).descricao, "R$" + df.format(listaProdutos.get(i).pt.get(j).valor), listaProdutos.get(i).pt.get(j).id_imagem, listaProdutos.get(i).pt.get(j).id_tamanho);
                    items.add(tamanho);
                }
            }

        }

        // Hands the flat list to the base adapter, which exposes what is currently shown through
        // visibleItems.
        setItems(items);
    }

    @Override
    public ExpandableRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        switch (viewType) {
            case ExpandableRecyclerAdapter.TYPE_HEADER: // Header view holder
                return new HeaderViewHolder(inflate(R.layout.item_header, parent));
            default: // Person item view holder
                return new PersonViewHolder(inflate(R.layout.item_person, parent));
        }
    }

    @Override
    public void onBindViewHolder(ExpandableRecyclerAdapter.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        switch (type) {
            case ExpandableRecyclerAdapter.TYPE_HEADER:
                ((HeaderViewHolder) holder).bind(position);
                break;
            default:
                ((PersonViewHolder) holder).bind(position);
        }
    }

    public class PersonViewHolder extends ExpandableRecyclerAdapter.ViewHolder {

        TextView txt_tamanho;
        TextView txt_valor;
        TextView txt_id;
        CircleImageView item_image;

        public PersonViewHolder(View itemView) {
            super(itemView);
            txt_tamanho = (TextView) itemView.findViewById(R.id.txt_tamanho);
            txt_valor = (TextView) itemView.findViewById(R.id.txt_valor);
            txt_id = (TextView) itemView.findViewById(R.id.txt_id);
            item_image = (CircleImageView) itemView.findViewById(R.id.item_image);

            // The role check runs once, when the holder is created. A holder created while no user
            // is logged in, or while the user has another function, never gets the long-press
            // listener.
            if(LoginActivity.fun != null && LoginActivity.fun.id_Funcao == 1) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        LoginActivity.tipoAlteraImagem = "TAMANHO";
                        // Reads back the id that bind wrote into txt_id, so the text must stay a
                        // plain integer. The handler returns false, so the long click is not
                        // consumed and other handlers still run.
                        LoginActivity.idAlteraImagem = Integer.parseInt(((TextView) view.findViewById(R.id.txt_id)).getText().toString());
                        LoginActivity.nomeAlteraImagem = ((TextView) view.findViewById(R.id.txt_tamanho)).getText().toString();
                        return false;
                    }
                });
            }
        }

        public void bind(int position) {
            // Positions index visibleItems rather than items, because children of collapsed
            // headers are not counted.
            txt_tamanho.setText(visibleItems.get(position).Descricao);
            txt_valor.setText(visibleItems.get(position).Valor);
            txt_id.setText(""+visibleItems.get(position).ID);

            CarregarImagem taskCarregaImagem = new CarregarImagem();
            // Starts a load on a new single-thread executor on every bind, passing the image id
            // and the target view.
            taskCarregaImagem.executeOnExecutor(Executors.newSingleThreadExecutor(), visibleItems.get(position).Id_imagem, item_image, null);
        }
    }

    public class HeaderViewHolder extends ExpandableRecyclerAdapter.HeaderViewHolder {

        TextView name;
        TextView txt_id;
        CircleImageView item_image;

        public HeaderViewHolder(View itemView) {
            // The arrow view is given to the base header holder, and bind then calls super.bind so
            // the base class can update it.
            super(itemView, (ImageView) itemView.findViewById(R.id.item_arrow));
            name = (TextView) itemView.findViewById(R.id.item_header_name);
            txt_id = (TextView) itemView.findViewById(R.id.txt_id);
            item_image = (CircleImageView) itemView.findViewById(R.id.item_header_image);

            if(LoginActivity.fun != null && LoginActivity.fun.id_Funcao == 1) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Same as the size rows, but records "PRODUTO" together with the header's
                        // text and the product id.
                        LoginActivity.tipoAlteraImagem = "PRODUTO";
                        LoginActivity.idAlteraImagem = Integer.parseInt(((TextView) view.findViewById(R.id.txt_id)).getText().toString());
                        LoginActivity.nomeAlteraImagem = ((TextView) view.findViewById(R.id.item_header_name)).getText().toString();
                        return false;
                    }
                });
            }
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            name.setText(visibleItems.get(position).Descricao);
            txt_id.setText(""+visibleItems.get(position).ID);

            CarregarImagem taskCarregaImagem = new CarregarImagem();
            taskCarregaImagem.executeOnExecutor(Executors.newSingleThreadExecutor(), visibleItems.get(position).Id_imagem, item_image, null);
        }
    }

    /**
     * The constructor chosen sets the row kind. The three-argument form makes a header with no
     * Valor, and the four-argument form makes a TYPE_PERSON size row.
     */
    public static class PeopleListItem extends ListItem {

        public String Descricao;
        public String Valor;
        public int Id_imagem;
        public String tipo;
        public int ID;
        public PeopleListItem(String descricao, int id_imagem, int ID) {
            super(ExpandableRecyclerAdapter.TYPE_HEADER);
            this.Descricao = descricao;
            this.Id_imagem = id_imagem;
            this.tipo = "PRODUTO";
            this.ID = ID;
        }

        public PeopleListItem(String descricao, String valor, int id_imagem, int ID) {
            super(TYPE_PERSON);
            this.Descricao = descricao;
            this.Valor = valor;
            this.Id_imagem = id_imagem;
            this.tipo = "TAMANHO";
            this.ID = ID;
        }
    }
}
