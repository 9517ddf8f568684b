/*
 * Drives the new cart screen under Robolectric against the store server. Each test signs in, opens
 * the cart for size variant 20011 and waits for the cart fragment and its single line before
 * acting on that line. The tests check the total and product shown, that removing the line sends a
 * zero-quantity add_to_cart and shows the empty state, and that a size dialog does not survive
 * activity recreation. They also check that picking another size replaces the line through
 * update_variant_cart, and that raising the quantity to two keeps the same saving. cartLines holds
 * the shared open-and-wait steps.
 */
package com.evlanix.android.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentCartTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    @Test
    public void addedSizeShowsTheServersTotalAndRemovingItEmptiesTheCart() throws Exception {
        HomeActivity home = SignedIn.home();
        home.showCart("20011");
        // findFragmentByTag returns null until the cart fragment's transaction has run, so the
        // lookup on the next line would throw without this wait.
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("revamped_new_cart_view") != null);
        View cart = home.getSupportFragmentManager().findFragmentByTag("revamped_new_cart_view").getView();
        // The total text is only correct once the server's cart has been shown; for one line of
        // variant 20011 the server's total is Rs 799.
        Await.until(() -> ((TextView) cart.findViewById(R.id.cart_total)).getText().toString().equals("Total: Rs 799"));
        RecyclerView items = (RecyclerView) cart.findViewById(R.id.cart_items_recycler);
        // A RecyclerView only has children once it has bound and laid out items, and waiting for
        // exactly one makes getChildAt(0) the added variant.
        Await.until(() -> items.getChildCount() == 1);
        assertEquals("RED COTTON KURTA", ((TextView) items.getChildAt(0).findViewById(R.id.cart_item_product_title)).getText().toString());
        assertEquals("S", ((TextView) items.getChildAt(0).findViewById(R.id.cart_item_size_text)).getText().toString());

        // Removal reaches the server as add_to_cart with quantity 0. The check below reads only
        // the newest recorded request, so it matches the remove click and not the add made when
        // the cart opened.
        items.getChildAt(0).findViewById(R.id.cart_item_remove).performClick();
        Await.until(() -> cart.findViewById(R.id.cart_empty).getVisibility() == View.VISIBLE);
        assertTrue(StoreServer.requests.get(StoreServer.requests.size() - 1).contains("20011/add_to_cart.json?quantity=0"));
    }

    /** Opens the cart after adding size variant 20011 and waits for its one line. */
    private static RecyclerView cartLines(HomeActivity home) {
        home.showCart("20011");
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("revamped_new_cart_view") != null);
        RecyclerView items = (RecyclerView) home.getSupportFragmentManager().findFragmentByTag("revamped_new_cart_view").getView().findViewById(R.id.cart_items_recycler);
        Await.until(() -> items.getChildCount() == 1);
        return items;
    }

    @Test
    public void aSizeDialogTheSystemRecreatesClosesAndTheCartStays() throws Exception {
        // Only the sign-in done by SignedIn.home() is needed here. A separate activity is built
        // through a controller because recreate() is only available on the controller.
        SignedIn.home();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        cartLines(home.get()).getChildAt(0).findViewById(R.id.edit_size_quantity).performClick();
        Await.until(() -> home.get().getSupportFragmentManager().findFragmentByTag("cart_size_selection") != null);
        // recreate() tears the activity down and builds it again from saved state, as a
        // configuration change would. Idling the main looper then runs the posted work, so the
        // checks see the rebuilt fragment manager: the size dialog gone and the cart fragment
        // still added.
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("cart_size_selection"));
        assertTrue(home.get().getSupportFragmentManager().findFragmentByTag("revamped_new_cart_view").isAdded());
    }

    @Test
    public void changingALinesSizeReplacesItOnTheServerAndInTheCart() throws Exception {
        HomeActivity home = SignedIn.home();
        RecyclerView items = cartLines(home);
        items.getChildAt(0).findViewById(R.id.edit_size_quantity).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("cart_size_selection") != null);
        // getDialog() returns the Dialog the fragment shows, and the spinner, the grid and the
        // done button are found inside it.
        Dialog dialog = ((FragmentDialogSizeSelection) home.getSupportFragmentManager().findFragmentByTag("cart_size_selection")).getDialog();
        ((Spinner) dialog.findViewById(R.id.size_quantity_spinner)).setSelection(1);
        GridLayout sizes = (GridLayout) dialog.findViewById(R.id.gl_select_size);
        // At spinner position 0 the same grid lists five quantities, as the last test shows. After
        // selecting position 1 it is expected to list three sizes with M second, so index 1 below
        // is the M size.
        Await.until(() -> sizes.getChildCount() == 3 && ((TextView) sizes.getChildAt(1)).getText().toString().equals("M"));
        sizes.getChildAt(1).performClick();
        dialog.findViewById(R.id.done).performClick();

        // Both conditions are awaited so the checks below run after the dialog has closed and the
        // line has been redrawn with the new size.
        Await.until(() -> !dialog.isShowing() && ((TextView) items.getChildAt(0).findViewById(R.id.cart_item_size_text)).getText().toString().equals("M"));
        // The request is addressed by the new variant 20012 and names the old 20011, and the count
        // check below shows the line was swapped rather than a second line added.
        assertTrue(StoreServer.requests.stream().anyMatch(r -> r.contains("shopping_cart/20012/update_variant_cart.json") && r.contains("old_variant=20011")));
        assertEquals(1, items.getChildCount());
    }

    @Test
    public void aLineOfTwoShowsTheSameSavingAsOne() throws Exception {
        HomeActivity home = SignedIn.home();
        RecyclerView items = cartLines(home);
        // The saving is read for a single unit first so it can be compared after the quantity
        // change.
        assertEquals("(Save 38%)", ((TextView) items.getChildAt(0).findViewById(R.id.discount)).getText().toString());
        items.getChildAt(0).findViewById(R.id.edit_size_quantity).performClick();
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("cart_size_selection") != null);
        Dialog dialog = ((FragmentDialogSizeSelection) home.getSupportFragmentManager().findFragmentByTag("cart_size_selection")).getDialog();
        GridLayout quantities = (GridLayout) dialog.findViewById(R.id.gl_select_size);
        // In quantity mode the grid has five entries. Index 1 is taken as a quantity of two, which
        // the wait on the quantity text below confirms.
        Await.until(() -> quantities.getChildCount() == 5);
        quantities.getChildAt(1).performClick();
        dialog.findViewById(R.id.done).performClick();

        Await.until(() -> ((TextView) items.getChildAt(0).findViewById(R.id.cart_item_qty_text)).getText().toString().equals("2"));
        // The saving shown for two units must match the one shown for a single unit.
        assertEquals("(Save 38%)", ((TextView) items.getChildAt(0).findViewById(R.id.discount)).getText().toString());
    }
}
