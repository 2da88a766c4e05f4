/*
 * Adapts an ImageView as a Bitmap image target, setting each delivered bitmap directly on the
 * view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageViewBitmapTarget extends ImageTarget<Bitmap>
{
    public ImageViewBitmapTarget(final ImageView imageView) {
        super(imageView);
    }
    
    @Override
    public void showBitmap(final Bitmap imageBitmap) {
        this.view.setImageBitmap(imageBitmap);
    }
}
