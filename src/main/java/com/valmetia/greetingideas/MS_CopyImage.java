/*
 * Copies every image bundled in the "Images" asset folder into an images folder under an app-named
 * folder on external storage. It runs as an AsyncTask and shows a progress dialog that cannot be
 * cancelled while it works. The constructor records whether storage is mounted and creates both
 * folders. doInBackground then calls copy, which lists the assets, skips files already on disk,
 * re-encodes each new one as a JPEG and asks the media scanner to index it. onPostExecute
 * dismisses the dialog.
 */
package com.valmetia.greetingideas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MS_CopyImage extends AsyncTask<Void, Void, Void> {

    /**
     * Read once in the constructor. When it is false, copy still lists the assets but writes
     * nothing.
     */
    boolean isMount;

    Context context;
    String get_img_list[];

    File newFile;
    File newDir, imgDir;

    ProgressDialog pd;

    Bitmap bmpsave;

    public MS_CopyImage(Context context, String get_img_list[]) {

        this.context = context;
        this.get_img_list = get_img_list;

        isMount = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        try {
            // mkdir creates only one level, so newDir has to exist before imgDir can be made
            // inside it below.
            newDir = new File(Environment.getExternalStorageDirectory(),
                    context.getResources().getString(R.string.app_name));
            newDir.mkdir();
        } catch (Exception ex) {
        }

        try {
            imgDir = new File(newDir,
                    context.getResources().getString(R.string.images));
            imgDir.mkdir();
        } catch (Exception ex) {
        }

    }

    protected void onPreExecute() {

        super.onPreExecute();
        pd = new ProgressDialog(context);
        pd.setMessage("Please Wait...");
        pd.setCancelable(false);
        pd.show();

    }

    @Override
    protected Void doInBackground(Void... params) {
        copy();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (pd != null) {
            pd.dismiss();
        }

    }

    public void copy() {

        try {
            // The array given to the constructor is replaced here by the asset names, so copy
            // always works from whatever the asset folder holds.
            get_img_list = context.getAssets().list("Images");

            if (isMount) {

                for (int i = 0; i < get_img_list.length; i++) {

                    newFile = new File(imgDir, get_img_list[i]);
                    Log.e("file", "" + newFile.getAbsolutePath());
                    // Files already on disk are skipped, so running the task again only copies
                    // assets that are still missing.
                    if (!newFile.exists()) {
                        System.gc();
                        InputStream in = context.getAssets().open("Images/" + get_img_list[i]);
                        // Each asset is decoded and then re-encoded as a quality-100 JPEG under
                        // its own asset file name, whatever format the asset had.
                        bmpsave = BitmapFactory.decodeStream(in);
                        in.close();
                        FileOutputStream out = new FileOutputStream(newFile);
                        boolean compressed = bmpsave.compress(Bitmap.CompressFormat.JPEG, 100,
                                out);
                        if (compressed) {
                            // Only a file that encoded successfully is passed to the media
                            // scanner.
                            context.sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(newFile)));
                        }
                        Log.e("save", "" + compressed);
                        out.flush();
                        out.close();
                        // A file that failed to encode is removed so that a later run copies it again.
                        if (!compressed) {
                            newFile.delete();
                        }
                    }

                }//for
            }

        } catch (IOException e) {
            // An IOException ends the whole loop, and files already written are left in place.
            e.printStackTrace();
        }

    }

}
