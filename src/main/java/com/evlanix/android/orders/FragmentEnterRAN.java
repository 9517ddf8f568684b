/*
 * Shows a dialog that asks for a RAN and, on confirm, hands the entered text plus an optional
 * captured photo file to a registered RANCallback. onCreateDialog builds the view and wires the
 * confirm button. clickpic starts the camera once permission request 20 is granted.
 * onActivityResult stores the returned bitmap in the media store and resolves its file path into
 * finalFile, which the confirm handler later passes on. setCallback must be called before the user
 * confirms, otherwise a valid entry has no effect.
 */
package com.evlanix.android.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import especial.core.analytics.TrackEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;

@Instrumented
public class FragmentEnterRAN extends DialogFragment
{

    /**
     * All three start null, so a RAN confirmed before any successful capture is delivered with a
     * null file.
     */
    public FragmentEnterRAN()
    {
        callback = null;
        fileUri = null;
        finalFile = null;
    }

    /**
     * Request code 100 must match the check in onActivityResult. Without a camera it only shows a
     * toast.
     */
    private void clickpic()
    {
        // The capture intent is only fired when the device reports a camera feature; otherwise the
        // user gets a long toast and nothing else changes.
        if (getActivity().getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera"))
        {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            startActivityForResult(intent, 100);
        } else
        {
            Toast.makeText(getActivity().getApplication(), "Camera not supported", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes the image at path s in two passes, first reading only its bounds and then decoding a
     * downsampled copy into photo.
     */
    public void decodeFile(String s)
    {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode fills outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(s, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int sampleSize = 1;
        int width;
        // Halve the dimensions until both are below 1024 to pick the sample size
        for (width = outWidth; width >= 1024 || outHeight >= 1024; sampleSize *= 2)
        {
            width /= 2;
            outHeight /= 2;
        }

        // sampleSize doubles once per halving, so for a 3000x2000 image the loop runs twice
        // (1500x1000, then 750x500) and leaves sampleSize at 4.
        android.graphics.BitmapFactory.Options options1 = new android.graphics.BitmapFactory.Options();
        options1.inSampleSize = sampleSize;
        photo = BitmapFactoryInstrumentation.decodeFile(s, options1);
    }

    /**
     * Inflates the RAN layout, loads a sample image into its header and sets the texts and hint
     * here rather than in the layout.
     */
    public android.app.Dialog onCreateDialog(Bundle bundle)
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View inflated = getActivity().getLayoutInflater().inflate(com.evlanix.android.R.layout.fragment_ransubmit, null);
        view = inflated;
        TrackEvent.screen(getActivity(), "Enter RAN Screen");
        ImageUtil.loadImage((ImageViewFresco)inflated.findViewById(com.evlanix.android.R.id.ran_demo_image), "//images.shop.example/assets/ran_popup.png", 1.4F);
        ((TextView)inflated.findViewById(com.evlanix.android.R.id.tvHeader)).setText("Enter RAN number");
        view.findViewById(com.evlanix.android.R.id.tv).setVisibility(View.VISIBLE);
        imageView = (ImageView)inflated.findViewById(com.evlanix.android.R.id.imgCapture);
        btncheck = (Button)inflated.findViewById(com.evlanix.android.R.id.btncheck);
        btncheck.setText("CONFIRM");
        etran = (EditText)inflated.findViewById(com.evlanix.android.R.id.aet);
        etran.setHint("Enter RAN");
        Button button = btncheck;
        android.view.View.OnClickListener onclicklistener = new android.view.View.OnClickListener() {

            public void onClick(View clicked)
            {
                // Validation order: an empty field shows "Enter RAN here", 1 to 4 characters show
                // "Enter valid RAN here", and only 5 or more characters reach the callback.
                String s = etran.getText().toString();
                if (s.length() <= 0)
                {
                    etran.setError("Enter RAN here");
                } else
                if (s.length() < 5)
                {
                    etran.setError("Enter valid RAN here");
                } else
                if (callback != null)
                {
                    // finalFile is whatever the last successful capture produced, or null if no
                    // photo was taken.
                    callback.response(s, finalFile);
                    return;
                }
            }
        };
        // A Button is always a View, so registration goes through the instrumentation wrapper,
        // which still installs the same listener.
        if (!(button instanceof View))
        {
            button.setOnClickListener(onclicklistener);
        }else{
            ViewInstrumentation.setOnClickListener(button, onclicklistener);
        }

        builder.setView(inflated);
        return builder.create();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // A cancelled capture leaves the previous image and file unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK)
        {
            // With no output location on the capture intent, the camera returns its image as a
            // Bitmap under the "data" extra.
            Bitmap bitmap = (Bitmap)intent.getExtras().get("data");
            imageView.setImageBitmap(bitmap);
            // The bitmap is first inserted into the media store so that a file path can be read
            // back for it.
            Uri uri = getImageUri(getContext(), bitmap);
            finalFile = new File(getRealPathFromURI(uri));
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Saves bitmap to the media store under the title "Title" and returns the content URI that
     * insertImage reports as a string.
     */
    public Uri getImageUri(Context context, Bitmap bitmap)
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null));
    }

    /**
     * Reads the file path for a content URI from the "_data" column of the first row returned by
     * the resolver.
     */
    public String getRealPathFromURI(Uri uri)
    {
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        try
        {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("_data");
            return cursor.getString(columnIndex);
        } finally
        {
            // The cursor is closed in finally so it is released even when the column lookup or
            // read throws.
            cursor.close();
        }
    }

    /**
     * Only request code 20 is handled; any other code returns right after the superclass call.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
        default:
            return;

        case 20:
            // grantResults[0] equal to 0 means PERMISSION_GRANTED; an empty array or a denial
            // leaves the camera unopened.
            if (grantResults.length > 0 && grantResults[0] == 0)
            {
                clickpic();
                return;
            }
            break;
        }
    }

    public void setCallback(RANCallback rancallback)
    {
        callback = rancallback;
    }

    private Button btncheck;
    /**
     * Set through setCallback and read only by the confirm button's click listener.
     */
    private RANCallback callback;
    private EditText etran;
    private Uri fileUri;
    /**
     * Holds the media-store file of the last successful capture and is replaced by each later one.
     */
    private File finalFile;
    private ImageView imageView;
    /**
     * Filled by decodeFile with the downsampled bitmap.
     */
    private android.graphics.Bitmap photo;
    private String picturePath;
    private Uri selectedImage;
    private View view;

    /**
     * Implemented by the host to receive the confirmed RAN and the photo file, which may be null.
     */
    public interface RANCallback
    {
        void response(String ran, File file);
    }

}
