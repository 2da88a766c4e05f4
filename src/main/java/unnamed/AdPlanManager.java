/*
 * Picks the ad platform that serves each reward or splash request, then runs that platform's
 * loader. A request takes the first plan entry of its type still under its target, bumps its count
 * and saves the whole plan before loading. Counts reset once every entry of the type is used up. A
 * failed load marks its entry used and recurses with the next step, capped by the number of
 * entries of that type. A watchdog ends a silent request, and jlIndex or kpIndex refuse an entry
 * whose attempt is still open. Loader callbacks become AdCallback events.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.localgamefylxl.R;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdPlayDetailBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.bean.Adids;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告管理（组合策略），输入广告类型，输出广告内容
 */
public class AdPlanManager {

    /**
     * Public and non-final. getInstance fills it on the first call and never replaces it.
     */
    public static AdPlanManager instance;

    /**
     * Created lazily on the first call. The context is used only then, so later calls ignore their
     * argument and share one set of play counts and indices.
     */
    public static AdPlanManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdPlanManager(context);
        }
        return instance;
    }

    /**
     * Ordered plan shared by every ad type. Each save writes the whole list, so a reward save also
     * stores the current kp counts, and a splash save stores the jl counts.
     */
    public List<AdPlayDetailBean> adPlayDetails;
    /**
     * Filled once in the constructor. The play methods only read the aw and kp ids from it.
     */
    public Adids adIds;
    /**
     * One Gson instance serves the constructor's parsing and every later save of the plan.
     */
    public Gson gson;

    /**
     * Loads the play plan and ad ids saved in AdPreferences, or builds defaults when nothing is
     * saved. A saved plan replaces the default list entirely. If it parses to null, every play
     * call reports 参数为空. Malformed JSON makes Gson throw out of the constructor.
     */
    public AdPlanManager(Context context) {
        // The plan and the ids are two separate AdPreferences values, so either can be saved
        // without the other.
        String adShowConfig = AdPreferences.getInstance(context).getAdShowConfig();
        // This fresh list is kept only on the default path; the else branch replaces it with
        // whatever Gson returns.
        adPlayDetails = new ArrayList<>();
        gson = new Gson();
        if (TextUtils.isEmpty(adShowConfig)) {
            // List order is priority. Selection takes the first entry of a type still under its
            // target, so with defaults reward tries csj, then lz, then gdt, and splash tries csj,
            // then gdt.
            adPlayDetails.add(createCsjJlDetail());
            adPlayDetails.add(createLzJlDetail());
            adPlayDetails.add(createGdtJlDetail());
            adPlayDetails.add(createCsjKpDetail());
            adPlayDetails.add(createGdtKpDetail());
            adPlayDetails.add(createCsjQpDetail());
            adPlayDetails.add(createGdtQpDetail());
            adPlayDetails.add(createLzQpDetail());
            adPlayDetails.add(createCsjCpDetail());
            adPlayDetails.add(createGdtCpDetail());
        } else {
            // Saved counts are restored as they were, so a rotation round interrupted by a restart
            // continues where it stopped.
            adPlayDetails = gson.fromJson(adShowConfig,
                    new TypeToken<List<AdPlayDetailBean>>() {
                    }.getType());
        }
        String adIdsConfig = AdPreferences.getInstance(context).getAdShowIds();
        if (TextUtils.isEmpty(adIdsConfig)) {
            // Every id defaults to an empty string, and that is what the loaders receive until an
            // id config is saved.
            adIds = new Adids();
            adIds.setCsj_aw_codeid("");
            adIds.setGdt_aw_codeid("");
            adIds.setCsj_kp_codeid("");
            adIds.setGdt_kp_codeid("");

            adIds.setCsj_qp_codeid("");
            adIds.setCsj_cp_codeid("");
            adIds.setGdt_qp_codeid("");
            adIds.setGdt_cp_codeid("");
        } else {
            // A saved ids value that Gson turns into null leaves adIds null, and both play methods
            // then answer 参数为空.
            adIds = gson.fromJson(adIdsConfig, Adids.class);

        }

    }

    /**
     * 穿山甲插屏广告
     */
    public final AdPlayDetailBean createCsjCpDetail() {
        // Each factory returns a new entry with play count 0 and target 1, so with defaults every
        // entry of a type gets one play per rotation round.
        AdPlayDetailBean csj = new AdPlayDetailBean();
        csj.setHasPlayCount(0);

        // Every default entry uses oritation 1. Of the loaders here, only the csj reward loader
        // receives it.
        csj.setOritation(1);
        csj.setPlat("plat_csj");
        csj.setType("cp");
        csj.setTargetPlayCount(1);
        return csj;
    }

    /**
     * 优量汇插屏广告
     */
    public final AdPlayDetailBean createGdtCpDetail() {
        AdPlayDetailBean gdt = new AdPlayDetailBean();
        gdt.setHasPlayCount(0);
        gdt.setOritation(1);
        gdt.setPlat("plat_gdt");
        gdt.setType("cp");
        gdt.setTargetPlayCount(1);
        return gdt;
    }

    /**
     * 穿山甲激励视频广告
     */
    public final AdPlayDetailBean createCsjJlDetail() {
        // The plat value must be exactly plat_csj, plat_gdt or plat_lz to match the branches in
        // the play methods. Any other value is refused there with 找不到广告平台.
        AdPlayDetailBean csj = new AdPlayDetailBean();
        csj.setHasPlayCount(0);
        csj.setOritation(1);
        csj.setPlat("plat_csj");
        csj.setType("jl");
        csj.setTargetPlayCount(1);
        return csj;
    }

    /**
     * 优量汇激励视频广告
     */
    public final AdPlayDetailBean createGdtJlDetail() {
        AdPlayDetailBean gdt = new AdPlayDetailBean();
        gdt.setHasPlayCount(0);
        gdt.setOritation(1);
        gdt.setPlat("plat_gdt");
        gdt.setType("jl");
        gdt.setTargetPlayCount(1);
        return gdt;
    }

    /**
     * lz 平台激励视频广告
     */
    public final AdPlayDetailBean createLzJlDetail() {
        AdPlayDetailBean lz = new AdPlayDetailBean();
        lz.setHasPlayCount(0);
        lz.setOritation(1);
        lz.setPlat("plat_lz");
        lz.setType("jl");
        lz.setTargetPlayCount(1);
        return lz;
    }

    public final AdPlayDetailBean createCsjKpDetail() {
        AdPlayDetailBean csj = new AdPlayDetailBean();
        // kp is the type that showSplashAt counts and selects. The order of the setters has no
        // effect.
        csj.setType("kp");
        csj.setHasPlayCount(0);
        csj.setOritation(1);
        csj.setPlat("plat_csj");
        csj.setTargetPlayCount(1);
        return csj;
    }

    public final AdPlayDetailBean createGdtKpDetail() {
        AdPlayDetailBean gdt = new AdPlayDetailBean();
        gdt.setType("kp");
        gdt.setHasPlayCount(0);
        gdt.setOritation(1);
        gdt.setPlat("plat_gdt");
        gdt.setTargetPlayCount(1);
        return gdt;
    }

    /**
     * qp and cp entries live in the same saved list, so their counts are written with every reward
     * or splash save.
     */
    public final AdPlayDetailBean createCsjQpDetail() {
        AdPlayDetailBean csj = new AdPlayDetailBean();
        csj.setHasPlayCount(0);
        csj.setOritation(1);
        csj.setPlat("plat_csj");
        csj.setType("qp");
        csj.setTargetPlayCount(1);
        return csj;
    }

    public final AdPlayDetailBean createGdtQpDetail() {
        AdPlayDetailBean gdt = new AdPlayDetailBean();
        gdt.setHasPlayCount(0);
        gdt.setOritation(1);
        gdt.setPlat("plat_gdt");
        gdt.setType("qp");
        gdt.setTargetPlayCount(1);
        return gdt;
    }

    public final AdPlayDetailBean createLzQpDetail() {
        AdPlayDetailBean lz = new AdPlayDetailBean();
        lz.setHasPlayCount(0);
        lz.setOritation(1);
        lz.setPlat("plat_lz");
        lz.setType("qp");
        lz.setTargetPlayCount(1);
        return lz;
    }


    //各类型广告上次选中的配置下标，-1 表示无
    public int jlIndex = -1;
    public int cpIndex = -1;
    public int qpIndex = -1;
    /**
     * kpIndex is set when showSplashAt's search picks an entry. It is cleared on show, close,
     * watchdog and most failure paths.
     */
    public int kpIndex = -1;
    /**
     * At most one dialog is referenced at a time. Each reward attempt dismisses the previous one
     * before showing its own.
     */
    public AdLoadingDialog loadingDialog;

    /**
     * Starts a reward request at fallback step 0.
     */
    public void playReward(Activity activity, AdCallback callback) {
        // Step 0 means no attempt of this request has failed yet. Only the loaders' retry
        // callbacks pass a higher index.
        playRewardAt(activity, 0, callback);
    }

    /**
     * index counts the attempts already failed in this request. Each onFailed or onTimeout from a
     * loader marks the entry as used up and calls again with index + 1. With three jl entries,
     * steps 0, 1 and 2 can load, and step 3 ends the request with 广告加载失败. The callback sees onShow
     * when an ad appears, then onSuccess or onError.
     */
    public final void playRewardAt(Activity activity, int index, AdCallback callback) {
        // With a missing activity, plan or id set, nothing is counted or saved and no dialog is
        // shown.
        if (activity == null || adPlayDetails == null || adIds == null) {
            // Every report checks for a null callback, so a caller may pass none, and then only
            // the counting and loading take place.
            if (callback != null) {
                AdErrorBean adErrorBean = new AdErrorBean();
                adErrorBean.setMsg("参数为空");
                callback.onError(adErrorBean);
            }
            return;
        }
        //激励广告数量
        int jlSize = 0;
        // Recounted from the current list on every call, including each retry step.
        for (int i = 0; i < adPlayDetails.size(); i++) {
            AdPlayDetailBean adPlayDetailBean = adPlayDetails.get(i);
            if (adPlayDetailBean != null && "jl".equals(adPlayDetailBean.getType())) {
                jlSize++;
            }
        }
        // The cap counts jl entries, not distinct platforms. It bounds the recursion even when the
        // reset below hands back an entry that already failed in this request.
        if (index >= jlSize) {
            // With no jl entries jlSize is 0, so even step 0 ends here. jlIndex is cleared so the
            // next request is not refused.
            jlIndex = -1;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (callback != null) {
                AdErrorBean adErrorBean = new AdErrorBean();
                adErrorBean.setMsg("广告加载失败");
                callback.onError(adErrorBean);
            }
            return;
        }
        //通过比例加载广告
        AdPlayDetailBean adPlayDetailBean = null;
        // Example with the default plan and all counts at 0: csj at position 0 is under its target
        // of 1, so it is taken, its count becomes 1 and jlIndex becomes 0. Once that ad has shown
        // and cleared jlIndex, the next request skips csj and takes lz, and the one after takes
        // gdt.
        for (int i = 0; i < adPlayDetails.size(); i++) {
            AdPlayDetailBean detail = adPlayDetails.get(i);
            if (detail != null && "jl".equals(detail.getType())) {
                int hasPlayCount = detail.getHasPlayCount();
                // Entries at or above their target, including those raised to target by a failed
                // load, are skipped before the busy check. A stale jlIndex therefore never blocks
                // the retry that follows a failure.
                if (hasPlayCount < detail.getTargetPlayCount()) {
                    // jlIndex is cleared on show, close, watchdog and error paths. If it still
                    // names this entry, an earlier attempt on it has not finished, so this call
                    // fails without changing any count.
                    if (jlIndex == i) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (callback != null) {
                            AdErrorBean adErrorBean = new AdErrorBean();
                            adErrorBean.setMsg("广告加载失败");
                            callback.onError(adErrorBean);
                        }
                        return;
                    }
                    // jlIndex stays on this entry until a show, close, watchdog or final error
                    // clears it. A failure that moves on to the next step leaves it set.
                    jlIndex = i;
                    // The count is bumped and the whole list saved before loading starts, so the
                    // turn is used even if the load never returns.
                    detail.setHasPlayCount(hasPlayCount + 1);
                    //保存已播放次数
                    AdPreferences.getInstance(activity).setAdShowConfig(gson.toJson(adPlayDetails));
                    adPlayDetailBean = detail;
                    break;
                }
            }
        }
        //上面没找到，重置已播放广告数
        if (adPlayDetailBean == null) {
            // Example: counts csj 1, lz 1, gdt 1 make the search above find nothing. csj then gets
            // 1, lz and gdt get 0, and csj plays, so the next round goes lz, then gdt, as before.
            // This branch does not assign jlIndex.
            for (int i = 0; i < adPlayDetails.size(); i++) {
                AdPlayDetailBean detail = adPlayDetails.get(i);
                if (detail != null && "jl".equals(detail.getType())) {
                    if (adPlayDetailBean == null) {
                        detail.setHasPlayCount(1);
                        adPlayDetailBean = detail;
                    } else {
                        detail.setHasPlayCount(0);
                    }
                }
            }
            //保存已播放次数
            AdPreferences.getInstance(activity).setAdShowConfig(gson.toJson(adPlayDetails));
        }
        // After the reset, this is null only when the list holds no jl entry at all.
        if (adPlayDetailBean == null) {
            jlIndex = -1;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (callback != null) {
                AdErrorBean adErrorBean = new AdErrorBean();
                adErrorBean.setMsg("广告加载失败");
                callback.onError(adErrorBean);
            }
            return;
        }

        // Copied into a final local so the anonymous callbacks can capture it.
        AdPlayDetailBean finalAdPlayDetailBean = adPlayDetailBean;
        // If the watchdog fires first, the request fails with 看门狗超时. Later onFailed or onTimeout
        // calls then return early, so a late load result does not start another attempt. onClose
        // and onShow do not check the timer.
        CountdownTimer timer = new CountdownTimer(15000, new CountdownTimer.TimeoutListener() {
            @Override
            public void onTimeout() {
                // The watchdog leaves the bumped count in place and tries no other entry. Its
                // error is final for this request.
                jlIndex = -1;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (callback != null) {
                    AdErrorBean adErrorBean = new AdErrorBean();
                    adErrorBean.setMsg("广告加载失败，看门狗超时");
                    // An ad that appears after this can still deliver onShow and onSuccess to the
                    // caller, so callers must tolerate those arriving after this error.
                    callback.onError(adErrorBean);
                }
            }
        });
        // Dismissed before the reference is replaced. Otherwise the dialog from the previous
        // fallback step would stay on screen with nothing left to dismiss it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Each attempt gets its own new dialog, shown only after the previous one was dismissed.
        loadingDialog = new AdLoadingDialog(activity, R.style.adLoadingDialog);
        loadingDialog.show();
        // plat chooses the loader. csj and gdt get their code id from adIds, while lz is requested
        // by type jl with no id.
        String plat = finalAdPlayDetailBean.getPlat();
        if ("plat_csj".equals(plat)) {
            // The loader callback is written as unnamed.AdCallback because, inside this class, the
            // simple name AdCallback means the nested interface declared at the end.
            String csj_aw_codeid = adIds.getCsj_aw_codeid();
            //加载广告
            AdManager.getInstance(activity).loadRewardVideoAd(activity, csj_aw_codeid, finalAdPlayDetailBean.getOritation(), new unnamed.AdCallback() {

                // Per-load counter reported in the success bean. The csj and gdt callbacks store
                // the count the loader passes in, while the lz callback counts calls instead.
                int clickCnt;

                @Override
                public void setClickCount(String type, int cnt) {
                    // Keeps the latest count the csj loader reports, which goes into the success
                    // bean on a verified close.
                    this.clickCnt = cnt;
                }

                @Override
                public void onFailed(String msg) {
                    // A true isTimedOut means the watchdog has already reported the error, so
                    // nothing more is done for this request.
                    if (timer.isTimedOut()) {
                        return;
                    }
                    // Cancelling here stops this attempt's watchdog from firing while the next
                    // step runs under its own new timer.
                    timer.cancel();
                    // Raising the count to the target makes the retry skip this entry. The change
                    // is saved when the next attempt writes the list.
                    finalAdPlayDetailBean.setHasPlayCount(finalAdPlayDetailBean.getTargetPlayCount());

                    // Example with defaults: csj fails, so step 1 takes lz; lz fails, so step 2
                    // takes gdt; if gdt also fails, step 3 meets jlSize 3 and ends with 广告加载失败.
                    // jlIndex still names the failed entry, but that entry is now at its target
                    // and is skipped.
                    playRewardAt(activity, index + 1, callback);
                }

                @Override
                public void onTimeout(String type) {
                    // A loader timeout is handled exactly like onFailed: the entry is marked used
                    // and the next step runs.
                    if (timer.isTimedOut()) {
                        return;
                    }
                    timer.cancel();
                    finalAdPlayDetailBean.setHasPlayCount(finalAdPlayDetailBean.getTargetPlayCount());

                    playRewardAt(activity, index + 1, callback);
                }

                @Override
                public void onClose(boolean isVerify, String type) {
                    // Only a verified close counts as a reward. Otherwise the caller gets 提前关闭广告
                    // with error code -1.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // jlIndex is cleared whether or not the reward was verified, so the next
                    // request may pick any entry.
                    jlIndex = -1;
                    if (callback != null) {
                        if (isVerify) {//有效广告
                            AdSuccessBean adSuccessBean = new AdSuccessBean();
                            adSuccessBean.setCodeid(type);
                            // type_csj_jlsp tells the caller which platform served the reward. The
                            // code id is whatever the loader passed.
                            adSuccessBean.setType("type_csj_jlsp");
                            adSuccessBean.setClickCnt(clickCnt);
                            callback.onSuccess(adSuccessBean);
                        } else {
                            AdErrorBean adErrorBean = new AdErrorBean();
                            adErrorBean.setCodeid(type);
                            adErrorBean.setErrorCode(-1);
                            adErrorBean.setMsg("提前关闭广告");
                            callback.onError(adErrorBean);
                        }
                    }
                }

                @Override
                public void onShow(String type) {
                    // Clearing jlIndex once the ad is shown lets the next request pick this entry
                    // again.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    jlIndex = -1;
                    if (callback != null) {
                        AdShowBean adShowBean = new AdShowBean();
                        adShowBean.setCodeid(type);
                        callback.onShow(adShowBean);
                    }
                }
            }, timer);
        } else if ("plat_gdt".equals(plat)) {
            String gdt_aw_codeid = adIds.getGdt_aw_codeid();
            // Unlike csj, the gdt reward loader receives no oritation value.
            GdtAdLoader.getInstance(activity).loadRewardVideoAd(activity, gdt_aw_codeid,
                    new unnamed.AdCallback() {
                        int clickCnt;

                        @Override
                        public void setClickCount(String type, int cnt) {
                            this.clickCnt = cnt;
                        }

                        @Override
                        public void onFailed(String msg) {
                            if (timer.isTimedOut()) {
                                return;
                            }
                            timer.cancel();
                            finalAdPlayDetailBean.setHasPlayCount(finalAdPlayDetailBean.getTargetPlayCount());

                            playRewardAt(activity, index + 1, callback);
                        }

                        @Override
                        public void onTimeout(String type) {
                            if (timer.isTimedOut()) {
                                return;
                            }
                            timer.cancel();
                            finalAdPlayDetailBean.setHasPlayCount(finalAdPlayDetailBean.getTargetPlayCount());

                            playRewardAt(activity, index + 1, callback);
                        }

                        @Override
                        public void onClose(boolean success, String type) {
                            // Same outcome mapping as csj: a true flag gives a type_gdt_jlsp
                            // success, and false gives 提前关闭广告 with code -1.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            jlIndex = -1;
                            if (callback != null) {
                                if (success) {
                                    AdSuccessBean adSuccessBean = new AdSuccessBean();
                                    adSuccessBean.setCodeid(type);
                                    adSuccessBean.setType("type_gdt_jlsp");
                                    adSuccessBean.setClickCnt(clickCnt);
                                    callback.onSuccess(adSuccessBean);
                                } else {
                                    AdErrorBean adErrorBean = new AdErrorBean();
                                    adErrorBean.setCodeid(type);
                                    adErrorBean.setErrorCode(-1);
                                    adErrorBean.setMsg("提前关闭广告");
                                    callback.onError(adErrorBean);
                                }
                            }
                        }

                        @Override
                        public void onShow(String type) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            jlIndex = -1;
                            if (callback != null) {
                                AdShowBean adShowBean = new AdShowBean();
                                adShowBean.setCodeid(type);
                                callback.onShow(adShowBean);
                            }
                        }
                    }, timer);
        } else if ("plat_lz".equals(plat)) {
            // The lz request names only the type jl, so no code id from adIds is used.
            AdController.getInstance().requestAd(activity, "jl", new unnamed.AdCallback() {
                int clickCnt;

                @Override
                public void setClickCount(String type, int cnt) {
                    // Counts each call. The cnt argument is not used here.
                    clickCnt++;
                }

                @Override
                public void onFailed(String msg) {
                    if (timer.isTimedOut()) {
                        return;
                    }
                    timer.cancel();
                    finalAdPlayDetailBean.setHasPlayCount(finalAdPlayDetailBean.getTargetPlayCount());

                    playRewardAt(activity, index + 1, callback);
                }

                @Override
                public void onTimeout(String type) {
                    if (timer.isTimedOut()) {
                        return;
                    }
                    timer.cancel();
                    finalAdPlayDetailBean.setHasPlayCount(finalAdPlayDetailBean.getTargetPlayCount());

                    playRewardAt(activity, index + 1, callback);
                }

                @Override
                public void onClose(boolean success, String type) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    jlIndex = -1;
                    if (callback != null) {
                        if (success) {
                            AdSuccessBean adSuccessBean = new AdSuccessBean();
                            adSuccessBean.setCodeid(type);
                            adSuccessBean.setType("type_lz_jlsp");
                            adSuccessBean.setClickCnt(clickCnt);
                            // The click count sent is the number of setClickCount calls, starting
                            // from 0.
                            callback.onSuccess(adSuccessBean);
                        } else {
                            AdErrorBean adErrorBean = new AdErrorBean();
                            adErrorBean.setCodeid(type);
                            adErrorBean.setErrorCode(-1);
                            adErrorBean.setMsg("提前关闭广告");
                            callback.onError(adErrorBean);
                        }
                    }
                }

                @Override
                public void onShow(String type) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    jlIndex = -1;
                    if (callback != null) {
                        AdShowBean adShowBean = new AdShowBean();
                        adShowBean.setCodeid(type);
                        callback.onShow(adShowBean);
                    }
                }
            }, timer);
        } else {
            // An unknown plat fails at once without trying another entry. The watchdog is
            // cancelled so it cannot report a second error, and the dialog just shown is
            // dismissed.
            if (timer.isTimedOut()) {
                return;
            }
            timer.cancel();
            if (callback != null) {
                AdErrorBean adErrorBean = new AdErrorBean();
                adErrorBean.setMsg("找不到广告平台");
                callback.onError(adErrorBean);
            }
            // The entry's count was already bumped and saved, so this refused turn still counts in
            // the rotation.
            jlIndex = -1;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Starts a splash request at fallback step 0.
     */
    public void showSplash(Activity activity, ViewGroup container, int width, int height, AdCallback callback) {
        // Step 0 has the same meaning as in playReward: no splash attempt has failed yet.
        showSplashAt(activity, container, width, height, 0, callback);
    }

    /**
     * Uses the same selection, rotation and fallback as playRewardAt, applied to kp entries, with
     * a 5000 watchdog and no loading dialog. width and height must be positive, yet only the csj
     * loader receives them.
     */
    public final void showSplashAt(Activity activity, ViewGroup container, int width, int height, int index, AdCallback callback) {
        // Any missing piece, or a width or height of 0 or less, fails at once with 参数为空 before any
        // count changes.
        if (activity == null || adPlayDetails == null || container == null || width <= 0 || height <= 0 || adIds == null) {
            if (callback != null) {
                AdErrorBean adErrorBean = new AdErrorBean();
                adErrorBean.setMsg("参数为空");
                callback.onError(adErrorBean);
            }
            return;
        }
        // Counted like jlSize. With defaults there are two kp entries, csj at position 3 and gdt
        // at 4, so step 2 is the end.
        int kpSize = 0;
        for (int i = 0; i < adPlayDetails.size(); i++) {
            AdPlayDetailBean adPlayDetailBean = adPlayDetails.get(i);
            if (adPlayDetailBean != null && "kp".equals(adPlayDetailBean.getType())) {
                kpSize++;
            }
        }
        // Splash shows no dialog, so ending here only clears kpIndex and reports 广告加载失败.
        if (index >= kpSize) {
            kpIndex = -1;
            if (callback != null) {
                AdErrorBean adErrorBean = new AdErrorBean();
                adErrorBean.setMsg("广告加载失败");
                callback.onError(adErrorBean);
            }
            return;
        }
        AdPlayDetailBean adPlayDetailBean = null;
        // Example with defaults: the first splash takes csj and the second takes gdt. The third
        // finds both at their target, so the reset below gives csj 1 and gdt 0 and plays csj.
        for (int i = 0; i < adPlayDetails.size(); i++) {
            AdPlayDetailBean detail = adPlayDetails.get(i);
            if (detail != null && "kp".equals(detail.getType())) {
                int hasPlayCount = detail.getHasPlayCount();
                if (hasPlayCount < detail.getTargetPlayCount()) {
                    // This failure leaves kpIndex unchanged, so the entry stays refused until a
                    // show, close, watchdog or other error path clears it.
                    if (kpIndex == i) {
                        if (callback != null) {
                            AdErrorBean adErrorBean = new AdErrorBean();
                            adErrorBean.setMsg("广告加载失败");
                            callback.onError(adErrorBean);
                        }
                        return;
                    }
                    kpIndex = i;
                    // Bumped and saved before the load, as for rewards, so a splash that never
                    // returns still uses its turn.
                    detail.setHasPlayCount(hasPlayCount + 1);
                    //保存已播放次数
                    AdPreferences.getInstance(activity).setAdShowConfig(gson.toJson(adPlayDetails));
                    adPlayDetailBean = detail;
                    break;
                }
            }
        }
        // Every kp entry has reached its target: the first one takes this play with count 1 and
        // the rest go back to 0, then the list is saved.
        if (adPlayDetailBean == null) {
            for (int i = 0; i < adPlayDetails.size(); i++) {
                AdPlayDetailBean detail = adPlayDetails.get(i);
                if (detail != null && "kp".equals(detail.getType())) {
                    if (adPlayDetailBean == null) {
                        detail.setHasPlayCount(1);
                        adPlayDetailBean = detail;
                    } else {
                        detail.setHasPlayCount(0);
                    }
                }
            }
            //保存已播放次数
            AdPreferences.getInstance(activity).setAdShowConfig(gson.toJson(adPlayDetails));
        }
        // Null only when the list holds no kp entry at all.
        if (adPlayDetailBean == null) {
            kpIndex = -1;
            if (callback != null) {
                AdErrorBean adErrorBean = new AdErrorBean();
                adErrorBean.setMsg("广告加载失败");
                callback.onError(adErrorBean);
            }
            return;
        }

        AdPlayDetailBean finalAdPlayDetailBean = adPlayDetailBean;
        // After the watchdog fires, late onFailed or onTimeout calls return early and do not retry.
        CountdownTimer timer = new CountdownTimer(5000, new CountdownTimer.TimeoutListener() {
            @Override
            public void onTimeout() {
                // kpIndex is cleared, but the bumped count stays and no other kp entry is tried.
                kpIndex = -1;
                if (callback != null) {
                    AdErrorBean adErrorBean = new AdErrorBean();
                    adErrorBean.setMsg("广告加载失败，看门狗超时");
                    callback.onError(adErrorBean);
                }
            }
        });
        // Nothing is shown while the splash loads; the chosen loader draws into container.
        String plat = finalAdPlayDetailBean.getPlat();
        if ("plat_csj".equals(plat)) {
            String csj_kp_codeid = adIds.getCsj_kp_codeid();
            // Only this loader receives width and height.
            AdManager.getInstance(activity).loadSplashAd(activity, container, csj_kp_codeid, width, height, new unnamed.AdCallback() {

                int clickCnt;

                @Override
                public void setClickCount(String type, int cnt) {
                    this.clickCnt = cnt;
                }

                @Override
                public void onFailed(String msg) {
                    if (timer.isTimedOut()) {
                        return;
                    }
                    timer.cancel();
                    // Raising the count to the target makes the next step skip this entry. It is
                    // saved when that step writes the list.
                    finalAdPlayDetailBean.setHasPlayCount(finalAdPlayDetailBean.getTargetPlayCount());

                    // Example with defaults: csj fails, is raised to its target, and step 1 takes
                    // gdt. If gdt also fails, step 2 reaches kpSize 2 and ends with 广告加载失败.
                    showSplashAt(activity, container, width, height, index + 1, callback);
                }

                @Override
                public void onTimeout(String type) {
                    if (timer.isTimedOut()) {
                        return;
                    }
                    timer.cancel();
                    finalAdPlayDetailBean.setHasPlayCount(finalAdPlayDetailBean.getTargetPlayCount());

                    showSplashAt(activity, container, width, height, index + 1, callback);
                }

                // Splash close always reports success. The success flag is not consulted.
                @Override
                public void onClose(boolean success, String type) {
                    // Clearing kpIndex on close frees the entry for the next splash request.
                    kpIndex = -1;
                    if (callback != null) {
                        AdSuccessBean adSuccessBean = new AdSuccessBean();
                        adSuccessBean.setCodeid(type);
                        adSuccessBean.setType("type_csj_kp");
                        adSuccessBean.setClickCnt(clickCnt);
                        callback.onSuccess(adSuccessBean);
                    }
                }

                @Override
                public void onShow(String type) {
                    kpIndex = -1;
                    if (callback != null) {
                        AdShowBean adShowBean = new AdShowBean();
                        adShowBean.setCodeid(type);
                        callback.onShow(adShowBean);
                    }
                }
            }, timer);
        } else if ("plat_gdt".equals(plat)) {
            String gdt_kp_codeid = adIds.getGdt_kp_codeid();
            // The gdt splash loader gets the container and code id but no size.
            GdtAdLoader.getInstance(activity).loadSplashAd(activity, container, gdt_kp_codeid, new unnamed.AdCallback() {

                int clickCnt;

                @Override
                public void setClickCount(String type, int cnt) {
                    this.clickCnt = cnt;
                }

                @Override
                public void onFailed(String msg) {
                    if (timer.isTimedOut()) {
                        return;
                    }
                    timer.cancel();
                    finalAdPlayDetailBean.setHasPlayCount(finalAdPlayDetailBean.getTargetPlayCount());

                    showSplashAt(activity, container, width, height, index + 1, callback);
                }

                @Override
                public void onTimeout(String type) {
                    if (timer.isTimedOut()) {
                        return;
                    }
                    timer.cancel();
                    finalAdPlayDetailBean.setHasPlayCount(finalAdPlayDetailBean.getTargetPlayCount());

                    showSplashAt(activity, container, width, height, index + 1, callback);
                }

                @Override
                public void onClose(boolean success, String type) {
                    // Same as csj: a close of any kind reports a type_gdt_kp success with the
                    // stored click count.
                    kpIndex = -1;
                    if (callback != null) {
                        AdSuccessBean adSuccessBean = new AdSuccessBean();
                        adSuccessBean.setCodeid(type);
                        adSuccessBean.setType("type_gdt_kp");
                        adSuccessBean.setClickCnt(clickCnt);
                        callback.onSuccess(adSuccessBean);
                    }
                }

                @Override
                public void onShow(String type) {
                    kpIndex = -1;
                    if (callback != null) {
                        AdShowBean adShowBean = new AdShowBean();
                        adShowBean.setCodeid(type);
                        callback.onShow(adShowBean);
                    }
                }
            }, timer);
        } else if ("plat_lz".equals(plat)) {
            // The lz splash records no click count, so its success bean has none set.
            AdController.getInstance().requestKpAd(activity, container, new unnamed.AdCallback() {

                // Click reports from the lz splash are ignored.
                @Override
                public void setClickCount(String type, int cnt) {
                }

                @Override
                public void onFailed(String msg) {
                    if (timer.isTimedOut()) {
                        return;
                    }
                    timer.cancel();
                    finalAdPlayDetailBean.setHasPlayCount(finalAdPlayDetailBean.getTargetPlayCount());

                    showSplashAt(activity, container, width, height, index + 1, callback);
                }

                @Override
                public void onTimeout(String type) {
                    if (timer.isTimedOut()) {
                        return;
                    }
                    timer.cancel();
                    finalAdPlayDetailBean.setHasPlayCount(finalAdPlayDetailBean.getTargetPlayCount());

                    showSplashAt(activity, container, width, height, index + 1, callback);
                }

                @Override
                public void onClose(boolean success, String type) {
                    // Every close reports a type_lz_kp success with clickCnt left at 0.
                    kpIndex = -1;
                    if (callback != null) {
                        AdSuccessBean adSuccessBean = new AdSuccessBean();
                        adSuccessBean.setCodeid(type);
                        adSuccessBean.setType("type_lz_kp");
                        callback.onSuccess(adSuccessBean);
                    }
                }

                @Override
                public void onShow(String type) {
                    kpIndex = -1;
                    if (callback != null) {
                        AdShowBean adShowBean = new AdShowBean();
                        adShowBean.setCodeid(type);
                        callback.onShow(adShowBean);
                    }
                }
            }, timer);
        } else {
            // An unknown plat fails at once and cancels the watchdog so only one error is
            // reported.
            if (timer.isTimedOut()) {
                return;
            }
            timer.cancel();
            // The count was already bumped and saved, so this refused turn still counts in the
            // splash rotation.
            kpIndex = -1;
            if (callback != null) {
                AdErrorBean adErrorBean = new AdErrorBean();
                adErrorBean.setMsg("找不到广告平台");
                callback.onError(adErrorBean);
            }
        }
    }

    /**
     * onShow may come before the final onSuccess or onError. Errors carry a message, and rewards
     * closed early also carry code -1.
     */
    public interface AdCallback {
        /**
         * type names the platform and kind: type_csj_jlsp, type_gdt_jlsp, type_lz_jlsp,
         * type_csj_kp, type_gdt_kp or type_lz_kp.
         */
        void onSuccess(AdSuccessBean adSuccessBean);

        /**
         * msg is one of 参数为空, 广告加载失败, 广告加载失败，看门狗超时, 找不到广告平台 or 提前关闭广告. Only the last also carries
         * a code id and code -1.
         */
        void onError(AdErrorBean adErrorBean);

        /**
         * The code id is whatever id the loader reported when the ad appeared.
         */
        void onShow(AdShowBean adShowBean);
    }

}
