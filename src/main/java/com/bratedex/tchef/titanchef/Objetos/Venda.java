/*
 * A sale: ids of client, employee, table, address, phone and ambient image, totals, dates, type
 * and descriptions, flags for packing, finishing, selection and linking services, plus the client
 * and address objects, items still to insert and markers. The no-argument constructor leaves every
 * field at its default, so valor_total, valor_pago, itensParaInserir and marcadores start null.
 * The long constructor fills only the server-side fields it lists.
 */
package com.bratedex.tchef.titanchef.Objetos;

import com.bratedex.tchef.titanchef.Objetos.Pedidos.ItemVendaModel;

import java.util.ArrayList;

public class Venda
{
    public int id_Venda;
    public int id_Cliente;
    public int id_Funcionario;
    public int id_Mesa;
    public int id_Endereco;
    public int id_Telefone;
    public int id_imagem_ambiente;
    public int numero_contador;
    public int quantidade_itens;
    public Double valor_total;
    public Double valor_pago;
    public String data_abertura;
    public String data_encerramento;
    public String descricao;
    public String descricaoMesa;
    public String tipo_venda;
    public String funcionario;
    public String acessorio;
    public String chaveDeInsercao;
    public boolean embalar;
    public boolean finalizando;
    public boolean selecionada;
    public boolean vincularServicos;
    public Cliente cliente;
    public Endereco endereco;
    /**
     * Starts empty: the sales list adds the table ids of a sale spread over several tables.
     */
    public ArrayList<Integer> ids_acessorios = new ArrayList<>();
    public ArrayList<ItemVendaModel> itensParaInserir;
    public ArrayList<VendaMarcador> marcadores;

    public Venda()
    {
    }

    /**
     * status and valor_desconto have no field here and are not kept.
     */
    public Venda(int id_Venda, int id_Cliente, int status, Integer id_Funcionario, double valor_total,
                 double valor_pago, double valor_desconto, String data_abertura,
                 String data_encerramento, String descricao, String tipo_venda, int id_Endereco,
                 int id_Telefone)
    {
        this.id_Venda = id_Venda;
        this.id_Cliente = id_Cliente;
        // id_Funcionario is unboxed into an int field, so passing null throws
        // NullPointerException.
        this.id_Funcionario = id_Funcionario;
        this.valor_total = valor_total;
        this.valor_pago = valor_pago;
        this.data_abertura = data_abertura;
        this.data_encerramento = data_encerramento;
        this.descricao = descricao;
        this.tipo_venda = tipo_venda;
        this.id_Endereco = id_Endereco;
        this.id_Telefone = id_Telefone;
    }
}
