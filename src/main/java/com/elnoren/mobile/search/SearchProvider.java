package com.elnoren.mobile.search;

/** What a search screen searches in: it runs a search for the keyword. */
public interface SearchProvider {
    void setSearchText(String searchText);
}
