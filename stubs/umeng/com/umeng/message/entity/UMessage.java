package com.umeng.message.entity;

/**
 * Stand-in for the Umeng push SDK: a pushed message. A "custom" one carries data for the app, a
 * "notification" one is shown.
 */
public class UMessage {
    public String displayType = "notification";
    public String title;
    public String text;
    public String custom;
}
