/*
 * Classifies a URL as video by the text after its last dot. Matching is exact, so only the listed
 * casings count.
 */
package cn.belvitia.model.utils;

public class CharsetOperateTools {

    //    判断字符串是否为视频文件
    public static boolean isVideo(String url){
        String type = url.substring(url.lastIndexOf(".") + 1);
        if (type.equals("mp4") || type.equals("MP4") || type.equals("avi") || type.equals("AVI")
                || type.equals("rmvb") || type.equals("flv")) {
            return true;
        }else {
            return false;
        }
    }
}
