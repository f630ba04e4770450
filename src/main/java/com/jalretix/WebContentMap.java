/*
 * Static lookup tables for the model classes: map pairs a model field name with one or more source
 * names separated by commas, modclass pairs a list field with its element class, typeList names
 * accepted value types, and TestAccount lists user names. All four are filled once in the static
 * block when the class loads, and the static helpers below only read them.
 */
package com.jalretix;

import java.util.ArrayList;
import java.util.HashMap;

public final class WebContentMap {
    public static HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Holds fully qualified class names, so isType matches "java.lang.Integer" but not a primitive
     * name such as "int".
     */
    public static ArrayList<String> typeList = new ArrayList<String>();
    public static ArrayList<String> TestAccount = new ArrayList<String>();
    /**
     * Keyed by list field names such as cim and wsm; getClass returns null for any other key.
     */
    public static HashMap<String, Class> modclass = new HashMap<String, Class>();

    static {
        typeList.add(String.class.getName());
        typeList.add(Integer.class.getName());
        typeList.add(Double.class.getName());
        typeList.add(ArrayList.class.getName());

        modclass.put("cim", CommentItemMode.class);
        modclass.put("wsm", ArticleSummaryItem.class);
        modclass.put("image", ImageListMode.class);
        modclass.put("tm", TypeMode.class);

        map.put("total", "total");// 数量
        // A value may list several names; here limit has three candidates, limit, num and
        // totalCollectNum.
        map.put("limit", "limit,num,totalCollectNum");// 每页
        map.put("page_count", "pages,total");// 总页数
        map.put("wsm", "artlist,collectlist,list");// 数据
        map.put("cim", "comlist");// 数据
        map.put("mcim", "list");// 数据
        map.put("page", "curPage");// 页数
        map.put("cid", "cid");// 评论ID
        map.put("tid", "tid,weibo_id,id");// 文章ID
        map.put("pid", "pid");
        map.put("uid", "uid");// 用户ID

        map.put("f_pid", "f_pid");// 子评论
        map.put("uname", "uname");// 用户昵称
        map.put("avatar", "avatar");// 用户头像地址
        // Two keys can share one value: face and avatar both map to avatar, as src and path both
        // map to path.
        map.put("face", "avatar");// 用户头像地址

        map.put("token", "token");// Token

        map.put("pname", "pname");

        map.put("summary", "summary");// 摘要
        map.put("detail", "detail");// 文章主要内容
        map.put("title", "title");// 文章标题
        map.put("date", "date,created");// 日期
        map.put("cover", "cover");// 图片
        map.put("model", "model");// 文章类型
        map.put("is_special", "is_special");// 是否专题
        map.put("views", "views");// 文章观看数量
        map.put("reply", "replay");// 文章评论数量
        map.put("forward", "forward");// 文章转发数量
        map.put("like", "like");// 文章点赞数量
        map.put("height", "height");
        map.put("width", "width");
        map.put("ext", "ext");
        map.put("path", "path");
        map.put("thumb", "thumb");
        map.put("desc", "desc,slide_info,description");
        map.put("tag_id", "tag_id");// 标签
        map.put("tag_name", "tag_name");// 标签
        map.put("sequence", "sequence");
        map.put("tag", "tags");// 标签
        map.put("imglist", "imglist");// 图集
        map.put("source", "source");// 来源
        map.put("author", "author");// 记者
        map.put("allow_comment", "allow_comment");// 是否允许评论
        map.put("src", "path");

        map.put("href", "link_url,url");
        map.put("quot", "quot");
        map.put("aid", "aid");
        map.put("brief", "brief");

        map.put("big", "720_432");
        map.put("mid", "500_300");
        map.put("small", "320_200");
        map.put("img", "image");
        map.put("comment", "comment");
        map.put("collect_num", "collect_num");

        TestAccount.add("testuser1");
        TestAccount.add("testuser2");
        TestAccount.add("testuser3");
        TestAccount.add("testuser4");
        TestAccount.add("testuser5");
    }

    public static boolean containsKey(String key) {
        // Checks only whether a key exists; getValue returns null for unknown keys.
        return map.containsKey(key);
    }

    public static String getValue(String key) {
        return map.get(key);
    }

    public static boolean isType(String classname) {
        return typeList.contains(classname);
    }

    public static boolean checkTest(String uname) {
        // Compares each stored name with equals, so matching is exact and case-sensitive, and a
        // null uname gives false.
        int len = TestAccount.size();
        for (int i = 0; i < len; i++) {
            if (TestAccount.get(i).equals(uname)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A static overload taking a String; it does not replace Object.getClass(), which takes no
     * arguments.
     */
    public static Class getClass(String type) {
        return modclass.get(type);
    }
}
