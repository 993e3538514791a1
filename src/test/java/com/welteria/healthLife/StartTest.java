/*
 * Drives the launcher activity in a Robolectric run with native graphics against a local HTTP
 * backend. The first test puts a cart line in over HTTP and waits for the home tab's texts,
 * category icons and banner pictures. It then draws the decor view into a PNG, clicks through the
 * other three tabs, and checks that the two banner threads started during the run end once the
 * activity is closed. The second test raises the version in the backend's appVersion setting,
 * expects the new-version dot and the update dialog, and follows the incomplete-info dialog to
 * MyInfoActivity.
 */
package com.welteria.healthLife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.welteria.healthLife.ui.activity.MainActivity;
import com.welteria.healthLife.ui.activity.MyInfoActivity;
import com.welteria.healthLife.ui.fragment.CategoryFragment;
import com.welteria.healthLife.ui.fragment.HomeFragment;

import org.junit.Test;
import org.xutils.image.AsyncDrawable;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import server.Backend;

/** A1, and the start: the launcher activity against the backend stand-in. Prints the texts on the
 * home tab and writes target/start-screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void launcherShowsTheCatalogueAndOpensEachTab() throws Exception {
        // A cart line of quantity 2 for product 1001 is stored before launch, so the wait below
        // can require the cart badge to read 2 once the home tab has loaded.
        HttpURLConnection cart = (HttpURLConnection) new URL(
                "http://www.shop.example/app/cart/add?id=1001&quantity=2").openConnection();
        assertTrue(cart.getResponseCode() == 200);

        // Live threads are recorded before the activity is built, so the scan further down picks
        // out only the threads started during the run.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> launcher = build(MainActivity.class, null);
        MainActivity main = launcher.get();
        View root = main.getWindow().getDecorView();
        waitFor("home tab content", () -> texts(root).contains("营养保健")
                && texts(root).contains("安达 维生素C咀嚼片 60片")
                && "2".equals(main.tv_cart_num.getText().toString()));
        // Both containers are looked up once; the wait re-reads their children on each poll, since
        // icons and pages are added as their data arrives.
        ViewGroup icons = root.findViewById(R.id.gv_category);
        ViewGroup pictures = root.findViewById(R.id.vp_banner);
        // Ten category icons are required, and picturesLoaded must pass for both trees, so the
        // wait lasts until no image is empty or still an xUtils loading placeholder.
        waitFor("category icons and banner pictures", () -> icons.getChildCount() == 10 && picturesLoaded(icons)
                && pictures.getChildCount() > 0 && picturesLoaded(pictures));

        System.out.println("---- texts on screen ----\n" + texts(root));
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
        // produce real pixels, so the PNG shows the screen as rendered.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());

        // Each tab is opened by clicking its bottom-bar view and confirmed by waiting for a text
        // expected on that tab.
        main.findViewById(R.id.iv_category).performClick();
        waitFor("category tab", () -> texts(root).contains("滋补养生"));
        main.findViewById(R.id.layout_cart).performClick();
        waitFor("cart tab", () -> texts(root).contains("安达 维生素C咀嚼片 60片"));
        main.findViewById(R.id.iv_my).performClick();
        waitFor("mine tab", () -> texts(root).contains("登录"));

        // the banner threads of the home and category tabs end with the launcher
        List<Thread> banners = new ArrayList<>();
        // A thread is kept when it was not alive before launch and its class name starts with
        // HomeFragment$ or CategoryFragment$, that is, a nested or anonymous class of one of the
        // two fragments.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String type = thread.getClass().getName();
            if (!before.contains(thread) && (type.startsWith(HomeFragment.class.getName() + "$")
                    || type.startsWith(CategoryFragment.class.getName() + "$"))) {
                banners.add(thread);
            }
        }
        // Exactly one such thread per fragment is expected; a second thread from either tab makes
        // this fail.
        assertEquals(2, banners.size());
        launcher.close();
        // Each thread gets up to 4 seconds to end after close; one still alive then fails the
        // test.
        for (Thread banner : banners) {
            banner.join(4000);
            assertFalse(banner.isAlive());
        }
    }

    @Test
    public void newerVersionShowsDotAndUpdateDialogAndIncompleteInfoIsPrompted() {
        ((JsonObject) Backend.state().setting("appVersion")).addProperty("version", "1.1");
        // isPop is raised so the activity may pop its dialogs; the assertion after the update
        // dialog expects the activity to have cleared it.
        MyApplication.isPop = true;
        MainActivity main = build(MainActivity.class, null).get();
        View dot = main.findViewById(R.id.new_version);
        waitFor("new-version dot", () -> dot.getVisibility() == View.VISIBLE);
        waitFor("update dialog", () -> shown(R.id.tv_update_confirm) != null);
        assertFalse(MyApplication.isPop);

        // Two dialogs can be showing at once, so the incomplete-info dialog is picked out by the
        // view it holds rather than taken as the latest one.
        dialogWith(R.id.tv_complete_confirm).findViewById(R.id.tv_complete_confirm).performClick();
        assertEquals(MyInfoActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /** Whether every picture under the view has come from the server (none empty or still loading). */
    private static boolean picturesLoaded(View view) {
        // An ImageView counts as loaded only with a drawable that is not xUtils' AsyncDrawable
        // placeholder; a group passes only if each child passes, recursively; any other view
        // counts as loaded.
        if (view instanceof ImageView) {
            Drawable picture = ((ImageView) view).getDrawable();
            return picture != null && !(picture instanceof AsyncDrawable);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!picturesLoaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the first shown dialog whose view tree contains the id, and fails with an
     * AssertionError naming the id when none does.
     */
    private static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }
}
