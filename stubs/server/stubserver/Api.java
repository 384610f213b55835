// Stand-in for the app's server: the JSON actions of every path the app posts to, working on the
// in-memory store of StubServer and the reference data of Data. Callers hold StubServer.LOCK.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Json.obj;
import static stubserver.StubServer.*;

final class Api {
    private Api() {}

    static Object dispatch(String path, Req r) {
        String a = r.get("action", "");
        switch (path) {
            case "app/user/user.aspx": return user(a, r);
            case "app/user/message.aspx": return message(a, r);
            case "app/user/favorite.aspx": return favorite(a, r);
            case "app/user/product.aspx": return product(a, r);
            case "app/product/supply.aspx": return supply(a, r);
            case "app/product/area.aspx": return area(a, r);
            case "app/product/shop.aspx": return shop(a, r);
            case "app/product/purchase.aspx": return purchase(a, r);
            case "app/order/order.aspx": return order(a, r);
            case "app/download/appdownload.aspx":
                if (!a.equals("getnewversion")) return unknown(a);
                return ok("获取成功", obj("versionNo", Data.cfg("VersionNo", "1.0"), "url", Data.cfg("ApkUrl", HOST + APK_PATH),
                        "summary", Data.cfg("VersionSummary", "")));
            case "app/weixin/prepayid.aspx": return pay("weixin", r);
            case "app/alipay/orderno.aspx": return pay("alipay", r);
            case "appapi/usercenter/getservertel": return obj("Status", "y", "Data", Data.cfg("ServicePhone", ""));
            case "appapi/usercenter/getshare": return obj("Status", "y", "Data", Data.cfg("ShareUrl", ""), "DataA", Data.cfg("ShareText", ""));
            default: return null;
        }
    }

    // ---- envelope ----

    static Map<String, Object> reply(int ret, String msg, Object result, int total) {
        return obj("ret", ret, "message", msg, "Msg", msg, "result", result, "pageTotal", total);
    }

    static Map<String, Object> ok(String msg, Object result) { return reply(0, msg, result, 0); }

    static Map<String, Object> fail(String msg) { return reply(1, msg, "", 0); }

    static Map<String, Object> unknown(String a) { return fail("未知的操作：" + a); }

    /** One page of a list; pageTotal is the number of all matching records. */
    static <T> Map<String, Object> page(Req r, List<T> all, Function<T, Object> f) {
        int page = Math.max(1, toInt(r.get("page", r.get("pageIndex", "1")), 1));
        int size = toInt(r.get("pageSize", "10"), 10);
        if (size <= 0) size = 10;
        List<Object> out = new ArrayList<>();
        long from = (long) (page - 1) * size;
        for (long i = from; i < Math.min(all.size(), from + size); i++) out.add(f.apply(all.get((int) i)));
        return reply(0, "获取成功", out, all.size());
    }

    // ---- small helpers ----

    static int toInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    static Double toNum(String s) {
        try { double d = Double.parseDouble(s.trim()); return Double.isNaN(d) || Double.isInfinite(d) ? null : d; } catch (Exception e) { return null; }
    }

    static double num(String s) { Double d = toNum(s); return d == null ? 0 : d; }

    /** Yuan as plain numeric text: 125000, 1250.5. */
    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) for (String x : list.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    static Comparator<String> idDesc() { return (a, b) -> Integer.compare(toInt(b, 0), toInt(a, 0)); }

    /** "yyyy-M-d" (also with "/" or a time) → "yyyy-MM-dd 00:00:00"; null if it is no date. */
    static String normDate(String s) {
        if (s == null) return null;
        Matcher m = Pattern.compile("^(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})").matcher(s.trim());
        if (!m.find()) return null;
        try {
            LocalDate d = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            return d + " 00:00:00";
        } catch (Exception e) {
            return null;
        }
    }

    static LocalDate date(String time) {
        try { return LocalDate.parse(time.substring(0, 10)); } catch (Exception e) { return null; }
    }

    static String carAge(String licence) {
        LocalDate d = date(licence);
        return d == null ? "" : String.valueOf(Math.max(0, Period.between(d, LocalDate.now()).getYears()));
    }

    /** "a,b" means a <= v < b; a single "a" means v >= a; anything unreadable matches. */
    static boolean inRange(String spec, double v) {
        if (spec == null) return true;
        String[] p = spec.split(",");
        Double lo = toNum(p[0]), hi = p.length > 1 ? toNum(p[1]) : null;
        if (lo != null && v < lo) return false;
        return hi == null || v < hi;
    }

    static boolean has(String text, String q) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    /** The named public fields of a record, as text ("" for null). */
    static Map<String, Object> pick(Object rec, String names) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        for (String n : names.split(" ")) {
            try {
                Object v = rec.getClass().getField(n).get(rec);
                m.put(n, v == null ? "" : String.valueOf(v));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no field " + n);
            }
        }
        return m;
    }

    static boolean found(String q, String... texts) {
        if (q == null) return true;
        for (String t : texts) if (has(t, q)) return true;
        return false;
    }

    static String brandName(String id) { Data.Brand b = Data.brand(id); return b == null ? "" : b.BrandName; }

    static String modelName(String id) { Data.Series m = Data.series(id); return m == null ? "" : m.ModelName; }

    static String noShi(String city) { return city == null ? "" : city.trim().replaceAll("市$", ""); }

    static String ext(Part p) {
        String n = p.filename == null ? "" : p.filename.toLowerCase(Locale.ROOT);
        Matcher m = Pattern.compile("\\.(jpg|jpeg|png|gif|webp|bmp)$").matcher(n);
        if (m.find()) return m.group(1);
        String t = p.contentType.toLowerCase(Locale.ROOT);
        return t.contains("png") ? "png" : t.contains("gif") ? "gif" : t.contains("webp") ? "webp" : "jpg";
    }

    static String areaName(String id) {
        Data.Area a = Data.area(id);
        return a == null ? "" : a.AreaName;
    }

    /** Location text of a car or request: "广东 广州市", or the province alone. */
    static String location(String provinceId, String cityId) {
        Data.Area c = Data.area(cityId);
        if (c != null) return Data.fullName(c);
        return areaName(provinceId);
    }

    // ---- users ----

    static User user(String id) {
        if (id == null) return null;
        for (User u : users) if (u.ID.equals(id) && "0".equals(u.IsDelete)) return u;
        return null;
    }

    static User byMobile(String mobile) {
        for (User u : users) if (u.Mobile.equals(mobile) && "0".equals(u.IsDelete)) return u;
        return null;
    }

    static String name(User u) {
        if (u == null) return "";
        return !u.CompanyName.isEmpty() ? u.CompanyName : !u.ContactName.isEmpty() ? u.ContactName : u.UserName;
    }

    static int tradeCount(User u) {
        int n = 0;
        for (Order o : orders) if ("1".equals(o.IsFinish) && (o.UserID.equals(u.ID) || o.SellerID.equals(u.ID))) n++;
        return n;
    }

    static int onSell(User u) {
        int n = 0;
        for (Car c : cars) if (c.UserID.equals(u.ID) && "0".equals(c.IsDelete) && c.EndTime.isEmpty() && "0".equals(c.Status)) n++;
        return n;
    }

    static int favCount(String category, String infoId) {
        int n = 0;
        for (Favourite f : favourites) if (f.CategoryID.equals(category) && f.InfoID.equals(infoId)) n++;
        return n;
    }

    static String levelName(User u) {
        if (u == null) return "";
        Data.Level l = Data.level(tradeCount(u));
        return l == null ? "" : l.LevelName;
    }

    static String openId(User u, String type) {
        return type.equals("weixin") ? u.WeixinID : type.equals("qq") ? u.QQID : u.SinaID;
    }

    static void setOpen(User u, String type, String id, String name) {
        if (type.equals("weixin")) { u.WeixinID = id; u.WeixinName = name; }
        else if (type.equals("qq")) { u.QQID = id; u.QQName = name; }
        else { u.SinaID = id; u.SinaName = name; }
    }

    static String openType(String t) {
        if (t == null) return null;
        t = t.toLowerCase(Locale.ROOT);
        return t.equals("weixin") || t.equals("qq") || t.equals("sina") ? t : null;
    }

    static User boundUser(String type, String openId) {
        for (User u : users) if ("0".equals(u.IsDelete) && openId.equals(openId(u, type))) return u;
        return null;
    }

    /** Every user key any parser reads (the user, the shop list, the shop detail, a request's shop); private ones only for the user. */
    static Map<String, Object> userKeys(User u, boolean own) {
        int trades = tradeCount(u);
        Data.Level l = Data.level(trades);
        Map<String, Object> m = pick(u, "ID UserName Mobile IsMobileVerify HeadImg Score CreateTime IP IsLock IsAdmin IsDelete CompanyName "
                + "ProvinceID CityID AreaID ContactName ContactMobile Address AccountBank AccountName AccountID IsVerify IsRecommand "
                + "WeixinID QQID SinaID WeixinName QQName SinaName");
        m.put("Password", "");
        if (!own) for (String k : "IP AccountBank AccountName AccountID WeixinID QQID SinaID WeixinName QQName SinaName".split(" ")) m.put(k, "");
        m.putAll(obj("OnSellCount", String.valueOf(onSell(u)), "TradeCount", String.valueOf(trades), "FavNumber", String.valueOf(favCount("1", u.ID)),
                "LevelID", l == null ? "" : l.LevelID, "NextLevelTrade", String.valueOf(Data.nextLevelTrade(trades)),
                "LevelName", l == null ? "" : l.LevelName, "ProvinceName", areaName(u.ProvinceID), "CityName", areaName(u.CityID)));
        return m;
    }

    /** null if the code matches the last one the SMS gateway delivered to the mobile, else the error text. */
    static String checkCode(String mobile, String code) {
        if (code == null) return "请输入验证码";
        Sms s = lastSmsRecord(mobile);
        if (s == null || s.Code.isEmpty()) return "请先获取验证码";
        if (s.Used || millis() - s.Millis > 10 * 60 * 1000L) return "验证码已失效，请重新获取";
        return s.Code.equals(code) ? null : "验证码错误";
    }

    static Object user(String a, Req r) {
        String uid = r.get("UserID");
        switch (a) {
            case "login": {
                String name = r.get("UserName"), pw = r.get("Password");
                if (name == null || pw == null) return fail("请输入用户名和密码");
                User u = null;
                for (User x : users) if ("0".equals(x.IsDelete) && (x.UserName.equals(name) || x.Mobile.equals(name))) { u = x; break; }
                if (u == null) return fail("用户不存在");
                if (!u.Password.equalsIgnoreCase(pw)) return fail("密码错误");
                if ("1".equals(u.IsLock)) return fail("该账号已被锁定");
                u.DeviceType = r.get("DeviceType", u.DeviceType);
                u.DeviceID = r.get("DeviceID", u.DeviceID);
                return ok("登录成功", obj("id", u.ID, "ID", u.ID, "UserName", u.UserName));
            }
            case "reg": {
                String mobile = r.get("Mobile"), pw = r.get("Password"), re = r.get("RePassword");
                if (mobile == null) return fail("请输入手机号码");
                if (!mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
                if (pw == null) return fail("请输入密码");
                if (re != null && !re.equalsIgnoreCase(pw)) return fail("两次输入的密码不一致");
                if ("0".equals(r.get("Agree"))) return fail("请先同意用户协议");
                if (byMobile(mobile) != null) return fail("该手机号已注册");
                String err = checkCode(mobile, r.get("MobileVerifyCode"));
                if (err != null) return fail(err);
                String type = openType(r.get("OpenType")), oid = r.get("OpenID");
                if (r.get("OpenType") != null && (type == null || oid == null)) return fail("第三方账号信息不完整");
                if (type != null && boundUser(type, oid) != null) return fail("该第三方账号已绑定其他用户");
                User u = new User();
                u.ID = nextId("user", users, x -> x.ID);
                u.UserName = mobile;
                u.Mobile = mobile;
                u.Password = pw.toLowerCase(Locale.ROOT);
                u.CreateTime = now();
                u.IP = r.ip;
                u.IntroducerNumber = r.get("IntroducerNumber", "");
                if (type != null) setOpen(u, type, oid, r.get("OpenName", ""));
                users.add(u);
                lastSmsRecord(mobile).Used = true;
                return ok("注册成功", obj("id", u.ID, "ID", u.ID));
            }
            case "lostpass": {
                String mobile = r.get("Mobile"), pw = r.get("Password"), re = r.get("RePassword");
                if (mobile == null) return fail("请输入手机号码");
                if (pw == null) return fail("请输入新密码");
                if (re != null && !re.equalsIgnoreCase(pw)) return fail("两次输入的密码不一致");
                User u = byMobile(mobile);
                if (u == null) return fail("该手机号未注册");
                String err = checkCode(mobile, r.get("MobileVerifyCode"));
                if (err != null) return fail(err);
                u.Password = pw.toLowerCase(Locale.ROOT);
                lastSmsRecord(mobile).Used = true;
                return ok("密码已重置", "");
            }
            case "service": return ok("获取成功", Data.cfg("ServicePhone", ""));
            case "share": return reply(0, Data.cfg("ShareText", ""), Data.cfg("ShareUrl", ""), 0);
            case "usehelp": {
                String text = Data.help.get(r.get("CategoryID", ""));
                if (text == null) return fail("暂无帮助信息");
                return ok("获取成功", obj("CategoryID", r.get("CategoryID"), "Contents", text));
            }
            case "bind": {
                String type = openType(r.get("OpenType")), oid = r.get("OpenID");
                if (type == null) return fail("不支持的绑定方式");
                if (uid == null) { // third-party login
                    User u = oid == null ? null : boundUser(type, oid);
                    if (u == null) return fail("您的帐号还未绑定用户！");
                    if ("1".equals(u.IsLock)) return fail("该账号已被锁定");
                    u.DeviceType = r.get("DeviceType", u.DeviceType);
                    u.DeviceID = r.get("DeviceID", u.DeviceID);
                    return ok("登录成功", obj("ID", u.ID, "id", u.ID, "UserName", u.UserName));
                }
                User u = user(uid);
                if (u == null) return fail("用户不存在");
                if (!openId(u, type).isEmpty()) { // already bound: this call unbinds
                    setOpen(u, type, "", "");
                    return ok("已解除绑定", "");
                }
                if (oid == null) return fail("绑定失败");
                User other = boundUser(type, oid);
                if (other != null && other != u) return fail("该第三方账号已绑定其他用户");
                setOpen(u, type, oid, r.get("OpenName", ""));
                return ok("绑定成功", "");
            }
        }
        User u = user(uid);
        if (u == null) return a.matches("resetpass|personinfo|saveinfo|uploadimg|getscore|feedback") ? fail("用户不存在，请重新登录") : unknown(a);
        switch (a) {
            case "resetpass": {
                String np = r.get("NewPassword"), re = r.get("ReNewPassword");
                if (!u.Password.equalsIgnoreCase(r.get("Password", ""))) return fail("原密码错误");
                if (np == null) return fail("请输入新密码");
                if (re != null && !re.equalsIgnoreCase(np)) return fail("两次输入的新密码不一致");
                u.Password = np.toLowerCase(Locale.ROOT);
                return ok("密码修改成功", "");
            }
            case "personinfo": return ok("获取成功", userKeys(u, true));
            case "saveinfo": {
                String city = r.get("CityID");
                Data.Area c = Data.area(city);
                if (city != null) { u.CityID = city; u.ProvinceID = c != null ? c.ParentID : r.get("ProvinceID", u.ProvinceID); }
                else u.ProvinceID = r.get("ProvinceID", u.ProvinceID);
                u.AreaID = r.get("AreaID", u.AreaID);
                u.Address = r.get("Address", u.Address);
                u.CompanyName = r.get("CompanyName", u.CompanyName);
                u.ContactName = r.get("ContactName", u.ContactName);
                u.ContactMobile = r.get("ContactMobile", u.ContactMobile);
                u.AccountBank = r.get("AccountBank", u.AccountBank);
                u.AccountName = r.get("AccountName", u.AccountName);
                u.AccountID = r.get("AccountID", u.AccountID);
                return ok("保存成功", "");
            }
            case "uploadimg": {
                if (r.files.isEmpty()) return fail("请选择图片");
                Part p = r.files.get(0);
                String path = "upload/head/" + u.ID + "_" + nextId("head") + "." + ext(p);
                files.put(path, p.data);
                u.HeadImg = path;
                return ok("上传成功", Arrays.asList(obj("ImgUrl", path)));
            }
            case "getscore": {
                if (today().equals(u.LastSignDate)) return fail("今天已经签到过了");
                u.LastSignDate = today();
                u.Score++;
                return ok("签到成功，积分+1", String.valueOf(u.Score));
            }
            case "feedback": {
                String text = r.get("Contents");
                if (text == null || text.trim().isEmpty()) return fail("请输入内容");
                Feedback f = new Feedback();
                f.ID = nextId("feedback", feedback, x -> x.ID); f.UserID = u.ID; f.Contents = text; f.CreateTime = now();
                feedback.add(f);
                return ok("提交成功，感谢您的反馈", "");
            }
        }
        return unknown(a);
    }

    // ---- messages ----

    static Map<String, Object> msgKeys(Message m) {
        User f = user(m.FromID), t = user(m.ToID);
        Map<String, Object> k = pick(m, "ID Priority FromID ToID Title Contents CreateTime IsRead");
        k.putAll(obj("IsDelete", "0", "FromCompanyName", name(f), "FromHeadImg", f == null ? DEFAULT_HEAD : f.HeadImg,
                "ToCompanyName", name(t), "ToHeadImg", t == null ? DEFAULT_HEAD : t.HeadImg));
        return k;
    }

    static Object message(String a, Req r) {
        User u = user(r.get("UserID"));
        if (u == null) return a.matches("messagelist|send|read|delete") ? fail("用户不存在，请重新登录") : unknown(a);
        switch (a) {
            case "messagelist": {
                boolean sent = r.get("send") != null;
                String isRead = r.get("IsRead");
                List<Message> l = new ArrayList<>();
                for (Message m : messages) {
                    if (sent ? m.FromID.equals(u.ID) && !m.DeletedBySender
                            : m.ToID.equals(u.ID) && !m.DeletedByRecipient && (isRead == null || isRead.equals(m.IsRead))) l.add(m);
                }
                l.sort((x, y) -> idDesc().compare(x.ID, y.ID));
                return page(r, l, Api::msgKeys);
            }
            case "send": {
                User to = user(r.get("ToID"));
                String text = r.get("Contents");
                if (to == null) return fail("收信人不存在");
                if (text == null || text.trim().isEmpty()) return fail("请输入内容");
                Message m = new Message();
                m.ID = nextId("message", messages, x -> x.ID); m.FromID = u.ID; m.ToID = to.ID; m.Title = "站内信"; m.Contents = text; m.CreateTime = now();
                messages.add(m);
                return ok("发送成功", m.ID);
            }
            case "read": {
                for (Message m : messages) if (m.ID.equals(r.get("Id", r.get("id", ""))) && m.ToID.equals(u.ID)) { m.IsRead = "1"; return ok("已读", ""); }
                return fail("消息不存在");
            }
            case "delete": {
                int n = 0;
                for (String id : ids(r.get("Id", r.get("id")))) for (Message m : messages) if (m.ID.equals(id)) {
                    if (m.FromID.equals(u.ID)) { m.DeletedBySender = true; n++; }
                    if (m.ToID.equals(u.ID)) { m.DeletedByRecipient = true; n++; }
                }
                return n > 0 ? ok("删除成功", "") : fail("删除失败：消息不存在");
            }
        }
        return unknown(a);
    }

    // ---- favourites ----

    static Object favorite(String a, Req r) {
        if (a.equals("delete")) {
            int n = 0;
            String uid = r.get("UserID");
            for (String id : ids(r.get("id", r.get("Id")))) n += favourites.removeIf(f -> f.ID.equals(id) && (uid == null || f.UserID.equals(uid))) ? 1 : 0;
            return n > 0 ? ok("删除成功", "") : fail("删除失败：收藏不存在");
        }
        User u = user(r.get("UserID"));
        if (u == null) return a.matches("favcreate|supplylist|shoplist") ? fail("请先登录") : unknown(a);
        switch (a) {
            case "favcreate": {
                String cat = r.get("CategoryID", ""), fid = r.get("fid", r.get("id", ""));
                String title;
                if (cat.equals("2")) { Car c = car(fid); if (c == null) return fail("该车辆不存在"); title = c.Title; }
                else if (cat.equals("1")) { User s = user(fid); if (s == null) return fail("该商铺不存在"); title = name(s); }
                else return fail("收藏类型错误");
                for (Favourite f : favourites) if (f.UserID.equals(u.ID) && f.CategoryID.equals(cat) && f.InfoID.equals(fid)) return fail("已经收藏过了！");
                Favourite f = new Favourite();
                f.ID = nextId("favourite", favourites, x -> x.ID); f.UserID = u.ID; f.CategoryID = cat; f.InfoID = fid; f.Title = title; f.CreateTime = now();
                favourites.add(f);
                return ok("收藏成功", f.ID);
            }
            case "supplylist": {
                List<Favourite> l = favs(u, "2", f -> car(f.InfoID) != null);
                return page(r, l, f -> {
                    Car c = car(f.InfoID);
                    return obj("ID", f.ID, "UserID", f.UserID, "Title", c.Title, "Url", f.Url, "InfoID", f.InfoID, "CategoryID", f.CategoryID,
                            "CreateTime", f.CreateTime, "ImgUrl", c.Images.isEmpty() ? "" : c.Images.get(0), "ProductTitle", c.Title,
                            "Type", c.Type, "GetLicenseTime", c.GetLicenseTime, "Mileage", c.Mileage, "NowPrice", c.NowPrice,
                            "Displacement", c.Displacement);
                });
            }
            case "shoplist": {
                List<Favourite> l = favs(u, "1", f -> user(f.InfoID) != null);
                return page(r, l, f -> {
                    User s = user(f.InfoID);
                    return obj("ID", f.ID, "UserID", f.UserID, "Title", name(s), "Url", f.Url, "InfoID", f.InfoID, "CategoryID", f.CategoryID,
                            "CreateTime", f.CreateTime, "HeadImg", s.HeadImg, "ProvinceName", areaName(s.ProvinceID),
                            "CityName", areaName(s.CityID), "CompanyName", name(s), "LevelName", levelName(s).toLowerCase(Locale.ROOT),
                            "IsVerify", s.IsVerify, "IsRecommand", s.IsRecommand, "OnSellCount", String.valueOf(onSell(s)), "Address", s.Address);
                });
            }
        }
        return unknown(a);
    }

    static List<Favourite> favs(User u, String cat, Predicate<Favourite> alive) {
        List<Favourite> l = new ArrayList<>();
        for (Favourite f : favourites) if (f.UserID.equals(u.ID) && f.CategoryID.equals(cat) && alive.test(f)) l.add(f);
        l.sort((x, y) -> idDesc().compare(x.ID, y.ID));
        return l;
    }

    // ---- cars ----

    static Car car(String id) {
        if (id == null) return null;
        for (Car c : cars) if (c.ID.equals(id) && "0".equals(c.IsDelete)) return c;
        return null;
    }

    static Car anyCar(String id) {
        for (Car c : cars) if (c.ID.equals(id)) return c;
        return null;
    }

    /** The keys of the car list and the car detail (without FavStatus). */
    static Map<String, Object> carKeys(Car c) {
        User s = user(c.UserID);
        Map<String, Object> m = pick(c, "ID UserID Title Summary Contents BrandID ModelID Type AuditStatus Status IsRecommand IsHot IsDelete "
                + "OriginalPrice NowPrice Mileage Displacement GetLicenseTime CreateTime UpdateTime EndTime Hits SortID ProvinceID CityID AreaID");
        m.putAll(obj("ImgUrl", c.Images.isEmpty() ? "" : c.Images.get(0), "CarAge", carAge(c.GetLicenseTime),
                "FavNumber", String.valueOf(favCount("2", c.ID)), "CompanyName", name(s), "LevelName", levelName(s),
                "Address", location(c.ProvinceID, c.CityID), "BrandName", brandName(c.BrandID), "ModelName", modelName(c.ModelID),
                "Mobile", s == null ? "" : !s.ContactMobile.isEmpty() ? s.ContactMobile : s.Mobile));
        return m;
    }

    static Comparator<Car> carOrder() {
        return (x, y) -> y.UpdateTime.equals(x.UpdateTime) ? idDesc().compare(x.ID, y.ID) : y.UpdateTime.compareTo(x.UpdateTime);
    }

    static boolean listed(Car c) {
        User s = user(c.UserID);
        return "0".equals(c.IsDelete) && c.EndTime.isEmpty() && "1".equals(c.AuditStatus) && s != null && !"1".equals(s.IsLock);
    }

    static boolean complete(User u) {
        for (String f : new String[]{u.CompanyName, u.CityID, u.Address, u.ContactMobile, u.ContactName, u.AccountBank, u.AccountName, u.AccountID})
            if (f.isEmpty()) return false;
        return true;
    }

    static Object supply(String a, Req r) {
        switch (a) {
            case "supplylist": {
                String brand = r.get("brandID"), model = r.get("modelID"), prov = r.get("provinceID"), city = r.get("cityID");
                String region = r.get("region"), q = r.get("search");
                Data.Region reg = null;
                for (Data.Region x : Data.regions) if (x.Name.equals(region)) reg = x;
                List<Car> l = new ArrayList<>();
                for (Car c : cars) {
                    if (!listed(c)) continue;
                    if (brand != null && !brand.equals("0") && !brand.equals(c.BrandID)) continue;
                    if (model != null && !model.equals("0") && !model.equals(c.ModelID)) continue;
                    if (prov != null && !prov.equals(c.ProvinceID)) continue;
                    if (city != null && !city.equals(c.CityID)) continue;
                    if (region != null && (reg == null || !reg.ProvinceIDs.contains(c.ProvinceID))) continue;
                    if (!inRange(r.get("price"), num(c.NowPrice) / 10000)) continue;
                    if (r.get("age") != null) {
                        LocalDate d = date(c.GetLicenseTime);
                        if (d == null || !inRange(r.get("age"), ChronoUnit.DAYS.between(d, LocalDate.now()) / 365.25)) continue;
                    }
                    if (!found(q, c.Title, c.Type, brandName(c.BrandID), modelName(c.ModelID), c.Contents, name(user(c.UserID)))) continue;
                    l.add(c);
                }
                l.sort(carOrder());
                return page(r, l, Api::carKeys);
            }
            case "brandlist": {
                List<Object> l = new ArrayList<>();
                for (Data.Brand b : Data.brands) l.add(obj("ID", b.ID, "BrandName", b.BrandName, "Initial", b.Initial, "SortID", b.SortID, "IsDelete", "0"));
                return ok("获取成功", l);
            }
            case "modellist": {
                String brand = r.get("brandID", r.get("BrandID"));
                if (brand == null) return fail("请先选择品牌");
                Data.Brand b = Data.brand(brand);
                List<Data.Series> ss = new ArrayList<>();
                for (Data.Series x : Data.series) if (x.BrandID.equals(brand)) ss.add(x);
                ss.sort((x, y) -> Data.num(x.SortID) - Data.num(y.SortID));
                List<Object> l = new ArrayList<>();
                for (Data.Series x : ss) l.add(obj("ID", x.ID, "BrandID", x.BrandID, "ModelName", x.ModelName, "SortID", x.SortID,
                        "IsDelete", "0", "BrandName", b == null ? "" : b.BrandName));
                return ok("获取成功", l);
            }
            case "Supplydetail": case "supplydetail": {
                Car c = car(r.get("id", r.get("ID")));
                if (c == null) { // the app's sign for a removed car: an empty ID
                    Map<String, Object> m = carKeys(new Car());
                    m.replaceAll((k, v) -> "");
                    m.put("FavStatus", "");
                    m.put("ImgList", new ArrayList<>());
                    return ok("该车已经下架", m);
                }
                c.Hits++;
                Map<String, Object> m = carKeys(c);
                String uid = r.get("UserID");
                boolean fav = false;
                for (Favourite f : favourites) if (f.CategoryID.equals("2") && f.InfoID.equals(c.ID) && f.UserID.equals(uid)) fav = true;
                m.put("FavStatus", fav ? "1" : "0");
                List<Object> imgs = new ArrayList<>();
                for (int i = 0; i < c.Images.size(); i++) imgs.add(obj("ID", String.valueOf(i + 1), "ImgUrl", c.Images.get(i)));
                m.put("ImgList", imgs);
                return ok("获取成功", m);
            }
            case "merge": {
                User u = user(r.get("UserID"));
                if (u == null) return fail("请先登录");
                if (!complete(u)) return fail("请先完善个人信息");
                Data.Series ser = Data.series(r.get("ModelID"));
                String brand = r.get("BrandID", ser == null ? null : ser.BrandID);
                if (ser == null || brand == null) return fail("请选择车系");
                if (r.get("Title") == null) return fail("请输入车辆名称");
                Double now = toNum(r.get("NowPrice", "")), orig = toNum(r.get("OriginalPrice", ""));
                if (now == null || now <= 0) return fail("请输入正确的售价");
                String lic = normDate(r.get("GetLicenseTime"));
                if (lic == null) return fail("请选择上牌时间");
                if (r.files.size() > 9) return fail("最多上传9张图片");
                Car c = new Car();
                c.ID = nextId("car", cars, x -> x.ID);
                c.UserID = u.ID; c.BrandID = brand; c.ModelID = ser.ID; c.Title = r.get("Title"); c.Type = r.get("Type", "");
                c.Contents = r.get("Contents", ""); c.NowPrice = money(now); c.OriginalPrice = money(orig == null ? now : orig);
                c.Mileage = r.get("Minmodel", r.get("Mileage", "")); c.Displacement = r.get("Displacement", ""); c.GetLicenseTime = lic;
                place(r, (p, ci, ar) -> { c.ProvinceID = p; c.CityID = ci; c.AreaID = ar; });
                c.CreateTime = c.UpdateTime = now();
                for (int i = 0; i < r.files.size(); i++) {
                    String path = "upload/car/" + c.ID + "_" + i + "." + ext(r.files.get(i));
                    files.put(path, r.files.get(i).data);
                    c.Images.add(path);
                }
                cars.add(c);
                return ok("发布成功", c.ID);
            }
        }
        return unknown(a);
    }

    interface Place { void set(String province, String city, String area); }

    /** ProvinceID / CityID / AreaID of a request; a known city fixes its province. */
    static void place(Req r, Place p) {
        String city = r.get("CityID", "");
        Data.Area c = Data.area(city);
        p.set(c != null ? c.ParentID : r.get("ProvinceID", ""), city, r.get("AreaID", ""));
    }

    // ---- my postings (Product.aspx) ----

    static Object product(String a, Req r) {
        User u = user(r.get("UserID"));
        String ap = r.get("appaction", "");
        if (u == null) return fail("用户不存在，请重新登录");
        if (ap.isEmpty() && a.equals("supplylist")) {
            List<Car> l = new ArrayList<>();
            for (Car c : cars) if (c.UserID.equals(u.ID) && "0".equals(c.IsDelete)) l.add(c);
            l.sort(carOrder());
            return page(r, l, Api::carKeys);
        }
        if (ap.isEmpty() && a.equals("purchaselist")) {
            List<Purchase> l = new ArrayList<>();
            for (Purchase p : purchases) if (p.UserID.equals(u.ID) && "0".equals(p.IsDelete)) l.add(p);
            l.sort(purchaseOrder());
            return page(r, l, Api::purchaseKeys);
        }
        if (ap.startsWith("supply")) {
            Car c = car(r.get("id"));
            if (c == null) return fail("该车辆不存在");
            if (!c.UserID.equals(u.ID)) return fail("只能操作自己发布的车辆");
            if (ap.equals("supplyrepeat")) { c.UpdateTime = now(); return ok("重发成功", ""); }
            if (!"0".equals(c.Status)) return fail("该车辆已有订单，不能操作");
            switch (ap) {
                case "supplyup": c.EndTime = ""; return ok("上架成功", "");
                case "supplydown": c.EndTime = now(); return ok("下架成功", "");
                case "supplyremove": c.IsDelete = "1"; return ok("删除成功", "");
            }
        }
        if (ap.startsWith("purchase")) {
            Purchase p = purchase(r.get("id"));
            if (p == null) return fail("该求购信息不存在");
            if (!p.UserID.equals(u.ID)) return fail("只能操作自己发布的求购");
            switch (ap) {
                case "purchaserepeat": p.UpdateTime = now(); return ok("重发成功", "");
                case "purchaseremove": p.IsDelete = "1"; return ok("删除成功", "");
            }
        }
        return unknown(ap.isEmpty() ? a : ap);
    }

    // ---- areas ----

    static Map<String, Object> areaKeys(Data.Area a) {
        boolean province = "1".equals(a.ParentID);
        return obj("ID", a.ID, "ParentID", a.ParentID, "AreaName", a.AreaName, "FullAreaName", Data.fullName(a),
                "Initials", a.Initials, "TypeID", province ? "1" : "2", "Region", Data.regionOf(province ? a.ID : a.ParentID),
                "SortID", a.SortID);
    }

    static Object area(String a, Req r) {
        switch (a) {
            case "arealist": {
                String parent = r.get("parentId", r.get("ParentID", "1"));
                List<Data.Area> l = new ArrayList<>();
                for (Data.Area x : Data.areas) if (x.ParentID.equals(parent)) l.add(x);
                l.sort((x, y) -> x.Initials.equals(y.Initials) ? Data.num(x.SortID) - Data.num(y.SortID) : x.Initials.compareTo(y.Initials));
                List<Object> out = new ArrayList<>();
                for (Data.Area x : l) out.add(areaKeys(x));
                return out; // a bare array, as the app reads it
            }
            case "regionlist": {
                List<Object> out = new ArrayList<>();
                int i = 0;
                for (Data.Region g : Data.regions) {
                    List<Object> as = new ArrayList<>();
                    for (String id : g.ProvinceIDs) as.add(areaKeys(Data.area(id)));
                    out.add(obj("ID", String.valueOf(++i), "RegionName", g.Name, "Region", g.Name, "Area", as));
                }
                return ok("获取成功", out);
            }
        }
        return unknown(a);
    }

    // ---- shops ----

    static Object shop(String a, Req r) {
        switch (a) {
            case "shoplist": {
                List<User> l = new ArrayList<>();
                for (User u : users) if ("0".equals(u.IsDelete) && !"1".equals(u.IsLock) && !u.CompanyName.isEmpty()) l.add(u);
                l.sort((x, y) -> x.IsRecommand.equals(y.IsRecommand) ? idDesc().compare(x.ID, y.ID) : y.IsRecommand.compareTo(x.IsRecommand));
                String sort = r.get("sortID", "");
                if (sort.equals("0")) l.sort((x, y) -> tradeCount(y) - tradeCount(x));
                if (sort.equals("2")) l.sort((x, y) -> onSell(y) - onSell(x));
                if (sort.equals("1") && r.get("city") != null) {
                    String city = noShi(r.get("city"));
                    l.sort((x, y) -> Boolean.compare(!noShi(areaName(x.CityID)).equals(city), !noShi(areaName(y.CityID)).equals(city)));
                }
                return page(r, l, u -> userKeys(u, false));
            }
            case "shopdetail": {
                User u = user(r.get("id", r.get("ID")));
                if (u == null) return fail("该商铺不存在");
                Map<String, Object> m = userKeys(u, false);
                boolean fav = false;
                for (Favourite f : favourites) if (f.CategoryID.equals("1") && f.InfoID.equals(u.ID) && f.UserID.equals(r.get("UserID"))) fav = true;
                m.put("FavStatus", fav ? "1" : "0");
                List<Car> l = new ArrayList<>();
                for (Car c : cars) if (c.UserID.equals(u.ID) && listed(c)) l.add(c);
                l.sort(carOrder());
                List<Object> out = new ArrayList<>();
                for (Car c : l) out.add(carKeys(c));
                m.put("SupplyList", out);
                return ok("获取成功", m);
            }
        }
        return unknown(a);
    }

    // ---- purchase requests ----

    static Purchase purchase(String id) {
        if (id == null) return null;
        for (Purchase p : purchases) if (p.ID.equals(id) && "0".equals(p.IsDelete)) return p;
        return null;
    }

    static Comparator<Purchase> purchaseOrder() {
        return (x, y) -> y.UpdateTime.equals(x.UpdateTime) ? idDesc().compare(x.ID, y.ID) : y.UpdateTime.compareTo(x.UpdateTime);
    }

    /** The keys of the purchase-request list and detail. */
    static Map<String, Object> purchaseKeys(Purchase p) {
        Map<String, Object> m = pick(p, "ID UserID Title Summary Contents BrandID ModelID Type AuditStatus IsDelete EndTime Price Mileage "
                + "Displacement CreateTime UpdateTime Hits SortID ProvinceID CityID AreaID");
        m.putAll(obj("Address", location(p.ProvinceID, p.CityID), "ProvinceName", areaName(p.ProvinceID), "BrandName", brandName(p.BrandID),
                "ModelName", modelName(p.ModelID), "CompanyName", name(user(p.UserID))));
        return m;
    }

    static Object purchase(String a, Req r) {
        switch (a) {
            case "purchaselist": {
                String brand = r.get("brandID"), model = r.get("modelID"), q = r.get("search"), prov = r.get("provinceID");
                List<Purchase> l = new ArrayList<>();
                for (Purchase p : purchases) {
                    if (!"0".equals(p.IsDelete) || !p.EndTime.isEmpty() || !"1".equals(p.AuditStatus)) continue;
                    if (brand != null && !brand.equals("0") && !brand.equals(p.BrandID)) continue;
                    if (model != null && !model.equals("0") && !model.equals(p.ModelID)) continue;
                    if (prov != null && !prov.equals(p.ProvinceID)) continue;
                    if (!found(q, p.Title, p.Type, brandName(p.BrandID), modelName(p.ModelID), p.Contents, name(user(p.UserID)))) continue;
                    l.add(p);
                }
                l.sort(purchaseOrder());
                String sort = r.get("sortID", "0");
                if (sort.equals("2")) l.sort((x, y) -> Double.compare(num(y.Price), num(x.Price)));
                if (sort.equals("3")) l.sort((x, y) -> Double.compare(num(x.Price), num(y.Price)));
                if (sort.equals("1") && r.get("city") != null) {
                    String city = noShi(r.get("city"));
                    l.sort((x, y) -> Boolean.compare(!noShi(areaName(x.CityID)).equals(city), !noShi(areaName(y.CityID)).equals(city)));
                }
                return page(r, l, Api::purchaseKeys);
            }
            case "purchasedetail": {
                Purchase p = purchase(r.get("id", r.get("ID")));
                if (p == null) { // the app's sign for a removed request: an empty ID
                    Map<String, Object> m = purchaseKeys(new Purchase());
                    m.replaceAll((k, v) -> "");
                    Map<String, Object> shop = userKeys(new User(), false);
                    shop.replaceAll((k, v) -> "");
                    m.put("ShopModel", shop);
                    return ok("该信息已被删除", m);
                }
                p.Hits++;
                Map<String, Object> m = purchaseKeys(p);
                User u = user(p.UserID);
                Map<String, Object> shop = userKeys(u == null ? new User() : u, false);
                m.put("ShopModel", shop);
                return ok("获取成功", m);
            }
            case "purchasecreate": {
                User u = user(r.get("UserID"));
                if (u == null) return fail("请先登录");
                Data.Series ser = Data.series(r.get("ModelID"));
                String brand = r.get("BrandID", ser == null ? null : ser.BrandID);
                if (ser == null || brand == null) return fail("请选择车系");
                if (r.get("Title") == null) return fail("请输入车辆名称");
                Double price = toNum(r.get("Price", ""));
                if (price == null || price <= 0) return fail("请输入正确的价格");
                String lic = r.get("GetLicenseTime") == null ? "" : normDate(r.get("GetLicenseTime"));
                if (lic == null) return fail("上牌时间格式不正确");
                Purchase p = new Purchase();
                p.ID = nextId("purchase", purchases, x -> x.ID);
                p.UserID = u.ID; p.BrandID = brand; p.ModelID = ser.ID; p.Title = r.get("Title"); p.Type = r.get("Type", "");
                p.Contents = r.get("Contents", ""); p.Price = money(price); p.Displacement = r.get("Displacement", "");
                p.GetLicenseTime = lic;
                place(r, (pr, ci, ar) -> { p.ProvinceID = pr; p.CityID = ci; p.AreaID = ar; });
                p.CreateTime = p.UpdateTime = now();
                purchases.add(p);
                return ok("发布成功", p.ID);
            }
        }
        return unknown(a);
    }

    // ---- orders ----

    static Map<String, Object> orderKeys(Order o) {
        Car c = anyCar(o.ProductID);
        User b = user(o.UserID), s = user(o.SellerID);
        Map<String, Object> m = pick(o, "ID OrderNo UserID ProductID ContactName Mobile Address TotalPrice PayType Deposit EarnestMoney SellerID "
                + "Status RefundStatus RefundReason SellRefundStatus Note CreateTime DepositTime EarnestMoneyTime FullMoneyTime IsDelete IsFinish IsClock");
        m.putAll(obj("User", name(b), "Seller", name(s), "UserLevel", levelName(b), "SellerLevel", levelName(s),
                "Title", c == null ? "" : c.Title, "GetLicenseTime", c == null ? "" : c.GetLicenseTime, "Mileage", c == null ? "" : c.Mileage,
                "ImgUrl", c == null || c.Images.isEmpty() ? "" : c.Images.get(0),
                "SellerMobile", s == null ? "" : !s.ContactMobile.isEmpty() ? s.ContactMobile : s.Mobile));
        return m;
    }

    /** Who pays what at the order's status: {stage name, amount, payer ID}, or null if nothing is due. */
    static String[] due(Order o) {
        switch (o.Status) {
            case "1": return new String[]{"买车订金", o.Deposit, o.UserID};
            case "2": return new String[]{"卖家诚意金", o.EarnestMoney, o.SellerID};
            case "3": return new String[]{"尾款", money(num(o.TotalPrice) - num(o.Deposit)), o.UserID};
            case "4": return new String[]{"全款", o.TotalPrice, o.UserID};
            default: return null;
        }
    }

    static final String[] STATUS = {"交易完成", "待付订金", "待卖家付诚意金", "待付尾款", "待付全款", "已付全款，待收车", "已收车，待评价", "订单已关闭"};

    static Object order(String a, Req r) {
        switch (a) {
            case "recordlist":
                return page(r, trades, t -> obj("Buyer", t.Buyer, "Seller", t.Seller, "CarModel", t.CarModel,
                        "TotalAmount", t.TotalAmount, "CreateTime", t.CreateTime));
            case "config": return ok("获取成功", obj("MinDeposit", Data.cfg("MinDeposit", "1000")));
            case "list": {
                User u = user(r.get("UserID"));
                if (u == null) return fail("用户不存在，请重新登录");
                boolean seller = "seller".equals(r.get("choose"));
                String st = r.get("statusid", "-1");
                List<Order> l = new ArrayList<>();
                for (Order o : orders)
                    if ("0".equals(o.IsDelete) && (seller ? o.SellerID : o.UserID).equals(u.ID) && (st.equals("-1") || st.equals(o.Status))) l.add(o);
                l.sort((x, y) -> idDesc().compare(x.ID, y.ID));
                return page(r, l, Api::orderKeys);
            }
            case "detail": {
                Order o = findOrder(r.get("id", r.get("ID", "")));
                if (o == null) return fail("订单不存在");
                Map<String, Object> m = orderKeys(o);
                m.put("Evalution", obj("Contents", o.EvalContents, "Answer", o.EvalAnswer, "CreateTime", o.EvalTime, "AnswerTime", o.AnswerTime));
                return ok("获取成功", m);
            }
            case "create": {
                User b = user(r.get("UserID"));
                if (b == null) return fail("请先登录");
                Car c = car(r.get("ID", r.get("id")));
                if (c == null) return fail("该车辆不存在");
                if (!c.EndTime.isEmpty()) return fail("该车已经下架");
                if (c.UserID.equals(b.ID)) return fail("不能购买自己的车辆");
                if (!"0".equals(c.Status)) return fail("2".equals(c.Status) ? "该车已经售出" : "该车已被预定");
                String pt = r.get("payType", r.get("PayType", ""));
                if (!pt.equals("1") && !pt.equals("2")) return fail("请选择支付方式");
                double price = num(c.NowPrice), deposit = 0;
                if (pt.equals("1")) {
                    Double d = toNum(r.get("Deposit", ""));
                    double min = num(Data.cfg("MinDeposit", "0"));
                    if (d == null) return fail("请输入订金金额");
                    if (d < min) return fail("订金不能低于" + money(min) + "元");
                    if (d > price) return fail("订金不能高于车价");
                    deposit = d;
                }
                Order o = new Order();
                o.ID = nextId("order", orders, x -> x.ID);
                o.OrderNo = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + String.format("%04d", toInt(o.ID, 0) % 10000);
                o.UserID = b.ID; o.ProductID = c.ID; o.SellerID = c.UserID;
                o.ContactName = !b.ContactName.isEmpty() ? b.ContactName : b.UserName;
                o.Mobile = !b.ContactMobile.isEmpty() ? b.ContactMobile : b.Mobile;
                o.Address = b.Address;
                o.TotalPrice = c.NowPrice; o.PayType = pt;
                o.Deposit = money(deposit); o.EarnestMoney = money(deposit * 0.5);
                o.Status = pt.equals("1") ? "1" : "4";
                o.CreateTime = now();
                orders.add(o);
                c.Status = "1";
                return ok("下单成功", o.OrderNo);
            }
            case "refund": {
                String uo = r.get("userRefundOrder"), so = r.get("sellerRefundOrder"), uid = r.get("UserID", "");
                Order o = findOrder(uo != null ? uo : so != null ? so : "");
                if (o == null) return fail("订单不存在");
                if ("1".equals(o.IsClock)) return fail("订单已锁定");
                String reason = r.get("RefundReason");
                if (reason == null || reason.trim().isEmpty()) return fail("请填写退款原因");
                if (uo != null) {
                    if (!o.UserID.equals(uid)) return fail("只有买方可以申请退款");
                    if (!o.Status.matches("[235]")) return fail("当前订单状态不能申请退款");
                    o.RefundStatus = "1";
                } else {
                    if (!o.SellerID.equals(uid)) return fail("只有卖方可以申请诚意金退款");
                    if (!o.Status.equals("3")) return fail("当前订单状态不能申请退款");
                    o.SellRefundStatus = "1";
                }
                o.RefundReason = reason;
                o.Status = "7";
                Car c = anyCar(o.ProductID);
                if (c != null && "1".equals(c.Status)) c.Status = "0";
                return ok("退款申请已提交，订单已关闭", "");
            }
            case "editstatus": {
                Order o = findOrder(r.get("RequestOrder", ""));
                if (o == null) return fail("订单不存在");
                if ("1".equals(o.IsClock)) return fail("订单已锁定");
                if (!o.UserID.equals(r.get("UserID"))) return fail("只有买方可以确认收车");
                if (!o.Status.equals("5")) return fail("当前订单状态不能确认收车");
                o.Status = "6";
                o.IsFinish = "1";
                Car c = anyCar(o.ProductID);
                if (c != null) c.Status = "2";
                Trade t = new Trade();
                t.Buyer = mask(user(o.UserID)); t.Seller = mask(user(o.SellerID));
                t.CarModel = c == null ? "" : Data.series(c.ModelID) != null ? brandName(c.BrandID) + modelName(c.ModelID) : c.Title;
                t.TotalAmount = o.TotalPrice; t.CreateTime = now();
                trades.add(0, t);
                return ok("已确认收车", "");
            }
            case "recommand": {
                Order o = findOrder(r.get("id", r.get("ID", "")));
                if (o == null) return fail("订单不存在");
                if ("1".equals(o.IsClock)) return fail("订单已锁定");
                String text = r.get("Contents"), answer = r.get("Answer");
                if (text != null) {
                    if (!o.UserID.equals(r.get("UserId", r.get("UserID", "")))) return fail("只有买方可以评价");
                    if (!o.Status.equals("6")) return fail("当前订单状态不能评价");
                    o.EvalContents = text; o.EvalTime = now(); o.Status = "0";
                    return ok("评价成功", "");
                }
                if (answer != null) {
                    if (!o.Status.equals("0") || o.EvalContents.isEmpty()) return fail("买家还没有评价");
                    if (!o.EvalAnswer.isEmpty()) return fail("已经回复过了");
                    o.EvalAnswer = answer; o.AnswerTime = now();
                    return ok("回复成功", "");
                }
                return fail("请输入评价内容");
            }
            case "getpaystatus": {
                for (Payment p : payments) if (p.TradeNo.equals(r.get("TradeOrderNo", ""))) return p.Paid ? ok("支付成功", "") : fail("尚未支付");
                return fail("支付记录不存在");
            }
        }
        return unknown(a);
    }

    /** A name for the public ticker: the company name, or the mobile with its middle digits hidden. */
    static String mask(User u) {
        String n = name(u);
        return n.matches("\\d{11}") ? n.substring(0, 3) + "****" + n.substring(7) : n;
    }

    // ---- payments (never complete by themselves) ----

    static Object pay(String channel, Req r) {
        Order o = findOrder(r.get("OrderNO", r.get("OrderNo", "")));
        if (o == null) return fail("订单不存在");
        if ("1".equals(o.IsClock)) return fail("订单已锁定");
        String[] d = due(o);
        if (d == null) return fail("该订单当前无需支付");
        if (!d[2].equals(r.get("UserID"))) return fail("当前应由" + ("2".equals(o.Status) ? "卖方" : "买方") + "支付" + d[0]);
        Payment p = new Payment();
        p.TradeNo = (channel.equals("weixin") ? "WX" : "ZFB") + o.OrderNo + nextId("payment");
        p.OrderNo = o.OrderNo; p.Channel = channel; p.Stage = o.Status; p.Amount = d[1]; p.CreateTime = now();
        payments.add(p);
        // The prepay ID here is made up from the trade number and nothing is sent to WeChat Pay. A
        // real prepay ID is issued by WeChat Pay when an order is placed with it, so this one
        // cannot start a real WeChat payment.
        if (channel.equals("weixin")) return ok("获取成功", obj("prepayId", "wx" + p.TradeNo.substring(2), "OrderNo", p.TradeNo, "Price", p.Amount));
        return ok("获取成功", obj("OrderNo", p.TradeNo, "Price", p.Amount));
    }

    /** The KuaiQian payment page: the order, the amount due and that it is not paid. */
    static byte[] kuaiqianPage(Req r) {
        StringBuilder b = new StringBuilder("<h3>快钱支付</h3>");
        synchronized (LOCK) {
            Order o = findOrder(r.get("OrderNo", r.get("OrderNO", "")));
            if (o == null) {
                b.append("<p>订单不存在。</p>");
            } else {
                Car c = anyCar(o.ProductID);
                String[] d = due(o);
                b.append("<table>")
                        .append("<tr><td>订单号：</td><td>").append(esc(o.OrderNo)).append("</td></tr>")
                        .append("<tr><td>车辆：</td><td>").append(esc(c == null ? "" : c.Title)).append("</td></tr>")
                        .append("<tr><td>车价：</td><td>").append(esc(o.TotalPrice)).append(" 元</td></tr>")
                        .append("<tr><td>订单状态：</td><td>").append(STATUS[toInt(o.Status, 7) % 8]).append("</td></tr>");
                if (d != null) {
                    b.append("<tr><td>支付项目：</td><td>").append(d[0]).append("</td></tr>")
                            .append("<tr><td>应付金额：</td><td><b>").append(esc(d[1])).append(" 元</b></td></tr>")
                            .append("<tr><td>支付状态：</td><td><b style=\"color:#c00\">未支付</b></td></tr></table>")
                            .append("<p>这是快钱支付的替身页面：这里不能完成付款，订单保持未支付。</p>");
                } else {
                    b.append("</table><p>该订单当前无需支付。</p>");
                }
            }
        }
        return html("快钱支付", b.toString());
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
