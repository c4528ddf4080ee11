// Part of the replacement for the app's backend, which can't be had (see ReplacementServer).
package com.talranix.server;

import static com.talranix.server.Store.find;
import static com.talranix.server.Store.first;
import static com.talranix.server.Store.m;
import static com.talranix.server.Store.newestFirst;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The business calls of the replacement server: one dispatch table from call name to handler. */
final class Api {
    private final Store st;
    private final Map<String, Function<Params, Reply>> table = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** A refused call: its message goes back in result.msg. */
    private static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg, null, false, false);
        }
    }

    Api(Store st) {
        this.st = st;
        // account, login, chat, logout
        table.put("SMSCode", this::smsCode);
        table.put("ClientRegister", this::clientRegister);
        table.put("ClientLogin", this::clientLogin);
        table.put("UserRegister", this::userRegister);
        table.put("RegisterChatPlatform", p -> chatToken(p, "聊天账号注册成功"));
        table.put("LoginChatPlatform", p -> chatToken(p, "聊天登录成功"));
        table.put("ThirdpartyUserLogin", this::thirdpartyUser);
        table.put("cmd:SCUserStatu", this::logout);
        // profile, photos, details
        table.put("UserQueryBaseInfo", this::baseInfo);
        table.put("UserSetBaseInfo", this::setBaseInfo);
        table.put("UploadPhoto", this::uploadPhoto);
        table.put("UserQueryPhotoInfo", this::photoInfo);
        table.put("DeleteFile", this::deleteFile);
        table.put("UserQueryDetailsBaseInfo", this::detailsInfo);
        table.put("IsMine", p -> Reply.ok("查询成功").add("item",
                m("IsMine", p.get("UserId").equals(p.get("OtherId")) ? "1" : "2")));
        table.put("UserWithOther", this::userWithOther);
        table.put("SuggestionFeedback", this::feedback);
        // authentication
        table.put("UserQueryAuthenticationInfo", this::authInfo);
        table.put("UserSubmitRealnameAuthentication", this::submitRealname);
        table.put("TeacherSubmitQualifications", this::submitQualifications);
        // uploads
        table.put("PostFilesTS", this::postFiles);
        // catalogue
        table.put("SchoolFilter", this::schoolFilter);
        table.put("GetEducationList", this::educationList);
        // discovery
        table.put("Home", this::home);
        table.put("KeySearch", this::keySearch);
        table.put("Nearby", this::nearby);
        // courses
        table.put("UserQueryCourse", p -> Reply.ok("查询成功").rows("item", courseRows(
                find(st.courses, "UserId", p.get("UserId"), "Role", p.get("Role")))));
        table.put("UserAddCourse", this::addCourse);
        table.put("UserModifyCourse", this::modifyCourse);
        table.put("UserDeleteCourse", this::deleteCourse);
        // sign-ups and evaluations
        table.put("StudentSignup", this::signup);
        table.put("UserQuerySignup", this::querySignup);
        table.put("UserOperateSignupRequest", this::operateSignup);
        table.put("MyTeacherOrMyStudent", this::myTeacherOrStudent);
        table.put("UserSubmitEvaluateInfo", this::submitEvaluation);
        table.put("UserQueryEvaluateInfo", this::queryEvaluations);
        // friends, follows, messages
        table.put("AddFriends", this::addFriend);
        table.put("AddedFriendsResultList", this::friendRequests);
        table.put("AddedFriendsResultOperate", this::operateFriendRequest);
        table.put("FriendsList", this::friendsList);
        table.put("DeleteFriends", this::deleteFriend);
        table.put("AddFollow", this::addFollow);
        table.put("DeleteFollow", this::deleteFollow);
        table.put("FollowList", p -> followList(p, "From", "To"));
        table.put("FollowedList", p -> followList(p, "To", "From"));
        table.put("DataListCenter", this::systemMessages);
        // questions and answers
        table.put("SubmitQuestion", this::submitQuestion);
        table.put("QueryQuestionList", p -> questionList(p.get("Subject").isEmpty() ? st.questions
                : find(st.questions, "SubjectId", p.get("Subject"))));
        table.put("DisabuseSearch", this::searchQuestions);
        table.put("QueryUserQuestionList", p -> questionList(find(st.questions, "id", p.get("UserId"))));
        table.put("HistoryAnswer", this::historyAnswer);
        table.put("QueryQuestionComments", this::questionComments);
        table.put("SubmitQuestionComments", this::submitComment);
        table.put("SetAdopt", this::setAdopt);
        table.put("IsCollectionQuestion", this::isCollected);
        table.put("AddCollectionQuestion", this::addCollection);
        table.put("QueryCollectionQuestion", this::collectedQuestions);
        table.put("DeleteCollectionQuestion", this::deleteCollection);
    }

    /** Runs one call under the store's lock; an unknown call or a refusal gives a non-200 reply. */
    Reply call(String name, Params p) {
        Function<Params, Reply> h = table.get(name);
        if (h == null) {
            return new Reply("404", "未知的业务类型: " + name);
        }
        synchronized (st) {
            try {
                return h.apply(p);
            } catch (Fail f) {
                return new Reply("500", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                return new Reply("500", "服务器内部错误");
            }
        }
    }

    private static void need(boolean ok, String msg) {
        if (!ok) {
            throw new Fail(msg);
        }
    }

    private Map<String, String> user(String id) {
        Map<String, String> u = st.users.get(id);
        need(u != null, "用户不存在");
        return u;
    }

    // ---------------------------------------------------------------- account, login, chat

    private Reply smsCode(Params p) {
        String phone = p.get("Phone");
        String type = p.get("Type");
        if (!phone.matches("1\\d{10}") || !(type.equals("reg") || type.equals("fpw"))) {
            return new Reply("500", "请求无效");
        }
        boolean known = st.userByPhone(phone) != null;
        if (type.equals("reg") && known) {
            return new Reply("Y", "此手机号已注册");
        }
        if (type.equals("fpw") && !known) {
            return new Reply("W", "没有该手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        st.smsCodes.put(phone, code);
        st.lastSms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + p.get("Text").replace("$vcode$", code));
        // the code goes to the phone alone; the app sends back what the user typed
        return new Reply("200", "", "VCode", "");
    }

    /** Refuses unless sent is prefix + the code last texted to phone; an accepted code is used up. */
    private void useSmsCode(String phone, String prefix, String sent) {
        need(st.smsCodes.containsKey(phone) && (prefix + st.smsCodes.get(phone)).equals(sent), "验证码不正确");
        st.smsCodes.remove(phone);
    }

    private Reply clientRegister(Params p) {
        Map<String, String> j = json(p.get("data"));
        String phone = j.getOrDefault("uid", "");
        need(st.userByPhone(phone) == null, "此手机号已注册");
        useSmsCode(phone, "", j.get("vcode"));
        Map<String, String> u = st.newUser(phone, j.getOrDefault("tfn", ""));
        return Reply.ok("注册成功").add("userinf", m("sid", u.get("sid")));
    }

    private Reply clientLogin(Params p) {
        Map<String, String> j = json(p.get("data"));
        String dsf = j.getOrDefault("dsf", "");
        Map<String, String> u;
        if (!dsf.isEmpty()) {
            u = first(st.users.values(), "dsf", dsf);
            if (u == null) {
                u = st.newUser("", j.getOrDefault("tfn", ""));
                u.put("dsf", dsf);
                u.put("Logo", j.getOrDefault("tx", ""));
                u.put("Sex", sex(j.getOrDefault("sex", "")));
            }
        } else {
            String phone = j.getOrDefault("uid", "");
            u = st.userByPhone(phone);
            need(u != null, "没有该手机号");
            useSmsCode(phone, "SMS$", j.get("pwd"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, u.get("sid"));
        return Reply.ok("登录成功").add("userinf", m("sid", u.get("sid"), "token", token,
                "headimg", u.get("Logo"), "rid", u.get("sid"),
                "nickname", u.get("Name"), "isDsf", dsf.isEmpty() ? "false" : "true"));
    }

    private static String sex(String s) {
        s = s.toLowerCase(Locale.ROOT);
        return s.equals("1") || s.equals("m") || s.equals("男") ? "1" : s.equals("2") || s.equals("f") || s.equals("女") ? "2" : "0";
    }

    private Reply userRegister(Params p) {
        user(p.get("UserId"));
        return Reply.ok("注册成功");
    }

    private Reply chatToken(Params p, String msg) {
        Map<String, String> u = user(p.get("UserId"));
        String token = "chat-" + u.get("sid") + "-" + UUID.randomUUID().toString().replace("-", "");
        u.put("chatToken", token);
        return Reply.ok(msg).add("item", m("token", token));
    }

    /** Stores a third-party account's nickname, avatar and sex. The avatar URL arrives unencoded. */
    private Reply thirdpartyUser(Params p) {
        Map<String, String> u = user(p.get("UserId"));
        String raw = p.rawQuery;
        int a = raw.indexOf("Logo=");
        int b = raw.indexOf("&Nickname=", Math.max(a, 0));
        String logo = a >= 0 && b > a ? raw.substring(a + 5, b) : p.get("Logo");
        if (!logo.contains("://")) {
            logo = Params.decode(logo);
        }
        if (!logo.isEmpty()) {
            u.put("Logo", logo);
        }
        if (!p.get("Nickname").isEmpty()) {
            u.put("Name", p.get("Nickname"));
        }
        u.put("Sex", sex(p.get("Sex")));
        return Reply.ok("保存成功");
    }

    private Reply logout(Params p) {
        need(st.tokens.remove(p.get("token")) != null, "登录状态无效");
        return Reply.ok("退出成功");
    }

    // ---------------------------------------------------------------- profile, photos, details

    private Reply baseInfo(Params p) {
        Map<String, String> u = user(p.get("UserId"));
        return Reply.ok("查询成功").add("item", m("Name", u.get("Name"), "Sex", u.get("Sex"),
                "Age", u.get("Age"), "CreditLevel", credit(u), "Signature", u.get("Signature"), "Logo", u.get("Logo"),
                "Telephone", u.get("Telephone"), "School", st.catName("school", u.get("School")), "Address", u.get("Address"),
                "JingDu", u.get("JingDu"), "WeiDu", u.get("WeiDu")));
    }

    /** Empty School, Logo and coordinates keep the old values, as the app sends "" for unchanged ones. */
    private Reply setBaseInfo(Params p) {
        Map<String, String> u = user(p.get("UserId"));
        String school = p.get("School");
        String lon = p.get("JingDu");
        if (!p.get("Name").isEmpty()) {
            u.put("Name", p.get("Name"));
        }
        if (!p.get("Sex").isEmpty()) {
            u.put("Sex", p.get("Sex"));
        }
        u.put("Age", p.get("Age"));
        u.put("Signature", p.get("Signature"));
        u.put("Address", p.get("Address"));
        if (!school.isEmpty()) {
            u.put("School", school);
        }
        if (!p.get("Logo").isEmpty()) {
            u.put("Logo", p.get("Logo"));
        }
        if (!lon.isEmpty()) {
            u.put("JingDu", lon);
            u.put("WeiDu", p.get("WeiDu"));
        }
        return Reply.ok("保存成功");
    }

    private Reply uploadPhoto(Params p) {
        Map<String, String> u = user(p.get("UserId"));
        for (String path : p.get("Photo").split(",")) {
            if (!path.trim().isEmpty()) {
                st.photos.add(m("PhotoId", st.newId(), "UserId", u.get("sid"), "Photo", path.trim()));
            }
        }
        return Reply.ok("保存成功");
    }

    private Reply photoInfo(Params p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> ph : find(st.photos, "UserId", p.get("UserId"))) {
            rows.add(m("PhotoId", ph.get("PhotoId"), "Photo", ph.get("Photo")));
        }
        return Reply.ok("查询成功").list("list", "item", rows);
    }

    private Reply deleteFile(Params p) {
        need(st.photos.removeAll(find(st.photos, "PhotoId", p.get("FileId"), "UserId", p.get("UserId"))), "文件不存在");
        return Reply.ok("删除成功");
    }

    private Reply detailsInfo(Params p) {
        Map<String, String> u = user(p.get("UserId"));
        return Reply.ok("查询成功").add("item", m("Logo", u.get("Logo"), "far", far(u, point(p)), "LowPrice", price(find(st.courses, "UserId", u.get("sid"), "Role", "1"))));
    }

    private Reply userWithOther(Params p) {
        String me = p.get("UserId");
        String other = p.get("OtherId");
        return Reply.ok("查询成功").add("item", m("IsFriend", friendship(me, other).isEmpty() ? "2" : "1",
                "IsFollow", find(st.follows, "From", me, "To", other).isEmpty() ? "2" : "1"));
    }

    private Reply feedback(Params p) {
        user(p.get("UserId"));
        st.feedback.add(m("UserId", p.get("UserId"), "Role", p.get("Role"), "Content", p.get("Content"),
                "Email", p.get("Email"), "CreateTime", Store.now()));
        return Reply.ok("提交成功");
    }

    // ---------------------------------------------------------------- authentication

    private Reply authInfo(Params p) {
        Map<String, String> u = user(p.get("UserId"));
        return Reply.ok("查询成功").add("item", m("RealnameAuthentication", u.get("Real"),
                "QualificationAuthentication", u.get("Qual"), "TeacherAuthentication", u.get("Teach")));
    }

    /** The replacement reviews a submission at once: the state goes straight to passed ("1"). */
    private Reply submitRealname(Params p) {
        Map<String, String> u = user(p.get("UserId"));
        u.put("RealName", p.get("Name"));
        u.put("Email", p.get("Email"));
        u.put("RealLogos", p.get("Logo1") + "," + p.get("Logo2") + "," + p.get("Logo3"));
        u.put("Real", "1");
        st.notify(u.get("sid"), "实名认证", "您的实名认证已通过审核", "");
        return Reply.ok("提交成功");
    }

    /** Logo1 is the qualification certificate, Logo2 the teacher certificate; both pass at once. */
    private Reply submitQualifications(Params p) {
        Map<String, String> u = user(p.get("UserId"));
        u.put("QualLogos", String.join(",", p.get("Logo1"), p.get("Logo2"), p.get("Logo3"), p.get("Logo4")));
        u.put("Qual", "1");
        if (!p.get("Logo2").isEmpty()) {
            u.put("Teach", "1");
        }
        st.notify(u.get("sid"), "资格认证", "您的资格认证已通过审核", "");
        return Reply.ok("提交成功");
    }

    // ---------------------------------------------------------------- uploads

    /** The GET issues a one-time licence; the multipart POST with it stores the files. */
    private Reply postFiles(Params p) {
        if (p.files == null) {
            String licence = "L" + UUID.randomUUID().toString().replace("-", "");
            st.licences.add(licence);
            return Reply.withText("200", licence, "AppLockID", "A" + st.newId(), "msg", "");
        }
        need(st.licences.remove(p.get("LicenseID")), "上传凭证无效");
        String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        Reply r = Reply.ok("上传成功");
        for (Map.Entry<String, byte[]> f : p.files) {
            String name = f.getKey().toLowerCase(Locale.ROOT);
            String ext = name.matches(".*\\.[a-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
            String rel = "upload/" + day + "/" + st.newId() + "." + ext;
            try {
                Path target = st.files.resolve(rel);
                Files.createDirectories(target.getParent());
                Files.write(target, f.getValue());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            r.add("item", m("SFilePath", rel));
        }
        return r;
    }

    // ---------------------------------------------------------------- catalogue

    private Reply schoolFilter(Params p) {
        String kind = Map.of("1", "city", "2", "district", "3", "school").get(p.get("FilterType"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : st.cat(kind, p.get("FilterId"))) {
            rows.add(m("Id", c.get("id"), "Name", c.get("name")));
        }
        return Reply.ok("查询成功").rows("item", rows);
    }

    private Reply educationList(Params p) {
        String type = p.get("FilterType");
        String id = p.get("FilterId");
        List<Map<String, String>> rows = new ArrayList<>();
        if (type.equals("1") || type.equals("2")) {
            for (Map<String, String> c : st.cat(type.equals("1") ? "level" : "grade", type.equals("1") ? "" : id)) {
                rows.add(m("id", c.get("id"), "Name", c.get("name")));
            }
        } else {
            Map<String, String> grade = type.equals("3") ? st.catItem("grade", id) : null;  // type 4, or no grade: all
            List<String> wanted = grade == null ? null : List.of(grade.get("extra").split(","));
            for (Map<String, String> c : st.cat("subject", "")) {
                if (wanted == null || wanted.contains(c.get("id"))) {
                    rows.add(m("id", c.get("id"), "Subject", c.get("name")));
                }
            }
        }
        return Reply.ok("查询成功").rows("item", rows);
    }

    // ---------------------------------------------------------------- discovery

    /** Teachers (Role 1) or students (Role 2) are the users with courses in that role. */
    private Reply home(Params p) {
        String role = p.get("Role");
        double[] at = point(p);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : st.users.values()) {
            List<Map<String, String>> cs = new ArrayList<>();
            for (Map<String, String> c : find(st.courses, "UserId", u.get("sid"), "Role", role)) {
                if ((p.get("EducationLevel").isEmpty() || p.get("EducationLevel").equals(c.get("Grade")))
                        && (p.get("Subject").isEmpty() || p.get("Subject").equals(c.get("SubjectId")))
                        && (!p.get("ShangMen").equals("1") || c.get("ShangMen").equals("1"))) {
                    cs.add(c);
                }
            }
            Double age = num(u.get("Age").replaceAll("\\D.*", ""));
            Double min = num(p.get("AgeMin"));
            Double max = num(p.get("AgeMax"));
            Map<String, String> school = st.catItem("school", u.get("School"));
            if (cs.isEmpty()
                    || !p.get("School").isEmpty() && !p.get("School").equals(u.get("School"))
                    || !p.get("SchoolArena").isEmpty() && (school == null || !p.get("SchoolArena").equals(school.get("parent")))
                    || !p.get("Sex").isEmpty() && !p.get("Sex").equals(u.get("Sex"))
                    || (min != null || max != null) && age == null
                    || min != null && age < min || max != null && age >= max
                    || p.get("Qualification").equals("1") && !u.get("Qual").equals("1") && !u.get("Teach").equals("1")) {
                continue;
            }
            rows.add(personRow(u, role, cs, at));
        }
        switch (p.get("IntelligenceSort")) {
            case "0": rows.sort(by("Far", true)); break;
            case "1": rows.sort(by("Price", true)); break;
            case "2": rows.sort(by("Price", false)); break;
            case "3": rows.sort(by("CreditLevel", false)); break;
            default: break;
        }
        return Reply.ok("查询成功").rows("item", rows);
    }

    /** Orders rows by a numeric field; rows without a value come last. */
    private static Comparator<Map<String, String>> by(String field, boolean ascending) {
        return Comparator.comparing(r -> num(r.get(field)),
                Comparator.nullsLast(ascending ? Comparator.<Double>naturalOrder() : Comparator.<Double>reverseOrder()));
    }

    private Reply keySearch(Params p) {
        String role = p.get("Role");
        String key = p.get("Key").toLowerCase(Locale.ROOT);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : st.users.values()) {
            List<Map<String, String>> cs = find(st.courses, "UserId", u.get("sid"), "Role", role);
            Map<String, String> row = cs.isEmpty() ? null : personRow(u, role, cs, point(p));
            if (row != null && (row.get("Name") + " " + row.get("Subject") + " " + st.catName("school", u.get("School")) + " "
                    + u.get("Signature") + " " + u.get("Address")).toLowerCase(Locale.ROOT).contains(key)) {
                rows.add(row);
            }
        }
        return Reply.ok("查询成功").rows("item", rows);
    }

    /** Users of the role with a location within 50 km of the given point. */
    private Reply nearby(Params p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : st.users.values()) {
            Double far = num(far(u, point(p)));
            if (!find(st.courses, "UserId", u.get("sid"), "Role", p.get("Role")).isEmpty() && far != null && far <= 50) {
                rows.add(m("id", u.get("sid"), "Name", u.get("Name"), "Address", u.get("Address"),
                        "JingDu", u.get("JingDu"), "WeiDu", u.get("WeiDu")));
            }
        }
        return Reply.ok("查询成功").list("list", "item", rows);
    }

    /** A teacher or student row of the lists, from the user and the courses that matched. */
    private Map<String, String> personRow(Map<String, String> u, String role, List<Map<String, String>> cs, double[] at) {
        LinkedHashSet<String> subjects = new LinkedHashSet<>();
        for (Map<String, String> c : cs) {
            subjects.add(st.catName("subject", c.get("SubjectId")));
        }
        Map<String, String> r = m(role.equals("1") ? "TeacherId" : "StudentId", u.get("sid"), "Name", u.get("Name"),
                "Sex", u.get("Sex"), "Logo", u.get("Logo"), "CreditLevel", credit(u), "Subject", String.join(",", subjects),
                "Far", far(u, at));
        if (role.equals("1")) {
            r.put("Price", price(cs));
            r.put("CommentsCount", String.valueOf(find(st.evaluations, "Target", u.get("sid"), "Role", role).size()));
        } else {
            r.put("Signature", u.get("Signature"));
        }
        r.putAll(authBadges(u));
        return r;
    }

    private Map<String, String> authBadges(Map<String, String> u) {
        return m("RealnameAuthentication", u.get("Real"), "QualificationsAuthentication", u.get("Qual"),
                "OtherAuthentication", u.get("Teach"));
    }

    private String credit(Map<String, String> u) {
        return String.valueOf(find(st.evaluations, "Target", u.get("sid")).size());
    }

    /** The lowest price of the courses, "" when none has one. */
    private static String price(List<Map<String, String>> cs) {
        String best = "";
        for (Map<String, String> c : cs) {
            Double v = num(c.get("Price"));
            if (v != null && (best.isEmpty() || v < Double.parseDouble(best))) {
                best = c.get("Price");
            }
        }
        return best;
    }

    /** {longitude, latitude} from JingDu/WeiDu, or null. */
    private static double[] point(Params p) {
        Double lon = num(p.get("JingDu"));
        Double lat = num(p.get("WeiDu"));
        return lon == null || lat == null ? null : new double[] {lon, lat};
    }

    /** Great-circle distance in km with two decimals, "" when either place is unknown. */
    private static String far(Map<String, String> u, double[] at) {
        Double lon = num(u.get("JingDu"));
        Double lat = num(u.get("WeiDu"));
        if (at == null || lon == null || lat == null) {
            return "";
        }
        double dLat = Math.toRadians(lat - at[1]);
        double dLon = Math.toRadians(lon - at[0]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(at[1])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return String.format(Locale.ROOT, "%.2f", 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private static Double num(String s) {
        try {
            return s == null || s.isEmpty() ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- courses

    private List<Map<String, String>> courseRows(List<Map<String, String>> cs) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : cs) {
            Map<String, String> grade = st.catItem("grade", c.get("Grade"));
            rows.add(m("CourseId", c.get("CourseId"), "EducationLevelName", grade == null ? "" : st.catName("level", grade.get("parent")),
                    "EducationGrade", grade == null ? "" : grade.get("name"), "Subject", st.catName("subject", c.get("SubjectId")),
                    "Day", c.get("Day"), "TimeDesc", c.get("TimeDesc"), "DetailsDesc", c.get("DetailsDesc"), "Price", c.get("Price"),
                    "ShangMen", c.get("ShangMen"), "Address", c.get("Address")));
        }
        return rows;
    }

    private Reply addCourse(Params p) {
        String sid = user(p.get("UserId")).get("sid");
        Map<String, String> c = m("CourseId", st.newId(), "UserId", sid, "Role", p.get("Role"),
                "Grade", p.get("EducationLevel"), "SubjectId", p.get("Subject"), "Price", p.get("Price"));
        courseDetails(c, p);
        st.courses.add(c);
        return Reply.ok("添加成功");
    }

    private static void courseDetails(Map<String, String> c, Params p) {
        c.put("Day", p.get("Day").isEmpty() ? "0" : p.get("Day"));
        c.put("ShangMen", p.get("ShangMen").isEmpty() ? "0" : p.get("ShangMen"));
        for (String k : new String[] {"TimeDesc", "DetailsDesc", "Address"}) {
            c.put(k, p.get(k));
        }
    }

    /** Empty EducationLevel, Subject and Price keep the old values. */
    private Reply modifyCourse(Params p) {
        Map<String, String> c = first(st.courses, "CourseId", p.get("CourseId"), "UserId", p.get("UserId"), "Role", p.get("Role"));
        need(c != null, "课程不存在");
        for (String[] k : new String[][] {{"EducationLevel", "Grade"}, {"Subject", "SubjectId"}, {"Price", "Price"}}) {
            if (!p.get(k[0]).isEmpty()) {
                c.put(k[1], p.get(k[0]));
            }
        }
        courseDetails(c, p);
        return Reply.ok("修改成功");
    }

    private Reply deleteCourse(Params p) {
        need(st.courses.removeAll(find(st.courses, "CourseId", p.get("CourseId"), "UserId", p.get("UserId"),
                "Role", p.get("Role"))), "课程不存在");
        return Reply.ok("删除成功");
    }

    // ---------------------------------------------------------------- sign-ups and evaluations

    private Reply signup(Params p) {
        Map<String, String> student = user(p.get("UserId"));
        Map<String, String> c = first(st.courses, "CourseId", p.get("CourseId"), "UserId", p.get("TeacherId"), "Role", "1");
        need(c != null, "课程不存在");
        for (Map<String, String> s : find(st.signups, "StudentId", p.get("UserId"), "CourseId", p.get("CourseId"))) {
            need(s.get("Status").equals("2"), "您已报名该课程");
        }
        st.signups.add(m("SignupId", st.newId(), "StudentId", p.get("UserId"), "TeacherId", p.get("TeacherId"),
                "CourseId", p.get("CourseId"), "Remarks", p.get("Remarks"), "Status", "0", "Time", Store.now()));
        st.notify(p.get("TeacherId"), "报名消息", student.get("Name") + "报名了您的"
                + st.catName("subject", c.get("SubjectId")) + "课程", student.get("Logo"));
        return Reply.ok("报名成功");
    }

    /** Role 1: sign-ups to the teacher UserId; Role 2: sign-ups by the student UserId. */
    private Reply querySignup(Params p) {
        boolean teacher = p.get("Role").equals("1");
        return Reply.ok("查询成功").rows("item", signupRows(
                find(st.signups, teacher ? "TeacherId" : "StudentId", p.get("UserId")), teacher ? "StudentId" : "TeacherId"));
    }

    /** Role 2: the accepted students of the teacher UserId; Role 1: the accepted teachers of the student. */
    private Reply myTeacherOrStudent(Params p) {
        boolean students = p.get("Role").equals("2");
        return Reply.ok("查询成功").rows("item", signupRows(find(st.signups, students ? "TeacherId" : "StudentId",
                p.get("UserId"), "Status", "1"), students ? "StudentId" : "TeacherId"));
    }

    /** One row per sign-up, describing the other party (the user in field {@code other}). */
    private List<Map<String, String>> signupRows(List<Map<String, String>> list, String other) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> s : newestFirst(list)) {
            Map<String, String> u = st.users.get(s.get(other));
            Map<String, String> c = first(st.courses, "CourseId", s.get("CourseId"));
            Map<String, String> r = m("id", u.get("sid"), "TeacherId", s.get("TeacherId"), "StudentId", s.get("StudentId"),
                    "CourseId", s.get("CourseId"), "Name", u.get("Name"), "Logo", u.get("Logo"), "Sex", u.get("Sex"),
                    "Signature", u.get("Signature"), "Subject", c == null ? "" : st.catName("subject", c.get("SubjectId")),
                    "TimeDesc", c == null ? "" : c.get("TimeDesc"), "Remarks", s.get("Remarks"),
                    "Status", s.get("Status"), "Time", s.get("Time"));
            r.putAll(authBadges(u));
            rows.add(r);
        }
        return rows;
    }

    private Reply operateSignup(Params p) {
        Map<String, String> s = first(st.signups, "TeacherId", p.get("UserId"), "StudentId", p.get("OtherId"),
                "CourseId", p.get("CourseId"), "Status", "0");
        need(s != null, "没有待处理的报名");
        String op = p.get("Operate");
        s.put("Status", op);
        Map<String, String> t = user(p.get("UserId"));
        st.notify(p.get("OtherId"), "报名消息", t.get("Name") + (op.equals("1") ? "同意" : "拒绝") + "了您的报名", t.get("Logo"));
        return Reply.ok("操作成功");
    }

    private Reply submitEvaluation(Params p) {
        Map<String, String> author = user(p.get("UserId"));
        need(!p.get("Comments").isEmpty(), "请填写评价内容");
        st.evaluations.add(m("Author", p.get("UserId"), "Target", p.get("OtherId"), "Role", p.get("Role"),
                "Comments", p.get("Comments"), "CreateTime", Store.now()));
        st.notify(p.get("OtherId"), "评价消息", author.get("Name") + "评价了您：" + p.get("Comments"), author.get("Logo"));
        return Reply.ok("评价成功");
    }

    /** Evaluations of UserId in the role; Name and Logo are the author's. */
    private Reply queryEvaluations(Params p) {
        String role = p.get("Role");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> e : newestFirst(find(st.evaluations, "Target", p.get("UserId"), "Role", role))) {
            Map<String, String> a = st.users.get(e.get("Author"));
            rows.add(m("Name", a.get("Name"), "Logo", a.get("Logo"), "CreateTime", e.get("CreateTime"),
                    "Comments", e.get("Comments"), "TeacherId", role.equals("1") ? e.get("Target") : e.get("Author")));
        }
        return Reply.ok("查询成功").rows("item", rows);
    }

    // ---------------------------------------------------------------- friends, follows, messages

    private List<Map<String, String>> friendship(String a, String b) {
        List<Map<String, String>> l = find(st.friends, "A", a, "B", b);
        l.addAll(find(st.friends, "A", b, "B", a));
        return l;
    }

    private Reply addFriend(Params p) {
        Map<String, String> me = user(p.get("UserId"));
        need(friendship(p.get("UserId"), p.get("OtherId")).isEmpty(), "你们已经是好友");
        need(find(st.requests, "From", p.get("UserId"), "To", p.get("OtherId"), "Status", "0").isEmpty(), "已发送过好友请求，请等待对方处理");
        st.requests.add(m("RequestId", st.newId(), "From", p.get("UserId"), "FromRole", p.get("OneRole"), "To", p.get("OtherId"),
                "ToRole", p.get("OtherRole"), "Authentication", p.get("Authentication"), "Status", "0", "createTime", Store.now()));
        st.notify(p.get("OtherId"), "好友消息", me.get("Name") + "请求添加您为好友", me.get("Logo"));
        return Reply.ok("好友请求已发送");
    }

    private Reply friendRequests(Params p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : newestFirst(find(st.requests, "To", p.get("UserId")))) {
            Map<String, String> u = st.users.get(r.get("From"));
            rows.add(m("RequestId", r.get("RequestId"), "OtherId", r.get("From"), "OtherRole", r.get("FromRole"),
                    "Name", u.get("Name"), "Logo", u.get("Logo"), "Authentication", r.get("Authentication"),
                    "Status", r.get("Status"), "createTime", r.get("createTime")));
        }
        return Reply.ok("查询成功").rows("item", rows);
    }

    private Reply operateFriendRequest(Params p) {
        Map<String, String> r = first(st.requests, "RequestId", p.get("RequestId"), "To", p.get("UserId"));
        need(r != null, "好友请求不存在");
        need(r.get("Status").equals("0"), "该请求已处理");
        String status = p.get("Status");
        r.put("Status", status);
        if (status.equals("1") && friendship(r.get("From"), r.get("To")).isEmpty()) {
            st.friends.add(m("A", r.get("From"), "ARole", r.get("FromRole"), "B", r.get("To"), "BRole", r.get("ToRole")));
        }
        Map<String, String> me = user(p.get("UserId"));
        st.notify(r.get("From"), "好友消息", me.get("Name") + (status.equals("1") ? "同意" : "拒绝") + "了您的好友请求", me.get("Logo"));
        return Reply.ok(status.equals("1") ? "已同意" : "已拒绝");
    }

    private Reply friendsList(Params p) {
        String me = p.get("UserId");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> f : st.friends) {
            String side = f.get("A").equals(me) ? "B" : f.get("B").equals(me) ? "A" : null;
            if (side != null) {
                Map<String, String> u = st.users.get(f.get(side));
                rows.add(m("id", u.get("sid"), "rid", u.get("sid"), "Name", u.get("Name"), "Logo", u.get("Logo"),
                        "Signature", u.get("Signature"), "Role", f.get(side + "Role"), "newsCount", "0"));
            }
        }
        return Reply.ok("查询成功").rows("item", rows);
    }

    private Reply deleteFriend(Params p) {
        need(st.friends.removeAll(friendship(p.get("UserId"), p.get("OtherId"))), "你们不是好友");
        return Reply.ok("删除成功");
    }

    private Reply addFollow(Params p) {
        Map<String, String> me = user(p.get("UserId"));
        need(find(st.follows, "From", p.get("UserId"), "To", p.get("OtherId")).isEmpty(), "已关注");
        st.follows.add(m("From", p.get("UserId"), "FromRole", p.get("OneRole"), "To", p.get("OtherId"), "ToRole", p.get("OtherRole")));
        st.notify(p.get("OtherId"), "关注消息", me.get("Name") + "关注了您", me.get("Logo"));
        return Reply.ok("关注成功");
    }

    private Reply deleteFollow(Params p) {
        need(st.follows.removeAll(find(st.follows, "From", p.get("UserId"), "To", p.get("OtherId"))), "未关注");
        return Reply.ok("已取消关注");
    }

    /** People the user follows (mine = From) or the user's followers (mine = To), in the user's Role. */
    private Reply followList(Params p, String mine, String other) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> f : newestFirst(find(st.follows, mine, p.get("UserId")))) {
            if (p.get("Role").equals(f.get(mine + "Role"))) {
                Map<String, String> u = st.users.get(f.get(other));
                rows.add(m("id", u.get("sid"), "role", f.get(other + "Role"), "Name", u.get("Name"), "Logo", u.get("Logo"),
                        "Authentication", u.get("Signature")));
            }
        }
        return Reply.ok("查询成功").rows("item", rows);
    }

    /** AppType "insdmsg_byCltSid" + user id; pos is the 1-based page of psize messages, newest first. */
    private Reply systemMessages(Params p) {
        List<Map<String, String>> all = newestFirst(find(st.messages, "UserId", p.get("AppType").replace("insdmsg_byCltSid", "")));
        int n = Integer.parseInt(p.get("psize"));
        int from = Math.min(all.size(), (Integer.parseInt(p.get("pos")) - 1) * n);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> msg : all.subList(from, Math.min(all.size(), from + n))) {
            rows.add(m("img", msg.get("img"), "type", msg.get("type"), "contact", msg.get("contact"), "CreateDate", msg.get("CreateDate")));
        }
        return Reply.ok("查询成功").rows("item", rows);
    }

    // ---------------------------------------------------------------- questions and answers

    private Reply submitQuestion(Params p) {
        user(p.get("userId"));
        need(!p.get("QuestionDesc").isEmpty(), "请填写问题描述");
        st.questions.add(m("QuestionRowId", st.newId(), "id", p.get("userId"), "SubjectId", p.get("Subject"),
                "QuestionDesc", p.get("QuestionDesc"), "QuestionLogo", p.get("Photo"), "CreateTime", Store.now(), "AdoptId", "0"));
        return Reply.ok("提交成功");
    }

    private Map<String, String> questionRow(Map<String, String> q) {
        Map<String, String> u = st.users.get(q.get("id"));
        return m("QuestionRowId", q.get("QuestionRowId"), "id", q.get("id"), "Name", u.get("Name"), "Logo", u.get("Logo"),
                "QuestionDesc", q.get("QuestionDesc"), "QuestionLogo", q.get("QuestionLogo"), "CreateTime", q.get("CreateTime"),
                "AdoptId", q.get("AdoptId"));
    }

    private Reply questionList(List<Map<String, String>> qs) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> q : newestFirst(qs)) {
            rows.add(questionRow(q));
        }
        return Reply.ok("查询成功").rows("item", rows);
    }

    private Reply searchQuestions(Params p) {
        String key = p.get("Key").toLowerCase(Locale.ROOT);
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> q : st.questions) {
            if ((q.get("QuestionDesc") + " " + st.catName("subject", q.get("SubjectId")) + " " + st.users.get(q.get("id")).get("Name"))
                    .toLowerCase(Locale.ROOT).contains(key)) {
                hits.add(q);
            }
        }
        return questionList(hits);
    }

    /** The questions the user answered in the given role. */
    private Reply historyAnswer(Params p) {
        List<Map<String, String>> qs = new ArrayList<>();
        for (Map<String, String> q : st.questions) {
            for (Map<String, String> c : find(st.comments, "QuestionId", q.get("QuestionRowId"), "UserId", p.get("UserId"))) {
                if (p.get("Role").equals(c.get("UserRole"))) {
                    qs.add(q);
                    break;
                }
            }
        }
        return questionList(qs);
    }

    private Reply questionComments(Params p) {
        Reply r = Reply.ok("查询成功");
        for (Map<String, String> c : find(st.comments, "QuestionId", p.get("QuestionId"), "Parent", "0")) {
            Map<String, String> u = st.users.get(c.get("UserId"));
            r.open("item", m("id", c.get("id"), "UserId", c.get("UserId"), "UserRole", c.get("UserRole"), "UserName", u.get("Name"),
                    "UserLogo", u.get("Logo"), "Content", c.get("Content"), "Time", c.get("Time"), "Accepted", c.get("Accepted")));
            for (Map<String, String> reply : find(st.comments, "Parent", c.get("id"))) {
                r.add("childItem", m("UserName", st.users.get(reply.get("UserId")).get("Name"), "Content", reply.get("Content")));
            }
            r.close("item");
        }
        return r;
    }

    /** CommentsId "0" answers the question; another id replies to that answer. */
    private Reply submitComment(Params p) {
        Map<String, String> q = first(st.questions, "QuestionRowId", p.get("QuestionId"));
        need(q != null, "问题不存在");
        Map<String, String> me = user(p.get("One"));
        String parent = p.get("CommentsId");
        st.comments.add(m("id", st.newId(), "QuestionId", q.get("QuestionRowId"), "Parent", parent, "UserId", p.get("One"),
                "UserRole", p.get("OneRole"), "Content", p.get("Comments"), "Time", Store.now(), "Accepted", "0"));
        String target = parent.equals("0") ? q.get("id") : p.get("Two");
        if (!target.equals(p.get("One"))) {
            st.notify(target, "问答消息", me.get("Name") + "回复了您：" + p.get("Comments"), me.get("Logo"));
        }
        return Reply.ok("回复成功");
    }

    private Reply setAdopt(Params p) {
        Map<String, String> q = first(st.questions, "QuestionRowId", p.get("QuestionId"));
        Map<String, String> c = first(st.comments, "id", p.get("CommentId"), "QuestionId", p.get("QuestionId"));
        need(q != null && c != null, "回答不存在");
        c.put("Accepted", "1");
        q.put("AdoptId", c.get("UserId"));
        st.notify(c.get("UserId"), "问答消息", "您的回答被采纳了", "");
        return Reply.ok("采纳成功");
    }

    private Reply isCollected(Params p) {
        Map<String, String> c = first(st.collections, "UserId", p.get("UserId"), "QuestionId", p.get("QuestionId"));
        return Reply.ok("查询成功").list("list", "item", List.of(m("CollectionId", c == null ? "0" : c.get("CollectionId"))));
    }

    private Reply addCollection(Params p) {
        need(first(st.collections, "UserId", p.get("UserId"), "QuestionId", p.get("QuestionId")) == null, "问题已收藏");
        st.collections.add(m("CollectionId", st.newId(), "UserId", p.get("UserId"), "QuestionId", p.get("QuestionId")));
        return Reply.ok("收藏成功");
    }

    private Reply collectedQuestions(Params p) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : newestFirst(find(st.collections, "UserId", p.get("UserId")))) {
            Map<String, String> r = questionRow(first(st.questions, "QuestionRowId", c.get("QuestionId")));
            r.put("CollectionId", c.get("CollectionId"));
            rows.add(r);
        }
        return Reply.ok("查询成功").rows("item", rows);
    }

    private Reply deleteCollection(Params p) {
        need(st.collections.removeAll(find(st.collections, "CollectionId", p.get("CollectionId"), "UserId", p.get("UserId"))), "收藏不存在");
        return Reply.ok("已取消收藏");
    }

    // ---------------------------------------------------------------- JSON of the login and register forms

    /** The string fields of the flat JSON object the app builds with org.json. */
    static Map<String, String> json(String s) {
        Map<String, String> out = new HashMap<>();
        Matcher f = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(s);
        while (f.find()) {
            Matcher e = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(f.group(2));
            StringBuilder v = new StringBuilder();
            while (e.find()) {
                String x = e.group(1);
                e.appendReplacement(v, Matcher.quoteReplacement(x.length() == 5
                        ? String.valueOf((char) Integer.parseInt(x.substring(1), 16)) : x.equals("n") ? "\n" : x));
            }
            out.put(f.group(1), e.appendTail(v).toString());
        }
        return out;
    }
}
