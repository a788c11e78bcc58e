package com.elnoren.document;

public class Book {
    public String ssid;
    public String bookPath;
}
