/*
 * Four plain strings, comment_num among them, for one of the user's comments.
 */
package com.jalretix;

//个人我的评论接口参数
public class MyCommentItemMode {
    public String comment;
    public String date;
    public String title;
    public String comment_num;
}
