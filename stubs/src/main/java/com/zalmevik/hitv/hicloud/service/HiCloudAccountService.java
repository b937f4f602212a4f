/* Stand-in for the account sign-in service SDK (com.zalmevik.hitv.hicloud): the account service.
 * Accounts, tokens and find-password codes live in memory, shared by all instances in the process. */
package com.zalmevik.hitv.hicloud.service;

import com.zalmevik.hitv.hicloud.bean.account.AppCodeReply;
import com.zalmevik.hitv.hicloud.bean.account.AppCodeSSO;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.account.PicInfo;
import com.zalmevik.hitv.hicloud.bean.account.PicList;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class HiCloudAccountService {

    private static class Account {
        String loginName;
        String password;
        String nickName;
        String mobilePhone;
        String email;
        String picId = "1";
        int customerId;
    }

    private static final int PIC_COUNT = 4;
    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    /** token -> its account; an anonymous token maps to null. */
    private static final Map<String, Account> tokens = new HashMap<String, Account>();
    private static final Map<String, String> findCodes = new HashMap<String, String>();
    private static int lastCustomerId = 10000;

    private final String token;

    public HiCloudAccountService(HiSDKInfo info) {
        token = info.getToken();
    }

    /** The find-password code last sent for a login name (an SMS in real life), or null. */
    public static String getFindPasswordCode(String loginName) {
        synchronized (accounts) {
            return findCodes.get(loginName);
        }
    }

    public AppCodeReply appAuth(Map<String, String> map) {
        return new AppCodeReply(UUID.randomUUID().toString());
    }

    public AppCodeSSO appAuthSSO(Map<String, String> map) {
        return new AppCodeSSO(UUID.randomUUID().toString(), null);
    }

    public SignonReplyInfo register(Map<String, String> map) {
        synchronized (accounts) {
            String name = map.get("loginName");
            if (accounts.containsKey(name)) {
                return new SignonReplyInfo("201058", null);
            }
            Account a = new Account();
            a.loginName = name;
            a.password = map.get("password");
            a.nickName = name;
            a.mobilePhone = map.get("mobilePhone");
            a.email = map.get("email");
            a.customerId = ++lastCustomerId;
            accounts.put(name, a);
            return new SignonReplyInfo(newToken(a), a.customerId);
        }
    }

    public SignonReplyInfo signon(Map<String, String> map) {
        synchronized (accounts) {
            String name = map.get("loginName");
            if (name == null || name.length() == 0) {
                return new SignonReplyInfo(newToken(null), 0);
            }
            Account a = accounts.get(name);
            if (a == null) {
                return new SignonReplyInfo("100040", "登录失败：该手机号未注册");
            }
            if (!a.password.equals(map.get("password"))) {
                return new SignonReplyInfo("100041", "登录失败：密码错误");
            }
            return new SignonReplyInfo(newToken(a), a.customerId);
        }
    }

    public CustomerInfo getCustomerInfo() {
        synchronized (accounts) {
            Account a = tokens.get(token);
            if (a == null) {
                return new CustomerInfo("100010", "token无效");
            }
            return new CustomerInfo(a.loginName, a.nickName, a.mobilePhone, a.email, picUrl(a.picId));
        }
    }

    public ReplyInfo updateCustomerInfo(Map<String, String> map) {
        synchronized (accounts) {
            Account a = tokens.get(token);
            if (a == null) {
                return new ReplyInfo("100010", "token无效");
            }
            a.nickName = map.get("nickName");
            a.mobilePhone = map.get("mobilePhone");
            a.email = map.get("email");
            if (map.containsKey("customerPicId")) {
                a.picId = map.get("customerPicId");
            }
            return new ReplyInfo();
        }
    }

    public PicList getCustomerPicList() {
        List<PicInfo> list = new ArrayList<PicInfo>();
        for (int i = 1; i <= PIC_COUNT; i++) {
            list.add(new PicInfo(String.valueOf(i), picUrl(String.valueOf(i))));
        }
        return new PicList(list);
    }

    public ReplyInfo validateMobile(Map<String, String> map) {
        synchronized (accounts) {
            String phone = map.get("mobilePhone");
            for (Account a : accounts.values()) {
                if (phone != null && phone.equals(a.mobilePhone)) {
                    return new ReplyInfo("201058", null);
                }
            }
            return new ReplyInfo();
        }
    }

    public ReplyInfo validateUserName(Map<String, String> map) {
        synchronized (accounts) {
            if (accounts.containsKey(map.get("loginName"))) {
                return new ReplyInfo("201058", null);
            }
            return new ReplyInfo();
        }
    }

    public ReplyInfo findPassswordCode(Map<String, String> map) {
        synchronized (accounts) {
            String name = map.get("loginName");
            if (!accounts.containsKey(name)) {
                return new ReplyInfo("100040", null);
            }
            findCodes.put(name, String.format("%06d", new Random().nextInt(1000000)));
            return new ReplyInfo();
        }
    }

    public ReplyInfo findPassswordByCode(Map<String, String> map) {
        synchronized (accounts) {
            String name = map.get("loginName");
            String code = findCodes.get(name);
            if (code == null || !code.equals(map.get("checkCode"))) {
                return new ReplyInfo("100042", "验证码错误");
            }
            findCodes.remove(name);
            accounts.get(name).password = map.get("newPwd");
            return new ReplyInfo();
        }
    }

    public ReplyInfo modifyPassword(Map<String, String> map) {
        synchronized (accounts) {
            Account a = tokens.get(token);
            if (a == null) {
                return new ReplyInfo("100010", "token无效");
            }
            if (!a.password.equals(map.get("oldPwd"))) {
                return new ReplyInfo("100041", "原密码错误");
            }
            a.password = map.get("newPwd");
            return new ReplyInfo();
        }
    }

    public ReplyInfo refreshToken() {
        return new ReplyInfo();
    }

    public ReplyInfo logout(Map<String, String> map) {
        synchronized (accounts) {
            tokens.remove(token);
            return new ReplyInfo();
        }
    }

    private static String newToken(Account a) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, a);
        return t;
    }

    private static String picUrl(String picId) {
        return HiCloudAccountService.class.getResource("/hicloud/avatar" + picId + ".png").toString();
    }
}
