/*
 * SQLiteOpenHelper calls onCreate when titanchef.db does not exist yet, and onUpgrade when VERSAO
 * is above the stored version. Both run when a database handle is first requested.
 */
package com.bratedex.tchef.titanchef.Banco;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite database: the image cache (BancoController) and the error log (LogErro).
 */
public class CriaBanco extends SQLiteOpenHelper {

    static final String NOME_BANCO = "titanchef.db";
    /**
     * Raising this runs onUpgrade, which drops both tables, so cached images and logged errors are
     * lost.
     */
    static final int VERSAO = 1;

    static final String TABELA_IMAGENS = "imagens";
    static final String TABELA_LOG = "log_erro";

    public CriaBanco(Context context) {
        super(context, NOME_BANCO, null, VERSAO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABELA_IMAGENS + " (id_imagem INTEGER PRIMARY KEY, imagem TEXT)");
        // AUTOINCREMENT ids only grow, and lerLogs relies on that for its "id DESC" newest-first
        // order.
        db.execSQL("CREATE TABLE " + TABELA_LOG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, origem TEXT, mensagem TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABELA_IMAGENS);
        db.execSQL("DROP TABLE IF EXISTS " + TABELA_LOG);
        onCreate(db);
    }
}
