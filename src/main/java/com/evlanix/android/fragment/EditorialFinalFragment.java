/*
 * Fetches one editorial by its id and shows it as rows of image tiles. The id comes from the
 * constructor or the arguments bundle. onViewCreated logs an EDITORIAL analytics event and
 * requests editorials/<id>.json with this fragment as the response handler. callback parses the
 * columns string and the banner_info object into EditorialItem rows and binds them to a
 * RecyclerView through EditorialAdapter. onError shows a toast. Both handlers return early if the
 * view is gone or the activity is finishing.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.EditorialAdapter;
import com.evlanix.android.model.EditorialItem;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.view.CrashLessLinearLayoutManager;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import especial.core.util.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class EditorialFinalFragment extends VoonikFragment implements CallbackWrapperStack.CallbackWrapper {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ArrayList<EditorialItem> EditorialItemsList;

    /**
     * Editorial id; it is used both in the request path and as the analytics id, and stays empty
     * if neither constructor nor arguments supply it.
     */
    private String url="";
    private RecyclerView mRecyclerView;
    public EditorialFinalFragment() {
        // Required empty public constructor
    }

    /**
     * url is held in this field and also in the arguments bundle, from which onCreate restores it
     * after the fragment is recreated.
     */
    @SuppressLint("ValidFragment")
    public EditorialFinalFragment(String url) {
        this.url=url;
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, url);
        setArguments(args);
    }

    public static EditorialFinalFragment newInstance(String param1, String param2) {
        EditorialFinalFragment fragment = new EditorialFinalFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The default keeps the value already in the field when the arguments lack the key.
            url = getArguments().getString(ARG_PARAM1, url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_editorial_final, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Map<String, String> editorial_properties = new HashMap<>();
        editorial_properties.put("id", url);
        CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL", editorial_properties);

        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/json");
        // The response arrives later through callback or onError, since this fragment implements
        // CallbackWrapper.
        HttpClientHelper.getInstance().request(0, URLs.HOST + "editorials/" + url + ".json", headers, null, this);

    }

    /**
     * Works only while the fragment has a view, between onCreateView and onDestroyView.
     */
    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    @Override
    public void callback(String url, String data, AjaxStatus status, Properties headers) {
        View rootView = getView();
        // The response can arrive after the fragment has left the screen, so parsing is skipped
        // then.
        if (rootView == null || getActivity() == null || getActivity().isFinishing())
            return;
        JSONObject obj;
        JSONObject obj_editorial;
        JSONObject editorial;
        try {

            obj = JSONObjectInstrumentation.init(data);
            // The editorial field is itself a JSON string and is parsed a second time; banner_info
            // below is handled the same way.
            obj_editorial = JSONObjectInstrumentation.init(obj.getString("editorial"));
            String column_string = obj_editorial.getString("columns");
            // split("") yields one-character elements, each parsed as a digit giving one row's tile
            // count. Older runtimes put an empty element first; it is skipped when present.
            String[] data_columns = column_string.split("");
            // For columns "21", a runtime that adds the leading empty element gives 3 elements
            // against length 2, so first is 1; otherwise first is 0, and indexing starts at the
            // first digit either way.
            int first = data_columns.length > column_string.length() ? 1 : 0;
            int length = column_string.length();
            EditorialItemsList = new ArrayList<>();
            editorial = JSONObjectInstrumentation.init(obj_editorial.getString("banner_info"));

            // Rows are numbered from 1; "21" produces row 1 with two tiles and row 2 with one
            // tile.
            for (int i = 1; i <= length; i++) {
                int there = Integer.parseInt(data_columns[i - 1 + first]);
                EditorialItem item_new = new EditorialItem(there);
                for (int j = 1; j <= there; j++) {

                    // The tile key is the row number followed by the tile number, so row 2, tile 1
                    // reads key "21" from banner_info.
                    JSONObject ob = editorial.optJSONObject(new Integer(i).toString() + new Integer(j).toString());
                    // Missing or empty tiles are skipped, leaving that image and link unset on the
                    // row.
                    if (ob == null || ob.length() == 0)
                        continue;

                    // Only tile numbers 1 to 4 have setters; a digit above 4 still sizes the row,
                    // but its extra tiles are ignored.
                    switch (j) {
                        case 1:
                            JSONObject obj1 = ob;
                            // Each tile object holds one entry: its key is the image and its value
                            // is the link.
                            item_new.setImage1(obj1.keys().next());
                            item_new.setLink1(obj1.getString(obj1.keys().next()));

                            break;
                        case 2:
                            JSONObject obj2 = ob;
                            item_new.setImage2(obj2.keys().next());
                            item_new.setLink2(obj2.getString(obj2.keys().next()));

                            break;
                        case 3:
                            JSONObject obj3 = ob;
                            item_new.setImage3(obj3.keys().next());
                            item_new.setLink3(obj3.getString(obj3.keys().next()));

                            break;
                        case 4:
                            JSONObject obj4 = ob;
                            item_new.setImage4(obj4.keys().next());
                            item_new.setLink4(obj4.getString(obj4.keys().next()));
                            break;
                        default:
                            break;
                    }

                }
                // Rows are added even when every tile was skipped, so the list has one item per
                // digit.
                EditorialItemsList.add(item_new);

            }

            // A new layout manager and adapter are set on each successful response.
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.editorial_new);
            recyclerView.setLayoutManager(new CrashLessLinearLayoutManager(getContext()));
            RecyclerView.Adapter adapter = new EditorialAdapter(getContext(), EditorialItemsList);
            recyclerView.setAdapter(adapter);


        } catch (JSONException e) {
            // A JSON error leaves the RecyclerView without a new adapter, so nothing from this
            // response is shown.
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String url, String data, AjaxStatus status) {
        View rootView = getView();
        if (rootView == null || getActivity() == null || getActivity().isFinishing())
            return;
        // The toast needs a context, and it comes from the view checked above rather than from the
        // activity.
        Toast.makeText(rootView.getContext(), "Network error", Toast.LENGTH_SHORT).show();

    }
}
