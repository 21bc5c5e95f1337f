/*
 * Translates an ApiError code into user feedback and reports whether the code was recognized. Most
 * codes show a fixed toast, a few show the server's own message, and two post named app events
 * instead. It returns true for every listed code except 20013, and false for unlisted codes, which
 * show nothing. ResponseSubscriber.onApiError calls this and ignores the result.
 */
package com.meltezo.xinwenzhuan.remote.callback;

import com.android.lib_http.ApiError;
import com.meltezo.xinwenzhuan.helper.EventHelper;
import com.galriria.base.helper.ToastUtils;

public class ApiErrorHandler {

    public static boolean handleError(ApiError error) {
        // Codes are grouped by range: 420/500 for the server, 1000–1003 for client networking,
        // 10xxx for registration and login, 20xxx for account and binding, 40xxx for balance, and
        // 5xxxx–8xxxx for activity, red-packet and invite errors.
        switch (error.getCode()) {
            case 420:
                ToastUtils.showShortOnce("请求参数不正确");
                break;
            case 500:
                ToastUtils.showShortOnce("服务器忙，请稍后再试");
                break;
            case 1000:
                ToastUtils.showShortOnce("获取数据失败，请稍后再试");
                break;
            // 网络异常处理
            case 1001:
            case 1003:
                ToastUtils.showShortOnce("网络错误，请稍后重试");
                break;
            case 1002:
                ToastUtils.showShortOnce("当前网络不可用，请检查网络连接");
                break;
            case 5238:
                // This code, like 10007, 10008 and 10011, displays the server-supplied message
                // text, so its wording depends on the response.
                ToastUtils.showShortOnce(error.getErrorMessage());
                break;

            // 注册登录
            case 10001:
                ToastUtils.showShort("手机号码格式不正确");
                break;
            case 10002:
                ToastUtils.showShort("验证码错误");
                break;
            case 10004:
                ToastUtils.showShort("短信发送失败");
                break;
            case 10005:
                // Instead of a toast, this posts an event so another component can react. 20012
                // works the same way with a different event name.
                EventHelper.postEvent("VERIFY_CODE_LIMIT");
                break;
            case 10006:
                ToastUtils.showShort("注册失败，请使用其他手机号注册");
                break;
            case 10007:
            case 10008:
                ToastUtils.showShort(error.getErrorMessage());
                break;
            case 10009:
                ToastUtils.showShort("变更手机号异常，请联系客服");
                break;
            case 10010:
                ToastUtils.showShort("该手机号已经存在，请换一个手机号绑定");
                break;
            case 10011:
                ToastUtils.showShort(error.getErrorMessage());
                break;
            case 20002:
                ToastUtils.showLong("该手机号未注册，请直接注册");
                break;
            case 20003:
                ToastUtils.showShort("密码不正确");
                break;
            case 20004:
                ToastUtils.showShort("请输入6-22位数字或字母密码");
                break;
            case 20008:
                ToastUtils.showShort("微信已绑定，请使用其他微信绑定");
                break;
            case 20010:
                ToastUtils.showShort("密码重置失败");
                break;
            case 20011:
                ToastUtils.showShort("用户不存在");
                break;
            case 20012:
                EventHelper.postEvent("OTHER_DEVICE_LOGIN");
                break;
            case 20013:
                // This code still shows a toast but returns false, so a caller that checks the
                // result treats it as unhandled.
                ToastUtils.showShort("多次绑定微信");
                return false;
            case 20014:
                ToastUtils.showLong("该手机号已注册，请直接登录");
                break;
            case 20016:
                ToastUtils.showShort("您已被列入黑名单");
                break;
            case 20018:
                ToastUtils.showShort("微信没有绑定手机号");
                break;
            case 20019:
                ToastUtils.showShort("该手机号已绑定，请更换手机号进行绑定");
                break;
            case 20020:
                ToastUtils.showShort("手机号没有绑定微信");
                break;
            case 20021:
                ToastUtils.showShort("微信授权失败");
                break;
            case 20022:
                ToastUtils.showShort("微信授权失败");
                break;
            case 20028:
                ToastUtils.showShort("为了正常获取奖励，请您重新下载并允许设置权限，谢谢！");
                break;
            case 20032:
                ToastUtils.showShort("临时帐号已经绑定其他手机号");
                break;

            // 金币模块
            case 40002:
                ToastUtils.showShort("余额不足");
                break;
            case 40003:
                ToastUtils.showShort("提现金额超出最大限制");
                break;

            case 51501:
                ToastUtils.showShort("您的账号存在异常，暂时无法参加活动");
                break;
            case 51502:
                ToastUtils.showShort("频繁发红包，请稍后重试");
                break;
            case 70016:
            case 71101:
            case 71102:
            case 71103:
            case 71104:
            case 71106:
            case 71107:
            case 71108:
                // The numeric code is appended to the message to tell these failures apart. For
                // example, 71103 yields a message ending in "71103".
                ToastUtils.showShortOnce("抱歉，红包领取失败，请重试" + error.getCode());
                break;
            case 70017:
            case 71105:
                ToastUtils.showShortOnce("红包已领取，可以到金币明细查看哦");
                break;
            case 80010:
                ToastUtils.showShortOnce("邀请码错误，请输入正确的邀请码");
                break;

            // Unknown codes show no message and return false, leaving any feedback to the caller.
            default:
                return false;
        }
        return true;
    }

}
