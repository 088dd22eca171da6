package com.facebook.login;

/** Stand-in for the Facebook SDK's LoginResult: what a successful login hands its callback. */
public class LoginResult {
}
