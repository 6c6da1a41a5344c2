package com.mirovex.v1.model;

/**************************************
 * 包装评论数据的类
 *************************************/
public class CommentBean {
    
    /**
     * Gson maps each field to the JSON key in SerializedName, and Expose keeps the field whenever
     * Gson is built to skip unannotated fields.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("nickName")
    private String nickName;
    
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("comment")
    private String comment;
    
    public String getNickName() {
        return nickName;
    }
    
    public String getComment() {
        return comment;
    }
    
    @Override
    public String toString() {
        return " ,nickName:" + nickName + " ,comment:" + comment;
    }
}
