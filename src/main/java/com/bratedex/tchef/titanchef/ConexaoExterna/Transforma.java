/*
 * Turns JSON text into the app's model objects, lists of them, or string arrays, using Gson. Each
 * method builds a Gson Type for its target, because erased generics such as ArrayList<Venda>
 * cannot be passed as a plain Class, and then parses with a new Gson instance. No state is shared
 * between calls, so the methods can be called in any order. Parse errors are caught in every
 * method and never reach the caller: list methods fall back to an empty list, toComanda to an
 * empty array, most single-object methods to a default-constructed object, and toParametros to
 * null.
 */
package com.bratedex.tchef.titanchef.ConexaoExterna;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratedex.tchef.titanchef.Objetos.Acessorio;
import com.bratedex.tchef.titanchef.Objetos.Bairro;
import com.bratedex.tchef.titanchef.Objetos.Bandeira;
import com.bratedex.tchef.titanchef.Objetos.Cardapio;
import com.bratedex.tchef.titanchef.Objetos.Cliente;
import com.bratedex.tchef.titanchef.Objetos.Desconto;
import com.bratedex.tchef.titanchef.Objetos.Extra;
import com.bratedex.tchef.titanchef.Objetos.FormaPagamento;
import com.bratedex.tchef.titanchef.Objetos.Funcionario;
import com.bratedex.tchef.titanchef.Objetos.GrupoPreparacao;
import com.bratedex.tchef.titanchef.Objetos.Imagem;
import com.bratedex.tchef.titanchef.Objetos.Impressora;
import com.bratedex.tchef.titanchef.Objetos.Ingrediente;
import com.bratedex.tchef.titanchef.Objetos.ItemProdutoTamanhoIngrediente;
import com.bratedex.tchef.titanchef.Objetos.Ligacao;
import com.bratedex.tchef.titanchef.Objetos.Marcador;
import com.bratedex.tchef.titanchef.Objetos.Mesa;
import com.bratedex.tchef.titanchef.Objetos.Notificacao;
import com.bratedex.tchef.titanchef.Objetos.Parametros;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanhoImpressora;
import com.bratedex.tchef.titanchef.Objetos.Produtos_Consumidos;
import com.bratedex.tchef.titanchef.Objetos.Servico;
import com.bratedex.tchef.titanchef.Objetos.Telefone;
import com.bratedex.tchef.titanchef.Objetos.Usuario;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.Objetos.VendaDesconto;
import com.bratedex.tchef.titanchef.Objetos.VendaMesa;
import com.bratedex.tchef.titanchef.Objetos.VendaServico;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Holds only static methods, and each call parses a new result, so a caller can change what it
 * gets back without affecting other callers.
 */
public class Transforma {

    /**
     * Generic form of the typed list methods below: the caller passes the element class, so
     * toGeneric(json, Mesa.class) yields an ArrayList<Mesa> just as toMesa does.
     */
    public static <T> ArrayList<T> toGeneric (String json, Class<T> classe){
        ArrayList<T> list;

        try{
            // getParameterized builds ArrayList<classe> at run time; with ArrayList.class alone
            // Gson would fill the list with its own map objects instead of instances of classe.
            Type type = TypeToken.getParameterized(ArrayList.class, classe).getType();
            // A null or empty json makes Gson return null rather than throw, so on that input the
            // caller gets null, not the empty list from the catch.
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            // Malformed JSON, or elements whose shape does not fit classe, end here with an empty
            // list, so callers can iterate without a null check on this path.
            list = new ArrayList<>();
        }
        return list;
    }




    /**
     * Typed shortcut with the same result as toGeneric(json, Venda.class); the same
     * try-and-fallback shape repeats in each list method down to toPreparacoes.
     */
    public static ArrayList<Venda> toVendas(String json){
        ArrayList<Venda> list;
        // The anonymous TypeToken subclass keeps the full ArrayList<Venda> type that erasure would
        // otherwise drop.
        Type type = new TypeToken<ArrayList<Venda>>(){}.getType();

        try{
            // Gson matches JSON keys to Venda's field names; keys with no matching field are
            // skipped, and missing keys leave fields at their defaults.
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static ArrayList<FormaPagamento> toFormasPagamento(String json){
        ArrayList<FormaPagamento> list;
        Type type = new TypeToken<ArrayList<FormaPagamento>>(){}.getType();

        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static Venda toVenda(String json){
        Venda venda;
        // Venda is not generic, so Venda.class would give the same Type; the TypeToken form
        // behaves identically.
        Type type = new TypeToken<Venda>(){}.getType();

        try{
            venda = new Gson().fromJson(json,type);
        }catch (Exception e){
            // A failed parse returns a default-constructed Venda instead of null, so field reads
            // will not throw, but the caller cannot tell it apart from a sale with empty fields.
            venda = new Venda();
        }
        return venda;
    }

    public static ArrayList<Ligacao> toLigacoes(String json){
        ArrayList<Ligacao> list;
        Type type = new TypeToken<ArrayList<Ligacao>>(){}.getType();

        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static ArrayList<Notificacao> toNotificacao(String json){
        ArrayList<Notificacao> list;
        Type type = new TypeToken<ArrayList<Notificacao>>(){}.getType();

        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static ArrayList<Servico> toServicos(String json){
        ArrayList<Servico> list;
        Type type = new TypeToken<ArrayList<Servico>>(){}.getType();

        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static ArrayList<VendaServico> toVendaServicos(String json){
        ArrayList<VendaServico> list;
        Type type = new TypeToken<ArrayList<VendaServico>>(){}.getType();

        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static ArrayList<VendaDesconto> toVendaDesconto(String json){
        ArrayList<VendaDesconto> list;
        Type type = new TypeToken<ArrayList<VendaDesconto>>(){}.getType();

        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static ArrayList<Desconto> toDescontos(String json){
        ArrayList<Desconto> list;
        Type type = new TypeToken<ArrayList<Desconto>>(){}.getType();

        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static ArrayList<Bairro> toBairros(String json){
        ArrayList<Bairro> list;
        Type type = new TypeToken<ArrayList<Bairro>>(){}.getType();

        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static ArrayList<Marcador> toMarcador(String json){
        ArrayList<Marcador> list;
        Type type = new TypeToken<ArrayList<Marcador>>(){}.getType();

        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Unlike the other list methods, a successful parse gains one extra entry at the front.
     */
    public static ArrayList<Acessorio> toAcessorios(String json){
        ArrayList<Acessorio> list;
        Type type = new TypeToken<ArrayList<Acessorio>>(){}.getType();

        try{
            list = new Gson().fromJson(json,type);
            // The placeholder with id 0 and description LIVRE goes in at index 0 and shifts the
            // parsed items right; for example, a JSON array of two accessories yields three
            // entries, with the placeholder first.
            list.add(0,new Acessorio(0,"LIVRE",false));
        }catch (Exception e){
            // No placeholder is added on this path, so a failed parse gives a truly empty list; a
            // null json also ends here, because Gson returns null and the add call above throws
            // NullPointerException.
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Parses into a plain String array, not a list, so callers index it and read its length.
     */
    public static String[] toComanda(String json){
        String[] list;
        Type type = new TypeToken<String[]>(){}.getType();

        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            // Zero-length fallback, so code that checks length works on this path without a null
            // check.
            list = new String[]{};
        }
        return list;
    }

    public static ArrayList<Cliente> toClientes(String json){
        ArrayList<Cliente> list;
        Type type = new TypeToken<ArrayList<Cliente>>(){}.getType();

        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static ArrayList<Telefone> toTelefones(String json){
        ArrayList<Telefone> list;
        Type type = new TypeToken<ArrayList<Telefone>>(){}.getType();

        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static ArrayList<VendaMesa> toVendaMesa(String json){
        ArrayList<VendaMesa> list;
        Type type = new TypeToken<ArrayList<VendaMesa>>(){}.getType();

        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static Cliente toCliente(String json){
        Cliente cliente;
        Type type = new TypeToken<Cliente>(){}.getType();

        try{
            cliente = new Gson().fromJson(json,type);
        }catch (Exception e){
            // As with toVenda, a failed parse yields a default Cliente rather than null.
            cliente = new Cliente();
        }
        return cliente;
    }

    public static Parametros toParametros(String json){
        // Starts as null and stays null when parsing fails, because the catch below is empty;
        // unlike the other single-object methods there is no default object, so callers must check
        // for null.
        Parametros parametro = null;
        Type type = new TypeToken<Parametros>(){}.getType();

        try{
            parametro = new Gson().fromJson(json,type);
        }catch (Exception ex){}

        return parametro;
    }

    public static Imagem toImagem(String json){
        Imagem i;
        Type type = new TypeToken<Imagem>(){}.getType();

        try{
            i = new Gson().fromJson(json,type);
        }catch (Exception e){
            // Default Imagem on failure; its fields stay at whatever the no-argument constructor
            // sets.
            i = new Imagem();
        }
        return i;
    }

    public static Usuario toUsuario(String json){
        Usuario usuario;
        Type type = new TypeToken<Usuario>(){}.getType();

        try{
            usuario = new Gson().fromJson(json,type);

        }catch (Exception e){
            // Default Usuario on failure; no error reaches the caller, so a bad input looks like a
            // user with default fields.
            usuario = new Usuario();

        }
        return usuario;
    }

    public static Funcionario toFuncionario(String json){
        Funcionario f;
        Type type = new TypeToken<Funcionario>(){}.getType();

        try{
            f = new Gson().fromJson(json,type);
        }catch (Exception e){
            // Same default-object fallback, here for Funcionario.
            f = new Funcionario();
        }
        return f;
    }

    public static ArrayList<Mesa> toMesa(String json){
        ArrayList<Mesa> mesas;
        Type type = new TypeToken<ArrayList<Mesa>>(){}.getType();

        try{
            mesas = new Gson().fromJson(json,type);
        }catch (Exception e){
            mesas = new ArrayList<>();
        }
        return mesas;
    }

    public static ArrayList<Extra> toExtra(String json){

        ArrayList<Extra> extras;
        Type type = new TypeToken<ArrayList<Extra>>(){}.getType();

        try{
            extras = new Gson().fromJson(json,type);
        }catch (Exception e){
            extras = new ArrayList<>();
        }
        return extras;
    }

    public static ArrayList<ItemProdutoTamanhoIngrediente> toIPTI(String json){

        ArrayList<ItemProdutoTamanhoIngrediente> iptis;
        Type type = new TypeToken<ArrayList<ItemProdutoTamanhoIngrediente>>(){}.getType();

        try{
            // Each object in the JSON array must match ItemProdutoTamanhoIngrediente's field names
            // for its values to be filled; other keys are skipped.
            iptis = new Gson().fromJson(json,type);
        }catch (Exception e){
            iptis = new ArrayList<>();
        }
        return iptis;
    }

    public static ArrayList<Produtos_Consumidos> toProdutosConsumidos(String json){
        ArrayList<Produtos_Consumidos> list;
        Type type = new TypeToken<ArrayList<Produtos_Consumidos>>(){}.getType();
        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static ArrayList<Bandeira> toBandeira(String json){
        ArrayList<Bandeira> list;
        Type type = new TypeToken<ArrayList<Bandeira>>(){}.getType();
        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static ArrayList<Impressora> toImpressora(String json){
        ArrayList<Impressora> list;
        Type type = new TypeToken<ArrayList<Impressora>>(){}.getType();
        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static ArrayList<ProdutoTamanhoImpressora> toPTIm(String json){
        ArrayList<ProdutoTamanhoImpressora> list;
        Type type = new TypeToken<ArrayList<ProdutoTamanhoImpressora>>(){}.getType();
        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static ArrayList<Ingrediente> toIngrediente(String json){
        ArrayList<Ingrediente> list;
        Type type = new TypeToken<ArrayList<Ingrediente>>(){}.getType();
        try{
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

    public static Cardapio toCardapio(String json){
        Cardapio cardapio;
        Type type = new TypeToken<Cardapio>(){}.getType();

        try{
            cardapio = new Gson().fromJson(json,type);
        }catch (Exception e){
            // Default Cardapio on failure, like the other single-object methods except
            // toParametros.
            cardapio = new Cardapio();
        }
        return cardapio;
    }

    public static ArrayList<String> toListString(String json){
        ArrayList<String> s;
        Type type = new TypeToken<ArrayList<String>>(){}.getType();

        try{
            // Only strings are expected: a JSON array holding objects makes Gson throw, which ends
            // in the empty-list fallback, while an array of strings such as two names gives a list
            // of size 2.
            s = new Gson().fromJson(json,type);
        }catch (Exception e){
            s = new ArrayList<>();
        }
        return s;
    }

    public static ArrayList<GrupoPreparacao> toPreparacoes(String json){
        ArrayList<GrupoPreparacao> list;
        Type type = new TypeToken<ArrayList<GrupoPreparacao>>(){}.getType();

        try{
            // An empty JSON array parses normally to an empty list; only malformed or mismatched
            // input reaches the catch below.
            list = new Gson().fromJson(json,type);
        }catch (Exception e){
            list = new ArrayList<>();
        }
        return list;
    }

}
