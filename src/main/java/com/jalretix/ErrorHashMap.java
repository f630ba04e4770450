/*
 * Maps numeric error codes to message text: a static block fills one shared map when the class
 * loads, and getString looks a code up.
 */
package com.jalretix;

import java.util.HashMap;

public class ErrorHashMap {
    /**
     * Keys are boxed Integer codes from 101 to 139, with 104 to 109 and 117 absent.
     */
    private static HashMap<Integer, String> error = new HashMap<Integer, String>();

    static {
        error.put(101, "网站关闭注册");
        error.put(102, "注册失败");
        error.put(103, "删除失败");
        error.put(110, "用户名不能为空");
        error.put(111, "用户名不能含有特殊字符");
        error.put(112, "用户名长度为3到20位");
        error.put(113, "用户名含有禁用字符");
        error.put(114, "用户名已被注册");

        error.put(115, "密码不能为空");
        error.put(116, "密码长度为6至16位");

        error.put(118, "邮箱不能为空");
        error.put(119, "邮箱已被注册");
        error.put(120, "用户名不存在");

        error.put(121, "账号被锁定");
        error.put(122, "密码错误");

        error.put(123, "没有找到对应文章");
        error.put(124, "无效参数");
        error.put(125, "没有该列表分类");
        error.put(126, "没有输入评论内容");
        error.put(127, "非有效用户");
        error.put(128, "发表评论失败");

        error.put(129, "没有专题");
        error.put(130, "无效APP");
        error.put(131, "无法获取到启动图片");
        error.put(132, "无法获取引导页图片");
        error.put(133, "无法获取关于我们的信息");
        error.put(134, "无法获取最新的版本信息");
        error.put(135, "该APP没有栏目访问限制");
        error.put(136, "点赞失败");
        error.put(137, "重复收藏");
        error.put(138, "收藏失败");
        error.put(139, "暂无收藏列表");
    }

    public static String getString(int code) {
        // The int is boxed to Integer for the lookup, and any code not put above, such as 117,
        // yields null.
        return error.get(code);
    }

}
