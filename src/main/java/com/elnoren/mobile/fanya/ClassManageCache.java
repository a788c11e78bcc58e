package com.elnoren.mobile.fanya;

import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

/** Parses class-management answers in place, on the loader's worker thread. */
public class ClassManageCache {
    private static final ClassManageCache INSTANCE = new ClassManageCache();

    public static ClassManageCache getInstance() {
        return INSTANCE;
    }

    /** Status, message and the ClassManageInfo as data. */
    public void parseGroupListResult(Result result) {
        DataParser.parseObject(null, result, ClassManageInfo.class);
    }

    public void cacheClassInfo(Result result) {
        parseGroupListResult(result);
    }

    /** Status and message only. */
    public void parseStatusResult(Result result) {
        DataParser.parseResultStatus(null, result);
    }

    public void cacheResult(Result result) {
        parseStatusResult(result);
    }
}
