package com.talnodex.user;

public class UserInfo {
}
