/*
 * Resolves a Uri to LoadData by scheme. File, content and android.resource Uris go to the
 * subclass's path or local-Uri fetcher. Http and https Uris are wrapped in a UrlModel and passed
 * to the delegate loader. Any other scheme, or web Uris with no delegate, yield null.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

public abstract class UriLoader<T> implements ResourceLoader<Uri, T> {
  public final ResourceLoader<UrlModel, T> delegate;
  public final Context context;
  
  @Override
  public final LoadData<T> load(Uri model, int width, int height) {
    final String scheme = model.getScheme();
    LoadData<T> result = null;
    // Local Uris that UriUtils.isPathUri accepts are turned into a path string first; the rest go
    // to getLocalUriFetcher.
    if (isLocalScheme(scheme)) {
      if (UriUtils.isPathUri(model)) {
        String path = UriUtils.toPath(model);
        result = getPathFetcher(context, path);
      } else {
        result = getLocalUriFetcher(context, model);
      }
    } else if (delegate != null && ("http".equals(scheme) || "https".equals(scheme))) {
      // The whole Uri string is passed on, and width and height reach only the delegate. Scheme
      // matching uses equals, so it is case-sensitive.
      result = delegate.load(new UrlModel(model.toString()), width, height);
    }
    return result;
  }
  
  public static boolean isLocalScheme(String scheme) {
    return "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme);
  }
  
  public abstract LoadData<T> getLocalUriFetcher(Context context, Uri uri);
  
  public abstract LoadData<T> getPathFetcher(Context context, String path);
  
  public UriLoader(Context context, ResourceLoader<UrlModel, T> delegate) {
    this.context = context;
    this.delegate = delegate;
  }
}
