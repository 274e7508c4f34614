package com.jallatra.heart.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the album, the camera and the crop screen for a fragment (so the results come back to the
 * fragment's onActivityResult), and reads the picked or cropped picture.
 */
public class PhotoHelper {

    /** Longest side of a bitmap loaded for a head photo. */
    private static final int MAX_SIDE = 480;

    private PhotoHelper() {
    }

    public static void openGallery(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openCamera(Fragment fragment, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Asks the system crop screen for an aspectX:aspectY crop of src, outX x outY, written to out.
     * Where no crop screen exists the picture is copied to out as it is and the fragment gets the
     * result at once.
     */
    public static void cropImage(Fragment fragment, Uri src, Uri out, int aspectX, int aspectY,
                                 int outX, int outY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outX);
        intent.putExtra("outputY", outY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Context context = fragment.getActivity();
        if (context != null && intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                fragment.startActivityForResult(intent, requestCode);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (context != null && copy(context.getContentResolver(), src, out)) {
            fragment.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(out));
        }
    }

    /** The file path of a picked picture; a picture with no file is copied to the cache first. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        return copy(context.getContentResolver(), uri, Uri.fromFile(copy)) ? copy.getAbsolutePath() : null;
    }

    /** The picture at path, scaled down to at most 480 px a side; null when it cannot be read. */
    public static Bitmap loadBitmap(String path, Context context) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean copy(ContentResolver resolver, Uri src, Uri out) {
        InputStream in = null;
        OutputStream os = null;
        try {
            in = resolver.openInputStream(src);
            os = ContentResolver.SCHEME_FILE.equals(out.getScheme())
                    ? new FileOutputStream(out.getPath()) : resolver.openOutputStream(out);
            if (in == null || os == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
