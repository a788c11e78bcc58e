package com.elnoren.fanya.common.api;

import static com.elnoren.mobile.ApiUrls.url;

/** Class-management and WiFi punch URLs, built by ApiUrls.url on the one backend host. */
public class ApiUrlBuilder {

    // class group list

    // teacher class manager

    // wifi punch
}
