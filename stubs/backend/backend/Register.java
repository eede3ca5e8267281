// Part of the stand-in for the app's backend, which is not in this repository (see Backend.java and the README).
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Signing up and the password reset: registration check (CHECKISREGISTER), image captcha (TXYZM), SMS code (FSYZM),
 * sign-up (QSZCC), city list (REGISTERCITY), password change (XGMM), identity papers (SLTP samples, TJSH upload,
 * TJSHTWO record). Captcha and SMS codes are kept per mobile in State; uploaded files are written under
 * -Dbackend.uploads (default target/backend-uploads) at the path they are answered with.
 */
final class Register {
    private Register() {}

    /** Customer-service phone answered with "already registered". */
    static final String KEFU = "4008008800";
    static final String SAMPLES = "/file/upload/riders/sample/";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        b.route("/center-important-business/centerimportant/RiderRegisterController/prepare", Register::check);
        b.route("/orderprocessnew/orderprocess/HcAuthenticationController/verification", Register::captcha);
        b.route("/orderhistorynew/orderHistory/SendMsgController/sendMsg", Register::sendSms);
        b.route("/orderhistorynew/orderHistory/HcRiderController/riderRegister", Register::signUp);
        b.route("/center-general-business/centergeneral/returnCity/selectCity", Register::cities);
        b.route("/orderhistorynew/orderHistory/HcRiderController/savePasswrd", Register::changePassword);
        b.route("service:rider_validation", Register::samples);
        b.route("/orderhistorynew/orderHistory/UpLoadController/uploadImage", Register::upload);
        b.route("/orderhistorynew/orderHistory/UpLoadController/uploadImageTwo", Register::papers);
        int[] colours = {0x4a90d9, 0x50b070, 0xd9904a};
        String[] samples = {"identity_z", "identity_f", "healthy"};
        for (int i = 0; i < samples.length; i++) {
            byte[] png = png(solid(new Color(colours[i])));
            b.route(SAMPLES + samples[i] + ".png", (r, s) -> Reply.raw(png, "image/png"));
        }
    }

    private static boolean isMobile(String m) { return m.matches("1\\d{10}"); }

    /** CHECKISREGISTER: "10000" not registered yet; "20000" registered, resultCode = customer-service phone. */
    static Reply check(Req r, State s) {
        String mobile = r.p("mobile");
        if (!isMobile(mobile)) return Reply.fail("40000", "手机号码格式不正确");
        if (s.riderByMobile(mobile) == null) return Reply.ok("该手机号未注册", "");
        return Reply.envelope(200, "20000", "该手机号已注册", KEFU);
    }

    /** TXYZM: a new 4-digit code for the mobile, answered as a PNG that shows it. */
    static Reply captcha(Req r, State s) throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(RANDOM.nextInt(10));
        s.captchas.put(r.p("mobile"), code.toString());
        return Reply.raw(png(digits(code.toString())), "image/png");
    }

    /** FSYZM: checks the image captcha of the mobile, keeps a new 6-digit SMS code and answers it as resultCode. */
    static Reply sendSms(Req r, State s) {
        String mobile = r.p("mobile");
        if (!isMobile(mobile)) return Reply.fail("20000", "手机号码格式不正确");
        String captcha = s.captchas.get(mobile);
        if (captcha == null || !captcha.equalsIgnoreCase(r.p("code"))) return Reply.fail("20000", "图片验证码错误");
        String sms = String.format("%06d", RANDOM.nextInt(1_000_000));
        s.smsCodes.put(mobile, sms);
        return Reply.ok("验证码已发送", sms);
    }

    /** QSZCC: a new rider awaiting audit; the app sends the password plain, it is kept as MD5 like every other. */
    static Reply signUp(Req r, State s) {
        String mobile = r.p("mobile"), name = r.p("name").trim(), password = r.p("password");
        if (!isMobile(mobile)) return Reply.fail("20000", "手机号码格式不正确");
        if (s.riderByMobile(mobile) != null) return Reply.fail("20000", "该手机号已注册");
        if (name.isEmpty() || password.isEmpty()) return Reply.fail("20000", "请填写姓名和密码");
        if (s.city(r.p("city")) == null) return Reply.fail("20000", "请选择注册城市");
        State.Rider u = new State.Rider();
        u.id = s.newId();
        u.mobile = mobile;
        u.name = name;
        u.password = State.md5(password);
        u.plain = password;
        u.audit = "0";
        u.state = "0";
        u.city = r.p("city");
        s.riders.add(u);
        return Reply.ok("注册成功，请上传身份信息等待审核", "");
    }

    /** REGISTERCITY: the cities one can sign up in. */
    static Reply cities(Req r, State s) {
        List<Map<String, String>> list = new ArrayList<>();
        for (State.City c : s.cities) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("name", c.name);
            list.add(m);
        }
        return Reply.ok(list);
    }

    /** XGMM: the SMS code (getcode) of the mobile must match; password is the MD5 the app sends. */
    static Reply changePassword(Req r, State s) {
        State.Rider u = s.riderByMobile(r.p("mobile"));
        if (u == null) return Reply.fail("20000", "该手机号未注册");
        String sms = s.smsCodes.get(u.mobile);
        if (sms == null || !sms.equals(r.p("getcode"))) return Reply.fail("20000", "短信验证码错误");
        if (!r.p("password").matches("[0-9a-fA-F]{32}")) return Reply.fail("20000", "密码格式不正确");
        s.smsCodes.remove(u.mobile);
        u.password = r.p("password").toLowerCase();
        u.plain = "";
        return Reply.ok("密码修改成功", "");
    }

    /** SLTP: paths (below image_service) of the sample pictures of the three papers. */
    static Reply samples(Req r, State s) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("identity_z", SAMPLES + "identity_z.png");
        m.put("identity_f", SAMPLES + "identity_f.png");
        m.put("healthy", SAMPLES + "healthy.png");
        return Reply.ok(m);
    }

    static Path uploads() { return Path.of(System.getProperty("backend.uploads", "target/backend-uploads")); }

    /** TJSH (multipart): keeps the three pictures of a registered mobile and answers their paths. */
    static Reply upload(Req r, State s) throws IOException {
        State.Rider u = s.riderByMobile(r.p("mobile"));
        if (u == null) return Reply.fail("20000", "该手机号未注册");
        if (r.p("title").trim().isEmpty()) return Reply.fail("20000", "请填写身份证姓名");
        if (!r.p("identity").matches("\\d{17}[\\dXx]")) return Reply.fail("20000", "身份证号码不正确");
        Map<String, String> paths = new LinkedHashMap<>();
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (String part : new String[]{"identity_z", "identity_f", "pic"}) {
            Req.Part f = r.files.get(part);
            if (f == null || f.bytes.length == 0) return Reply.fail("20000", "请上传完整的证件照片");
            String path = "/file/upload/riders/" + day + "/" + u.id + "_" + part + "_" + s.newId() + ".jpg";
            Path file = uploads().resolve(path.substring(1));
            Files.createDirectories(file.getParent());
            Files.write(file, f.bytes);
            paths.put(part, path);
        }
        return Reply.ok("上传成功", paths);
    }

    /** TJSHTWO: records the rider's name, ID number and the uploaded pictures (which must exist); audit stays "0". */
    static Reply papers(Req r, State s) {
        State.Rider u = s.riderByMobile(r.p("mobile"));
        if (u == null) return Reply.fail("20000", "该手机号未注册");
        for (String part : new String[]{"identity_z", "identity_f", "pic"}) {
            String path = r.p(part);
            if (!path.startsWith("/file/upload/riders/") || path.contains("..") || !Files.isRegularFile(uploads().resolve(path.substring(1))))
                return Reply.fail("20000", "证件照片未上传");
        }
        u.name = r.p("title").trim();
        u.idcard = r.p("identity");
        u.identity_z = r.p("identity_z");
        u.identity_f = r.p("identity_f");
        u.pic = r.p("pic");
        u.audit = "0";
        return Reply.ok("提交成功，请等待审核", "");
    }

    // ---- pictures ----

    private static BufferedImage solid(Color c) {
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 120, 80);
        g.dispose();
        return img;
    }

    /** Segments a..g of the digits 0-9 on a seven-segment display. */
    private static final String[] SEGMENTS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};

    private static BufferedImage digits(String code) {
        int w = 14, h = 28, t = 3;
        BufferedImage img = new BufferedImage(24 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xf0f0f0));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0x1a3c8c));
        for (int i = 0; i < code.length(); i++) {
            int x = 8 + 24 * i, y = 6;
            for (char seg : SEGMENTS[code.charAt(i) - '0'].toCharArray()) {
                switch (seg) {
                    case 'a' -> g.fillRect(x, y, w, t);
                    case 'b' -> g.fillRect(x + w - t, y, t, h / 2);
                    case 'c' -> g.fillRect(x + w - t, y + h / 2, t, h / 2);
                    case 'd' -> g.fillRect(x, y + h - t, w, t);
                    case 'e' -> g.fillRect(x, y + h / 2, t, h / 2);
                    case 'f' -> g.fillRect(x, y, t, h / 2);
                    default -> g.fillRect(x, y + h / 2 - t / 2, w, t);
                }
            }
        }
        g.dispose();
        return img;
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
