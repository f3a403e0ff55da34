// A stand-in Moodle site for running and testing the app on this machine: the site's state, kept in
// memory and loaded from site-data.json, and the web-service functions the app calls.
package moodlesite;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class SiteState {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Functions of the site's one service, as core_webservice_get_site_info lists them. */
    static final List<String> FUNCTIONS = Arrays.asList(
            "core_webservice_get_site_info", "core_user_get_users_by_field", "core_course_get_categories",
            "core_course_get_courses", "core_course_get_contents", "core_enrol_get_users_courses",
            "core_enrol_get_course_enrolment_methods", "enrol_manual_enrol_users",
            "core_calendar_get_calendar_events", "core_message_get_contacts", "core_message_get_messages",
            "core_message_mark_message_read", "core_message_send_instant_messages",
            "core_message_search_contacts", "core_message_get_blocked_users");

    // ---- the data file's shape ----
    static class Site { String sitename, shortname, siteurl, service, lang, release, version; }
    static class User {
        int id, contextid; boolean admin, online;
        String username, password, firstname, lastname, fullname, email;
        List<Integer> contacts = new ArrayList<>(), blocked = new ArrayList<>();
        String picture() { return site.siteurl + "/pluginfile.php/" + contextid + "/user/icon/f1"; }
        String pictureSmall() { return site.siteurl + "/pluginfile.php/" + contextid + "/user/icon/f2"; }
        transient Site site;
    }
    static class Category { int id, parent, sortorder, visible = 1; String name, idnumber, description = ""; }
    static class EnrolMethod { int id; String type, name, status; }
    static class Course {
        int id, categoryid, visible = 1; long startdate;
        String shortname, fullname, summary = "", format = "topics";
        List<EnrolMethod> enrolmethods = new ArrayList<>();
        List<Integer> enrolled = new ArrayList<>();
        List<Section> sections = new ArrayList<>();
    }
    static class Section { int id, visible = 1; String name, summary = ""; List<Module> modules = new ArrayList<>(); }
    static class Module {
        int id, visible = 1, revision = 1; long timemodified;
        String name, modname, description, externalurl;
        List<FileItem> files = new ArrayList<>();
    }
    static class FileItem { String filename, text = ""; long timemodified; }
    static class Event { int id, courseid, userid; long offset, timeduration; String name, description = "", eventtype; }
    static class Message { int id, from, to; long offset; boolean read; String text; }
    static class Media { String path; int size; }
    static class Data {
        Site site; List<User> users; List<Category> categories; List<Course> courses;
        List<Event> events; List<Message> messages; List<Media> media;
    }

    /** A message as the site holds it: times are absolute. */
    static class Msg { int id, from, to, format = 1; long timecreated, timeread; String text; }

    /** A file the site serves: text content from the data, or a generated image or video. */
    static class StoredFile {
        final String kind, name, mime; final byte[] text; final int size;
        StoredFile(String kind, String name, String mime, byte[] text, int size) {
            this.kind = kind; this.name = name; this.mime = mime; this.text = text; this.size = size;
        }
    }

    static class WsException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String exception, errorcode, debuginfo;
        WsException(String exception, String errorcode, String message, String debuginfo) {
            super(message);
            this.exception = exception; this.errorcode = errorcode; this.debuginfo = debuginfo;
        }
    }

    // ---- state ----
    Data data;
    long startTime;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Course> courses = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<String, StoredFile> files = new HashMap<>();
    /** Issued tokens; they outlive reset() like tokens of a real site outlive a data restore. */
    final Map<String, Integer> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    SiteState() { reset(); }

    synchronized void reset() {
        try (InputStream in = SiteState.class.getResourceAsStream("/moodlesite/site-data.json")) {
            if (in == null) {
                throw new IllegalStateException("moodlesite/site-data.json is not on the class path");
            }
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        startTime = System.currentTimeMillis() / 1000;
        users.clear();
        courses.clear();
        messages.clear();
        files.clear();
        for (User u : data.users) { u.site = data.site; users.put(u.id, u); }
        for (Course c : data.courses) courses.put(c.id, c);
        for (Message m : data.messages) {
            Msg msg = new Msg();
            msg.id = m.id; msg.from = m.from; msg.to = m.to; msg.text = m.text;
            msg.timecreated = startTime + m.offset;
            msg.timeread = m.read ? msg.timecreated + 60 : 0;
            messages.add(msg);
        }
        registerFiles();
    }

    // ---- files ----

    /** Key of a file path: "/webservice" dropped and "/summary/0/" read as "/summary/", as Moodle serves both. */
    static String fileKey(String path) {
        String p = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
        if (p.startsWith("/webservice/pluginfile.php/")) p = p.substring("/webservice".length());
        return p.replace("/summary/0/", "/summary/");
    }

    private static final Pattern SITE_URL =
            Pattern.compile("https?://(?:lms|moodle|kmoodle|learning)\\.example(/[^\"'\\s<>?#]*)");

    private void registerFiles() {
        StringBuilder html = new StringBuilder();
        for (Category cat : data.categories) html.append(cat.description).append('\n');
        for (User u : data.users) html.append(u.picture()).append('\n').append(u.pictureSmall()).append('\n');
        for (Course c : data.courses) {
            html.append(c.summary).append('\n');
            for (Section s : c.sections) {
                html.append(s.summary).append('\n');
                for (Module m : s.modules) {
                    if (m.description != null) html.append(m.description).append('\n');
                    for (FileItem f : m.files) {
                        files.put(fileKey(pluginPath(m, f)), new StoredFile("text", f.filename,
                                mimeOf(f.filename), f.text.getBytes(StandardCharsets.UTF_8), 0));
                        if (f.filename.endsWith(".html")) html.append(f.text).append('\n');
                    }
                }
            }
        }
        Matcher matcher = SITE_URL.matcher(html);
        while (matcher.find()) {
            String path = matcher.group(1);
            // Every image path found in the data is served as a generated PNG with type image/png,
            // also for .jpg or .gif names, unlike Moodle, which serves the stored file with its
            // own type.
            if (path.matches(".*\\.(png|jpg|jpeg|gif)") || path.contains("/user/icon/")) {
                files.put(fileKey(path), new StoredFile("image", path.substring(path.lastIndexOf('/') + 1), "image/png", null, 0));
            }
        }
        for (Media media : data.media) {
            files.put(fileKey(media.path), new StoredFile("video",
                    media.path.substring(media.path.lastIndexOf('/') + 1), mimeOf(media.path), null, media.size));
        }
    }

    static String mimeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".csv")) return "text/csv; charset=utf-8";
        return "text/plain; charset=utf-8";
    }

    /** Context id of a module: 1000 + its id (user contexts, category and course contexts are below 1000). */
    private static int moduleContext(Module m) { return 1000 + m.id; }

    private static String pluginPath(Module m, FileItem f) {
        int item = m.modname.equals("folder") ? 0 : m.revision;
        return "/webservice/pluginfile.php/" + moduleContext(m) + "/mod_" + m.modname + "/content/" + item + "/" + f.filename;
    }

    synchronized StoredFile file(String path) { return files.get(fileKey(path)); }

    // ---- accounts ----

    synchronized User login(String username, String password) {
        for (User u : users.values()) {
            if (u.username.equals(username) && u.password.equals(password)) return u;
        }
        return null;
    }

    /** The user's token for the service, made on the first login like Moodle's permanent tokens. */
    synchronized String tokenFor(User u) {
        for (Map.Entry<String, Integer> e : tokens.entrySet()) {
            if (e.getValue() == u.id) return e.getKey();
        }
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) token.append(String.format("%02x", random.nextInt(256)));
        tokens.put(token.toString(), u.id);
        return token.toString();
    }

    synchronized User userOfToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    // ---- web service ----

    synchronized JsonElement call(String function, User me, Map<String, String> p) {
        switch (function) {
            case "core_webservice_get_site_info": return siteInfo(me);
            case "core_user_get_users_by_field": return usersByField(p);
            case "core_course_get_categories": return categories();
            case "core_course_get_courses": return courses(p);
            case "core_course_get_contents": return contents(intParam(p, "courseid"));
            case "core_enrol_get_users_courses": return usersCourses(intParam(p, "userid"));
            case "core_enrol_get_course_enrolment_methods": return enrolMethods(intParam(p, "courseid"));
            case "enrol_manual_enrol_users": return enrol(me, p);
            case "core_calendar_get_calendar_events": return events(me, p);
            case "core_message_get_contacts": return contacts(me);
            case "core_message_get_messages": return getMessages(me, p);
            case "core_message_mark_message_read": return markRead(me, p);
            case "core_message_send_instant_messages": return send(me, p);
            case "core_message_search_contacts": return search(me, p);
            case "core_message_get_blocked_users": return blocked(intParam(p, "userid"));
            default:
                throw new WsException("dml_missing_record_exception", "invalidrecord",
                        "Can't find data record in database table external_functions.", null);
        }
    }

    private JsonElement siteInfo(User me) {
        JsonArray functions = new JsonArray();
        for (String f : FUNCTIONS) functions.add(obj("name", f, "version", data.site.version));
        return obj("sitename", data.site.sitename, "username", me.username, "firstname", me.firstname,
                "lastname", me.lastname, "fullname", me.fullname, "lang", data.site.lang, "userid", me.id,
                "siteurl", data.site.siteurl, "userpictureurl", me.picture(), "functions", functions,
                "downloadfiles", 1, "uploadfiles", 1, "release", data.site.release, "version", data.site.version,
                "mobilecssurl", "", "usercanmanageownfiles", true, "userquota", 0, "usermaxuploadfilesize", -1,
                "userhomepage", 1, "siteid", 1, "sitecalendartype", "gregorian", "usercalendartype", "gregorian");
    }

    private JsonObject userJson(User u) {
        return obj("id", u.id, "username", u.username, "firstname", u.firstname, "lastname", u.lastname,
                "fullname", u.fullname, "email", u.email, "department", "", "firstaccess", startTime - 86400 * 200,
                "lastaccess", u.online ? startTime : startTime - 86400, "auth", "manual", "suspended", false,
                "confirmed", true, "lang", data.site.lang, "theme", "", "timezone", "99", "mailformat", 1,
                "description", "", "descriptionformat", 1,
                "profileimageurlsmall", u.pictureSmall(), "profileimageurl", u.picture());
    }

    private JsonElement usersByField(Map<String, String> p) {
        String field = strParam(p, "field");
        // The field idnumber passes this check, but the value compared for it below is an empty
        // string. So only an empty value matches, unlike Moodle, which compares the user's
        // idnumber.
        if (!Arrays.asList("id", "idnumber", "username", "email").contains(field)) {
            throw invalidParam("field => Invalid parameter value detected");
        }
        JsonArray out = new JsonArray();
        for (String value : indexed(p, "values[%d]")) {
            for (User u : users.values()) {
                String have = field.equals("id") ? String.valueOf(u.id)
                        : field.equals("username") ? u.username : field.equals("email") ? u.email : "";
                if (have.equalsIgnoreCase(value)) out.add(userJson(u));
            }
        }
        return out;
    }

    /**
     * Any criteria parameter is ignored and every category is listed, unlike Moodle, whose
     * core_course_get_categories filters by the criteria it is given.
     */
    private JsonElement categories() {
        JsonArray out = new JsonArray();
        for (Category cat : data.categories) {
            long count = courses.values().stream().filter(c -> c.categoryid == cat.id).count();
            String path = "/" + cat.id;
            int depth = 1;
            for (Category parent = category(cat.parent); parent != null; parent = category(parent.parent)) {
                path = "/" + parent.id + path;
                depth++;
            }
            out.add(obj("id", cat.id, "name", cat.name, "idnumber", cat.idnumber, "description", cat.description,
                    "descriptionformat", 1, "parent", cat.parent, "sortorder", cat.sortorder, "coursecount", count,
                    "visible", cat.visible, "visibleold", cat.visible, "timemodified", startTime - 86400 * 90,
                    "depth", depth, "path", path, "theme", ""));
        }
        return out;
    }

    private Category category(int id) {
        return data.categories.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    private JsonElement courses(Map<String, String> p) {
        List<String> ids = indexed(p, "options[ids][%d]");
        JsonArray out = new JsonArray();
        for (Course c : courses.values()) {
            if (!ids.isEmpty() && !ids.contains(String.valueOf(c.id))) continue;
            out.add(obj("id", c.id, "shortname", c.shortname, "categoryid", c.categoryid, "categorysortorder", 10000 + c.id,
                    "fullname", c.fullname, "displayname", c.fullname, "idnumber", "", "summary", c.summary,
                    "summaryformat", 1, "format", c.format, "showgrades", 1, "newsitems", 5, "startdate", c.startdate,
                    "enddate", 0, "numsections", Math.max(0, c.sections.size() - 1), "maxbytes", 0, "showreports", 0,
                    "visible", c.visible, "groupmode", 0, "groupmodeforce", 0, "defaultgroupingid", 0,
                    "timecreated", c.startdate - 86400 * 30, "timemodified", c.startdate - 86400 * 30,
                    "enablecompletion", 0, "completionnotify", 0, "lang", "", "forcetheme", ""));
        }
        return out;
    }

    private Course course(int id) {
        Course c = courses.get(id);
        if (c == null) {
            throw new WsException("dml_missing_record_exception", "invalidrecord",
                    "Can't find data record in database table course.", null);
        }
        return c;
    }

    private JsonElement contents(int courseid) {
        Course c = course(courseid);
        JsonArray out = new JsonArray();
        for (int i = 0; i < c.sections.size(); i++) {
            Section s = c.sections.get(i);
            JsonArray modules = new JsonArray();
            for (Module m : s.modules) {
                JsonObject mod = obj("id", m.id);
                if (!m.modname.equals("label")) mod.addProperty("url", data.site.siteurl + "/mod/" + m.modname + "/view.php?id=" + m.id);
                mod.addProperty("name", m.name);
                mod.addProperty("instance", m.id);
                if (m.description != null) mod.addProperty("description", m.description);
                mod.addProperty("visible", m.visible);
                // uservisible is true here even for modules with visible 0, unlike Moodle, which
                // hides such modules from users who may not see hidden activities.
                mod.addProperty("uservisible", true);
                mod.addProperty("visibleoncoursepage", 1);
                mod.addProperty("modicon", data.site.siteurl + "/theme/image.php/boost/" + m.modname + "/1/icon");
                mod.addProperty("modname", m.modname);
                mod.addProperty("modplural", m.modname.substring(0, 1).toUpperCase() + m.modname.substring(1) + "s");
                mod.addProperty("indent", 0);
                JsonArray contents = new JsonArray();
                if (m.externalurl != null) {
                    contents.add(obj("type", "url", "filename", m.name, "filepath", null, "filesize", 0,
                            "fileurl", m.externalurl, "timecreated", null, "timemodified", m.timemodified,
                            "sortorder", null, "userid", null, "author", null, "license", null));
                }
                for (FileItem f : m.files) {
                    contents.add(obj("type", "file", "filename", f.filename, "filepath", "/",
                            "filesize", f.text.getBytes(StandardCharsets.UTF_8).length,
                            "fileurl", data.site.siteurl + pluginPath(m, f) + "?forcedownload=1",
                            "timecreated", f.timemodified, "timemodified", f.timemodified,
                            "sortorder", m.modname.equals("page") ? 1 : 0, "mimetype", mimeOf(f.filename).split(";")[0],
                            "isexternalfile", false, "license", "allrightsreserved"));
                }
                if (contents.size() > 0) mod.add("contents", contents);
                modules.add(mod);
            }
            out.add(obj("id", s.id, "name", s.name, "visible", s.visible, "summary", s.summary, "summaryformat", 1,
                    "section", i, "hiddenbynumsections", 0, "uservisible", s.visible == 1, "modules", modules));
        }
        return out;
    }

    /**
     * Any token may ask for the courses of any userid here, unlike Moodle, which checks that the
     * caller may view that user's courses.
     */
    private JsonElement usersCourses(int userid) {
        JsonArray out = new JsonArray();
        for (Course c : courses.values()) {
            if (c.format.equals("site") || !c.enrolled.contains(userid)) continue;
            out.add(obj("id", c.id, "shortname", c.shortname, "fullname", c.fullname, "displayname", c.fullname,
                    "enrolledusercount", c.enrolled.size(), "idnumber", "", "visible", c.visible, "summary", c.summary,
                    "summaryformat", 1, "format", c.format, "showgrades", true, "lang", "", "enablecompletion", false,
                    "category", c.categoryid, "startdate", c.startdate, "enddate", 0));
        }
        return out;
    }

    private JsonElement enrolMethods(int courseid) {
        Course c = course(courseid);
        JsonArray out = new JsonArray();
        for (EnrolMethod m : c.enrolmethods) {
            out.add(obj("id", m.id, "courseid", c.id, "type", m.type, "name", m.name, "status", m.status));
        }
        return out;
    }

    private JsonElement enrol(User me, Map<String, String> p) {
        if (!me.admin) {
            throw new WsException("required_capability_exception", "nopermissions",
                    "Sorry, but you do not currently have permissions to do that (Enrol users).", null);
        }
        List<String> userids = indexed(p, "enrolments[%d][userid]");
        if (userids.isEmpty()) throw invalidParam("enrolments => Invalid parameter value detected");
        for (int i = 0; i < userids.size(); i++) {
            intParam(p, "enrolments[" + i + "][roleid]");
            int userid = intParam(p, "enrolments[" + i + "][userid]");
            Course c = course(intParam(p, "enrolments[" + i + "][courseid]"));
            boolean manual = c.enrolmethods.stream().anyMatch(m -> m.type.equals("manual") && m.status.equals("0"));
            if (!manual) {
                throw new WsException("moodle_exception", "wsnoinstance",
                        "Manual enrolment plugin instance doesn't exist or is disabled for the course (id = " + c.id + ")", null);
            }
            if (!users.containsKey(userid)) {
                throw new WsException("dml_missing_record_exception", "invaliduser", "Invalid user", null);
            }
            if (!c.enrolled.contains(userid)) c.enrolled.add(userid);
        }
        return JsonNull.INSTANCE;
    }

    /**
     * Only options[timestart], options[timeend], options[userevents], options[siteevents] and
     * events[courseids] are read. Moodle's events[eventids] and events[groupids] filters are
     * ignored.
     */
    private JsonElement events(User me, Map<String, String> p) {
        long from = longParam(p, "options[timestart]", 0);
        long to = longParam(p, "options[timeend]", 0);
        boolean userEvents = longParam(p, "options[userevents]", 1) == 1;
        boolean siteEvents = longParam(p, "options[siteevents]", 1) == 1;
        List<Integer> courseids = indexed(p, "events[courseids][%d]").stream().map(Integer::valueOf).collect(Collectors.toList());
        if (courseids.isEmpty()) {
            for (Course c : courses.values()) if (c.enrolled.contains(me.id)) courseids.add(c.id);
        }
        JsonArray out = new JsonArray();
        for (Event e : data.events) {
            boolean mine = e.eventtype.equals("user") ? userEvents && e.userid == me.id
                    : e.eventtype.equals("site") ? siteEvents : courseids.contains(e.courseid);
            long start = startTime + e.offset;
            if (!mine || start < from || (to > 0 && start > to)) continue;
            out.add(obj("id", e.id, "name", e.name, "description", e.description, "format", 1, "courseid", e.courseid,
                    "groupid", 0, "userid", e.userid, "repeatid", 0, "modulename", "", "instance", 0,
                    "eventtype", e.eventtype, "timestart", start, "timeduration", e.timeduration, "visible", 1,
                    "uuid", "", "sequence", 1, "timemodified", startTime, "subscriptionid", null));
        }
        return obj("events", out, "warnings", new JsonArray());
    }

    private JsonObject person(User u) {
        return obj("id", u.id, "fullname", u.fullname, "profileimageurl", u.picture(), "profileimageurlsmall", u.pictureSmall());
    }

    private JsonElement contacts(User me) {
        JsonArray online = new JsonArray(), offline = new JsonArray(), strangers = new JsonArray();
        for (int id : me.contacts) {
            User u = users.get(id);
            if (u == null || me.blocked.contains(id)) continue;
            JsonObject c = person(u);
            c.addProperty("unread", unread(u.id, me.id));
            (u.online ? online : offline).add(c);
        }
        // Strangers: users not in the contact list (nor blocked) who have written to this user.
        List<Integer> seen = new ArrayList<>();
        for (Msg m : messages) {
            if (m.to != me.id || me.contacts.contains(m.from) || me.blocked.contains(m.from) || seen.contains(m.from)) continue;
            seen.add(m.from);
            JsonObject c = person(users.get(m.from));
            c.addProperty("unread", unread(m.from, me.id));
            strangers.add(c);
        }
        return obj("online", online, "offline", offline, "strangers", strangers);
    }

    private long unread(int from, int to) {
        return messages.stream().filter(m -> m.from == from && m.to == to && m.timeread == 0).count();
    }

    private JsonElement getMessages(User me, Map<String, String> p) {
        int to = intParam(p, "useridto");
        int from = (int) longParam(p, "useridfrom", 0);
        String type = p.getOrDefault("type", "both");
        if (!Arrays.asList("notifications", "conversations", "both").contains(type)) {
            throw invalidParam("type => Invalid parameter value detected");
        }
        boolean read = longParam(p, "read", 1) == 1;
        boolean newestFirst = longParam(p, "newestfirst", 1) == 1;
        int limitFrom = (int) longParam(p, "limitfrom", 0);
        int limitNum = (int) longParam(p, "limitnum", 0);
        if (to != me.id && from != me.id && !me.admin) {
            throw new WsException("moodle_exception", "accessdenied", "Access denied", null);
        }
        // The site holds no notifications, so type "notifications" always gives an empty list and
        // "conversations" gives the same as "both", unlike Moodle, which returns notifications for
        // those types.
        List<Msg> found = messages.stream()
                .filter(m -> !type.equals("notifications"))
                .filter(m -> (to == 0 || m.to == to) && (from == 0 || m.from == from))
                .filter(m -> read == (m.timeread != 0))
                .sorted(Comparator.comparingLong((Msg m) -> m.timecreated).thenComparingInt(m -> m.id))
                .collect(Collectors.toList());
        if (newestFirst) java.util.Collections.reverse(found);
        int end = limitNum > 0 ? Math.min(found.size(), limitFrom + limitNum) : found.size();
        JsonArray out = new JsonArray();
        for (Msg m : found.subList(Math.min(limitFrom, end), end)) {
            User uf = users.get(m.from), ut = users.get(m.to);
            out.add(obj("id", m.id, "useridfrom", m.from, "useridto", m.to, "subject", "来自 " + uf.fullname + " 的新消息",
                    "text", m.text, "fullmessage", m.text, "fullmessageformat", m.format, "fullmessagehtml", "",
                    "smallmessage", m.text, "notification", 0, "contexturl", null, "contexturlname", null,
                    "timecreated", m.timecreated, "timeread", m.timeread,
                    "usertofullname", ut.fullname, "userfromfullname", uf.fullname));
        }
        return obj("messages", out, "warnings", new JsonArray());
    }

    private JsonElement markRead(User me, Map<String, String> p) {
        int id = intParam(p, "messageid");
        long timeread = longParam(p, "timeread", 0);
        Msg msg = messages.stream().filter(m -> m.id == id && m.to == me.id && m.timeread == 0).findFirst().orElse(null);
        if (msg == null) {
            throw invalidParam("Invalid messageid, the message doesn't exist or was already read");
        }
        msg.timeread = timeread == 0 ? System.currentTimeMillis() / 1000 : timeread;
        return obj("messageid", msg.id, "warnings", new JsonArray());
    }

    private JsonElement send(User me, Map<String, String> p) {
        List<String> touserids = indexed(p, "messages[%d][touserid]");
        if (touserids.isEmpty()) throw invalidParam("messages => Invalid parameter value detected");
        JsonArray out = new JsonArray();
        for (int i = 0; i < touserids.size(); i++) {
            User to = users.get(intParam(p, "messages[" + i + "][touserid]"));
            String text = strParam(p, "messages[" + i + "][text]");
            String clientId = p.get("messages[" + i + "][clientmsgid]");
            String error = to == null ? "Touser invalid"
                    : to.blocked.contains(me.id) ? "This user has blocked you from sending messages to them" : "";
            int msgid = -1;
            if (error.isEmpty()) {
                Msg m = new Msg();
                m.id = messages.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
                m.from = me.id;
                m.to = to.id;
                m.text = text;
                m.format = (int) longParam(p, "messages[" + i + "][textformat]", 1);
                m.timecreated = System.currentTimeMillis() / 1000;
                messages.add(m);
                msgid = m.id;
            }
            out.add(obj("msgid", msgid, "clientmsgid", clientId, "errormessage", error));
        }
        return out;
    }

    /**
     * Only searchtext is read. Moodle's onlymycourses parameter is ignored, so matches come from
     * every user of the site except the caller.
     */
    private JsonElement search(User me, Map<String, String> p) {
        String text = strParam(p, "searchtext").toLowerCase();
        JsonArray out = new JsonArray();
        for (User u : users.values()) {
            if (u.id != me.id && u.fullname.toLowerCase().contains(text)) out.add(person(u));
        }
        return out;
    }

    private JsonElement blocked(int userid) {
        User u = users.get(userid);
        JsonArray out = new JsonArray();
        if (u != null) {
            for (int id : u.blocked) {
                User b = users.get(id);
                out.add(obj("id", b.id, "fullname", b.fullname, "profileimageurl", b.picture()));
            }
        }
        return obj("users", out, "warnings", new JsonArray());
    }

    // ---- helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** Values of PHP-style indexed parameters, e.g. values[0], values[1], ... */
    private static List<String> indexed(Map<String, String> p, String pattern) {
        List<String> out = new ArrayList<>();
        for (int i = 0; p.containsKey(String.format(pattern, i)); i++) out.add(p.get(String.format(pattern, i)));
        return out;
    }

    private static WsException invalidParam(String debuginfo) {
        return new WsException("invalid_parameter_exception", "invalidparameter",
                "Invalid parameter value detected", debuginfo);
    }

    private static String strParam(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null) throw invalidParam(name + " => Invalid parameter value detected: Missing required key in single structure: " + name);
        return v;
    }

    private static int intParam(Map<String, String> p, String name) {
        return (int) longParam(p, name, null);
    }

    private static long longParam(Map<String, String> p, String name, Integer def) {
        String v = p.get(name);
        if (v == null && def != null) return def;
        try {
            return Long.parseLong(strParam(p, name).trim());
        } catch (NumberFormatException e) {
            throw invalidParam(name + " => Invalid parameter value detected");
        }
    }
}
