/*
 * Three strings, detail, uname and date, held by the quot field of the comment models.
 */
package com.jalretix;

//内容详情引用评论
public class CommentQuot {
    public String detail;
    public String uname;
    public String date;
}
