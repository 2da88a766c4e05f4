/*
 * Center-crops a bitmap to the requested size, drawing into a pooled bitmap when one is available.
 */
package unnamed;

import android.graphics.Bitmap;

public class CenterCropTransformation extends BaseTransformation {
  private static final String ID = "CenterCrop.com.bumptech.glide.load.resource.bitmap";

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    // A bitmap with no config falls back to ARGB_8888 when asking the pool.
    Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
    Bitmap inBitmap = pool.get(outWidth, outHeight, config);
    Bitmap result = BitmapCropper.centerCrop(inBitmap, toTransform, outWidth, outHeight);
    // A pooled bitmap the cropper did not use goes back to the pool, and is recycled only if the
    // pool refuses it.
    if (inBitmap != null && inBitmap != result && !pool.put(inBitmap)) {
      inBitmap.recycle();
    }
    return result;
  }

  public CenterCropTransformation(BitmapPool pool) {
    super(pool);
  }
}
