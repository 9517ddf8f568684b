/*
 * Runs the cart's payment step: it shows a config-driven list of payment options, records which
 * one the user picks, keeps the server cart's payment method in step with that choice, and on
 * place order posts a checkout request. For online options it then hands a form-encoded parameter
 * string to DortarixSafeBrowser. The host must call setArgs before the view is created, because
 * onViewCreated runs init and then renderUI, and renderUI reads the cart at once. The shared
 * fields option, SELECTED_KEY and CARD_BRAND carry the current choice from the option click
 * handlers to the place-order handler and on to proceedCheckOut, while card entry is checked field
 * by field by text watchers whose flags valid() folds into readytoproceed. Results leave through
 * cartCallback.orderSuccess after a cash order succeeds or the gateway reports a charge, and
 * through callback.updateShoppingCart after each server-side payment-method change.
 */
package com.evlanix.android.cart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.fragment.VoonikFragment;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.SnackBar;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import especial.core.model.Checkout;
import especial.core.model.SavedCards;
import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.DisplayUtil;
import especial.core.util.URLs;

import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.juspaysafe.BrowserCallback;
import in.dortarix.juspaysafe.BrowserParams;
import in.dortarix.juspaysafe.DortarixSafeBrowser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the payment screen's selection and card-entry state for one cart. The fields below are
 * written by view listeners and network callbacks, and many of those listeners call getView()
 * without a null check, so they rely on the fragment's view still being attached when they run.
 */
public class FragmentPayment extends VoonikFragment {
    private NestedScrollView nestedScrollView;
    /**
     * Payment choices the screen can be in. Each constant's toString returns its own name, and
     * that text is what goes into the analytics 'Payment Mode' and 'mode' values and into the
     * PAYMENT_OPTIONS preference.
     */
    private enum OPTION {
        CARD {
            public String toString() {
                return "CARD";
            }
        },
        WALLET {
            public String toString() {
                return "WALLET";
            }
        },
        NB {
            public String toString() {
                return "NB";
            }
        },
        COD {
            public String toString() {
                return "COD";
            }
        },
        SAVED_CARDS {
            public String toString() {
                return "SAVED_CARDS";
            }
        },
        PAY_LATER {
            public String toString() {
                return "PAY_LATER";
            }
        },
    }

    /**
     * Current choice, null until the user taps an option. The online option handlers compare it
     * against COD or null to decide whether the server must first be told to switch away from
     * cash, and the place-order handler refuses to go on while it is null.
     */
    private OPTION option = null;
    /**
     * Key sent with the order: the wallet or bank code picked in a grid or in the bank dialog, or
     * the stored card's token when option is SAVED_CARDS. A click that changes the option row
     * resets it to null, so a code picked under an earlier option is not carried into a new one.
     */
    private String SELECTED_KEY = null;
    /**
     * Brand of the selected stored card. getCVV uses it to size the CVV prompt, and the
     * place-order handler requires it to be non-null for SAVED_CARDS.
     */
    private String CARD_BRAND = null;
    private PaymentOptionAdapter walletAdapter;
    private PaymentOptionAdapter nbAdapter;
    private SavedCardsAdapter cardsAdapter;

    private View card_list, wallet_list, nb_list, cod_list, paylater_list,
            nb_others;
    private View card_div, wallet_div, nb_div, cod_div, paylater_div;
    private View card_container, wallet_container, nb_container;
    private View viewProgressLoading;
    private RadioButton card_rb, wallet_rb, nb_rb, cod_rb, paylater_rb;
    private RecyclerView recyclerWallet, recyclerNB, recyclerSavedCards;
    private Button btnproceed;
    private View viewSave, viewSummary;
    private TextView tvcardlabel, tvwallet, tvnetbank, tvsimpl, tvcod;
    private TextView tvSave, tvGrandTotal;
    /**
     * Built once in init from config JSON. renderUI recreates the adapters on every run but passes
     * these same list objects, so the selected flags cleared in the click handlers are the ones
     * the grids draw.
     */
    private ArrayList<PayOption> walletArrayList, nbArrayList;
    private ShoppingCart shoppingCart = null;
    /**
     * Index into the cart's shipped address list. proceedCheckOut and dortarixSubmit both read the
     * address at this index, so it must be valid for the cart passed to setArgs.
     */
    private int selected_address_position = 0;

    private Drawable cardNumberDrawable, issuerDrawable;

    /**
     * Card validity flags written by the text watchers. isExpired starts true, so readytoproceed
     * cannot turn on until a future expiry has been typed.
     */
    private Boolean
            isCardNumberValid = false,
            isExpired = true,
            isCvvValid = false;
    /**
     * Card values copied from the fields as they change; cardNumber has its spaces removed. They
     * are sent as gateway parameters when the choice is CARD, with nameOnCard filled in by the
     * place-order handler.
     */
    private String
            cardNumber = "",
            cvv = "",
            issuer = "",
            nameOnCard = "";
    private EditText etname, etcardno, etmonth, etyear, etcvv;
    /**
     * expiryMonth holds 1 to 12 once accepted. expiryYear keeps only the two typed digits, so '27'
     * is stored as 27, and that two-digit value is what card_exp_year carries.
     */
    private int expiryMonth, expiryYear;
    /**
     * True only when valid() last saw a valid number, an unexpired date and a valid CVV; invalid()
     * forces it false. The place-order handler checks it for the CARD choice.
     */
    private boolean readytoproceed = false;
    /**
     * Once true it stays true: renderUI reads the config switch only while it is false, so a cash
     * offer accepted in showOrderFailed keeps the cash row visible through later re-renders.
     */
    private boolean show_cod = false;
    private boolean enable_simpl = false;

    /**
     * Receives orderSuccess after a successful cash order or a charged gateway end URL; each call
     * site checks it for null first.
     */
    private CartCallback cartCallback = null;

    public void setCartCallback(CartCallback cartCallback) {
        this.cartCallback = cartCallback;
    }

    public void setEnable_simpl(boolean enable_simpl) {
        this.enable_simpl = enable_simpl;
    }

    /**
     * Must be called before the view is created: init and renderUI use the cart straight away, and
     * renderUI dereferences it without a null check.
     */
    public void setArgs(ShoppingCart shoppingCart, int selected_address_position) {
        this.shoppingCart = shoppingCart;
        this.selected_address_position = selected_address_position;
    }

    /**
     * Only inflates the layout; view lookup happens later in init, once getView() returns this
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container,
                false);
        return view;
    }

    /**
     * init must run before renderUI, since renderUI uses the views, lists and card watchers that
     * init sets up. The button label is then taken from config, falling back to 'PLACE ORDER'.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        renderUI();
        btnproceed.setText(AppConfig.getInstance().get("label_payment_button_from_new_cart_page_3", "PLACE ORDER"));
    }

    /**
     * Looks up each view once and stores it in a field, loads the wallet and bank lists from
     * config, and starts with the card, wallet and bank panels hidden so nothing is open before a
     * choice is made.
     */
    private void init() {
        // Logs the screen view, with no properties, each time the view is created.
        CommonAnalyticsUtil.getInstance().trackEvent("Cart Payment Screen", (Map<String, String>) null);
        viewProgressLoading = getView().findViewById(R.id.cart_view_loading);
        nestedScrollView = (NestedScrollView) getView().findViewById(R.id.nestedScroll);

        card_list = getView().findViewById(R.id.credit_card_container);
        card_container = getView().findViewById(R.id.view_card);

        tvcardlabel = (TextView) getView().findViewById(R.id.credit_card_label);
        tvwallet = (TextView) getView().findViewById(R.id.wallet_label);
        tvnetbank = (TextView) getView().findViewById(R.id.nb_label);
        tvsimpl = (TextView) getView().findViewById(R.id.paylater_label);
        tvcod = (TextView) getView().findViewById(R.id.cod_label);

        wallet_list = getView().findViewById(R.id.wallet_container);
        wallet_container = getView().findViewById(R.id.view_wallet);
        wallet_div = getView().findViewById(R.id.div_wallet);

        nb_list = getView().findViewById(R.id.nb_container);
        nb_container = getView().findViewById(R.id.view_nb);
        nb_others = getView().findViewById(R.id.llBank);
        nb_div = getView().findViewById(R.id.div_nb);

        paylater_list = getView().findViewById(R.id.paylater_container);
        paylater_div = getView().findViewById(R.id.div_paylater);

        cod_list = getView().findViewById(R.id.cod_container);
        cod_div = getView().findViewById(R.id.div_cod);

        card_rb = (RadioButton) getView().findViewById(R.id.credit_card_button);
        wallet_rb = (RadioButton) getView().findViewById(R.id.wallet_button);
        nb_rb = (RadioButton) getView().findViewById(R.id.nb_button);
        paylater_rb = (RadioButton) getView().findViewById(R.id.paylater_button);
        cod_rb = (RadioButton) getView().findViewById(R.id.cod_button);

        recyclerWallet = (RecyclerView) getView().findViewById(R.id.recyclerWallet);
        recyclerNB = (RecyclerView) getView().findViewById(R.id.recyclerNB);
        recyclerSavedCards = (RecyclerView) getView().findViewById(R.id.recyclerSavedCards);
        tvSave = (TextView) getView().findViewById(R.id.cart_view_summary_save_value);
        tvGrandTotal = (TextView) getView().findViewById(R.id.cart_view_summary_cart_value_value);
        viewSave = getView().findViewById(R.id.cart_view_summary_save);
        viewSummary = getView().findViewById(R.id.cart_view_summary_cart_value);
        btnproceed = (Button) getView().findViewById(R.id.btn_placeorder);
        // Parsed here once; renderUI, which runs again after each cart refresh, reuses these
        // lists.
        walletArrayList = getWalletArray();
        nbArrayList = getNBArray();

        card_container.setVisibility(View.GONE);
        wallet_container.setVisibility(View.GONE);
        nb_container.setVisibility(View.GONE);

        etname = (EditText) getView().findViewById(R.id.nameOnCardEditText);
        etcardno = (EditText) getView().findViewById(R.id.cardNumberEditText);
        etmonth = (EditText) getView().findViewById(R.id.expiryDateMM);
        etyear = (EditText) getView().findViewById(R.id.expiryDateYY);
        etcvv = (EditText) getView().findViewById(R.id.cvvEditText);
        // cardInit attaches the card watchers and needs the EditText fields found just above.
        cardInit();
    }

    /**
     * Draws the totals and option rows from the current cart and config, then rebuilds all three
     * adapters and re-attaches every click listener. It runs on first show and again after each
     * successful payment-method change, so each step here has to be safe to apply twice. The panel
     * matching option is reopened so a refresh keeps the user's current panel in view.
     */
    private void renderUI() {

        // A zero saving hides the savings row; the value text is still set either way.
        if (shoppingCart.getTotal_save() == 0) {
            viewSave.setVisibility(View.GONE);
        } else {
            viewSave.setVisibility(View.VISIBLE);
        }
        tvSave.setText("Rs " + shoppingCart.getTotal_save());
        tvGrandTotal.setText("Rs " + shoppingCart.getGrand_total_amount());

        tvsimpl.setText(AppConfig.getInstance().get("label_simpl_payment_from_new_cart", "Pay Later"));
        boolean simpl_disabled = AppConfig.getInstance().get("disable_simpl_payment_from_new_cart", "false").equals("true");
        if (enable_simpl && !simpl_disabled) {
            /** Pay later stays hidden either way **/
            paylater_list.setVisibility(View.GONE);
            paylater_div.setVisibility(View.GONE);
        } else {
            paylater_list.setVisibility(View.GONE);
            paylater_div.setVisibility(View.GONE);
        }

        tvcardlabel.setText(AppConfig.getInstance().get("label_card_payment_from_new_cart", "Credit Card/Debit Card"));
        // Config switches compare against the exact string 'true'. Any other value, including a
        // missing key that falls back to 'false', leaves the option enabled.
        final boolean card_disabled = AppConfig.getInstance().get("disable_card_payment_from_new_cart", "false").equals("true");
        // A disabled row is dimmed to 10% opacity and made non-clickable. Its click handler also
        // checks card_disabled, because setOnClickListener further down makes the view clickable
        // again.
        if (card_disabled) {
            card_list.setClickable(false);
            card_list.setEnabled(false);
            card_list.setAlpha(0.1f);
        }

        tvwallet.setText(AppConfig.getInstance().get("label_wallet_payment_from_new_cart", "Wallets"));
        final boolean wallet_disabled = AppConfig.getInstance().get("disable_wallet_payment_from_new_cart", "false").equals("true");
        if (wallet_disabled) {
            wallet_list.setClickable(false);
            wallet_list.setAlpha(0.1f);
        }

        tvnetbank.setText(AppConfig.getInstance().get("label_netbank_payment_from_new_cart", "Netbanking"));
        final boolean nb_disabled = AppConfig.getInstance().get("disable_nb_payment_from_new_cart", "false").equals("true");
        if (nb_disabled) {
            nb_list.setClickable(false);
            nb_list.setAlpha(0.1f);
        }

        tvcod.setText(AppConfig.getInstance().get("label_cod_payment_from_new_cart", "Cash On delivery"));
        final boolean cod_disabled = AppConfig.getInstance().get("disable_cod_from_new_cart", "false").equals("true");
        if (cod_disabled) {
            cod_list.setClickable(false);
            cod_list.setAlpha(0.1f);
        }

        // show_cod may already be true from an accepted cash offer; config can only turn it on
        // here, never off.
        if (!show_cod)
            show_cod = AppConfig.getInstance().get("show_cod_in_payment_from_new_cart", "false").equals("true");


        if (show_cod) {
            cod_list.setVisibility(View.VISIBLE);
        } else {
            cod_list.setVisibility(View.GONE);
        }

        // Reopens the panel for the current choice without animation. SAVED_CARDS, COD, PAY_LATER
        // and null each leave all three panels closed.
        if (option == OPTION.CARD) {
            card_container.setVisibility(View.VISIBLE);
            wallet_container.setVisibility(View.GONE);
            nb_container.setVisibility(View.GONE);
        } else if (option == OPTION.WALLET) {
            card_container.setVisibility(View.GONE);
            wallet_container.setVisibility(View.VISIBLE);
            nb_container.setVisibility(View.GONE);
        } else if (option == OPTION.NB) {
            card_container.setVisibility(View.GONE);
            wallet_container.setVisibility(View.GONE);
            nb_container.setVisibility(View.VISIBLE);
        } else {
            card_container.setVisibility(View.GONE);
            wallet_container.setVisibility(View.GONE);
            nb_container.setVisibility(View.GONE);
        }

        // The wallet grid uses two columns and the bank grid four. Picking a wallet only stores
        // its code; option stays as the row click set it.
        GridLayoutManager walletLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerWallet.setLayoutManager(walletLayoutManager);
        walletAdapter = new PaymentOptionAdapter(getContext(), walletArrayList, R.layout.list_wallet);
        recyclerWallet.setAdapter(walletAdapter);
        walletAdapter.setCallback(new PaymentOptionAdapter.PaymentOptionCallback() {
            @Override
            public void selectedOption(String name) {
                SELECTED_KEY = name;
            }
        });

        GridLayoutManager nbLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerNB.setLayoutManager(nbLayoutManager);
        nbAdapter = new PaymentOptionAdapter(getContext(), nbArrayList, R.layout.list_nb);
        recyclerNB.setAdapter(nbAdapter);
        nbAdapter.setCallback(new PaymentOptionAdapter.PaymentOptionCallback() {
            @Override
            public void selectedOption(String name) {
                ((TextView) getView().findViewById(R.id.tvBank)).setText("OTHER BANKS");
                SELECTED_KEY = name;
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerSavedCards.setLayoutManager(linearLayoutManager);
        // Stored cards come from the current cart, so a refreshed cart brings its own card list.
        cardsAdapter = new SavedCardsAdapter(getContext(), shoppingCart.getStored_cards());
        recyclerSavedCards.setAdapter(cardsAdapter);
        // A stored card counts as its own option: it stores token and brand, closes every panel,
        // clears grid selections and unchecks the option radio buttons.
        cardsAdapter.setCallback(new SavedCardsAdapter.SavedCardCallback() {
            @Override
            public void selectedCard(String token, String brand) {
                // Only a move away from cash or from no choice needs a server call; moving between
                // online options keeps the method already set on the server.
                if (option == OPTION.COD || option == null) {
                    changePaymentMethod("payu_redirect");
                }

                option = OPTION.SAVED_CARDS;
                SELECTED_KEY = token;
                CARD_BRAND = brand;

                hideView(nb_container);
                for (PayOption payOption : nbArrayList) {
                    payOption.setSelected(false);
                }
                nbAdapter.notifyDataSetChanged();

                hideView(wallet_container);
                for (PayOption payOption : walletArrayList) {
                    payOption.setSelected(false);
                }
                walletAdapter.notifyDataSetChanged();

                hideView(card_container);

                card_rb.setChecked(false);
                wallet_rb.setChecked(false);
                nb_rb.setChecked(false);
                cod_rb.setChecked(false);
            }
        });

        // The saved-cards heading hides for both a null and an empty card list.
        if(shoppingCart.getStored_cards() != null){
            if(shoppingCart.getStored_cards().size() == 0){
                getView().findViewById(R.id.saved_cards_heading).setVisibility(View.GONE);
            }
        }else {
            getView().findViewById(R.id.saved_cards_heading).setVisibility(View.GONE);
        }

        // The card, wallet and netbanking row handlers share one pattern: ignore taps when
        // disabled by config, switch the server away from cash if needed, reset key and brand and
        // swap panels only when the choice really changes, then set the radio buttons, clear
        // stored-card selection and scroll. A repeat tap on the current option keeps SELECTED_KEY
        // as it is.
        card_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!card_disabled) {

                    if (option == OPTION.COD || option == null) {
                        changePaymentMethod("payu_redirect");
                    }

                    if (option != OPTION.CARD) {
                        option = OPTION.CARD;
                        SELECTED_KEY = null;
                        CARD_BRAND = null;

                        // Clearing the other grid's selection flags and notifying its adapter
                        // keeps the hidden grid from showing a stale pick when it is opened again.
                        hideView(nb_container);
                        for (PayOption payOption : nbArrayList) {
                            payOption.setSelected(false);
                        }
                        nbAdapter.notifyDataSetChanged();

                        hideView(wallet_container);
                        for (PayOption payOption : walletArrayList) {
                            payOption.setSelected(false);
                        }
                        walletAdapter.notifyDataSetChanged();

                        showView(card_container);
                    }
                    card_rb.setChecked(true);
                    wallet_rb.setChecked(false);
                    nb_rb.setChecked(false);
                    paylater_rb.setChecked(false);
                    cod_rb.setChecked(false);

                    // Stored-card flags are cleared so the saved-card list stops showing a
                    // selection once another option is picked.
                    if(shoppingCart.getStored_cards() != null) {
                        for (SavedCards.SavedCard savedCard : shoppingCart.getStored_cards()) {
                            savedCard.setSelected(false);
                        }
                        cardsAdapter.notifyDataSetChanged();
                    }
                    scrolltobottom();
                }
            }
        });
        wallet_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!wallet_disabled) {
                    if (option == OPTION.COD || option == null) {
                        changePaymentMethod("payu_redirect");
                    }

                    if (option != OPTION.WALLET) {
                        option = OPTION.WALLET;
                        SELECTED_KEY = null;
                        CARD_BRAND = null;

                        hideView(nb_container);
                        for (PayOption payOption : nbArrayList) {
                            payOption.setSelected(false);
                        }
                        nbAdapter.notifyDataSetChanged();

                        hideView(card_container);

                        showView(wallet_container);
                    }
                    card_rb.setChecked(false);
                    wallet_rb.setChecked(true);
                    nb_rb.setChecked(false);
                    paylater_rb.setChecked(false);
                    cod_rb.setChecked(false);

                    if(shoppingCart.getStored_cards() != null) {
                        for (SavedCards.SavedCard savedCard : shoppingCart.getStored_cards()) {
                            savedCard.setSelected(false);
                        }
                        cardsAdapter.notifyDataSetChanged();
                    }
                    scrolltobottom();
                }
            }
        });
        nb_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!nb_disabled) {
                    if (option == OPTION.COD || option == null) {
                        changePaymentMethod("payu_redirect");
                    }

                    if (option != OPTION.NB) {
                        option = OPTION.NB;
                        SELECTED_KEY = null;
                        CARD_BRAND = null;

                        hideView(wallet_container);
                        for (PayOption payOption : walletArrayList) {
                            payOption.setSelected(false);
                        }
                        walletAdapter.notifyDataSetChanged();

                        hideView(card_container);

                        showView(nb_container);
                    }
                    card_rb.setChecked(false);
                    wallet_rb.setChecked(false);
                    nb_rb.setChecked(true);
                    paylater_rb.setChecked(false);
                    cod_rb.setChecked(false);

                    if(shoppingCart.getStored_cards() != null) {
                        for (SavedCards.SavedCard savedCard : shoppingCart.getStored_cards()) {
                            savedCard.setSelected(false);
                        }
                        cardsAdapter.notifyDataSetChanged();
                    }
                    scrolltobottom();
                }
            }
        });

        // The other-banks entry opens the full bank list; it does not change option by itself.
        nb_others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankDialog();
            }
        });

        // Same pattern as the other rows but with its own method string, no config check and no
        // scroll. Every panel closes because this choice has no details to enter.
        paylater_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (option == OPTION.COD || option == null) {
                    changePaymentMethod("simpl");
                }

                if (option != OPTION.PAY_LATER) {
                    option = OPTION.PAY_LATER;
                    SELECTED_KEY = null;
                    CARD_BRAND = null;

                    hideView(nb_container);
                    for (PayOption payOption : nbArrayList) {
                        payOption.setSelected(false);
                    }
                    nbAdapter.notifyDataSetChanged();

                    hideView(wallet_container);
                    for (PayOption payOption : walletArrayList) {
                        payOption.setSelected(false);
                    }
                    walletAdapter.notifyDataSetChanged();

                    hideView(card_container);
                }
                card_rb.setChecked(false);
                wallet_rb.setChecked(false);
                nb_rb.setChecked(false);
                paylater_rb.setChecked(true);
                cod_rb.setChecked(false);

                if(shoppingCart.getStored_cards() != null) {
                    for (SavedCards.SavedCard savedCard : shoppingCart.getStored_cards()) {
                        savedCard.setSelected(false);
                    }
                    cardsAdapter.notifyDataSetChanged();
                }
            }
        });

        // Picking cash sends 'cod' to the server, but only when the choice actually changes; a
        // repeat tap only re-sets the radio buttons and clears stored-card selection.
        cod_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cod_disabled) {
                    if (option != OPTION.COD) {
                        option = OPTION.COD;
                        changePaymentMethod("cod");

                        hideView(nb_container);
                        for (PayOption payOption : nbArrayList) {
                            payOption.setSelected(false);
                        }
                        nbAdapter.notifyDataSetChanged();

                        hideView(wallet_container);
                        for (PayOption payOption : walletArrayList) {
                            payOption.setSelected(false);
                        }
                        walletAdapter.notifyDataSetChanged();

                        hideView(card_container);
                    }
                    card_rb.setChecked(false);
                    wallet_rb.setChecked(false);
                    nb_rb.setChecked(false);
                    paylater_rb.setChecked(false);
                    cod_rb.setChecked(true);
                    if(shoppingCart.getStored_cards() != null) {
                        for (SavedCards.SavedCard savedCard : shoppingCart.getStored_cards()) {
                            savedCard.setSelected(false);
                        }
                        cardsAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Checks the current choice and either starts checkout or shows a snackbar. SAVED_CARDS
        // never checks out here: it opens the CVV prompt, whose OK button calls proceedCheckOut
        // with the typed CVV. The analytics event at the end runs on each path that did not return
        // early, and by then option is non-null.
        btnproceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean validated = false;
                if (option == null) {
                    showSnackBar("Choose a payment option");
                    return;
                } else if (option == OPTION.COD) {
                    validated = true;

                } else if (option == OPTION.CARD) {

                    // readytoproceed covers number, expiry and CVV only; the name on the card is
                    // checked separately below.
                    if (!readytoproceed) {
                        showSnackBar("Card details are not valid");
                        return;
                    } else {
                        // The name is read from the view at click time rather than kept by a
                        // watcher, and stored in the field used for the gateway parameters.
                        EditText nameOnCardEditText = (EditText) getActivity().findViewById(R.id.nameOnCardEditText);
                        String nameOnCard = nameOnCardEditText.getText().toString();
                        if (nameOnCard.length() > 0) {
                            FragmentPayment.this.nameOnCard = nameOnCard;
                            validated = true;
                        } else {
                            showSnackBar("Enter name on the card");
                            return;
                        }
                    }
                } else if (option == OPTION.SAVED_CARDS) {
                    // Token and brand are set together by the saved-card callback, so both are
                    // present once a stored card has been tapped.
                    if (SELECTED_KEY == null || CARD_BRAND == null) {
                        showSnackBar("Choose a saved card");
                        return;
                    } else {
                        getCVV(CARD_BRAND);
                        return;
                    }
                } else if (option == OPTION.PAY_LATER) {
                    validated = true;

                } else {
                    // For WALLET and NB a stored key is enough to go on; the message depends on
                    // which of them lacks one.
                    if (SELECTED_KEY != null) {
                        validated = true;

                    } else if (SELECTED_KEY == null && option == OPTION.NB) {
                        showSnackBar("Choose a bank to proceed");
                        return;

                    } else if (SELECTED_KEY == null && option == OPTION.WALLET) {
                        showSnackBar("Choose a wallet to proceed");
                        return;

                    } else {
                        showSnackBar("Choose a payment option");
                    }
                }

                if (validated) {
                    proceedCheckOut();
                }
                Map<String,String> values = new ArrayMap<>();
                values.put("Action","Place Order Clicked");
                values.put("screen","cart_payment");
                values.put("Payment Mode",option.toString());
                CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS",values);
                values.clear();
            }
        });
    }

    /**
     * Prompts for a stored card's CVV in a dialog whose field takes digits only and at most len
     * characters: 4 for brand 'AMEX', 3 for any other brand. The entry must be exactly len long,
     * so two digits for a non-AMEX card show 'Invalid CVV'.
     */
    private void getCVV(String brand) {
        /** Set the lengths according to brand **/
        int len;
        if (brand.equals("AMEX"))
            len = 4;
        else
            len = 3;

        // Padding of 16 converted to pixels, used around both the input field and its wrapping
        // layout.
        int dp8 = DisplayUtil.convertToPx(8 * 2, getContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("ENTER CVV");

        final EditText input = new EditText(getContext());
        LinearLayout.LayoutParams layoutParamsInput = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(layoutParamsInput);
        input.setPadding(dp8,dp8,dp8,dp8);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(len);
        input.setFilters(FilterArray);
        input.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.round_border));

        final LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParamsLinear = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParamsLinear);
        linearLayout.setPadding(dp8,dp8,dp8,dp8);
        linearLayout.addView(input);

        builder.setView(linearLayout);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String cvv = input.getText().toString();

                // The length filter caps input at len, so only a shorter entry fails this test.
                // Buttons set through AlertDialog.Builder dismiss the dialog after their click, so
                // after the toast the prompt is opened again from the place-order button.
                if (cvv == null || cvv.length() != len) {
                    Toast.makeText(getActivity(), "Invalid CVV", Toast.LENGTH_SHORT).show();
                } else {
                    // The CVV goes straight to checkout as the security code for the stored token.
                    proceedCheckOut(cvv);
                    dialog.cancel();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Gives the view its layout space at once while keeping it hidden, then 100 ms later shows it
     * sliding in from its own width to its place over 300 ms. Using INVISIBLE first means the view
     * is measured, so getWidth() gives the real start offset when the Runnable runs.
     */
    private void showView(final View which_view) {
        which_view.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                which_view.setVisibility(View.VISIBLE);
                Animation animation = new TranslateAnimation(which_view.getWidth(), 0, 0, 0);
                animation.setDuration(300);
                // fillAfter keeps the end position; hideView clears the animation before hiding,
                // so a later showView starts from a clean state.
                animation.setFillAfter(true);
                which_view.startAnimation(animation);
            }
        }, 100);
    }

    private void hideView(View which_view) {
        which_view.clearAnimation();
        which_view.setVisibility(View.GONE);

    }

    /**
     * Builds wallet entries from the 'wallet_codes1' config JSON array, falling back to the
     * built-in array. Each object gives name as the code, url as the image link and offers as the
     * message line, and optString turns a missing key into an empty string. A string that does not
     * parse leaves the list empty; if a later element is not an object, the entries before it are
     * kept.
     */
    private ArrayList<PayOption> getWalletArray() {
        ArrayList<PayOption> walletArray = new ArrayList<>();
        String walletCodeJSON = AppConfig.getInstance().get("wallet_codes1", "[{\"name\":\"PAYTM\",\"url\":\"https://img.shop.example/wallets/paytm.jpg\",\"offers\":\"\"},{\"name\":\"OLAMONEY\",\"url\":\"https://img.shop.example/wallets/ola.jpg\",\"offers\":\"\"},{\"name\":\"MOBIKWIK\",\"url\":\"https://img.shop.example/wallets/mobiwik.jpg\",\"offers\":\"20 % cashback upto 150 Rs\"},{\"name\":\"FREECHARGE\",\"url\":\"https://img.shop.example/wallets/freecharge.jpg\",\"offers\":\"\"},{\"name\":\"PAYUMONEY\",\"url\":\"https://img.shop.example/wallets/payU.jpg\",\"offers\":\"\"}]");
        try {
            JSONArray walletCodeJSONArray = JSONArrayInstrumentation.init(walletCodeJSON);
            for (int j = 0; j < walletCodeJSONArray.length(); j++) {
                String walletCode = walletCodeJSONArray.getJSONObject(j).optString("name");
                String walletLink = walletCodeJSONArray.getJSONObject(j).optString("url");
                String message = walletCodeJSONArray.getJSONObject(j).optString("offers");
                walletArray.add(new PayOption(walletLink, walletCode, false, message));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return walletArray;
    }

    /**
     * Same parsing as getWalletArray for the bank grid, read from 'nb_codes1'; here the offers
     * field carries the short label shown as each tile's message.
     */
    private ArrayList<PayOption> getNBArray() {
        ArrayList<PayOption> nbArray = new ArrayList<>();
        String walletCodeJSON = AppConfig.getInstance().get("nb_codes1", "[{\"name\":\"NB_HDFC\",\"url\":\"http://img.shop.example/static/hdfc.png\",\"offers\":\"HDFC\"},{\"name\":\"NB_SBI\",\"url\":\"http://img.shop.example/static/sbi.png\",\"offers\":\"SBI\"},{\"name\":\"NB_ICICI\",\"url\":\"http://img.shop.example/static/icici.png\",\"offers\":\"ICICI\"},{\"name\":\"NB_AXIS\",\"url\":\"http://img.shop.example/static/axis.png\",\"offers\":\"AXIS\"},{\"name\":\"NB_CITI\",\"url\":\"http://img.shop.example/static/citi.png\",\"offers\":\"CITI\"},{\"name\":\"NB_KOTAK\",\"url\":\"http://img.shop.example/static/kotak.png\",\"offers\":\"KOTAK\"},{\"name\":\"NB_YESB\",\"url\":\"http://img.shop.example/static/yes.png\",\"offers\":\"YES\"},{\"name\":\"NB_BOI\",\"url\":\"http://img.shop.example/static/boi.png\",\"offers\":\"BOI\"}]");
        try {
            JSONArray nbCodeJSONArray = JSONArrayInstrumentation.init(walletCodeJSON);
            for (int j = 0; j < nbCodeJSONArray.length(); j++) {
                String walletCode = nbCodeJSONArray.getJSONObject(j).optString("name");
                String walletLink = nbCodeJSONArray.getJSONObject(j).optString("url");
                String message = nbCodeJSONArray.getJSONObject(j).optString("offers");
                nbArray.add(new PayOption(walletLink, walletCode, false, message));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return nbArray;
    }

    /**
     * Shows each bank from the 'net_banking_codes' config as a single-choice list. Each array
     * element is an object whose first key is the display name and whose value is the code, so
     * banks holds pairs of code then name. Only the first key of each object is read, and a parse
     * failure is swallowed, keeping whatever was added before it.
     */
    private void bankDialog() {
        final ArrayList<String[]> banks = new ArrayList<>();

        String bankCodeJson = AppConfig.getInstance().get("net_banking_codes", "[{'AXIS Bank NetBanking':'NB_AXIS'},{'Bank of India':'NB_BOI'},{'Bank of Maharashtra':'NB_BOM'},{'Central Bank Of India':'NB_CBI'},{'Corporation Bank':'NB_CORP'},{'Development Credit Bank':'NB_DCB'},{'Federal Bank':'NB_FED'},{'HDFC Bank':'NB_HDFC'},{'ICICI Netbanking':'NB_ICICI'},{'Industrial Development Bank of India':'NB_IDBI'},{'Indian Bank ':'NB_INDB'},{'IndusInd Bank':'NB_INDUS'},{'Indian Overseas Bank':'NB_IOB'},{'Jammu and Kashmir Bank':'NB_JNK'},{'Karnataka Bank':'NB_KARN'},{'Karur Vysya':'NB_KVB'},{'State Bank of Bikaner and Jaipur':'NB_SBBJ'},{'State Bank of Hyderabad':'NB_SBH'},{'State Bank of India':'NB_SBI'},{'State Bank of Mysore':'NB_SBM'},{'State Bank of Travancore':'NB_SBT'},{'South Indian Bank':'NB_SOIB'},{'Union Bank':'NB_UBI'},{'United Bank Of India':'NB_UNIB'},{'Vijaya Bank':'NB_VJYB'},{'Yes Bank':'NB_YESB'},{'CityUnion':'NB_CUB'},{'Canara Bank':'NB_CANR'},{'State Bank of Patiala':'NB_SBP'},{'Deutsche bank Netbanking':'NB_DEUT'},{'Citi Bank NetBanking':'NB_CITI'},{'Kotak bank Netbanking':'NB_KOTAK'},{'Dhanlaxmi Netbanking':'NB_DLS'},{'ING Vysya Netbanking':'NB_ING'}]");
        try {
            JSONArray bankCodesJsonArray = JSONArrayInstrumentation.init(bankCodeJson);
            for (int j = 0; j < bankCodesJsonArray.length(); j++) {
                Iterator i = bankCodesJsonArray.getJSONObject(j).keys();
                String bankName = i.next().toString();
                // Index 0 is the code later sent as payment_method, index 1 the label; adapter
                // positions line up with banks because names are added in the same order.
                banks.add(new String[]{bankCodesJsonArray.getJSONObject(j).optString(bankName), bankName});
            }
        } catch (org.json.JSONException e) {
        }

        Context context = getContext();
        android.support.v7.app.AlertDialog.Builder builderSingle = new android.support.v7.app.AlertDialog.Builder(context);
        builderSingle.setTitle("Choose a bank");

        FragmentActivity activity = getActivity();
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                activity,
                android.R.layout.simple_spinner_dropdown_item);

        for (String[] bank : banks)
            arrayAdapter.add(bank[1]);

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the code, shows the chosen name in place of the 'OTHER BANKS' label and
                // clears any grid pick, so only one bank stays selected.
                SELECTED_KEY = banks.get(which)[0];
                ((TextView) getView().findViewById(R.id.tvBank)).setText(banks.get(which)[1]);

                for (PayOption payOption : nbArrayList) {
                    payOption.setSelected(false);
                }
                nbAdapter.notifyDataSetChanged();
            }
        });
        builderSingle.create();
        builderSingle.show();
    }

    /**
     * Handles the reply to changePaymentMethod: the returned cart replaces the local one, the
     * screen is redrawn from it and the host is handed the new cart. Errors and failures only hide
     * the progress, leaving the local cart and option as they were.
     */
    private HttpCon.HttpConCallback<ShoppingCart> httpConCallback = new HttpCon.HttpConCallback<ShoppingCart>() {
        @Override
        public void success(int code, ShoppingCart mShoppingCart, Request request) {
            shoppingCart = mShoppingCart;
            // renderUI rebuilds adapters and listeners from the cart, so it has to follow the cart
            // swap.
            renderUI();
            // The host listener may be unset; the cart is still redrawn locally.
            if(callback != null) {
                callback.updateShoppingCart(shoppingCart);
            }
            viewProgressLoading.setVisibility(View.INVISIBLE);
        }

        @Override
        public void error(int code) {
            hideProgress();
        }

        @Override
        public void failed() {
            hideProgress();
        }
    };

    /**
     * Asks the server to switch the order's payment method with a POST to
     * SHOPPING_CART/<order>/change_payment_method.json, adding zip when the 'pincode' preference
     * holds a non-empty value, then payment_method. For order R1, pincode 560001 and method cod
     * the query is ?zip=560001&payment_method=cod. The 'payment' preference is written when the
     * request is sent, before any reply.
     */
    private void changePaymentMethod(String method) {

        viewProgressLoading.setVisibility(View.VISIBLE);
        String order = shoppingCart.getOrder_number();
        String applyCouponUrl = URLs.SHOPPING_CART + "/" + order + "/change_payment_method.json";
        Uri.Builder builder = Uri.parse(applyCouponUrl).buildUpon();
        Object pincode = SharedPref.getInstance().getPref("pincode");
        if (pincode != null && !pincode.equals("")) {
            builder.appendQueryParameter("zip", pincode.toString());
        }

        builder.appendQueryParameter("payment_method",method);

        HttpCon.getInstance().post(builder.build(), null, httpConCallback,ShoppingCart.class);
        SharedPref.getInstance().setPref("payment",method);
    }

    /**
     * Checkout with no saved-card CVV, used by each validated choice other than SAVED_CARDS.
     */
    private void proceedCheckOut() {
        proceedCheckOut(null);
    }

    /**
     * Posts the shipping address and user email to SHOPPING_CART/<order>/checkout.json. For COD a
     * successful order ends the flow through cartCallback; for the other choices an accepted order
     * leads to gateway parameters and dortarixSubmit, except PAY_LATER, which only records
     * analytics. savedcard_cvv is read only for SAVED_CARDS.
     */
    private void proceedCheckOut(final String savedcard_cvv) {

        viewProgressLoading.setVisibility(View.VISIBLE);
        final ArrayList<String[]> params = new ArrayList<>();
        JSONObject formData = new JSONObject();
        JSONObject ship_address = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            // A JSONException from any put is caught and printed, and the request still goes out
            // with whatever was added before it.
            ShoppingCart.Address addr = shoppingCart.getShipped_addresses().get(selected_address_position);
            user.put("email",SharedPref.getInstance().getPref("email").toString());
            String firstname = addr.getFirstname();
            String lastname = addr.getLastname();
            ship_address.put("firstname",firstname);
            ship_address.put("lastname",lastname);
            String mobile_phone = addr.getPhone();
            // Keeps the last 10 characters of a longer number, so '001234567890' (12 characters)
            // becomes '1234567890'; shorter numbers pass unchanged.
            if (mobile_phone.length() > 10)
                mobile_phone = mobile_phone.substring(mobile_phone.length() - 10);
            ship_address.put("phone",mobile_phone);
            ship_address.put("address1",addr.getAddress1());
            ship_address.put("zipcode",addr.getZipcode());
            ship_address.put("city",addr.getCity());
            // state_id is sent as an empty string and country_id as the fixed number 1 for each
            // order.
            ship_address.put("state_id","");
            ship_address.put("country_id",1);
            formData.put("ship_address",ship_address);
            formData.put("user",user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String checkOutUrl = URLs.SHOPPING_CART+"/"+shoppingCart.getOrder_number()+"/checkout.json";
        Uri.Builder builder = Uri.parse(checkOutUrl).buildUpon();

        if (option == OPTION.COD) {
            HttpCon.getInstance().post(builder.build(), formData, new HttpCon.HttpConCallback<Checkout>() {
                @Override
                public void success(int code, Checkout object, Request request) {
                    // Cash needs no gateway: order_success alone decides between orderSuccess and
                    // showOrderFailed.
                    if (object.isOrder_success()) {
                        if (cartCallback != null)
                            cartCallback.orderSuccess(shoppingCart, object, true);

                        // Analytics and the PAYMENT_OPTIONS preference are wrapped so an exception
                        // there cannot break the success path, which has already notified the
                        // host.
                        try {
                            ArrayMap<String,String> values = new ArrayMap<>();
                            values.put("Action","PAY");
                            values.put("mode",option.toString());
                            values.put("Issuccess","true");
                            SharedPref.getInstance().setPref("PAYMENT_OPTIONS",option.toString());
                            CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS",values);

                            ArrayMap<String,String> valuse = new ArrayMap<>();
                            valuse.put("success","true");
                            CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS",valuse);
                        }catch (Exception e){}
                    } else {
                        // A null activity means the fragment is detached, and the reply is dropped
                        // without touching any view.
                        if (getActivity() != null) {
                            viewProgressLoading.setVisibility(View.GONE);
                            try {
                                ArrayMap<String,String> values = new ArrayMap<>();
                                values.put("Action","PAY");
                                values.put("Issuccess","false");
                                values.put("mode",option.toString());
                                CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS",values);

                                ArrayMap<String,String> valuse = new ArrayMap<>();
                                valuse.put("success","false");
                                CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS",valuse);
                            }catch (Exception e){}

                            /** Order failed **/
                            showOrderFailed(object);
                        }
                    }
                }

                @Override
                public void error(int code) {
                    /** Network error **/
                    if (getActivity() != null) {
                        viewProgressLoading.setVisibility(View.GONE);
                        showSnackBar("Connection Failed, Please try again");
                        ArrayMap<String,String> values = new ArrayMap<>();
                        values.put("Action","PAY");
                        values.put("Issuccess","false");
                        values.put("mode",option.toString());
                        CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS",values);

                        ArrayMap<String,String> valuse = new ArrayMap<>();
                        valuse.put("success","false");
                        CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS",valuse);
                    }
                }

                @Override
                public void failed() {
                    /** Request failed **/
                    if (getActivity() != null) {
                        viewProgressLoading.setVisibility(View.GONE);
                        showSnackBar("Connection Failed, Please try again");
                        ArrayMap<String,String> values = new ArrayMap<>();
                        values.put("Action","PAY");
                        values.put("Issuccess","false");
                        values.put("mode",option.toString());
                        CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS",values);

                        ArrayMap<String,String> valuse = new ArrayMap<>();
                        valuse.put("success","false");
                        CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS",valuse);
                    }
                }
            },Checkout.class);

        } else {
            HttpCon.getInstance().post(builder.build(), formData, new HttpCon.HttpConCallback<Checkout>() {
                @Override
                public void success(int code, final Checkout object, Request request) {
                    if (getActivity() != null) {
                        viewProgressLoading.setVisibility(View.GONE);
                        if (object.isOrder_success()) {
                            // Gateway parameters are collected only after the server accepts the
                            // order. dortarixSubmit then posts them.
                            params.add(new String[]{"merchant_id", "YOUR_MERCHANT_ID"});
                            params.add(new String[]{"redirect_after_payment", "true"});
                            params.add(new String[]{"format", "JSON"});

                            // Card values come from the fields kept by the watchers plus the name
                            // read at place-order time; expiry month and two-digit year are sent
                            // as decimal text.
                            if (option == OPTION.CARD) {
                                params.add(new String[]{"payment_method_type", "CARD"});
                                params.add(new String[]{"card_number", cardNumber});
                                params.add(new String[]{"card_exp_month", expiryMonth + ""});
                                params.add(new String[]{"card_exp_year", expiryYear + ""});
                                params.add(new String[]{"name_on_card", nameOnCard});
                                params.add(new String[]{"card_security_code", cvv});
                                params.add(new String[]{"save_to_locker", "true"});
                            } else if (option == OPTION.WALLET) {
                                params.add(new String[]{"payment_method_type", "WALLET"});
                                params.add(new String[]{"payment_method", SELECTED_KEY});
                            } else if (option == OPTION.NB) {
                                params.add(new String[]{"payment_method_type", "NB"});
                                params.add(new String[]{"payment_method", SELECTED_KEY});
                            } else if (option == OPTION.SAVED_CARDS) {
                                // A stored card is sent as its token plus the CVV from getCVV
                                // instead of number and expiry.
                                params.add(new String[]{"payment_method_type", "CARD"});
                                params.add(new String[]{"card_token", SELECTED_KEY});
                                params.add(new String[]{"card_security_code", savedcard_cvv});
                            }
                            /** Post to dortarix **/
                            if (option != OPTION.PAY_LATER) {
                                dortarixSubmit(params, option, object);
                            } else {
                                // PAY_LATER stops after analytics here: this branch makes no
                                // gateway call and no orderSuccess call.
                                try {
                                    ArrayMap<String,String> values = new ArrayMap<>();
                                    values.put("Action","PAY");
                                    values.put("mode",option.toString());
                                    values.put("Issuccess","true");
                                    SharedPref.getInstance().setPref("PAYMENT_OPTIONS",option.toString());
                                    CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS",values);

                                    ArrayMap<String,String> valuse = new ArrayMap<>();
                                    valuse.put("success","true");
                                    CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS",valuse);
                                }catch (Exception e){}
                            }

                        } else {

                            /** Order failed **/
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                            // The server's heading and message are shown when present, otherwise
                            // fixed fallback texts.
                            builder.setTitle(object.getHeading() != null ? object.getHeading() : "ORDER FAILED");
                            builder.setMessage(object.getMessage() != null ? object.getMessage() : "Transaction was unsuccessful");
                            builder.show();
                        }
                    }
                }

                @Override
                public void error(int code) {
                    /** Network error **/
                    if (getActivity() != null) {
                        viewProgressLoading.setVisibility(View.GONE);
                        showSnackBar("Connection Failed, Please try again");
                        ArrayMap<String,String> values = new ArrayMap<>();
                        values.put("Action","PAY");
                        values.put("Issuccess","false");
                        values.put("mode",option.toString());
                        CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS",values);

                        ArrayMap<String,String> valuse = new ArrayMap<>();
                        valuse.put("success","false");
                        CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS",valuse);
                    }
                }

                @Override
                public void failed() {
                    /** Request failed **/
                    if (getActivity() != null) {
                        viewProgressLoading.setVisibility(View.GONE);
                        showSnackBar("Connection Failed, Please try again");
                        ArrayMap<String,String> values = new ArrayMap<>();
                        values.put("Action","PAY");
                        values.put("Issuccess","false");
                        values.put("mode",option.toString());
                        CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS",values);

                        ArrayMap<String,String> valuse = new ArrayMap<>();
                        valuse.put("success","false");
                        CommonAnalyticsUtil.getInstance().trackEvent("PAYMENT_STATUS",valuse);
                    }
                }
            },Checkout.class);
        }
    }

    /**
     * Picks how to report a failed order. With cash disabled by config it opens the transaction
     * result screen for a non-null Checkout. Otherwise a failed online choice gets a dialog
     * offering cash, and a failed cash order shows the server's heading and message. A null
     * Checkout, passed when the gateway is aborted, yields the cash offer when cash is allowed and
     * the choice is online, and nothing otherwise.
     */
    private void showOrderFailed(final Checkout object) {
        boolean cod_disabled = AppConfig.getInstance().get("disable_cod_from_new_cart", "false").equals("true");
        if (cod_disabled) {
            if (object != null && getActivity() != null) {
                FragmentTransactionResult fragmentTransactionResult = new FragmentTransactionResult();
                fragmentTransactionResult.setArgs(object, shoppingCart);
                DisplayUtils.showFragment(getActivity(), fragmentTransactionResult, "transaction_status");
            }
        } else if (option != OPTION.COD) {
            /** Online payment failed, offer COD **/
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setTitle("ORDER FAILED");
            builder.setMessage("Transaction was unsuccessful, Would you like to place the order via Cash On Delivery");

            builder.setPositiveButton("YES, PLACE ORDER IN COD", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /** Show cod option as selected **/
                    show_cod = true;
                    // The row is shown directly as well, because renderUI only runs again once the
                    // cod change comes back from the server.
                    cod_list.setVisibility(View.VISIBLE);
                    // Same steps as the cash row click, including the server switch to 'cod'; the
                    // order itself is not retried, so the user taps place order again.
                    if (option != OPTION.COD) {
                        option = OPTION.COD;
                        changePaymentMethod("cod");

                        hideView(nb_container);
                        for (PayOption payOption : nbArrayList) {
                            payOption.setSelected(false);
                        }
                        nbAdapter.notifyDataSetChanged();

                        hideView(wallet_container);
                        for (PayOption payOption : walletArrayList) {
                            payOption.setSelected(false);
                        }
                        walletAdapter.notifyDataSetChanged();

                        hideView(card_container);
                    }
                    card_rb.setChecked(false);
                    wallet_rb.setChecked(false);
                    nb_rb.setChecked(false);
                    paylater_rb.setChecked(false);
                    cod_rb.setChecked(true);
                    if(shoppingCart.getStored_cards() != null) {
                        for (SavedCards.SavedCard savedCard : shoppingCart.getStored_cards()) {
                            savedCard.setSelected(false);
                        }
                        cardsAdapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();

        } else if (object != null) {
            /** COD failed **/
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setTitle(object.getHeading());
            builder.setMessage(object.getMessage());
            builder.show();
        }
    }

    /**
     * Guards the gateway result: the first end-URL outcome to run on the main thread sets it, and
     * later ones for the same attempt are ignored. dortarixSubmit resets it at the start of each
     * attempt.
     */
    private boolean endurlreached = false;

    /**
     * Hands the payment to DortarixSafeBrowser: appends order_id, encodes all parameters into one
     * post string, fills BrowserParams with ids, customer details, an amount note, the target URL
     * and the post data, registers end URLs from config and starts the browser. Outcomes come back
     * through the BrowserCallback built here.
     */
    public void dortarixSubmit(List<String[]> params, final OPTION option, final Checkout object) {

        endurlreached = false;
        //PUT STRING DATA PARAMS
        params.add(new String[]{"order_id",shoppingCart.getOrder_number()});
        String post = "";
        // Pairs are joined as key=value with each value URL-encoded, with '&' between them and none after the last.
        // Example: [["format","JSON"],["order_id","R1"]] gives "format=JSON&order_id=R1".
        for (int i = 0; i < params.size(); i++) {
            post = post + params.get(i)[0] + "=" + Uri.encode(params.get(i)[1]);
            if (i < params.size() - 1)
                post = post + "&";
        }

        viewProgressLoading.setVisibility(View.VISIBLE);

        DortarixBrowserFragment.openDortarixConnection();

        BrowserParams p = new BrowserParams();
        p.setClientId("YOUR_CLIENT_ID");
        p.setMerchantId("YOUR_MERCHANT_ID");
        p.setTransactionId(shoppingCart.getOrder_number());

        // The customer id is set only when the 'device_email' preference exists, while the email
        // is set even when it is null.
        String user_id = SharedPref.getInstance().getPrefString("device_email");
        if (user_id != null) {
            p.setCustomerId(user_id);
        }

        p.setCustomerEmail(user_id);

        // The phone is taken untrimmed from the same address used in checkout, unlike the
        // 10-character form sent to the server.
        String phone = shoppingCart.getShipped_addresses().get(selected_address_position).getPhone();
        p.setCustomerPhoneNumber(phone);

        // The note shows the cart's getGrand_total value after the fixed prefix text.
        p.setDisplayNote("Processing payment of " + shoppingCart.getGrand_total());
        p.setRemarks("");
        p.setUrl(URLs.DORTARIX);

        p.setPostData(post);

        //set your notification params here
        Map<String, String> customParameters = new HashMap<>();
        customParameters.put("udf_:var1", "Service");
        p.setCustomParameters(customParameters);

        BrowserCallback bcb = new BrowserCallback() {
            @Override
            public void ontransactionAborted() {
                //Called when transaction cancelled
                Log.d("Dortarix", "Failed");
                // Abort hands a null Checkout to showOrderFailed, so with cash disabled by config
                // only the progress hiding below is visible.
                showOrderFailed(null);
                ArrayMap<String,String> values = new ArrayMap<>();
                values.put("success","false");
                CommonAnalyticsUtil.getInstance().trackEvent("JUST_PAY_PAYMENT_STATUS",values);
                viewProgressLoading.setVisibility(View.GONE);
            }

            @Override
            public void endUrlReached(String url) {
                // Progress hides on every end URL, and the URL is then matched by substring:
                // 'status=CHARGED' means success, any of the three failure markers or a sign-in
                // path leads to showOrderFailed, and any other URL does nothing more.
                viewProgressLoading.setVisibility(View.GONE);
                if (url.contains("status=CHARGED")) {
                    ArrayMap<String,String> values = new ArrayMap<>();
                    values.put("success","true");
                    CommonAnalyticsUtil.getInstance().trackEvent("JUST_PAY_PAYMENT_STATUS",values);
                    // Each outcome waits 300 ms and then runs on the main thread; endurlreached
                    // lets only the first of them act, so if a charged URL and a sign-in URL both
                    // arrive, whichever Runnable runs first decides.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!endurlreached) {
                                            if (cartCallback != null)
                                                cartCallback.orderSuccess(shoppingCart, object, true);
                                        }
                                        endurlreached = true;
                                    }
                                });
                        }
                    }, 300);

                } else if (url.contains("status=AUTHORIZATION_FAILED") ||
                        url.contains("AUTHENTICATION_FAILED") ||
                        url.contains("DORTARIX_DECLINED")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!endurlreached)
                                            showOrderFailed(object);
                                        endurlreached = true;
                                    }
                                });
                        }
                    }, 300);

                } else if (url.contains("users/sign_in")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!endurlreached)
                                            showOrderFailed(object);
                                        endurlreached = true;
                                    }
                                });
                        }
                    }, 300);
                }
            }
        };
        // End URLs come from config as one ';'-separated string; each piece is a pattern passed as
        // is to setEndUrls, and reaching one is reported through endUrlReached.
        String[] endUrls = AppConfig.getInstance().get("dortarix_endurls_regex", "https://api.shop.example/users/sign_in.*;https://api.shop.example/shopping_cart/dortarix_callback.*;" +
                "http://api.shop.example/users/sign_in.*;http://api.shop.example/shopping_cart/dortarix_callback.*;" +
                "https://www.shop.example/shopping_cart/dortarix_callback.*;http://www.shop.example/shopping_cart/dortarix_callback.*;" +
                "https://m.shop.example/shopping_cart/dortarix_callback.*;http://m.shop.example/shopping_cart/dortarix_callback.*").split(";");
        DortarixSafeBrowser.setEndUrls(endUrls);

        /** Start **/
        DortarixSafeBrowser.start(getActivity(), p, bcb);
    }

    /**
     * Wires the card-entry fields. Cards.initializeIssuers must run first, because the number and
     * CVV watchers call Cards.getIssuer and Cards.validateCvv. Each watcher updates one value and
     * its flag, then calls valid() or invalid(); focus listeners on four of the fields refresh the
     * error icons through makeInvalid.
     */
    private void cardInit(){

        Cards.initializeIssuers(getActivity(), getResources());

        cardNumberDrawable = ContextCompat.getDrawable(getContext(), (R.drawable.ic_info_outline_black_24dp));
        // An alpha of 100 out of 255 dims the info icon.
        cardNumberDrawable.setAlpha(100);

        etname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty name clears readytoproceed; a non-empty one re-evaluates it from the
                // three card flags, since the name has no flag of its own.
                if (s.length() == 0) {
                    invalid();
                } else {
                    valid();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etcardno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any change to the number empties the CVV field, which fires the CVV watcher, so
                // the CVV is checked again and has to be typed again for the new number.
                etcvv.getText().clear();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Spaces added by afterTextChanged are stripped so issuer lookup and validation
                // see digits only.
                cardNumber = charSequence.toString();
                cardNumber = cardNumber.replace(" ", "");
                issuer = Cards.getIssuer(cardNumber);

                // The CVV field allows 4 characters for issuer 'AMEX' and 3 for any other,
                // matching getCVV's rule for stored cards.
                if (issuer.contentEquals("AMEX")) {
                    etcvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                } else {
                    etcvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                }

                if (issuer != null) {
                    issuerDrawable = Cards.ISSUER_DRAWABLE.get(issuer);
                }

                // For issuer 'SMAE' the expiry and CVV row is hidden and only the number is
                // validated; every other issuer shows the row.
                if (issuer.contentEquals("SMAE")) {
                    getView().findViewById(R.id.expiryCvvLinearLayout).setVisibility(View.GONE);
                    if (Cards.validateCardNumber(cardNumber)) {
                        isCardNumberValid = true;
                        valid();
                    } else {
                        isCardNumberValid = false;
                        invalid();
                    }
                } else {
                    getView().findViewById(R.id.expiryCvvLinearLayout).setVisibility(View.VISIBLE);
                    if (Cards.validateCardNumber(cardNumber)) {
                        isCardNumberValid = true;
                        valid();
                    } else {
                        isCardNumberValid = false;
                        invalid();
                        cardNumberDrawable.setAlpha(100);
                    }
                }

                // No issuer image is shown when Cards.ISSUER_DRAWABLE has no entry for the issuer.
                if (issuer != null && issuerDrawable != null) {
                    ((ImageView) getView().findViewById(R.id.imageViewIssuer)).setImageDrawable(issuerDrawable);
                } else {
                    ((ImageView) getView().findViewById(R.id.imageViewIssuer)).setImageDrawable(null);
                }

                // At 16 or 19 digits, focus moves on to the expiry month.
                if (cardNumber.length() == 16 || cardNumber.length() == 19) {
                    etmonth.requestFocus();
                }
                // For issuer 'MAES' a 19-digit number marks the CVV valid without one being typed;
                // the CVV watcher applies the same rule.
                if (issuer.contentEquals("MAES")) {
                    if (cardNumber.length() == 19) {
                        isCvvValid = true;
                        valid();
                    }
                }

                // An emptied field resets its typeface; the month, year and CVV watchers do the
                // same.
                if(charSequence.length() == 0){
                    etcardno.setTypeface(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Regroups the number in fours. The first pass deletes each space not at index 4,
                // 9, 14 and so on, and any trailing space; the second inserts a space at each of
                // those indexes that holds a digit. For '411111' index 4 holds a digit, so it
                // becomes '4111 11', and the next index, 9, is past the end. Edits to the Editable
                // here re-enter the watchers, and that re-run leaves correctly spaced text as it
                // is.
                final char space = ' ';
                for (int i = 0; i < editable.length(); i++) {
                    if (space == editable.charAt(i)) {
                        if ((i + 1) % (5) != 0 || i + 1 == editable.length()) {
                            editable.delete(i, i + 1);
                            // recheck the character that moved into this position
                            i--;
                        }
                    }
                }
                for (int i = 4; i < editable.length(); i += 5) {
                    final char c = editable.charAt(i);
                    if ("0123456789".indexOf(c) >= 0) {
                        editable.insert(i, "" + space);
                    }
                }

            }
        });

        etmonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Acts only at two characters: 01 to 12 is stored and focus moves to the year,
                // while values such as '00' or '13' clear the field. With fewer digits expiryMonth
                // keeps its earlier value.
                if (s.length() == 2) {
                    int tempmm = Integer.parseInt(s.toString());
                    if (tempmm <= 12 && tempmm >= 1) {
                        expiryMonth = tempmm;
                        etyear.requestFocus();

                    } else {
                        etmonth.getText().clear();
                    }
                }

                if(s.length() == 0){
                    etmonth.setTypeface(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etyear.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At two digits the year is read as 20yy and compared with the current year. A
                // later year passes; the same year passes when expiryMonth - 1 is at least
                // Calendar.MONTH, which counts from 0, so in April (3) a card month of 04 gives 3
                // and passes while 03 gives 2 and fails. A failure clears both fields and returns
                // focus to the month.
                if (s.length() == 2) {
                    String tempyr = s.toString();
                    int tempexpiryYear = Integer.parseInt("20" + tempyr);
                    // expiryYear keeps the two typed digits, not the 20yy value used for the
                    // comparison.
                    expiryYear = Integer.parseInt(tempyr);
                    Log.d("Styl", "Month:" + expiryMonth + " Year:" + expiryYear);
                    if (tempexpiryYear > Calendar.getInstance().get(Calendar.YEAR)) {
                        isExpired = false;
                        valid();
                        etcvv.requestFocus();
                    } else if (tempexpiryYear == Calendar.getInstance().get(Calendar.YEAR) && ((expiryMonth - 1) >= Calendar.getInstance().get(Calendar.MONTH))) {
                        isExpired = false;
                        valid();
                        etcvv.requestFocus();
                    } else {
                        isExpired = true;
                        invalid();
                        etmonth.getText().clear();
                        etyear.getText().clear();
                        etmonth.requestFocus();
                    }
                }

                if(s.length() == 0){
                    etyear.setTypeface(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etcvv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The CVV is checked against the current number, so the result depends on the
                // issuer Cards finds for it.
                cvv = charSequence.toString();
                if (Cards.validateCvv(cardNumber, cvv)) {
                    isCvvValid = true;
                    valid();
                    /*** Hide the keyboard once the CVV is valid **/
                    View viewcvv = getActivity().getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewcvv.getWindowToken(), 0);
                } else {
                    isCvvValid = false;
                    invalid();
                }

                if(charSequence.length() == 0){
                    etcvv.setTypeface(null);
                }

                // Repeats the 'MAES' 19-digit rule after the check above, so a failed CVV test
                // does not leave such a card blocked.
                String issuer = Cards.getIssuer(cardNumber);
                if (cardNumber.length() == 19 && issuer.contentEquals("MAES")) {
                    isCvvValid = true;
                    valid();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Gaining focus on the number, name, CVV or year field calls makeInvalid, which flags
        // fields the user has just left; the month field has no such listener.
        etcardno.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    makeInvalid();
                }
            }
        });

        etname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    makeInvalid();
                }
            }
        });

        etcvv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    makeInvalid();
                }
            }
        });

        etyear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    makeInvalid();
                }
            }
        });

    }

    /**
     * Recomputes readytoproceed from the three flags; a valid number and CVV with isExpired still
     * true leave it false.
     */
    private void valid() {
        if (isCardNumberValid && !isExpired && isCvvValid) {
            readytoproceed = true;
        } else {
            readytoproceed = false;
        }
    }

    private void invalid() {
        readytoproceed = false;
    }

    /**
     * Shows error icons on fields that hold text, are invalid and are not focused: the issuer
     * image for the number, and a right-hand drawable for the CVV. The CVV icon is removed
     * whenever its test fails, so a corrected or focused CVV field loses it.
     */
    private void makeInvalid() {
        if (!isCardNumberValid && cardNumber.length() > 0 && !getView().findViewById(R.id.cardNumberEditText).isFocused()) {
            ((ImageView) getView().findViewById(R.id.imageViewIssuer)).setImageDrawable(ContextCompat.getDrawable(getContext(), android.R.drawable.stat_notify_error));
        }
        if (!isCvvValid && cvv.length() > 0 && !etcvv.isFocused()) {
            etcvv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), android.R.drawable.stat_notify_error), null);
        } else {

            etcvv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows a short snackbar on the view with id cl, with an 'OK' action that has no listener.
     * Colours and text size are applied through the SnackBar helpers, and the action button's text
     * is set to 'OK' again after show.
     */
    private void showSnackBar(String text) {
        Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.cl), text, Snackbar.LENGTH_SHORT)
                .setAction("OK", null);

        SnackBar.setActionTextColor(snackbar, getContext());
        SnackBar.setMessageTextSize(snackbar, getContext(), 10);
        snackbar.show();
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.snack_bar_background));
        SnackBar.setMessageTextColor(snackbar, getContext());

        Button button = (Button) snackbar.getView().findViewById(R.id.snackbar_action);
        button.setText("OK");
    }

    /** Scroll down so the expanded option is on screen **/
    private void scrolltobottom() {
        // Waits 100 ms, then jumps 2000 px below the current position; scrollTo keeps the result
        // within the scrollable range.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int extraamt = 2000;
                int targetScroll=nestedScrollView.getScrollY()+extraamt;
                nestedScrollView.scrollTo(0, targetScroll);
                nestedScrollView.setSmoothScrollingEnabled(true);
                // Nested scrolling stays off while the jump settles; the Runnable below re-checks
                // on each animation frame and turns it back on once scrollY equals the value read
                // right after the jump.
                ViewCompat.setNestedScrollingEnabled(nestedScrollView, false);
                final int currentScrollY = nestedScrollView.getScrollY();
                ViewCompat.postOnAnimationDelayed(nestedScrollView, new Runnable() {
                    int currentY = currentScrollY;

                    @Override
                    public void run() {
                        if (currentScrollY == nestedScrollView.getScrollY()) {
                            ViewCompat.setNestedScrollingEnabled(nestedScrollView, true);
                        } else {
                            currentY = nestedScrollView.getScrollY();
                            ViewCompat.postOnAnimation(nestedScrollView, this);
                        }
                    }
                }, 10);
            }
        }, 100);
    }

    /**
     * Host listener told about each cart returned by a payment-method change.
     */
    private FragmentPaymentCallback callback=null;

    public void setCallback(FragmentPaymentCallback callback) {
        this.callback = callback;
    }
    /**
     * Implemented by the host to take the refreshed cart after the server accepts a new payment
     * method.
     */
    public interface FragmentPaymentCallback{
        public void updateShoppingCart(ShoppingCart object);
    }
}
