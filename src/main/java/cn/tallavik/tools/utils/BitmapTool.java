/*
 * Moves images between storage and memory: it loads a bitmap from a content URI, writes one to a
 * file path as JPEG, and encodes one to PNG bytes. The load and save methods log failures through
 * Debug and return null or false instead of throwing.
 */
package cn.tallavik.tools.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapTool
{
    /**
     * Returns null when either argument is null or when the content resolver cannot open or read
     * the URI.
     */
    public static Bitmap getBitmapFromUri(Activity act, Uri uri)
    {
        if(act != null && uri != null)
        {
            try
            {
                return MediaStore.Images.Media.getBitmap(act.getContentResolver(), uri);
            }
            catch(FileNotFoundException e)
            {
                Debug.log(e.getMessage());
            }
            catch(IOException e)
            {
                Debug.log(e.getMessage());
            }
        }
        return null;
    }

    public static boolean saveBitmap(Bitmap bmp,String path)
    {
        Debug.log("GetPhoto-->saveBitmap:"+bmp);
        if(bmp != null && path != null)
        {
            try
            {
                Debug.log("GetPhoto-->saveBitmap: width:"+bmp.getWidth()+" height:"+bmp.getHeight());
                // The false flag truncates any existing file. Try-with-resources closes the stream
                // even if compression throws, and the outer catch then turns the failure into
                // false.
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path,false)))
                {
                    bmp.compress(Bitmap.CompressFormat.JPEG,100,bos);
                    bos.flush();
                }
                return true;
            }
            catch(Exception e)
            {
                Debug.log(e.getMessage());
            }
        }
        return false;
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // Recycling happens only after compress has written all bytes into baos, so the returned
        // array stays valid. The caller must not use bmp after passing true.
        if(recycle)
            bmp.recycle();
        byte[] result = baos.toByteArray();

        try
        {
            baos.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
