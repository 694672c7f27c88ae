/*
 * Checks that the manifest's launcher intent targets LoginActivity, that the opened login screen
 * has the email, password and sign-in views, and that its connection status text ends up as
 * "Conectado!" under the AppTeste rule's esperar condition.
 */
package com.bratedex.tchef.titanchef;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Rule
    public AppTeste app = new AppTeste();

    @Test
    public void abreNoLoginComOFormulario() {
        Context contexto = RuntimeEnvironment.getApplication();
        Intent lancador = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        // Compares class names, since the launch intent's component carries only the name, not the
        // class.
        assertEquals(LoginActivity.class.getName(), lancador.getComponent().getClassName());
        LoginActivity login = app.abrirLogin();
        assertNotNull(login.findViewById(R.id.email));
        assertNotNull(login.findViewById(R.id.password));
        assertNotNull(login.findViewById(R.id.sign_in_button));
        // The lambda reads the status text each time it is checked, so text set after the screen
        // opens still counts.
        app.esperar(() -> ((TextView) login.findViewById(R.id.txt_statusConexao)).getText().toString().equals("Conectado!"));
    }
}
