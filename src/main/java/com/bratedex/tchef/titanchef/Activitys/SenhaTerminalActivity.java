package com.bratedex.tchef.titanchef.Activitys;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Funcionario;
import com.bratedex.tchef.titanchef.Objetos.Usuario;
import com.bratedex.tchef.titanchef.R;

import java.util.concurrent.Executors;

/**
 * Multi-user mode: before an action on a shared terminal, the user signs in with login and
 * password (checked by the server as at login). The accepted user and employee become
 * LoginActivity.usuario and LoginActivity.fun, and are saved as at login. The screen closes only after a password is
 * accepted, so Back does not skip the check.
 */
public class SenhaTerminalActivity extends AppCompatActivity {

    Context context;
    EditText edt_usuario, edt_senha;
    Button btn_confirmar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_senha_terminal);
        context = this;

        edt_usuario = (EditText) findViewById(R.id.edt_usuario);
        edt_senha = (EditText) findViewById(R.id.edt_senha);
        btn_confirmar = (Button) findViewById(R.id.btn_confirmar);

        btn_confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(edt_usuario.getText())) {
                    edt_usuario.setError("Campo Obrigatório");
                    return;
                }
                if (TextUtils.isEmpty(edt_senha.getText())) {
                    edt_senha.setError("Campo Obrigatório");
                    return;
                }
                btn_confirmar.setEnabled(false);
                new VerificaSenha().executeOnExecutor(Executors.newSingleThreadExecutor(),
                        edt_usuario.getText().toString(), edt_senha.getText().toString());
            }
        });
    }

    @Override
    public void onBackPressed() {
    }

    private class VerificaSenha extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            Usuario usu = ConexaoNew.getUsuario(params[0], params[1]);
            // id_usuario 0 means refused, as at login.
            if (usu == null || usu.id_usuario == 0 || usu.id_funcionario == null || usu.id_funcionario == 0) {
                return false;
            }
            Funcionario fun = ConexaoNew.getFuncionario(usu.id_funcionario);
            if (fun == null) {
                return false;
            }
            LoginActivity.usuario = usu;
            LoginActivity.fun = fun;
            // Saved too, since the calling screen reloads both from memory in onResume.
            LoginActivity.SalvarUsuarioNaMemoria(usu);
            LoginActivity.SalvarFuncionarioNaMemoria(fun);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aceito) {
            btn_confirmar.setEnabled(true);
            if (aceito) {
                setResult(RESULT_OK);
                finish();
            } else {
                edt_senha.setError("Senha incorreta");
                edt_senha.requestFocus();
            }
        }
    }
}
