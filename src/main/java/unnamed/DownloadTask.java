package unnamed;

/**
 * One file download, as its listener sees it.
 */
public interface DownloadTask {
    String getFilePath();
}
