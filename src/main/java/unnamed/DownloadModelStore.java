/*
 * Declares a status lookup by string key with an int argument, and a save of a FileDownloadModel.
 */
package unnamed;

import com.liulishuo.filedownloader.model.FileDownloadModel;

public interface DownloadModelStore {
    int getStatus(String key, int value);
    boolean save(FileDownloadModel fileDownloadModel);
}
