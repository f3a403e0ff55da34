/*
 * Renders a list of course sections as a standalone HTML page showing the course structure, with
 * one block per section holding its name and the names of its non-label modules.
 * getCourseStructureHtml produces the timeline layout that parseCourseContent stores;
 * getCourseStructureHtmlPre builds a nested-list layout instead. Every section and module name
 * passes through escape before insertion, so names containing markup characters show up as text.
 */
package cn.belvitia.model.utils;

import android.text.TextUtils;

import cn.belvitia.model.entity.net.CourseContentEntity;

import java.util.List;

public class HtmlOperateTools {

    /**
     * String.valueOf turns a null name into the text "null" before encoding, so a null name
     * renders as that word instead of throwing.
     */
    private static String escape(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /*
    获取课程目录结构html
     */
    public static String getCourseStructureHtml(List<CourseContentEntity> list) {
        // The page links css/base.css and, for each section, img/a.svg by relative path, so both
        // resolve against whatever base URL the page is loaded with.
        String head = "<!doctype html>\n" +
                "<html lang=\"zh\">\n" +
                "<head>\n" +
                "    <meta charset=\"UTF-8\">\n" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, minimum-scale= 1.0, initial-scale= 1.0\">\n" +
                "    <link rel=\"stylesheet\" href=\"css/base.css\">\n" +
                "</head>\n" +
                "<body>\n" +
                "<div class=\"htmleaf-container\">\n" +
                "    <h3 style=\"color: #000\">课程结构</h3>\n" +
                "    <div class=\"container\">\n" +
                "\n" +
                "        <div id=\"timeline\">";

        String title_h = "";
        String body = "";
        String title_in;
        // Each section opens a timeline-item div and a timeline-content div, adds an h2 heading
        // and one p per module, and then title_in closes both divs, which keeps the nesting
        // balanced for any number of sections. An empty list yields only head and bottom.
        for (int i = 0; i < list.size(); i++) {
            String in = "<div class=\"timeline-item\">\n" +
                    "                <div class=\"timeline-icon\">\n" +
                    "                    <img src=\"img/a.svg\" alt=\"\">\n" +
                    "                </div>\n" +
                    "                <div class=\"timeline-content\"><h2>";
            title_h = in + escape(list.get(i).getName()) + "</h2>";
            body = body + title_h;

            for (int j = 0; j < list.get(i).getModules().size(); j++) {
                // Modules whose modname is "label" are skipped; every other module contributes its
                // name.
                if (!list.get(i).getModules().get(j).getModname().equals("label")) {
                    body = body + "<p>" + escape(list.get(i).getModules().get(j).getName()) + "</p>";
                }
            }
            title_in = "</div>\n" +
                    "            </div>";
            body = body + title_in;
        }
        // Closes the timeline, container and htmleaf-container divs opened in head, then body and
        // html.
        String bottom = " </div>\n" +
                "    </div>\n" +
                "</div>\n" +
                "</body>\n" +
                "</html>";
        return head + body + bottom;
    }


    /*
    获取课程目录结构html,备用:课程目录树结构
     */
    public static String getCourseStructureHtmlPre(List<CourseContentEntity> list) {
        String html_start = "<html>\n" +
                "    <head>\n" +
                "        <meta charset=\"utf-8\" />\n" +
                "        <title></title>\n" +
                "        <style type=\"text/css\">\n" +
                "            .ul ul{\n" +
                "                list-style: none;\n" +
                "                padding-left: 0px;" +
                "            }\n" +
                "            .ul{\n" +
                "                position: relative;\n" +
                "            }\n" +
                "            .ul:before{\n" +
                "                content: \"\";\n" +
                "                position: absolute;\n" +
                "                width: 1px; height: 100%;\n" +
                "                top: 12px; left: 26px;\n" +
                "                border-left: 1px solid #000; \n" +
                "            }\n" +
                "          .ul ul>li:not(:first-child){\n" +
                "           padding-left: 20px;\n" +
                "            }\n" +
                "        </style>\n" +
                "    </head>\n";
        String body_start = html_start + "<body>\n";
        String struct_html = body_start + "<h3>课程结构</h3>\n" +
                "<ul class=\"ul\">\n";
        String unit;
        String chapter;
        // Each section becomes an li holding an inner ul whose first li is the h4 section name and
        // whose later li items are module names. The inline CSS indents every item but the first
        // by 20px and draws a vertical line beside the outer list.
        for (int i = 0; i < list.size(); i++) {
            unit = "<li>\n" +
                    "<ul>\n" +
                    "<li><h4 style=\"margin:0px\">" + escape(list.get(i).getName()) + "</h4></li>\n";
            struct_html = struct_html + unit;

            for (int j = 0; j < list.get(i).getModules().size(); j++) {
                if (!list.get(i).getModules().get(j).getModname().equals("label")) {
                    chapter = "<li>&nbsp&nbsp" + escape(list.get(i).getModules().get(j).getName()) + "</li>";
                    struct_html = struct_html + chapter;
                }
            }
            struct_html = struct_html + "</ul>\n" +
                    "</li>\n";
        }


        struct_html = struct_html + "</ul>\n";
        String body_end = "</body>\n";
        String html_end = "</html>";
        return struct_html + body_end + html_end;
    }
}
