/*
 * Logs a user in through two POST requests and reports the outcome to the UI through a handler
 * bound to the main looper. userLogin calls loginFirst, which fetches a seed and a need_verify
 * flag and saves the cookies. loginFirst then hands off to loginSecond, which sends the account
 * and a salted hash of the password digest along with those cookies. On success getUserData loads
 * the user detail and binds push if needed, while saveAccount keeps the stored account name and
 * password digest in line with the chosen CachType. The boolean returned up the chain means a
 * verification code must be entered before retrying.
 */
package com.selleno.outplay.service;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.model.RequestModel;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilMessage;
import com.example.baseprojct.util.UtilSelfJson;
import com.example.baseprojct.util.UtilSystem;
import com.selleno.outplay.Common;
import com.selleno.outplay.LoadingActivity;
import com.selleno.outplay.MainActivity;
import com.selleno.outplay.R;
import com.selleno.outplay.model.UserDetail;

import java.util.HashMap;
import java.util.Locale;

/**
 * LOGIN_SUCCESS and LOGIN_FAIL are only used as Message.what values, while the four-digit
 * constants are compared with the code field of server replies; LOGIN_RESULT_SUCCESS_BUT_ALREADY
 * is used both ways.
 */
public class UserService {
    // 登陆码：成功
    public static final int LOGIN_SUCCESS = 1;
    // 登陆码：失败
    public static final int LOGIN_FAIL = 2;
    // 登陆码：需要验证码
    public static final int LOGIN_RESULT_NEED_VERIFICATION = 1008;
    // 登陆码：账号验证失败
    public static final int LOGIN_RESULT_VERIFICATION_FAIL = 1006;
    // 登陆码：登陆成功，但不是第一次登陆
    public static final int LOGIN_RESULT_SUCCESS_BUT_ALREADY = 1102;
    // 登陆码：登陆失败，密码错误
    public static final int LOGIN_RESULT_PASS_FAIL = 1104;
    // 登陆码：登陆成功
    public static final int LOGIN_RESULT_SUCCESS = 1100;

    /**
     * Runs on the main looper, so the activity launch and the hint happen on the UI thread
     * whichever thread posted the message; LOGIN_SUCCESS falls through into the same branch as
     * LOGIN_RESULT_SUCCESS_BUT_ALREADY, and only LOGIN_FAIL reads msg.obj, as the text to show.
     */
    private Handler mHanlder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SUCCESS:
                    // 登陆成功
                case LOGIN_RESULT_SUCCESS_BUT_ALREADY:
                    Common.putValue("mainActivity_key", Integer.valueOf(MainActivity.TYPE_USER_LOGIN));
                    context.startActivity(MainActivity.class);
                    break;
                case LOGIN_FAIL:
                    // 登陆失败
                    UtilMessage.hintMessage(context, (String) msg.obj);
                    break;
                default:
                    break;
            }
        };
    };

    // 本地缓存改变方法
    public static enum CachType {
        // 不清理缓存
        NO_CHANGE,
        // 记住密码
        USERPASS_CHANGE,
        // 不记住密码
        USERPASS_CHANGE_UN_SAVE,
        // 记住密码和账号
        ALL_CHANGE,
        // 不记住密码和账号
        ALL_CHANGE_UN_SAVE;
    }

    /**
     * Activity上下文
     */
    private AbstractActivity context;

    /**
     * Private, so instances come only from newInstance; the activity is kept for string resources,
     * preferences, launching activities and showing hints.
     */
    private UserService(AbstractActivity context) {
        this.context = context;
    }

    /**
     * 产生一个实例
     * 
     * @param context 上下文
     * @return 用户服务实例
     */
    public static UserService newInstance(AbstractActivity context) {
        return new UserService(context);
    }

    /**
     * 用户登陆
     * @param type 本地缓存改变方法
     */
    public boolean userLogin(String userName, String userPass, String verification, CachType type) {
        // Returns true only when a verification code must be entered; an exception from either
        // request or from parsing, or a first reply that is not OK, ends in false after a
        // LOGIN_FAIL message carrying the exception text.
        try {
            return loginFirst(userName, userPass, verification, type);

        } catch (Exception e) {

            Message msg = mHanlder.obtainMessage();
            msg.what = LOGIN_FAIL;
            msg.obj = e.getMessage();
            mHanlder.sendMessage(msg);

            // From the loading screen a failed login still moves on: MainActivity is started and
            // the loading activity is finished.
            if (context.getClass() == LoadingActivity.class) {
                context.startActivity(MainActivity.class);
                context.finish();
            }
        }
        return false;
    }

    /**
     * 登陆第一次访问
     * @param type 本地缓存改变方法
     * @return 是否需要验证码
     * @throws Exception 抛出异常
     */
    public boolean loginFirst(String userName, String userPass, String verification, CachType type) throws Exception {
        // 第一次访问的地址
        Common.first = context.getString(R.string.http_login_first);
        // 创建连接
        HttpKit kit = HttpKit.post(Common.first);
        // 添加登陆参数
        kit.putParmater("account", userName);
        // 是否存储Cookie
        kit.mBlnIsSaveCookie = true;
        // 是否使用Cookie
        kit.mBlnIsUseCookie = true;
        // 应用标识
        kit.putParmater("app", 2000);
        // 访问接口
        String firstJson = kit.requestService();
        // 解析返回的代码
        RequestModel firstModel = UtilSelfJson.getModel(firstJson, RequestModel.class);

        // 根据改变缓存的方法类型，清理本地缓存的密码，或者清理密码并保存账号
        switch (type) {
            // Runs before the reply code is checked, so the stored password is cleared even if the
            // first request failed; the two USERPASS types drop only the password, the two ALL
            // types also save userName, and NO_CHANGE leaves storage alone.
            case USERPASS_CHANGE:
            case USERPASS_CHANGE_UN_SAVE:
                // 清理密码
                saveAccount("", null);
                break;
            case ALL_CHANGE_UN_SAVE:
            case ALL_CHANGE:
                // 清理密码，保存账号
                saveAccount(userName, null);
                break;
            default:
                break;
        }

        // 解析成功
        if (firstModel.code == RequestModel.REQUEST_RESULT_SUCCESS || firstModel.code == LOGIN_RESULT_NEED_VERIFICATION) {
            // 定义一个map
            HashMap<String, Object> firstResultMap = new HashMap<String, Object>();
            // 反解析得到map
            HashMap<?, ?> seedMap = UtilSelfJson.getModel(firstModel.data.toString(), firstResultMap.getClass());
            // 取出P种子
            String seed = (String) seedMap.get("seed");
            // 是否需要验证码
            boolean needVerify = (Boolean) seedMap.get("need_verify");
            // need_verify true with a null or empty code returns true without a second request, so
            // the caller can ask for a code; otherwise the seed is uppercased and passed on. A
            // reply without need_verify makes the unboxing throw, which userLogin turns into a
            // LOGIN_FAIL message.
            if (needVerify && (verification == null || verification.length() == 0)) {
                // 需要验证码
                return true;
            } else {
                // 第二次登陆
                return loginSecond(seed.toUpperCase(Locale.ENGLISH), userName, userPass, verification, type);
            }
        } else {
            // 解析失败，不为OK，提示错误信息
            throw new Exception(firstModel.msg);
        }
    }

    /**
     * 登陆第二次访问
     * 
     * @param seed 服务器随机种子
     * @param type 本地缓存改变方法
     * @return 是否需要验证码
     * @throws Exception 抛出异常
     */
    public boolean loginSecond(String seed, String userName, String userPass, String verification, CachType type)
            throws Exception {
        // 获得静态存储用户信息
        Common.userName = userName;
        // The username and, below, the password digest are put in Common before the request is
        // sent, so they are set even if the login then fails.
        Common.second = context.getString(R.string.http_login_second);

        String secondJson;
        RequestModel secondModel;

        // 创建连接
        HttpKit secondKit = HttpKit.post(Common.second);
        // 携带cookie
        secondKit.mBlnIsUseCookie = true;

        // 账号
        secondKit.putParmater("account", userName);
        // 封装用户信息
        secondKit.setHead(UtilSystem.getMessage(context));
        // 携带验证码
        if (verification != null && verification.length() != 0) {
            // The code is sent only when non-empty; loginFirst only gets here without one when
            // need_verify was false.
            secondKit.putParmater("verify", verification);
        }
        // 用户密码MD5加密（本地只保存这个摘要，用已保存的账号登录时userPass就是它）
        String md5Pass = type == CachType.NO_CHANGE ? userPass : UtilSystem.MD5(userPass).toUpperCase(Locale.ENGLISH);
        // With any type other than NO_CHANGE the raw password is hashed and uppercased. The digest
        // is then hashed again with the uppercased seed appended: digest D and seed "ab12" give p
        // = uppercase MD5 of D + "AB12", so the password itself is never sent.
        Common.userPass = md5Pass;
        // 用户密码和种子
        String md5MixPass = UtilSystem.MD5(md5Pass + seed).toUpperCase(Locale.ENGLISH);
        // 添加验证参数
        secondKit.putParmater("p", md5MixPass);
        // 得到返回数据
        secondJson = secondKit.requestService();
        // 得到Json对象
        secondModel = UtilSelfJson.getModel(secondJson, RequestModel.class);

        // On either success code getUserData runs here, synchronously, before the message is sent,
        // so Common holds the user detail before the handler starts MainActivity.
        Message msg = mHanlder.obtainMessage();
        // 登陆成功，第一次登陆
        if (secondModel.code == LOGIN_RESULT_SUCCESS) {
            // 解析返回数据
            HashMap<?, ?> map = UtilSelfJson.getModel(secondModel.data.toString(), HashMap.class);
            // 封装信息
            msg.what = LOGIN_SUCCESS;
            // 存储用户信息
            getUserData();
            // 获得访问的url跳转信息
            msg.obj = map.get("url");
        } else if (secondModel.code == LOGIN_RESULT_SUCCESS_BUT_ALREADY) {
            // 登陆成功，非第一次登陆
            msg.what = LOGIN_RESULT_SUCCESS_BUT_ALREADY;
            msg.obj = secondModel.msg;
            // 存储用户信息
            getUserData();
        } else {
            // 登陆失败
            msg.what = LOGIN_FAIL;
            // Any other code, LOGIN_RESULT_PASS_FAIL and LOGIN_RESULT_VERIFICATION_FAIL included,
            // shows the server's msg as a hint.
            msg.obj = secondModel.msg;
        }
        // 根据改变缓存类型
        if (secondModel.code == LOGIN_RESULT_SUCCESS || secondModel.code == LOGIN_RESULT_SUCCESS_BUT_ALREADY) {
            // 用户信息正确
            if (type == CachType.ALL_CHANGE || type == CachType.USERPASS_CHANGE) {
                // 存储密码的摘要
                saveAccount("", md5Pass);
            }
        } else {
            // 用户信息错误
            if (type == CachType.NO_CHANGE) {
                // 清理密码
                saveAccount("", null);
            }
        }
        // Storage is settled before sending. On success only ALL_CHANGE and USERPASS_CHANGE store
        // the digest, so the _UN_SAVE types keep no password. On failure only NO_CHANGE clears the
        // saved digest, because the other types already cleared it in loginFirst.
        mHanlder.sendMessage(msg);
        // The hint is sent even when true is returned. True means ask for a code: the server
        // returned LOGIN_RESULT_VERIFICATION_FAIL, or LOGIN_RESULT_PASS_FAIL after a code was
        // already entered; every other outcome, success included, gives false.
        if (secondModel.code == LOGIN_RESULT_PASS_FAIL && verification != null && verification.length() != 0) {
            // 密码错误，两次填充了验证码
            return true;
        } else if (secondModel.code == LOGIN_RESULT_VERIFICATION_FAIL) {
            // 密码错误，需要填充验证码
            return true;
        }
        return false;
    }

    /**
     * 获取用户数据，未绑定推送时注册推送
     */
    private void getUserData() {
        // 得到请求链接
        HttpKit kit = HttpKit.post(context.getString(R.string.api_urls) + context.getString(R.string.http_user_data))
                .selfRequest();
        // 携带cookie
        kit.mBlnIsUseCookie = true;

        // 取出本地存储
        SharedPreferences mShared = Common.getShare(context);
        // 是否绑定推送账号成功
        boolean isBind = mShared.getBoolean("share_push_is_bind", false);
        // 没有绑定，则注册推送
        if (!isBind) {
            // Push binding is tried only while share_push_is_bind is false and a push user id has
            // been stored; the channel comes from share_push_user_name and may be null.
            String user_id = mShared.getString("share_push_user_id", null);
            String channel_id = mShared.getString("share_push_user_name", null);
            if (user_id != null) {
                Common.bindPush(context, channel_id, user_id);
            }
        }

        // Any failure of this request is only logged, so a missing user detail never stops
        // loginSecond from delivering its result.
        try {
            // 请求用户数据
            String json = kit.requestService();
            // 请求成功，解析数据
            RequestModel model = UtilSelfJson.getModel(json, RequestModel.class);
            if (model.isSuccess()) {
                // 反解析得到用户数据
                UserDetail user = UtilSelfJson.getModel(model.data, UserDetail.class);
                // Common's user is replaced only by a parsed, non-null detail; otherwise the
                // earlier value stays.
                if (user != null) {
                    Common.setUser(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储本地密码和账号
     */
    private void saveAccount(String userName, String userPass) {
        // 得到本地存储编辑器
        SharedPreferences.Editor editor = Common.getEditor(context);
        // A null name removes both keys, while an empty name leaves the stored name as it is. A
        // null password removes the stored one, while an empty one leaves it unchanged. For
        // example, ("", null) clears only the password and ("", digest) writes only the password.
        if (userName == null) {
            editor.remove("share_user_name");
            editor.remove("share_user_pass");
        } else {
            if (userPass == null) {
                editor.remove("share_user_pass");
                if (userName.length() != 0) {
                    editor.putString("share_user_name", userName);
                }
            } else {
                if (userName.length() != 0) {
                    editor.putString("share_user_name", userName);
                }
                if (userPass.length() != 0) {
                    editor.putString("share_user_pass", userPass);
                }
            }
        }
        // commit writes synchronously; none of the edits above take effect without it.
        editor.commit();
    }
}
