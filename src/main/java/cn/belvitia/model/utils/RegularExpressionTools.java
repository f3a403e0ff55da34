/*
 * String helpers for HTML text. getImageString gathers image URLs ending in jpg, bmp, gif or png
 * into one comma-separated string. transUrl rewrites two path segments of a URL, and transSummary
 * strips img tags from markup.
 */
package cn.belvitia.model.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularExpressionTools {

    public static String getImageString(String htmlString) {
        String img = "";

        // 定义匹配http图片的正则表达式
        String regEx_img_http = "http://[([a-z0-9]|.|/|\\-|_)]+\\.(jpg|bmp|gif|png)";
        Pattern p_image_http = Pattern.compile(regEx_img_http, Pattern.CASE_INSENSITIVE);
        Matcher m_image_http = p_image_http.matcher(htmlString);
        // Each match is appended after a comma, so finding a.jpg and then b.png builds
        // ",a.jpg,b.png".
        while (m_image_http.find()) {
            // 得到<img />数据
            img = img + "," + m_image_http.group();
        }
        // The https pattern runs only when no http image was found, so a page with both kinds
        // yields only its http links.
        if (img == "" || img.equals("") || img == null) {
            // 定义匹配https图片的正则表达式
            String regEx_img_https = "https://[([a-z0-9]|.|/|\\-|_)]+\\.(jpg|bmp|gif|png)";
            Pattern p_image_https = Pattern.compile(regEx_img_https, Pattern.CASE_INSENSITIVE);
            Matcher m_image_https = p_image_https.matcher(htmlString);
            while (m_image_https.find()) {
                // 得到<img />数据
                img = img + "," + m_image_https.group();
            }
        }
        // Drops the comma added before the first match, turning ",a.jpg,b.png" into "a.jpg,b.png";
        // with no matches the empty string is returned.
        if (img.indexOf(",") >= 0) {
            img = img.substring(1);
        }
        return img;
    }

    public static String transUrl(String url) {
        // Removes "/webservice/" first, then shortens "/summary/0/" to "/summary/"; neither
        // pattern holds regex metacharacters, so replaceAll matches them literally.
        return url.replaceAll("/webservice/", "/").replaceAll("/summary/0/", "/summary/");
    }

    /**
     * Removes each img tag from the input, one match at a time.
     */
    public static String transSummary(String string) {
        String summary = string;

        // 定义匹配<img>的正则表达式
        String regEx_img = "<img[^>]*?src=(.*?)[^>]*?>";
        Pattern p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
        Matcher m_image = p_image.matcher(string);
        // Each matched tag is removed everywhere it occurs in summary, while the matcher keeps
        // scanning the unchanged input string.
        while (m_image.find()) {
            // 去掉<img />数据
            summary = summary.replace(m_image.group(), "");
        }
        return summary;
    }

}
