package com.elnoren.mobile.fanya.model;

/** Asks an open class manager to reload everything. */
public class ClassReloadEvent {
}
