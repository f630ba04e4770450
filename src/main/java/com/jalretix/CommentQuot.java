package com.jalretix;

//内容详情引用评论
public class CommentQuot {
    /**
     * Referenced as quot by comment items; a cloned item shares this instance.
     */
    public String detail;
    public String uname;
    public String date;
}
