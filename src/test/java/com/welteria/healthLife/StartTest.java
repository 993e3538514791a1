package com.welteria.healthLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.welteria.healthLife.ui.activity.MainActivity;
import com.welteria.healthLife.ui.activity.MyInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import server.Backend;

/** A1, and the start: the launcher activity against the backend stand-in. Prints the texts on the
 * home tab and writes target/start-screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void launcherShowsTheCatalogueAndOpensEachTab() throws Exception {
        HttpURLConnection cart = (HttpURLConnection) new URL(
                "http://www.shop.example/app/cart/add?id=1001&quantity=2").openConnection();
        assertTrue(cart.getResponseCode() == 200);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        waitFor("home tab content", () -> texts(root).contains("营养保健")
                && texts(root).contains("安达 维生素C咀嚼片 60片")
                && "2".equals(main.tv_cart_num.getText().toString()));

        System.out.println("---- texts on screen ----\n" + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());

        main.findViewById(R.id.iv_category).performClick();
        waitFor("category tab", () -> texts(root).contains("滋补养生"));
        main.findViewById(R.id.layout_cart).performClick();
        waitFor("cart tab", () -> texts(root).contains("安达 维生素C咀嚼片 60片"));
        main.findViewById(R.id.iv_my).performClick();
        waitFor("mine tab", () -> texts(root).contains("登录"));
    }

    @Test
    public void newerVersionShowsDotAndUpdateDialogAndIncompleteInfoIsPrompted() {
        ((JsonObject) Backend.state().setting("appVersion")).addProperty("version", "1.1");
        MyApplication.isPop = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = main.findViewById(R.id.new_version);
        waitFor("new-version dot", () -> dot.getVisibility() == View.VISIBLE);
        assertTrue(dialogWith(R.id.tv_update_confirm).isShowing());
        assertFalse(MyApplication.isPop);

        dialogWith(R.id.tv_complete_confirm).findViewById(R.id.tv_complete_confirm).performClick();
        assertEquals(MyInfoActivity.class.getName(), started(main).getComponent().getClassName());
    }

    private static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }
}
