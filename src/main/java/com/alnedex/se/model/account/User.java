package com.alnedex.se.model.account;

/**
 * 第三方登录用户的资料；登录时只上传 openid 和 token，调用方都传 null
 */
public class User {
}
