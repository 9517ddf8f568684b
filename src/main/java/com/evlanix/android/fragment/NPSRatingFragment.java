/*
 * Shows a 0–10 recommendation-score dialog for one order, collects a reason choice or typed
 * comment, and submits the result twice: once as a survey response to an external survey API and
 * once as a feedback record on the app's own backend. orderType, which is "order_placed",
 * "delivered" or "return_refund", decides which reasons, endpoint and extra answers are used.
 * onCreate copies the order details from the fragment arguments and starts doLogin, whose
 * asynchronous reply stores the survey access token in the token field. onCreateView builds the
 * score buttons and reason radio buttons, and every click then goes through onClick, which records
 * the choice and redraws the buttons and reason list. The submit button calls sendRequest, which
 * builds the survey payload from the stored fields and then calls storeCustomerFeedbackRating.
 */
package com.evlanix.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.SendAsyncRequest;
import com.evlanix.android.util.SharedPref;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment that is its own click listener for every score button, every generated reason
 * radio button and the submit button; it also implements the callback interface, though its own
 * callback methods do nothing.
 */
public class NPSRatingFragment extends VoonikDialogFragment implements
        View.OnClickListener,
        CallbackWrapperStack.CallbackWrapper {
    /**
     * Read from the arguments in onCreate and dereferenced without a null check in onCreateView,
     * onClick and sendRequest, so that argument must be present.
     */
    String orderType;
    String orderNo;
    /**
     * Selected score, where -1 means no score yet. It is static, so every instance shares it and
     * it outlives the fragment; onCreate resets it only when there is no saved state.
     */
    public static int rateValue = -1;
    boolean rateClickable = true;
    /**
     * Each list has two entries: index 0 holds the dislike question and reasons used for scores up
     * to 6, and index 1 holds the like question used for 7–10. posRatingReason serves order_placed
     * and deliveryRatingReason serves delivered.
     */
    JSONArray posRatingReason;
    JSONArray deliveryRatingReason;
    JSONArray refundRatingReason;
    /**
     * Tag of the last clicked reason radio button. It is sent as the reason answer, and as the
     * backend comment for non-refund orders.
     */
    String reasonTag = "";
    /**
     * Starts empty and is replaced by the access token when the doLogin reply contains one.
     */
    String token = "";
    String phone = "";
    /**
     * Filled from editText at submit time only for return_refund orders, and only when the config
     * flag allows it; otherwise it stays empty.
     */
    String comment = "";
    String customerName = "";
    String sellerName = "";
    String productName = "";
    String buyerCity = "";
    String productCategory = "";
    String orderDeliveryDate = "";
    String shipmentProviderName = "";
    /**
     * For return_refund orders this must hold a decimal integer, because sendRequest parses it
     * with Integer.parseInt; for example "3" becomes the number 3 in the answer.
     */
    String refundProcessPeriod = "";
    String returnReason = "";
    String refundMode = "";
    String returnDate = "";
    String refundDate = "";
    /**
     * Filled from the "userState" argument, then replaced by the "isOldUser" argument for
     * delivered and return_refund orders.
     */
    String userState;
    private android.view.LayoutInflater inflater;
    private static final String TAG = "RatingFragment";

    Map.Entry<String, String> authToken;

    /**
     * Assigned in onClick only for return_refund orders. sendRequest reads it, which works because
     * a score must be clicked before submit can send anything, and that score click runs the
     * assignment.
     */
    EditText editText;
    /**
     * Background color for each score index 0–10: scores 0–6 share the first color, 7–8 the second
     * and 9–10 the third. It must keep 11 entries to match the recolor loop in onClick.
     */
    String[] color_array = {"#ee4a4a","#ee4a4a","#ee4a4a","#ee4a4a","#ee4a4a","#ee4a4a", "#ee4a4a","#fca530","#fca530","#2ab203","#2ab203"};


    /**
     * Inflates the dialog, parses the built-in reason lists, shows the free-text field for refund
     * orders, and wires this fragment as the listener on the eleven score buttons, four generated
     * radio buttons and submit.
     */
    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("checking","onCreateView called for Rating-"+container);
        this.inflater =inflater;
        View rating_fragment = inflater.inflate(R.layout.fragment_npsrating, container, false);
        try {
            // org.json accepts the single-quoted strings in these literals. If parsing fails, the
            // error is only logged and both arrays stay null.
            posRatingReason = new JSONArray("[{'question':'What you did not like?', 'reasons':['Price', 'Collection','Delivery time','Shopping experience']},{'question':'What did you like?', 'reasons':['Price', 'Collection','Delivery time','Shopping experience']}]");
            deliveryRatingReason = new JSONArray("[{'question':'What you did not like?', 'reasons':['Delivery time', 'Different/Damaged','Product Quality','Price']},{'question':'What did you like?', 'reasons':['Delivery time', 'Product Quality','Price','Collection']}]");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONEXCEPTION",e+"");
        }

        // Refund orders collect typed text instead of reason choices, so the comment field and its
        // question text are shown here. The other order types reveal the question later, in
        // onClick.
        if(orderType.equalsIgnoreCase("return_refund")){
            //show feedback reason
            View followupcmt = rating_fragment.findViewById(R.id.suggestion_reason_text_field);
            View questionText = rating_fragment.findViewById(R.id.suggestion_reason_content_text);
            questionText.setVisibility(View.VISIBLE);
            followupcmt.setVisibility(View.VISIBLE);
        }

        RadioGroup rg = (RadioGroup) rating_fragment.findViewById(R.id.npsRadioGroup);
        // Four radio buttons, one per reason in each built-in list. Each gets a distinct id
        // (100–103) so the group can tell them apart, and a tag holding its index until onClick
        // replaces it with the reason text.
        for (int i = 0; i < 4; i++) {
            RadioButton cb = (RadioButton)inflater.inflate(R.layout.nps_button, null,false);
            cb.setOnClickListener(this);
            cb.setId(100 + i);
            cb.setTag(i);

            rg.addView(cb);
        }

        // Tags 0–10 equal each button's score and its index into color_array; onClick finds the
        // buttons again by these tags to recolor them.
        Button button0 = (Button) rating_fragment.findViewById(R.id.button_0);
        button0.setOnClickListener(this);
        button0.setTag(0);

        Button button1 = (Button) rating_fragment.findViewById(R.id.button_1);
        button1.setOnClickListener(this);
        button1.setTag(1);

        Button button2 = (Button) rating_fragment.findViewById(R.id.button_2);
        button2.setOnClickListener(this);
        button2.setTag(2);

        Button button3 = (Button) rating_fragment.findViewById(R.id.button_3);
        button3.setOnClickListener(this);
        button3.setTag(3);

        Button button4 = (Button) rating_fragment.findViewById(R.id.button_4);
        button4.setOnClickListener(this);
        button4.setTag(4);

        Button button5 = (Button) rating_fragment.findViewById(R.id.button_5);
        button5.setOnClickListener(this);
        button5.setTag(5);

        Button button6 = (Button) rating_fragment.findViewById(R.id.button_6);
        button6.setOnClickListener(this);
        button6.setTag(6);

        Button button7 = (Button) rating_fragment.findViewById(R.id.button_7);
        button7.setOnClickListener(this);
        button7.setTag(7);

        Button button8 = (Button) rating_fragment.findViewById(R.id.button_8);
        button8.setOnClickListener(this);
        button8.setTag(8);

        Button button9 = (Button) rating_fragment.findViewById(R.id.button_9);
        button9.setOnClickListener(this);
        button9.setTag(9);

        Button button10 = (Button) rating_fragment.findViewById(R.id.button_10);
        button10.setOnClickListener(this);
        button10.setTag(10);

        Button submit = (Button) rating_fragment.findViewById(R.id.rating_submit);
        submit.setOnClickListener(this);

        return rating_fragment;

    }

    /**
     * Empty; the requests made in this class pass their own anonymous callbacks instead.
     */
    @Override
    public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
    }

    @Override
    public void onError(String url, String errorMessage, AjaxStatus status) {
    }

    /**
     * Runs in three steps on every click: record the choice, recolor the eleven score buttons,
     * then, for order_placed and delivered orders, load the matching question and reasons into the
     * radio group. The last two steps also run after a radio click, and after close or submit.
     */
    @Override
    public void onClick(View v) {

          // RadioButton is tested first because it is a subclass of Button and would otherwise
          // fall into the id switch.
          if (v instanceof RadioButton){

                // Copies the tag as text. Before a score is picked the tag is still the index from
                // onCreateView (for example "2"); after relabelling it is the reason text.
                reasonTag = ""+v.getTag();
                Log.e("reasonTag",reasonTag);
            }
        else if(v instanceof Button){
            switch (v.getId()) {
                case R.id.close_rating:
                    getDialog().dismiss();

                    break;
                case R.id.button_0:
                    rateValue = 0;
                    break;
                case R.id.button_1:
                    rateValue = 1;
                    break;
                case R.id.button_2:
                    rateValue = 2;
                    break;
                case R.id.button_3:
                    rateValue = 3;
                    break;
                case R.id.button_4:
                    rateValue = 4;
                    break;
                case R.id.button_5:
                    rateValue = 5;
                    break;
                case R.id.button_6:
                    rateValue = 6;
                    break;
                case R.id.button_7:
                    rateValue = 7;
                    break;
                case R.id.button_8:
                    rateValue = 8;
                    break;
                case R.id.button_9:
                    rateValue = 9;
                    break;
                case R.id.button_10:
                    rateValue = 10;
                    break;
                // Submits with the current score and whatever token doLogin has stored so far. A
                // JSONException while building the payload is only printed, and the dialog is
                // dismissed either way.
                case R.id.rating_submit:
                    try {
                        sendRequest(rateValue, token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getDialog().dismiss();
                    break;
            }

        }
            // Marks the chosen score and restores every other button. For rateValue 8, button 8
            // turns gray and the rest get their color_array entries; with -1 no button is gray.
            for(int i=0;i<=10;i++){
                final Button button = (Button) getView().findViewWithTag(i);
                if(i==rateValue){
                    button.setBackgroundColor(Color.GRAY);
                }else{

                    button.setBackgroundColor(Color.parseColor(color_array[i]));
                }
            }

            // Captures the comment field here so sendRequest can read its text when submit is
            // clicked.
            if(orderType.equalsIgnoreCase("return_refund")){
                //enter your data using edittext
                editText = (EditText) getView().findViewById(R.id.suggestion_reason_text_field);

            }

            // A JSONException while reading the reason lists is swallowed, so the radio buttons
            // keep their previous labels.
            try {
                final ViewGroup reasonViewGroup = (ViewGroup) getView().findViewById(R.id.npsRadioGroup);
                //order_placed
                if (rateValue < 7 && orderType.equalsIgnoreCase("order_placed")) {
                    JSONObject reasonquestionList = posRatingReason.getJSONObject(0);
                    JSONArray reasonList = reasonquestionList.getJSONArray("reasons");
                    String[] reasons = new String[reasonList.length()];
                    TextView question = (TextView) getView().findViewById(R.id.suggestion_reason_content_text);
                    question.setText(reasonquestionList.optString("question"));
                    for (int i = 0; i < reasonList.length(); i++) {
                        reasons[i] = reasonList.getString(i);
                    }
                    RadioGroup lv = (RadioGroup) getView().findViewById(R.id.npsRadioGroup);

                    // Only as many reasons as there are radio buttons are applied. Extra reasons
                    // are ignored, and with fewer reasons the remaining buttons keep their old
                    // labels and tags.
                    int children = lv.getChildCount();
                    for (int i = 0; i < reasons.length; i++) {
                        if (i < children) {
                            RadioButton rButton = (RadioButton) lv.getChildAt(i);
                            rButton.setText(reasons[i]);
                            // The tag becomes the reason text, and that is what a later radio
                            // click copies into reasonTag.
                            rButton.setTag(reasons[i]);
                        }
                    }
                    //show question and reasons only for value less than 7
                    reasonViewGroup.setVisibility(View.VISIBLE);
                    question.setVisibility(View.VISIBLE);

                }

                //order_placed
                if (rateValue > 6 && orderType.equalsIgnoreCase("order_placed")) {
                    JSONObject reasonquestionList = posRatingReason.getJSONObject(1);
                    JSONArray reasonList = reasonquestionList.getJSONArray("reasons");
                    String[] reasons = new String[reasonList.length()];
                    TextView question = (TextView) getView().findViewById(R.id.suggestion_reason_content_text);

                    question.setText(reasonquestionList.optString("question"));

                    for (int i = 0; i < reasonList.length(); i++) {
                        reasons[i] = reasonList.getString(i);
                    }

                    RadioGroup lv = (RadioGroup) getView().findViewById(R.id.npsRadioGroup);

                    int children = lv.getChildCount();
                    for (int i = 0; i < reasons.length; i++) {
                        if (i < children) {
                            RadioButton rButton = (RadioButton)lv.getChildAt(i);
                            rButton.setText(reasons[i]);
                            rButton.setTag(reasons[i]);
                        }
                    }
                    reasonViewGroup.setVisibility(View.VISIBLE);
                    question.setVisibility(View.VISIBLE);
                }


                //delivered
                if (rateValue < 7 && orderType.equalsIgnoreCase("delivered")) {
                    JSONObject reasonquestionList = deliveryRatingReason.getJSONObject(0);
                    JSONArray reasonList = reasonquestionList.getJSONArray("reasons");
                    String[] reasons = new String[reasonList.length()];
                    TextView question = (TextView) getView().findViewById(R.id.suggestion_reason_content_text);

                    question.setText(reasonquestionList.optString("question"));

                    for (int i = 0; i < reasonList.length(); i++) {
                        reasons[i] = reasonList.getString(i);
                    }
                    RadioGroup lv = (RadioGroup) getView().findViewById(R.id.npsRadioGroup);

                    int children = lv.getChildCount();
                    for (int i = 0; i < reasons.length; i++) {
                        if (i < children) {
                            RadioButton rButton = (RadioButton) lv.getChildAt(i);
                            rButton.setText(reasons[i]);
                            rButton.setTag(reasons[i]);
                        }
                    }
                    //show question and reasons only for value less than 7
                    reasonViewGroup.setVisibility(View.VISIBLE);
                    question.setVisibility(View.VISIBLE);
                }

                //delivered
                if (rateValue > 6 && orderType.equalsIgnoreCase("delivered")) {
                    JSONObject reasonquestionList = deliveryRatingReason.getJSONObject(1);
                    JSONArray reasonList = reasonquestionList.getJSONArray("reasons");
                    String[] reasons = new String[reasonList.length()];
                    TextView question = (TextView) getView().findViewById(R.id.suggestion_reason_content_text);

                    question.setText(reasonquestionList.optString("question"));

                    for (int i = 0; i < reasonList.length(); i++) {
                        reasons[i] = reasonList.getString(i);
                    }

                    RadioGroup lv = (RadioGroup) getView().findViewById(R.id.npsRadioGroup);

                    int children = lv.getChildCount();
                    for (int i = 0; i < reasons.length; i++) {
                        if (i < children) {
                            RadioButton rButton = (RadioButton)lv.getChildAt(i);
                            rButton.setText(reasons[i]);
                            rButton.setTag(reasons[i]);
                        }
                    }
                    reasonViewGroup.setVisibility(View.VISIBLE);
                    question.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {

            }



    }

    /**
     * Posts the survey response when the token is not null and a score has been chosen, then
     * records the feedback on the backend. orderType picks the endpoint, location and event label.
     * The payload is a flat list of answer objects, each with the same five keys. The score answer
     * uses the rating argument, while every branch decision reads the rateValue field; onClick
     * passes rateValue, so the two match there.
     */
    public  void sendRequest(int rating,String token) throws JSONException {
        if (token != null) {
            // A score of 0 or more is required, so submitting with no score selected sends nothing
            // and stores nothing.
            if (rateValue > -1) {

                String url = "";
                String locId = "";
                String eventype = "";
                if (orderType.equals("delivered")){
                    url = "https://api.getcloudcherry.com/api/surveybytoken/VN-19716";
                    locId= "Voonik Post Delivery";
                    eventype= "Post Delivery";

                }else if (orderType.equals("order_placed")){
                   url = "https://api.getcloudcherry.com/api/surveybytoken/VN-39193";
                    locId="Voonik POS";
                    eventype="Post Purchase";

                }else if(orderType.equals("return_refund")){
                    url = "https://api.getcloudcherry.com/api/surveybytoken/VN-28668";
                    locId= "Voonik Return Refund";
                    eventype= "Return Refund";
                    // The comment is read only when this config value equals "true"; otherwise
                    // comment keeps its current value.
                    if (AppConfig.getInstance().get("enable_refund_comment_for_nps", "true").equals("true")){
                        comment =  editText.getText().toString();
                        Log.e("comment",comment);

                    }
                }

                String phoneNo = phone;
                // Calls toString on the stored email preference, so that preference must exist; it
                // becomes the Email answer.
                String email = SharedPref.getInstance().getPref("email").toString();

                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // formattedDate, in the yyyy-MM-dd HH:mm:ss pattern, becomes responseDateTime.
                // orderdate is the abbreviated month name of the moment of submission, not of the
                // order.
                String formattedDate = df.format(c.getTime());
                String orderdate = new SimpleDateFormat("MMM").format(c.getTime());

                Properties headers = new Properties();
                headers.setProperty("Content-Type", "application/json");
                headers.setProperty("token", token);

                // Text answers put their value in textInput with numberInput "0"; only the score
                // and, for refunds, the processing period put a value in numberInput.
                JSONArray paramArray = new JSONArray();

                JSONObject o0 = new JSONObject();
                o0.put("questionId", "57837d5b87d8152c68e8e576");
                o0.put("questionText", "Event");
                o0.put("textInput", eventype);
                o0.put("numberInput", "0");
                o0.put("comparator", "0");

                JSONObject o00 = new JSONObject();
                o00.put("questionId", "573f08de1e5b2048fc1a19b1");
                o00.put("questionText", "Email");
                o00.put("textInput", email);
                o00.put("numberInput", "0");
                o00.put("comparator", "0");

                JSONObject o6 = new JSONObject();
                o6.put("questionId", "573f07421e5b2048fc1a196a");
                o6.put("questionText", "Order date");
                o6.put("textInput", orderdate);
                o6.put("numberInput", "0");
                o6.put("comparator", "0");

                // org.json drops a key whose value is put as null, so this score answer is sent
                // without a textInput key.
                JSONObject o1 = new JSONObject();
                o1.put("questionId", "5735c13f4d9b9325a81eaaea");
                o1.put("questionText", "How likely are you to recommend us to your friends and family?");
                o1.put("textInput", null);
                o1.put("numberInput", rating);
                o1.put("comparator", "0");

                JSONObject o2 = new JSONObject();
                o2.put("questionId", "575e6f0112d19d3edcb95a70");
                o2.put("questionText", "Customer mobile");
                o2.put("textInput", phoneNo);
                o2.put("numberInput", "0");
                o2.put("comparator", "0");

                JSONObject o3 = new JSONObject();
                o3.put("questionId", "575e6ee312d19d3edcb95a6a");
                o3.put("questionText", "Customer name");
                o3.put("textInput", customerName);
                o3.put("numberInput", "0");
                o3.put("comparator", "0");

                JSONObject o4 = new JSONObject();
                o4.put("questionId", "578f403932fc3c1c74a64d2b");
                o4.put("questionText", "Product category");
                o4.put("textInput", productCategory);
                o4.put("numberInput", "0");
                o4.put("comparator", "0");

                JSONObject o5 = new JSONObject();
                o5.put("questionId", "578f405032fc3c1c74a64d2f");
                o5.put("questionText", "Vendor name");
                o5.put("textInput", sellerName);
                o5.put("numberInput", "0");
                o5.put("comparator", "0");

                JSONObject o7 = new JSONObject();
                o7.put("questionId", "578f408732fc3c1c74a64d48");
                o7.put("questionText", "Product name in the order");
                o7.put("textInput", productName);
                o7.put("numberInput", "0");
                o7.put("comparator", "0");

                JSONObject o8 = new JSONObject();
                o8.put("questionId", "578f409932fc3c1c74a64d4c");
                o8.put("questionText", "Buyer city");
                o8.put("textInput", buyerCity);
                o8.put("numberInput", "0");
                o8.put("comparator", "0");

                JSONObject o9 = new JSONObject();
                o9.put("questionId", "578f406c32fc3c1c74a64d3a");
                o9.put("questionText", "User state");
                o9.put("textInput", userState);
                o9.put("numberInput", "0");
                o9.put("comparator", "0");

                JSONObject o10 = new JSONObject();
                o10.put("questionId", "575e78bc12d19d3edcb95c49");
                o10.put("questionText", "Order ID");
                o10.put("textInput", orderNo);
                o10.put("numberInput", "0");
                o10.put("comparator", "0");

                JSONObject o11 = new JSONObject();

                // For order_placed orders the reason answer goes first, ahead of the twelve shared
                // answers. Its question id uses the same 6/7 split as onClick, which matches the
                // reason list that was displayed.
                if (orderType.equalsIgnoreCase("order_placed")) {
                    if (rateValue > 6) {
                        o11.put("questionId", "5835c6d67f9e3616a4bfd8f5");
                        o11.put("questionText", "What did you like?");
                        o11.put("textInput", reasonTag);
                        o11.put("numberInput", "0");
                        o11.put("comparator", "0");
                    } else if (rateValue < 7) {

                        o11.put("questionId", "58357ab6144ceb120471a525");
                        o11.put("questionText", "What you didn't like?");
                        o11.put("textInput", reasonTag);
                        o11.put("numberInput", "0");
                        o11.put("comparator", "0");
                    }
                    paramArray.put(o11);
                }

                // The twelve answers sent for every order type. The totals are 13 entries for
                // order_placed, 19 for return_refund and 15 for delivered.
                paramArray.put(o0);
                paramArray.put(o00);
                paramArray.put(o6);
                paramArray.put(o1);
                paramArray.put(o2);
                paramArray.put(o3);
                paramArray.put(o4);
                paramArray.put(o5);
                paramArray.put(o7);
                paramArray.put(o8);
                paramArray.put(o9);
                paramArray.put(o10);

                //cloudcherry parameter for refund type


                if(orderType.equalsIgnoreCase("return_refund")){

                    // Refund answers are added after the shared ones: the typed comment first,
                    // then the six refund details.
                    JSONObject o12 = new JSONObject();
                    o12.put("questionId", "579216cf977ac31ab8bc4118");
                    o12.put("questionText", "Return Reasons");
                    o12.put("textInput", returnReason);
                    o12.put("numberInput", "0");
                    o12.put("comparator", "0");

                    JSONObject o13 = new JSONObject();
                    o13.put("questionId", "5792171f977ac31ab8bc411e");
                    o13.put("questionText", "Return Pickup courier name");
                    o13.put("textInput", shipmentProviderName);
                    o13.put("numberInput", "0");
                    o13.put("comparator", "0");

                    JSONObject o14 = new JSONObject();
                    o14.put("questionId", "57921755977ac31ab8bc413c");
                    o14.put("questionText", "Refund Mode");
                    o14.put("textInput", refundMode);
                    o14.put("numberInput", "0");
                    o14.put("comparator", "0");

                    JSONObject o15 = new JSONObject();
                    o15.put("questionId", "5792176c977ac31ab8bc4146");
                    o15.put("questionText", "Return request date & time");
                    o15.put("textInput", returnDate);
                    o15.put("numberInput", "0");
                    o15.put("comparator", "0");

                    JSONObject o16 = new JSONObject();
                    o16.put("questionId", "5792177d977ac31ab8bc4150");
                    o16.put("questionText", "Refund initiated date & time");
                    o16.put("textInput", refundDate);
                    o16.put("numberInput", "0");
                    o16.put("comparator", "0");

                    JSONObject o17 = new JSONObject();
                    o17.put("questionId", "5798859c977ac34bbc2bae56");
                    o17.put("questionText", "Time period taken to process the refund request");
                    o17.put("textInput", "0");
                    // Parsed so the processing period is sent as a number; a value such as "5"
                    // yields numberInput 5.
                    o17.put("numberInput", Integer.parseInt(refundProcessPeriod));
                    o17.put("comparator", "0");

                    JSONObject o18 = new JSONObject();
                    o18.put("questionId", "5735c69d4d9b9325a81eb237");
                    o18.put("questionText", "What are the primary reasons for the score you gave us?");
                    o18.put("textInput", comment);
                    o18.put("numberInput", "0");
                    o18.put("comparator", "0");

                    paramArray.put(o18);
                    paramArray.put(o12);
                    paramArray.put(o13);
                    paramArray.put(o14);
                    paramArray.put(o15);
                    paramArray.put(o16);
                    paramArray.put(o17);

                }

                //cloudcherry parameter for delivery type
                if(orderType.equalsIgnoreCase("delivered")){
                    // Delivered orders add the delivery date, the courier name and the reason
                    // answer, in that order.
                    JSONObject o12 = new JSONObject();
                    o12.put("questionId", "5791e75532fc3b5ce86094d7");
                    o12.put("questionText", "Product delivery date");
                    o12.put("textInput", orderDeliveryDate);
                    o12.put("numberInput", "0");
                    o12.put("comparator", "0");

                    JSONObject o13 = new JSONObject();
                    o13.put("questionId", "5791e77032fc3b5ce86094df");
                    o13.put("questionText", "Courier partner name");
                    o13.put("textInput", shipmentProviderName);
                    o13.put("numberInput", "0");
                    o13.put("comparator", "0");

                JSONObject o14 = new JSONObject();
                    // There is no second condition here, so every score up to 6 uses the dislike
                    // question id.
                    if (rateValue > 6) {
                        o14.put("questionId", "58357a0f7f9e3616a4bfc5bc");
                        o14.put("questionText", "What did you like?");
                        o14.put("textInput", reasonTag);
                        o14.put("numberInput", "0");
                        o14.put("comparator", "0");
                    }else{
                        o14.put("questionId", "583579cc144ceb120471a510");
                        o14.put("questionText", "What you didn't like?");
                        o14.put("textInput", reasonTag);
                        o14.put("numberInput", "0");
                        o14.put("comparator", "0");
                    }

                    paramArray.put(o12);
                    paramArray.put(o13);
                    paramArray.put(o14);
                }



                // put with null removes the key in org.json, so id and surveyClient are left out
                // of the sent JSON.
                JSONObject paramObj = new JSONObject();
                paramObj.put("id", null);
                paramObj.put("user", "voonik");
                paramObj.put("locationId", locId);
                paramObj.put("responseDateTime", formattedDate);
                paramObj.put("responseDuration", "0");
                paramObj.put("surveyClient", null);
                paramObj.put("responses", paramArray);

                SendAsyncRequest post = new SendAsyncRequest();

                String paramObjectStr = paramObj.toString();
                // The survey post is started and not awaited, so the backend record below is
                // requested right after, whatever the survey result.
                post.execute(url, token, paramObjectStr);

                storeCustomerFeedbackRating(orderNo, rateValue, comment,orderType);
            }
        }
    }


    /**
     * POSTs the order number, score, comment and order type to a per-order backend path. For
     * return_refund the comment argument is sent; for the other types the reasonTag field is sent
     * instead. For example, order A1 rated 9 goes to
     * shopping_cart/A1/store_customer_feedback_rating with rating "9".
     */
    public void storeCustomerFeedbackRating(String orderNo, int ratingNo, String comment, String orderType) {

        Properties headers = new Properties();
        HashMap<String, String> obj = new HashMap<String, String>();
        obj.put("order_number", orderNo);
        obj.put("rating", String.valueOf(ratingNo));

        if(orderType.equalsIgnoreCase("return_refund")){
            obj.put("comment", comment);
        }else{
            obj.put("comment", reasonTag);
        }
        obj.put("nps_type", orderType);
        String endPoint = "shopping_cart/" + orderNo + "/store_customer_feedback_rating";

        // 1 is the POST method
        HttpClientHelper.getInstance().request(1, endPoint, headers, obj, new CallbackWrapperStack.CallbackWrapper() {
            // Only logs the response body; failures reported to onError below are ignored.
            @Override
            public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
                Log.e("check_json_store", jsonStr);

            }

            @Override
            public void onError(String url, String errorMessage, AjaxStatus status) {

            }
        });
    }

/**
 * Requests a survey access token using a password grant sent form-encoded. The credentials come
 * from the JSON returned for the config key, with the built-in object's string form passed
 * alongside that key. Any failure while reading them is swallowed, and the request is still sent
 * with whatever fields were filled.
 */
void doLogin(){


    Properties tokenHeaders = new Properties();
    tokenHeaders.setProperty("Content-Type", "application/x-www-form-urlencoded");


    HashMap<String, String> data = new HashMap<String, String>();
    try{
        JSONObject authData= new JSONObject();
        authData.put("grant_type","password");
        authData.put("username","YOUR_CLOUDCHERRY_USERNAME");
        authData.put("password","YOUR_CLOUDCHERRY_PASSWORD");

        JSONObject newData = new JSONObject(AppConfig.getInstance().get("cloudcherryAuthToken", String.valueOf(authData)));

        data.put("grant_type",newData.getString("grant_type"));
        data.put("username",newData.getString("username"));
        data.put("password",newData.getString("password"));

    }catch (Exception e){

    }



    // 1 is the POST method
    HttpClientHelper.getInstance().requestforThirdpartyurl(1, "https://api.getcloudcherry.com/api/LoginToken", tokenHeaders, data, new CallbackWrapperStack.CallbackWrapper() {
        @Override
        public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {

            try {

                    // Only the first key returned by keys() is checked. The token is stored only
                    // when that key's name contains access_token; otherwise token keeps its
                    // previous value.
                    JSONObject jObject = new JSONObject(jsonStr);
                    Iterator<?> keys = jObject.keys();

                    if( keys.hasNext() ){
                        String key = (String)keys.next();
                        if(key.contains("access_token")){
                            token = jObject.getString(key);

                        }
                        }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Logged after every reply, whether or not a token was found or the body parsed.
            Log.i(TAG, "auth token received");

        }

        @Override
        public void onError(String url, String errorMessage, AjaxStatus status) {

        }
    });

    }


    /**
     * Resets the shared score on a fresh start, copies order and customer details from the
     * arguments, then starts the login. The token is therefore requested before the view exists
     * and arrives asynchronously.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            rateValue = -1;
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            orderNo = mArgs.getString("com.voonik.android.util.Orderno");
            orderType = mArgs.getString("com.voonik.android.util.OrderType");

            phone = mArgs.getString("customerPhoneNo");
            customerName = mArgs.getString("customerName");
            sellerName = mArgs.getString("sellerName");
            productName = mArgs.getString("productName");
            buyerCity = mArgs.getString("buyerCity");
            userState = mArgs.getString("userState");
            productCategory = mArgs.getString("productCategory");

            // Delivered and refund orders also read their type-specific fields, and both replace
            // userState with the isOldUser argument.
            if(orderType.equals("delivered")){
                orderDeliveryDate = mArgs.getString("orderDeliveryDate");
                shipmentProviderName = mArgs.getString("shipmentProviderName");
                userState=mArgs.getString("isOldUser");
                Log.e("delivered_userState",userState);
            }

            //for return and refund
            if(orderType.equals("return_refund")){
                returnReason = mArgs.getString("returnReason");
                refundMode = mArgs.getString("refundMode");
                returnDate = mArgs.getString("returnDate");
                refundDate = mArgs.getString("refundDate");
                userState=mArgs.getString("isOldUser");
                refundProcessPeriod=mArgs.getString("refundProcessPeriod");

            }

        }
        doLogin();
    }
}
