/*
 * AdPlanManager implements this once per load and maps it onto its own nested AdCallback, which
 * shares this simple name.
 */
package unnamed;

/**
 * Low-level result of one platform's ad load; codeId is the ad's code id, or "0" for the lz ads.
 */
public interface AdCallback {
    void onShow(String codeId);

    void setClickCount(String codeId, int count);

    void onClose(boolean verified, String codeId);

    void onFailed(String codeId);

    void onTimeout(String codeId);
}
