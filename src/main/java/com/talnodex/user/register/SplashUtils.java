package com.talnodex.user.register;

public class SplashUtils {
}
