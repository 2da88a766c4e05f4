/*
 * Loads an InputStream for a String model by handing the work to a Uri-to-InputStream loader
 * through BaseStreamLoader.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

public class StringStreamLoader extends BaseStreamLoader<InputStream> {

    public StringStreamLoader(ModelLoader<Uri, InputStream> uriLoader) {
        super(uriLoader);
    }

    /**
     * @see StringStreamLoader#StringStreamLoader(ModelLoader)
     */
    public static class StringStreamLoaderFactory implements ModelLoaderFactory<String, InputStream> {
        @Override
        public ModelLoader<String, InputStream> createLoader(Context context,
                                                             ModelLoaderRegistry registry) {
            // Resolves the Uri loader from the registry when the loader is created; if none is
            // registered, getModelLoader returns null and that null goes to the superclass.
            return new StringStreamLoader(registry.getModelLoader(Uri.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
