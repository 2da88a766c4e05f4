/*
 * Turns text that carries one [URL]{json}[/URL] tag into a SpannableString. The tag is replaced by
 * its display text, which is colored, drawn without underline and opens the tag's url when tapped.
 * fromUrlTag parses the JSON between the markers, splices the text in, and lays three spans over
 * it: a ClickableUrlSpan, a ForegroundColorSpan and a NoUnderlineSpan. Text without both markers
 * goes through Html.fromHtml instead.
 */
package com.lz.localgamefylxl.utils.html;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import java.net.URLDecoder;

import org.json.JSONObject;

public class HtmlTextUtil {
    /**
     * Span that opens its url with an ACTION_VIEW intent after URL-decoding it. Any failure, such
     * as no app handling the intent, is only printed.
     */
    public static class ClickableUrlSpan extends ClickableSpan implements View.OnClickListener {
        public Context context;
        public String url;

        public ClickableUrlSpan(Context context, String url) {
            this.url = url;
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            try {
                if (this.context != null) {
                    if (TextUtils.isEmpty(this.url)) {
                    }
                }
                Intent intent = new Intent();
                intent.setData(Uri.parse(URLDecoder.decode(this.url)));
                intent.setAction(Intent.ACTION_VIEW);
                this.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * UnderlineSpan whose draw state turns the underline off. It is laid over the link so the link
     * shows as colored text only.
     */
    public static class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Returns null when uTag is empty, when context is null, or when any step throws, for example
     * on bad JSON or a color string Color.parseColor cannot read. Only the first [URL] and the
     * first [/URL] are used. If [/URL] comes first, substring throws and null is returned.
     */
    public static SpannableString fromUrlTag(Context context, String uTag) {
        if (!(TextUtils.isEmpty(uTag) || context == null)) {
            try {
                if (uTag.contains("[URL]") && uTag.contains("[/URL]")) {
                    int startIndex = uTag.indexOf("[URL]");
                    int endIndex = uTag.indexOf("[/URL]");
                    // 5 and 6 are the lengths of "[URL]" and "[/URL]". Example: for
                    // ab[URL]{"text":"xy"}[/URL]cd, startIndex is 2, the JSON is the part between
                    // the markers, and replaceString becomes "abxycd".
                    JSONObject jsonObject = new JSONObject(uTag.substring(startIndex + 5, endIndex));
                    String desText = "";
                    String url = "";
                    // Missing keys keep these values: no display text, an empty url, and blue. A
                    // "color" key with an empty value skips the color span.
                    String colorFore = "#0000ff";
                    if (jsonObject.has("text")) {
                        desText = jsonObject.getString("text");
                    }
                    if (jsonObject.has("url")) {
                        url = jsonObject.getString("url");
                    }
                    if (jsonObject.has("color")) {
                        colorFore = jsonObject.getString("color");
                    }
                    String replaceString = uTag.substring(0, startIndex) + desText + uTag.substring(endIndex + 6);
                    SpannableString spannedStr;
                    // The display text is searched from where the tag stood, so the same words
                    // earlier in the prefix are skipped. An empty text gives zero-length spans.
                    int startIndexOfLink = replaceString.indexOf(desText, startIndex);
                    if (startIndexOfLink != -1) {
                        spannedStr = new SpannableString(replaceString);
                        spannedStr.setSpan(new ClickableUrlSpan(context, url), startIndexOfLink, startIndexOfLink + desText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (!TextUtils.isEmpty(colorFore)) {
                            // The color is URL-decoded before parsing, so an encoded "#" such as
                            // %23 is accepted as well.
                            spannedStr.setSpan(new ForegroundColorSpan(Color.parseColor(URLDecoder.decode(colorFore))), startIndexOfLink, startIndexOfLink + desText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        spannedStr.setSpan(new NoUnderlineSpan(), startIndexOfLink, startIndexOfLink + desText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        spannedStr = new SpannableString(Html.fromHtml(uTag));
                    }
                    return spannedStr;
                }
                return new SpannableString(Html.fromHtml(uTag));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
