/*
 * Builds the four loader parts for StreamAndFileModel to Bitmap once in the constructor and
 * returns the same stored objects from each getter. Each source factory's getters are called only
 * during construction, so later changes to those factories are not seen. The two combined parts
 * receive the stream-based piece first and the descriptor-based piece second.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.InputStream;

/**
 * Combines a stream based and a file descriptor based {@link LoaderFactory}: the encoder and file
 * decoder come from the stream factory, the model loader and stream decoder wrap both.
 */
public class CombinedBitmapLoaderFactory implements LoaderFactory<StreamAndFileModel, Bitmap> {

    public final ResourceEncoder<Bitmap> bitmapEncoder;
    public final CombinedModelLoader modelLoader;
    public final ResourceDecoder<File, Bitmap> fileDecoder;
    public final CombinedStreamDecoder streamDecoder;

   
    public CombinedBitmapLoaderFactory(LoaderFactory<InputStream, Bitmap> initialLoaderFactory,
        LoaderFactory<ParcelFileDescriptor, Bitmap> secondaryLoaderFactory) {
        bitmapEncoder = initialLoaderFactory.getBitmapEncoder();
        // Arguments go in the same order as the stream decoder's at 212: the InputStream factory's
        // part first, then the ParcelFileDescriptor one.
        modelLoader = new CombinedModelLoader(initialLoaderFactory.getModelLoader(),
            secondaryLoaderFactory.getModelLoader());
        fileDecoder = initialLoaderFactory.getFileDecoder();
        streamDecoder = new CombinedStreamDecoder(initialLoaderFactory.getStreamDecoder(),
            secondaryLoaderFactory.getStreamDecoder());
    }

    @Override
    public ResourceDecoder<File, Bitmap> getFileDecoder() {
        return fileDecoder;
    }

    @Override
    public ModelLoader<StreamAndFileModel> getModelLoader() {
        return modelLoader;
    }

    @Override
    public ResourceEncoder<Bitmap> getBitmapEncoder() {
        return bitmapEncoder;
    }

    @Override
    public ResourceDecoder<StreamAndFileModel, Bitmap> getStreamDecoder() {
        return streamDecoder;
    }
}
