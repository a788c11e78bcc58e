/*
 * An empty class with no fields or methods; only its type exists.
 */
package com.elnoren.mobile.note;

public class NoteBook {
}
