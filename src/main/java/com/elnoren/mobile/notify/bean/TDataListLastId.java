package com.elnoren.mobile.notify.bean;

import com.fanzhou.to.TData;

/** A list page as BaseListFragment reads it after onDataLoaded: result 1 and its rows. */
public class TDataListLastId extends TData<TListLastId> {
}
