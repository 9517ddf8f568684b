/*
 * Shares product text, links and images through ACTION_SEND intents, each pinned to one target app
 * package. shareImageAndText downloads the image, writes it as a JPEG on external storage and
 * attaches it to the message. If anything other than a missing app goes wrong, it falls back to
 * shareTextOnly, which sends only the message to the same app. A missing target app is reported
 * with a long toast in each method.
 */
package com.evlanix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.Toast;

import especial.core.model.ProductList.Product;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class SocialShareUtil {
    /**
     * Any exception other than a missing app shows a long toast and prints its stack trace.
     */
    public static void shareTextOnly(String usersMessage, Context context){
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, usersMessage);
            shareIntent.setPackage("com.whatsapp");
            context.startActivity(shareIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, "Error Opening WhatsApp." +
                    "Please make sure WhatsApp application is installed on your phone.", Toast.LENGTH_LONG).show();
        }catch(Exception e){
            Toast.makeText(context, "Sharing Failed. Please make sure SD card is working properly.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Shares the product's link with the Facebook app.
     */
    public static void initFBhare(Activity activity, Product product) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The link is a fixed base URL plus the product's slug. product must be non-null, because
        // getSlug() runs before the try block.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://www.shop.example/recommendations/" + product.getSlug());
        shareIntent.setPackage("com.facebook.katana");
        try {
            activity.startActivity(shareIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(activity, "Please make sure Facebook application is installed on your phone.", Toast.LENGTH_LONG).show();
        }
    }

    public static void shareImageAndText(View view, String usersMessage, String productImageWhatsapp, Context context){
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            // The image is downloaded on the calling thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            URL imageurl = new URL(productImageWhatsapp);
            InputStream imageStream = imageurl.openConnection().getInputStream();
            Bitmap bitmapImage;
            try {
                // decodeStream returns null for data it cannot decode. compress then throws, which
                // reaches the generic catch and falls back to text sharing.
                bitmapImage = BitmapFactory.decodeStream(imageStream);
            } finally {
                imageStream.close();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 100 re-encodes the whole image as JPEG in memory before it is written to
            // disk.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            File newDirectory = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "Pictures", "Voonik");
            if (!newDirectory.exists()) {
                newDirectory.mkdirs();
            }
            // The file name is fixed, so each share overwrites the previous image.
            File f = new File(newDirectory + File.separator + "temp_Whatsapp.jpg");

            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();

            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, usersMessage);

            ArrayList<Uri> uris = new ArrayList<Uri>();
            // The receiving app gets a file Uri together with the read-permission flag.
            uris.add(Uri.fromFile(f));

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setPackage("com.whatsapp");
            context.startActivity(shareIntent);

        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, "Error Opening WhatsApp." +
                    " Please make sure WhatsApp application is installed on your phone.", Toast.LENGTH_LONG).show();
        }catch(Exception e1){
            // Network, storage and decoding failures all end here and retry as a text-only share.
            shareTextOnly(usersMessage, context);
        }
    }
}
