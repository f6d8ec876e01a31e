package com.garvavia.yoursale.layers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the outside action each method is named after: dialling, WhatsApp, the browser, mail,
 * sharing, the clipboard. Also makes video thumbnails for the upload screens.
 */
public class IntentsForActions {

    /**
     * Picasso keeps targets weakly, so the share target is held here until its image arrives.
     */
    private static Target shareTarget;

    public static void callNumber(Activity activity, String number) {
        // ACTION_DIAL shows the number in the dialer without needing the call permission.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }

    /**
     * number is the full international number without "+", such as "96512345678".
     */
    public static void whatsApp(Activity activity, String number) {
        openUrl(activity, "https://api.whatsapp.com/send?phone=" + number);
    }

    public static void website(Activity activity, String url) {
        openUrl(activity, url);
    }

    public static void twitter(Activity activity, String url) {
        openUrl(activity, url);
    }

    public static void instgram(Activity activity, String url) {
        openUrl(activity, url);
    }

    public static void snapChat(Activity activity, String url) {
        openUrl(activity, url);
    }

    public static void youtube(Activity activity, String url) {
        openUrl(activity, url);
    }

    public static void email(Activity activity, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        activity.startActivity(intent);
    }

    public static void copyText(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(activity, R.string.copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the image, saves it to the gallery (this needs the storage permission) and shares it
     * with the text. If the image cannot be loaded, the text and the image address are shared.
     */
    public static void sharePhotoWithText(Activity activity, String imageUrl, String text) {
        shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "share", null);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                if (path != null) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                } else {
                    intent.setType("text/plain");
                }
                activity.startActivity(Intent.createChooser(intent, null));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                AppLogger.log("sharePhotoWithText", "failed " + e.getMessage());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text + " " + imageUrl);
                activity.startActivity(Intent.createChooser(intent, null));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.get().load(imageUrl).into(shareTarget);
    }

    /**
     * A thumbnail of the video at the given file path, or null when none can be made.
     */
    public static Bitmap thumbVedio(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * Writes the video's thumbnail as a JPEG file in the cache directory and returns that file.
     */
    public static File getFileThumb(Context context, String path) {
        Bitmap bitmap = thumbVedio(path);
        File file = new File(context.getCacheDir(), "thumb_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            AppLogger.log("getFileThumb", "-->" + e.getMessage());
        }
        return file;
    }

    /**
     * Addresses without a scheme, such as "www.site.com", get "http://" in front so a browser can
     * open them.
     */
    private static void openUrl(Activity activity, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
}
