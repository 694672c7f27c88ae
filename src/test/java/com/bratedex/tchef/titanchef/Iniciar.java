package com.bratedex.tchef.titanchef;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does here: Robolectric creates the Start application and the
 * launcher activity from the manifest, pointed at the restaurant's server by the app's own
 * connection setting (manual IP 127.0.0.1, port -Dporta, 777 by default), shows it for a few
 * seconds and writes a picture of the screen to target/tela.png.
 * Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Iniciar {

    public static void main(String[] args) {
        Result resultado = JUnitCore.runClasses(Iniciar.class);
        resultado.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    /** The connection setting as LoginActivity's dialog saves it (manual IP). */
    public static void apontarServidor(String porta) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Activitys.LoginActivity", Context.MODE_PRIVATE).edit()
                .putString("Configuracoes", "{\"IP_manual\":true,\"IP_servidor\":\"127.0.0.1\"}").commit();
        LoginActivity.PORTA = porta;
    }

    @Test
    public void iniciar() throws Exception {
        apontarServidor(System.getProperty("porta", "777"));
        Context app = RuntimeEnvironment.getApplication();
        Intent lancador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> tela = Class.forName(lancador.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(tela, lancador).setup().get();
        long fim = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < fim) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View raiz = activity.getWindow().getDecorView();
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        try (FileOutputStream saida = new FileOutputStream("target/tela.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Tela: " + tela.getSimpleName() + " -> target/tela.png");
        LoginActivity.vivo = false;
    }
}
