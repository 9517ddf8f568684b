/*
 * A dialog that slides in from the bottom to confirm removing an item from the lovelist. The
 * constructor takes the item and the list adapter. Pressing the remove button sends the delete
 * request, drops the item from the adapter at once, lowers the adapter's count, tracks the event
 * and closes the dialog.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import com.evlanix.android.R;
import com.evlanix.android.adapter.LovelistAdapter;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;

import java.util.Properties;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LovelistRemoveDialog extends VoonikDialogFragment implements View.OnClickListener {


    /**
     * item must contain activity_object_id, and adapter must be a LovelistAdapter for the count
     * update in onClick.
     */
    JSONObject item;
    View imageTobeShared;
    String message;
    ArrayAdapter<JSONObject> adapter;

    public LovelistRemoveDialog(){
    }


     public LovelistRemoveDialog(JSONObject item, View image, String whatsappMessage, ArrayAdapter<JSONObject> adapter){
        // No product fragment is passed; only the layout is given to the parent.
        super((ProductDetailsFragment) null, R.layout.partial_lovelist_delete, null);
        this.item = item;
        this.imageTobeShared = image;
        this.message = whatsappMessage;
        this.adapter = adapter;
     }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The slide-in animation plays on every start, not only on the first.
        getView().startAnimation(AnimationUtils.loadAnimation(getView().getContext(), R.anim.abc_slide_in_bottom));
    }

    
    @Override
    public void onClick(final View clickedView) {

        
        switch (clickedView.getId()) {
            case R.id.lovelist_remove_button: {
                StringBuilder url = new StringBuilder();
                // The same id fills both places. For example, activity_object_id 77 gives
                // "user_activities/77?verb=like&object_id=77".
                url.append("user_activities/").append(item.optString("activity_object_id")).append("?verb=like&object_id=").append(item.optString("activity_object_id"));

                Properties header = new Properties();
                header.setProperty("Content-Type", "application/json");

                HttpClientHelper.getInstance().request(2, url.toString(), header, null, null);
                // The list is updated as soon as the request is issued, without waiting for a
                // reply. Clicks on any other id do nothing.
                this.adapter.remove(item);
                this.adapter.notifyDataSetChanged();
                ((LovelistAdapter) this.adapter).decrementLovelistCount();
                GoogleAPIUtil.getInstance().trackEvent("Details Page", "Lovelist deleted", url.toString());
                dismiss();
                break;

            }
        }
    }
}
