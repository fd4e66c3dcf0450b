/*
 * Reads, orients, scales, writes and Base64-converts images. getBitmapFromContentUri rotates an
 * in-memory bitmap from a content or file URI using AndroidX EXIF parsing, while
 * correctImageRotation rewrites a file on disk in place using the platform ExifInterface.
 * Thumbnails come from reading only the image bounds first, then decoding a subsampled copy and
 * writing it as a JPEG beside the source.
 */
package br.com.gardatix.tms.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import br.com.gardatix.tms.Configurations;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapsUtil
{

    private static final String TAG = "BitmapsUtil";

    public static boolean createBitmapThumb( String filepath, int reqWidth, int reqHeight )
    {
        BitmapFactory.Options options = getFileBitmapOptions( filepath );

        if( options == null )
            return false;

        final int width = options.outWidth;
        final int height = options.outHeight;

        // A 4000x3000 image with a 400x300 request gives min(10, 10) = 10, which the decoder
        // rounds down to the power of two 8; an image smaller than the request gives 0, treated as
        // 1. Both requested sizes must be nonzero or the integer division throws.
        options.inSampleSize = Math.min( width/reqWidth , height/reqHeight );
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile( filepath, options );

        // The last four characters are replaced, so "a/b.jpg" becomes "a/b" plus the thumbnail
        // extension; this assumes a three-letter extension with its dot.
        String filepathThumb = filepath.substring(0, filepath.length()-4 ) + Configurations.PICTURES_THUMB_EXTENSION;
        return writeBitmapFile( bitmap, new File( filepathThumb ) );
    }

    /**
     * Writes a quality-100 JPEG and recycles the bitmap on success, so the caller must not draw or
     * reuse it afterwards; on an I/O failure it returns false and the bitmap is not recycled.
     */
    public static boolean writeBitmapFile( Bitmap bitmap, File file )
    {
        try
        {
            FileOutputStream out = new FileOutputStream( file );

            bitmap.compress( Bitmap.CompressFormat.JPEG, 100, out );
            out.close();

             bitmap.recycle();
             System.gc();

            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static Bitmap getBitmapFromContentUri( ContentResolver contentResolver, Uri uri ) throws IOException
    {
        Bitmap bitmap = MediaStore.Images.Media.getBitmap( contentResolver, uri);

        if( bitmap == null )
            return null;

        int orientation = getExifOrientationTag( contentResolver, uri);

        int rotation = 0;
        boolean flip = false;
        boolean flipVertical = false;

        // EXIF values map to a rotation in degrees plus mirrors; transpose and transverse are a
        // quarter turn combined with a horizontal mirror, and any other value, including 0 or 1,
        // keeps the orientation as it is.
        switch ( orientation )
        {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: // 2
                flip = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180: // 3
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: // 4
                flipVertical = true;
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE: // 5
                rotation = 90;
                flip = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90: //6
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE: //7
                rotation = -90;
                flip = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270: //8
                rotation = -90;
                break;
            default:
                break;
        }

        return rotateBitmap( bitmap, rotation, flip, flipVertical);
    }

    private static Bitmap rotateBitmap( Bitmap bitmap, int rotation, boolean flip, boolean flipVertical)
    {
        Matrix matrix = new Matrix();
        // postRotate then postScale applies the rotation first and the mirror second; swapping
        // them would mirror before rotating and turn transpose into transverse and back.
        matrix.postRotate( rotation );
        matrix.postScale(flip ? -1 : 1, flipVertical ? -1 : 1);

        Bitmap rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );

        // createBitmap may return the source itself when the matrix changes nothing, so the source
        // is recycled only when a new bitmap was made; recycling it otherwise would destroy the
        // returned image.
        if( rotatedBmp != bitmap )
            bitmap.recycle();

        return rotatedBmp;
    }

    private static int getExifOrientationTag(ContentResolver resolver, Uri imageUri) {

        if (!ContentResolver.SCHEME_CONTENT.equals(imageUri.getScheme())
                &&
                !ContentResolver.SCHEME_FILE.equals(imageUri.getScheme())) {
            return 0;
        }

        ExifInterface exif;
        try {
            try (InputStream inputStream = resolver.openInputStream(imageUri)) {
                if(inputStream == null)
                    return 0;
                else {
                    exif = new ExifInterface(inputStream);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "failed to open file to read rotation meta data: " + imageUri, e);
            return 0;
        }

        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    public static Bitmap readBitmapFile( String filepath )
    {
        BitmapFactory.Options options = getFileBitmapOptions( filepath );
        return BitmapFactory.decodeFile( filepath, options );
    }

    public static BitmapFactory.Options getFileBitmapOptions( String filepath )
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream( new File( filepath ) );

        } catch( FileNotFoundException e )
        {
            return null;
        }

        // With inJustDecodeBounds set, only outWidth, outHeight and outMimeType are filled and no
        // pixels are allocated.
        BitmapFactory.decodeStream(fis, null, options );
        return options;
    }

    /**
     * Rewrites the file in place when its EXIF orientation is not normal; an OutOfMemoryError from
     * decoding or transforming the full image is reported to Crashlytics before the file is
     * touched, so it stays unrotated.
     */
    public static void correctImageRotation( String filepath ){
        int orientation = getImageOrientation(filepath);

        if(orientation != ExifInterface.ORIENTATION_NORMAL)
            try {
                rotateBitmap(filepath, orientation);
            }
            catch (OutOfMemoryError e){
                FirebaseCrashlytics.getInstance().recordException( e );
            }
    }

    public static int getImageOrientation(String filepath ){
        android.media.ExifInterface exif = null;

        try {
            exif = new android.media.ExifInterface(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(exif == null)
            return 0;

        // An unreadable file yields 0 and a missing tag yields UNDEFINED, also 0; both differ from
        // NORMAL (1), so correctImageRotation still calls rotateBitmap, whose default branch
        // returns without touching the file.
        return exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_UNDEFINED);
    }

    public static void rotateBitmap( String filepath, int orientation ) throws OutOfMemoryError
    {
        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
        Matrix matrix = new Matrix();

        switch (orientation) {
            case android.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;

            case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;

            case android.media.ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // A vertical flip is built as a half turn followed by a horizontal mirror, which
                // gives the same result.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;

            case android.media.ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;

            case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;

            case android.media.ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;

            case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;

            default:
                return;
        }

        try
        {
            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            File file2 = new File( filepath );
            file2.delete();

            File file = new File( filepath );
            FileOutputStream out = new FileOutputStream( file );

            bmRotated.compress( Bitmap.CompressFormat.JPEG, 100, out );
            out.close();

            bmRotated.recycle();
            System.gc();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap convertStringToBitmap( String base64image, int sampleSize )
    {
        if( base64image == null )
            return null;

        byte[] decodedBytes = Base64.decode( base64image, Base64.DEFAULT);

        BitmapFactory.Options options = null;

        // A sampleSize of 4 decodes at a quarter of each side, a sixteenth of the pixels; 1 or
        // less passes null options and decodes at full size.
        if( sampleSize > 1 ) {
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }

        // Bytes that are not a decodable image give null; input that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException.
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options );
    }

    public static Bitmap convertStringToBitmap( String base64image )
    {
        if( base64image == null )
            return null;

        byte[] decodedBytes = Base64.decode( base64image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length );
    }

    public static String convertBitmapToString( Bitmap bitmap )
    {
        if( bitmap == null )
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress( Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();

        // DEFAULT inserts line breaks into the output; the matching DEFAULT decode in
        // convertStringToBitmap accepts them, so the pair round-trips.
        return Base64.encodeToString( bytes, Base64.DEFAULT );
    }
}
