/*
 * Shows a one-off popup dialog with an optional image and optional text, both set through the
 * setters before show(). Building the dialog loads the image and styles the text. It also wires a
 * tap on the image to open a link and reports an analytics event listing which of image and text
 * were present.
 */
package com.evlanix.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

@Instrumented
public class ImagePopupFragment extends DialogFragment {

    private String image_url = null;
    private String text = null;
    private String url = null;
    private String text_color = null;
    private String TAG = "IMAGE_POPUP";

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setText(String text){
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    /**
     * Does nothing when the activity is null or finishing. Otherwise the tag lookup stops a second
     * popup from being added, and any exception from showing is printed and swallowed. The
     * activity must be an AppCompatActivity.
     */
    public static void show(ImagePopupFragment imagePopupFragment,
                            Activity activity){
        if(activity!=null && !activity.isFinishing()) {
            final FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
            try {
                if (fragmentManager.findFragmentByTag("_image_popup_") == null) {
                    imagePopupFragment.show(fragmentManager, "_image_popup_");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_imagepopup, null);

        // Holds only the fields that are actually shown, so the event sent below carries zero, one
        // or two entries.
        Map<String,String> event_properties_map = new HashMap<>();
        ImageViewFresco img = (ImageViewFresco)view.findViewById(R.id.img);
        TextView text_view = (TextView)view.findViewById(R.id.text);

        if(image_url!=null && !StringUtils.isEmpty(image_url)) {
            event_properties_map.put("image_url",image_url);
            img.setVisibility(View.VISIBLE);
            ImageUtil.loadImage(img, image_url);
        }else{
            img.setVisibility(View.GONE);
        }

        if(text!=null && !StringUtils.isEmpty(text)){
            event_properties_map.put("text",text);
            text_view.setText(text);
            text_view.setVisibility(View.VISIBLE);
        }else{
            text_view.setVisibility(View.GONE);
        }

        // Colour is applied only to strings with a '#' and a length of 7 or 9, the RRGGBB and
        // AARRGGBB forms Color.parseColor reads. For example, "#FF0000" passes, while "red" or
        // "#F00" keeps the layout's colour.
        if((text_color!=null && text_color.contains("#"))
                && (text_color.length() == 7 || text_color.length() == 9)){
            text_view.setTextColor(Color.parseColor(text_color));
        }

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap with no link does nothing and leaves the popup open. Opening a link needs
                // the host activity to be a HomeActivity and does not dismiss the popup.
                if(url!=null && !StringUtils.isEmpty(url)) {
                    UrlUtil.openUrl(url,(HomeActivity)getActivity());
                }
            }
        });

        View btn_close = view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        // Sent every time the dialog is built, so a recreated dialog reports the event again.
        CommonAnalyticsUtil.getInstance().trackEvent("IMAGE_POPUP_SCREEN",event_properties_map);

        builder.setView(view);
        return builder.create();
    }
}
